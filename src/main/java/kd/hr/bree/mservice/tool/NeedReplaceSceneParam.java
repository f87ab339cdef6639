/*
 * Wraps one scene parameter object and, as soon as it is built, decides which of the requested
 * property keys hold data that needs replacing. It groups those values by target entity into
 * NeedReplacePropContainer instances. A property counts when its referenced entity inherits the
 * history-model template. It also counts when it is a single or multi history-model basedata field
 * that selects "bdversion" and whose referenced type has no "boid" field. The parameter object
 * itself is registered under its own entity for the key "id". One container per entity lets all
 * keys pointing at the same entity share a single reload query.
 */
package kd.hr.bree.mservice.tool;

import com.google.common.collect.Maps;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.property.BasedataProp;
import kd.bos.ext.hr.entity.property.HisModelBasedataProp;
import kd.bos.ext.hr.entity.property.MulHisModelBasedataProp;
import kd.sdk.hr.hbp.business.helper.history.HisModelServiceHelper;

/**
 * 单位场景参数数据替换工具对象-参数包装类
 *
 */
class NeedReplaceSceneParam implements Serializable {
    private static final long serialVersionUID = -154321041234512345L;
    //参数名称
    private String sceneParamName;
    //参数本身
    private DynamicObject sceneParamDyObj;
    /**
     * The constructor replaces this default with the caller's set, so the object keeps the
     * caller's reference.
     */
    private Set<String> dynPropKeySet = new HashSet<>(16);
    //快照对应的父级属性
    private String propertyName;
    //层级
    private int treeLv;
    //key:下层查询需要用到的实体  value：替换的数据
    private Map<String, NeedReplacePropContainer> needReplacePropConMaps = Maps.newHashMapWithExpectedSize(16);


    /**
     * Fields are assigned before buildNeedReplaceProps runs because that method reads
     * sceneParamDyObj and dynPropKeySet.
     */
    public NeedReplaceSceneParam(String sceneParamName, DynamicObject sceneParamDyObj, String propertyName, Set<String> dynPropKeySet, int treeLv) {
        this.sceneParamName = sceneParamName;
        this.sceneParamDyObj = sceneParamDyObj;
        this.propertyName = propertyName;
        this.dynPropKeySet = dynPropKeySet;
        this.treeLv = treeLv;
        this.buildNeedReplaceProps();
    }

    public String getSceneParamName() {
        return sceneParamName;
    }

    public DynamicObject getSceneParamDyObj() {
        return sceneParamDyObj;
    }

    public String getPropertyName() {
        return propertyName;
    }

    public int getTreeLv() {
        return treeLv;
    }

    public Map<String, NeedReplacePropContainer> getNeedReplacePropConMaps() {
        return needReplacePropConMaps;
    }

    protected void buildNeedReplaceProps() {
        // A null parameter or one with no entity type yields no containers.
        if (this.sceneParamDyObj == null || this.sceneParamDyObj.getDataEntityType() == null) {
            return;
        }
        for (String propKey : dynPropKeySet) {
            // Keys that are not properties of the parameter's type are skipped silently.
            IDataEntityProperty property = sceneParamDyObj.getDataEntityType().getProperties().get(propKey);
            if (property == null) {
                continue;
            }
            Object propObj = this.sceneParamDyObj.get(propKey);
            String subEntityName;
            DataEntityPropertyCollection subProps;
            // An empty multi-basedata collection does not match here and falls through to the else
            // branch, where it is skipped unless its key is "id".
            if (propObj instanceof MulBasedataDynamicObjectCollection && !((MulBasedataDynamicObjectCollection) propObj).isEmpty()) {
                // For multi-basedata the target entity and its properties are those of the base
                // entity of the "fbasedataid" field, not those of the collection rows.
                subEntityName = ((BasedataProp) ((MulBasedataDynamicObjectCollection) propObj).getDynamicObjectType().getProperties().get("fbasedataid")).getBaseEntityId();
                subProps = ((BasedataProp) ((MulBasedataDynamicObjectCollection) propObj).getDynamicObjectType().getProperties().get("fbasedataid")).getComplexType().getProperties();
            } else if (propObj instanceof DynamicObject) {
                subEntityName = ((DynamicObject) propObj).getDynamicObjectType().getName();
                subProps = ((DynamicObject) propObj).getDynamicObjectType().getProperties();
            } else {
                // Besides "id", a key whose value is neither a DynamicObject nor a non-empty
                // multi-basedata collection registers nothing.
                if ("id".equals(propKey)) {
                    subEntityName = this.sceneParamDyObj.getDataEntityType().getName();
                    subProps = this.sceneParamDyObj.getDataEntityType().getProperties();
                    // The parameter itself is registered when its entity inherits the
                    // history-model template or its type has a "boid" field; otherwise it is
                    // skipped.
                    if (!HisModelServiceHelper.isInheritHisModelTemplate(subEntityName) && !subProps.containsKey("boid")) {
                        continue;
                    }
                    // getOrDefault followed by put creates the container on the first key for an
                    // entity and reuses it for later keys.
                    NeedReplacePropContainer oldNeedReplaceDyObjCon = this.needReplacePropConMaps.getOrDefault(subEntityName, new NeedReplacePropContainer(subEntityName));
                    oldNeedReplaceDyObjCon.getOldPropsMap().put(propKey, this.sceneParamDyObj);
                    this.needReplacePropConMaps.put(subEntityName, oldNeedReplaceDyObjCon);
                }
                continue;
            }
            // The template check runs before the property-kind checks, so an inheriting entity is
            // registered whatever the field type.
            if (HisModelServiceHelper.isInheritHisModelTemplate(subEntityName)) {
                NeedReplacePropContainer oldNeedReplaceDyObjCon = this.needReplacePropConMaps.getOrDefault(subEntityName, new NeedReplacePropContainer(subEntityName));
                oldNeedReplaceDyObjCon.getOldPropsMap().put(propKey, propObj);
                this.needReplacePropConMaps.put(subEntityName, oldNeedReplaceDyObjCon);
            } else if (property instanceof HisModelBasedataProp) {
                HisModelBasedataProp propModel = (HisModelBasedataProp) property;
                if ("bdversion".equals(propModel.getSelData())) {
                    NeedReplacePropContainer oldNeedReplaceDyObjCon = this.needReplacePropConMaps.getOrDefault(subEntityName, new NeedReplacePropContainer(subEntityName));
                    // A container created by getOrDefault is dropped unless it is put here, so a
                    // referenced type that already has "boid" adds no entry.
                    if (!subProps.containsKey("boid")) {
                        oldNeedReplaceDyObjCon.getOldPropsMap().put(propKey, propObj);
                        this.needReplacePropConMaps.put(subEntityName, oldNeedReplaceDyObjCon);
                    }
                }
            } else if (property instanceof MulHisModelBasedataProp) {
                MulHisModelBasedataProp propModel = (MulHisModelBasedataProp) property;
                if ("bdversion".equals(propModel.getMulSelData())) {
                    NeedReplacePropContainer oldNeedReplaceDyObjCon = this.needReplacePropConMaps.getOrDefault(subEntityName, new NeedReplacePropContainer(subEntityName));
                    if (!subProps.containsKey("boid")) {
                        oldNeedReplaceDyObjCon.getOldPropsMap().put(propKey, propObj);
                        this.needReplacePropConMaps.put(subEntityName, oldNeedReplaceDyObjCon);
                    }
                }
            }
        }

    }

}
