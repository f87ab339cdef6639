/*
 * Stand-in for the platform's id helpers: an id is empty when blank or 0.
 */
package kd.bos.ext.hr.ruleengine.utils;

public class IDStringUtils {

    public static boolean idEmpty(String id) {
        return id == null || id.trim().isEmpty() || "0".equals(id.trim());
    }
}
