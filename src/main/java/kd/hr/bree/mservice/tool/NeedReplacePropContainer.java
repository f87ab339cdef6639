/*
 * Groups the controlled property values that point at one entity, and lazily derives from them the
 * ids and query fields needed to reload those records. The caller fills getOldPropsMap with
 * DynamicObject or multi-basedata values. getReplaceValuePK collects their primary keys.
 * buildDestPropMap then queries the entity once for those ids, selecting "boid" plus every field
 * of the stored values' types, and caches the rows by id string. Every derived value is cached, so
 * oldPropsMap must be complete before the first getter call.
 */
package kd.hr.bree.mservice.tool;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 单位场景参数数据替换工具对象-受管控参数包装类
 *
 */
class NeedReplacePropContainer implements Serializable {
    private static final long serialVersionUID = -123450041234512345L;

    private static final Log LOGGER = LogFactory.getLog(NeedReplacePropContainer.class);

    //实体编码
    private String entityName;
    //原dy的受管控属性
    private Map<String, Object> oldPropsMap = Maps.newHashMapWithExpectedSize(16);
    //被替换值的id
    private Set<Object> replaceValuePK = Sets.newHashSetWithExpectedSize(16);
    //受管控的属性
    private String queryProperties;
    //id-新数据
    private Map<String, DynamicObject> destPropMap = Maps.newHashMapWithExpectedSize(16);

    public NeedReplacePropContainer(String entityName) {
        this.entityName = entityName;
    }

    public String getEntityName() {
        return this.entityName;
    }

    public Map<String, Object> getOldPropsMap() {
        return oldPropsMap;
    }

    /**
     * Rebuilt only while empty: once keys are collected, values added to oldPropsMap later are not
     * picked up. An empty oldPropsMap keeps the set empty, so the build is attempted again on each
     * call.
     */
    public Set<Object> getReplaceValuePK() {
        if (replaceValuePK.isEmpty()) {
            this.buildReplaceValuePK();
        }
        return replaceValuePK;
    }

    private void buildReplaceValuePK() {
        if (oldPropsMap.isEmpty()) {
            return;
        }
        for (Object propObj : oldPropsMap.values()) {
            if (propObj instanceof DynamicObject) {
                this.replaceValuePK.add(((DynamicObject) propObj).getPkValue());
            } else if (propObj instanceof MulBasedataDynamicObjectCollection) {
                // Each row of a multi-basedata collection holds its value in "fbasedataid". When
                // that is a DynamicObject its "id" is used; otherwise the field itself is read as
                // a long.
                List<Object> pks = ((MulBasedataDynamicObjectCollection) propObj)
                    .stream()
                    .map(dy -> {
                        return dy.get("fbasedataid") instanceof DynamicObject ? dy.getDynamicObject("fbasedataid").getLong("id") : dy.getLong("fbasedataid");
                    })
                    .collect(Collectors.toList());
                this.replaceValuePK.addAll(pks);
            }
        }
    }

    public String getQueryProperties() {
        // Computed once. Example: stored values whose types have properties id and name yield
        // "boid, id,name"; the order after "boid" follows the HashSet and is not fixed.
        if (StringUtils.isEmpty(queryProperties)) {
            Set<String> subPropSet = Sets.newHashSetWithExpectedSize(16);
            for (Map.Entry<String, Object> paramMap : oldPropsMap.entrySet()) {
                Object propObj = paramMap.getValue();
                if (propObj instanceof DynamicObject) {
                    DataEntityPropertyCollection subProps = ((DynamicObject) propObj).getDataEntityType().getProperties();
                    subProps.forEach(subProp -> subPropSet.add(subProp.getName()));
                } else if (propObj instanceof DynamicObjectCollection) {
                    DataEntityPropertyCollection subProps = ((DynamicObjectCollection) propObj).getDynamicObjectType().getProperties();
                    subProps.forEach(subProp -> subPropSet.add(subProp.getName()));
                }
            }
            // "boid" is always requested, even when oldPropsMap holds nothing and no other field
            // is added.
            this.queryProperties = "boid, " + String.join(",", subPropSet);
        }
        return this.queryProperties;
    }

    public Map<String, DynamicObject> getDestPropMap() {
        if (this.destPropMap.isEmpty()) {
            this.buildDestPropMap();
        }
        return this.destPropMap;
    }

    protected void buildDestPropMap() {
        Set<Object> ids = this.getReplaceValuePK();
        // No ids means no query, so destPropMap stays empty and the next getDestPropMap call tries
        // again.
        if (ids.isEmpty()) {
            return;
        }
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(this.entityName);
        QFilter idFilter = new QFilter("id", "in", ids);
        long startTime = System.currentTimeMillis();
        DynamicObject[] queryDys = serviceHelper.query(this.getQueryProperties(), new QFilter[]{idFilter});
        LOGGER.info("queryBoid cost: {},id:{}", System.currentTimeMillis() - startTime, ids);
        for (DynamicObject queryDy : queryDys) {
            // Keys are the primary key's string form, so callers must look up rows with toString()
            // of the id, not the raw Long.
            this.destPropMap.put(queryDy.getPkValue().toString(), queryDy);
        }
    }

    /**
     * True when no controlled property was registered, meaning there is nothing to replace for
     * this entity.
     */
    public boolean checkEmptyReplace() {
        return this.oldPropsMap.isEmpty();
    }

}
