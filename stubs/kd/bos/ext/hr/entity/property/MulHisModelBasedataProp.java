/*
 * Stand-in for the platform's multi-select history-model base-data property, with what it selects.
 */
package kd.bos.ext.hr.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class MulHisModelBasedataProp extends DynamicProperty {

    private final String mulSelData;

    public MulHisModelBasedataProp(String name, String mulSelData) {
        super(name);
        this.mulSelData = mulSelData;
    }

    public String getMulSelData() {
        return mulSelData;
    }
}
