/*
 * Stand-in for the platform's collection of a field's localized values.
 */
package kd.bos.dataentity.entity;

public class LocaleDynamicObjectCollection extends DynamicObjectCollection {

    private static final long serialVersionUID = 1L;
}
