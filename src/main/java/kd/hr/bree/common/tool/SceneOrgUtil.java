/*
 * Gathers the ids of administrative organisations referenced by a batch of rule requests and loads
 * each one's long number with a single query. An organisation counts when a parameter is itself a
 * bree_adminorg row, or when a parameter's entity name is in the given set and one of its
 * base-data fields points at bree_adminorg. The class keeps no state, so calls need no order.
 */
package kd.hr.bree.common.tool;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 场景行政组织工具
 */
public class SceneOrgUtil {

    private static final String ADMIN_ORG = "bree_adminorg";

    /**
     * 批量请求入参中的行政组织（入参本身，或历史实体入参的字段）的结构长编码
     *
     * @return 行政组织id - 长编码
     */
    public Map<String, String> collectAdminOrgLongStructNumsForBatch(List<Map<String, Object>> inputParamsList, Set<String> sceneRepEntities) {
        // A set, so an organisation that appears in several requests or several fields is queried
        // only once.
        Set<Object> orgIds = Sets.newHashSetWithExpectedSize(16);
        for (Map<String, Object> inputParams : inputParamsList) {
            // A null request map in the list is skipped instead of failing the whole batch.
            if (inputParams == null) {
                continue;
            }
            for (Object paramValue : inputParams.values()) {
                if (!(paramValue instanceof DynamicObject)) {
                    continue;
                }
                DynamicObject paramDy = (DynamicObject) paramValue;
                String entityName = paramDy.getDataEntityType().getName();
                if (ADMIN_ORG.equals(entityName)) {
                    orgIds.add(paramDy.getPkValue());
                } else if (sceneRepEntities.contains(entityName)) {
                    for (IDataEntityProperty property : paramDy.getDataEntityType().getProperties()) {
                        // Fields that are not base data for bree_adminorg, and such fields left
                        // empty, yield null and add no id.
                        DynamicObject fieldDy = property instanceof BasedataProp && ADMIN_ORG.equals(((BasedataProp) property).getBaseEntityId())
                                ? paramDy.getDynamicObject(property.getName()) : null;
                        if (fieldDy != null) {
                            orgIds.add(fieldDy.getPkValue());
                        }
                    }
                }
            }
        }
        Map<String, String> longNumbers = Maps.newHashMapWithExpectedSize(orgIds.size());
        // With no organisation found, the empty map is returned and no query is made.
        if (orgIds.isEmpty()) {
            return longNumbers;
        }
        // One "in" query covers every id. Keys are the primary keys as strings, so organisation 2L
        // gives key "2". An id with no stored row is absent from the map.
        for (DynamicObject orgDy : new HRBaseServiceHelper(ADMIN_ORG).query("longnumber", new QFilter[]{new QFilter("id", "in", orgIds)})) {
            longNumbers.put(orgDy.getPkValue().toString(), orgDy.getString("longnumber"));
        }
        return longNumbers;
    }
}
