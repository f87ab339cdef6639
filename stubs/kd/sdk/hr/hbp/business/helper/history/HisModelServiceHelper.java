/*
 * Stand-in for the platform's history-model helper, answering from the entity's declared type.
 */
package kd.sdk.hr.hbp.business.helper.history;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class HisModelServiceHelper {

    public static boolean isInheritHisModelTemplate(String entityName) {
        return DynamicObjectType.get(entityName).isInheritHisModel();
    }
}
