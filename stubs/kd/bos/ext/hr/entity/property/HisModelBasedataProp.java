/*
 * Stand-in for the platform's history-model base-data property, with what it selects ("bdversion"
 * for a version).
 */
package kd.bos.ext.hr.entity.property;

import kd.bos.entity.property.BasedataProp;

public class HisModelBasedataProp extends BasedataProp {

    private final String selData;

    public HisModelBasedataProp(String name, String baseEntityId, String selData) {
        super(name, baseEntityId);
        this.selData = selData;
    }

    public String getSelData() {
        return selData;
    }
}
