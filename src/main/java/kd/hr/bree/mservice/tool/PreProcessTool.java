/*
 * Rewrites the entity-valued scene input parameters of rule-engine requests so that they carry the
 * boid values and base-data references held by the data found through their ids. The scene
 * configuration comes from SceneServiceHelper's cache, keyed by the request's "sceneNumber", and
 * maps input parameter names to SceneDynamicInputProp entries. A tree level of 0 means the
 * parameter itself is re-queried. Levels 1 and 2 have their fields rewritten in place, and level 3
 * or more works on base-data sub-fields of the parameter. Both the single-request and the batch
 * entry points return the set of names they touched.
 */
package kd.hr.bree.mservice.tool;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.property.BasedataProp;
import kd.bos.exception.KDBizException;
import kd.bos.ext.hr.ruleengine.utils.IDStringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.bree.business.helper.SceneServiceHelper;
import kd.hr.bree.business.model.SceneDynamicInputProp;
import kd.hr.bree.common.tool.LogUtil;
import kd.hr.bree.common.tool.SceneObjValueTool;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sdk.hr.hbp.business.helper.history.HisModelServiceHelper;

public class PreProcessTool {

    private static final Log LOGGER = LogFactory.getLog(PreProcessTool.class);

    /**
     * Batch variant. The inputParamsMapList must be non-empty, and its first request must carry
     * "inputParams", because only that request decides which parameters and fields are rewritten.
     * The same NeedReplaceSceneParam objects are then reused for every request, so they gather
     * keys from all requests before any rewriting happens. Unlike preProcessParams, multi-select
     * top-level parameters are skipped here, and level 0 objects go through the same container
     * path as levels 1 and 2.
     */
    public static Set<String> preProcessParamsBatch(List<Map<String, Object>> inputParamsMapList) {
        long startTime = System.currentTimeMillis();
        Set<String> sceneRepEntities = Sets.newHashSetWithExpectedSize(16);
        // 以第一个请求的入参为准收集需要替换的场景参数
        Map<String, Object> reqMap0 = inputParamsMapList.get(0);
        Map<String, Object> reqInputParams0 = (Map<String, Object>) reqMap0.get("inputParams");
        // An empty configuration for the scene means nothing is rewritten and an empty set is
        // returned; the other requests are never read.
        Map<String, SceneDynamicInputProp> dbSceneDynInputMap = SceneServiceHelper.getSceneDyObjInputParamsFromCache((String) reqMap0.get("sceneNumber"));
        if (dbSceneDynInputMap.isEmpty()) {
            return sceneRepEntities;
        }
        long startTime1 = System.currentTimeMillis();
        LOGGER.info("getSceneDyObjInputParamsFromCache, cost: {}", (startTime1 - startTime));
        List<NeedReplaceSceneParam> allNeedReplaceBoIdDyObjList = Lists.newArrayListWithExpectedSize(16);
        for (Map.Entry<String, Object> reqInputParam : reqInputParams0.entrySet()) {
            Object paramValue = reqInputParam.getValue();
            // 筛选出是需要替换boid的场景维度字段
            SceneDynamicInputProp dbInputEntry = dbSceneDynInputMap.get(reqInputParam.getKey());
            // Only parameters that are a single DynamicObject in the first request and are
            // configured for the scene take part; multi-select collections and plain values fail
            // the instanceof check.
            if (!(paramValue instanceof DynamicObject) || dbInputEntry == null) {
                continue;
            }
            DynamicObject batchParamDyObj = (DynamicObject) paramValue;
            // For levels below 3, one replace descriptor covers the whole parameter object, built
            // from the configured dynamic property keys.
            if (dbInputEntry.getTreeLv() < 3) {
                NeedReplaceSceneParam repSceneParam = new NeedReplaceSceneParam(reqInputParam.getKey(), batchParamDyObj, null, dbInputEntry.getDynPropKeySet(), dbInputEntry.getTreeLv());
                allNeedReplaceBoIdDyObjList.add(repSceneParam);
                sceneRepEntities.addAll(repSceneParam.getNeedReplacePropConMaps().keySet());
                continue;
            }
            // For level 3 and above, each BasedataProp of the parameter's entity type that is
            // listed in the configured keys gets its own descriptor. The descriptor uses that
            // field's entry in getSubDynPropKeyMap, and the field name is kept so later steps can
            // reach the sub-object.
            Set<String> dbFieldSet = dbInputEntry.getDynPropKeySet();
            // 三层及以上：按基础资料类型的子字段分别处理
            for (IDataEntityProperty property : batchParamDyObj.getDataEntityType().getProperties()) {
                if (!(property instanceof BasedataProp) || !dbFieldSet.contains(property.getName())) {
                    continue;
                }
                DynamicObject propValue = batchParamDyObj.getDynamicObject(property.getName());
                NeedReplaceSceneParam repSceneParam = new NeedReplaceSceneParam(reqInputParam.getKey(), propValue, property.getName(),
                        dbInputEntry.getSubDynPropKeyMap().get(property.getName()), dbInputEntry.getTreeLv());
                allNeedReplaceBoIdDyObjList.add(repSceneParam);
                sceneRepEntities.addAll(repSceneParam.getNeedReplacePropConMaps().keySet());
            }
        }
        long startTime2 = System.currentTimeMillis();
        LOGGER.info("getAllNeedReplaceBoIdDyObjList, cost: {}", (startTime2 - startTime1));
        // 过滤出需要替换的字段不为空的集合
        List<NeedReplaceSceneParam> allNeedReplaceNotEmptyList = Lists.newArrayListWithExpectedSize(16);
        // Descriptors whose replace-container map is empty have nothing to rewrite, so they are
        // dropped before the loops over all requests.
        for (NeedReplaceSceneParam needRepSceneParam : allNeedReplaceBoIdDyObjList) {
            if (needRepSceneParam.getNeedReplacePropConMaps().size() > 0) {
                allNeedReplaceNotEmptyList.add(needRepSceneParam);
            }
        }
        allNeedReplaceBoIdDyObjList = allNeedReplaceNotEmptyList;
        long startTime3 = System.currentTimeMillis();
        LOGGER.info("getAllNeedReplaceNotEmptyList, cost: {}", (startTime3 - startTime2));
        // 收集所有请求中需要替换的基础资料主键
        for (Map<String, Object> requestMap: inputParamsMapList) {
            // Requests without input parameters are skipped both here and in replaceBoIdForBatch,
            // so they leave the loop unchanged.
            Map<String, Object> reqInputParams = (Map<String, Object>) requestMap.get("inputParams");
            if (reqInputParams == null || reqInputParams.isEmpty()) {
                continue;
            }
            for (NeedReplaceSceneParam needRepSceneParam : allNeedReplaceBoIdDyObjList) {
                Object reqSceneValObj = reqInputParams.get(needRepSceneParam.getSceneParamName());
                if (!(reqSceneValObj instanceof DynamicObject)) {
                    continue;
                }
                Map<String, NeedReplacePropContainer> needReplacePropConMaps = needRepSceneParam.getNeedReplacePropConMaps();
                if (needReplacePropConMaps.isEmpty()) {
                    // 筛选出需要被替换的字段为空的跳过
                    continue;
                }
                DynamicObject reqSceneValue = (DynamicObject) reqSceneValObj;
                // Each field named in a container's old-props map is read from the request value,
                // or from its sub-object at level 3 or more. For example, with two requests whose
                // field holds objects with PKs 11 and 12, both PKs end up in the one shared
                // getReplaceValuePK set.
                for (NeedReplacePropContainer needReplaceDyObjCon : needRepSceneParam.getNeedReplacePropConMaps().values()) {
                    for (String propStr : needReplaceDyObjCon.getOldPropsMap().keySet()) {
                        Object propVal;
                        if (needRepSceneParam.getTreeLv() < 3) {
                            propVal = reqSceneValue.get(propStr);
                        } else {
                            DynamicObject subObj = reqSceneValue.getDynamicObject(needRepSceneParam.getPropertyName());
                            // A request whose level-3 sub-field is null adds no keys, while other
                            // requests may still add theirs.
                            if (subObj == null) {
                                continue;
                            }
                            propVal = subObj.get(propStr);
                        }
                        // Only single base-data values add a PK here; collections and raw ids
                        // contribute nothing at this stage.
                        if (propVal instanceof DynamicObject) {
                            needReplaceDyObjCon.getReplaceValuePK().add(((DynamicObject) propVal).getPkValue());
                        }
                    }
                }
            }
        }
        long startTime4 = System.currentTimeMillis();
        LOGGER.info("getAllNeedReplaceBoIdDyObjList, cost: {}", (startTime4 - startTime3));
        // Runs only after keys from every request have been gathered into the shared containers,
        // so all requests are rewritten against the same data.
        replaceBoIdForBatch(inputParamsMapList, allNeedReplaceBoIdDyObjList);
        LOGGER.info("replaceBoIdForBatch, cost: {}", (System.currentTimeMillis() - startTime4));
        LOGGER.info("preProcessParamsBatch for ruleEngine, process cost: {}; sceneNumber: {}  ", (System.currentTimeMillis() - startTime), reqMap0.get("sceneNumber"));
        // The set holds the replace-container map keys of every descriptor built from the first
        // request, including those that were filtered out as empty.
        return sceneRepEntities;
    }

    /**
     * 批量替换对应值
     * @param inputParamsMapList
     * @param allNeedReplaceBoIdDyObjList
     */
    private static void replaceBoIdForBatch(List<Map<String, Object>> inputParamsMapList, List<NeedReplaceSceneParam> allNeedReplaceBoIdDyObjList) {
        // Second pass of the batch: applies replaceBoIdDyObj to each request's parameter object,
        // or to its level-3 sub-object, using the descriptors shared across all requests.
        for (Map<String, Object> requestMap: inputParamsMapList) {
            Map<String, Object> reqInputParams = (Map<String, Object>) requestMap.get("inputParams");
            if (reqInputParams == null || reqInputParams.isEmpty()) {
                continue;
            }
            for (NeedReplaceSceneParam needRepSceneParam : allNeedReplaceBoIdDyObjList) {
                Object reqValueObj = reqInputParams.get(needRepSceneParam.getSceneParamName());
                Map<String, NeedReplacePropContainer> needReplacePropConMaps = needRepSceneParam.getNeedReplacePropConMaps();
                if (!(reqValueObj instanceof DynamicObject) || needReplacePropConMaps.isEmpty()) {
                    // 筛选出需要被替换的字段为空的跳过
                    continue;
                }
                DynamicObject sceneParamDyObj = (DynamicObject) reqValueObj;
                if (needRepSceneParam.getTreeLv() < 3) {
                    replaceBoIdDyObj(needRepSceneParam, sceneParamDyObj);
                    continue;
                }
                // At level 3 or more the rewrite targets the base-data sub-object named by the
                // descriptor; a null sub-object leaves that request untouched.
                DynamicObject propValue = sceneParamDyObj.getDynamicObject(needRepSceneParam.getPropertyName());
                if (propValue == null) {
                    continue;
                }
                replaceBoIdDyObj(needRepSceneParam, propValue);
            }
        }
    }

    /**
     * 以属性名替换基础字段、三层字段boid
     *
     * @param requestMap
     */
    protected static Set<String> preProcessParams(Map<String, Object> requestMap) {
        // Single-request variant, also used per parameter by the handler methods below. Parameters
        // without a scene configuration entry are ignored. Values that are neither a multi-select
        // collection nor a DynamicObject are left as they are.
        long startTime = System.currentTimeMillis();
        Set<String> sceneRepEntities = Sets.newHashSetWithExpectedSize(16);
        // 入参
        Map<String, Object> reqInputParams = (Map<String, Object>) requestMap.get("inputParams");
        // An absent or empty "inputParams" returns an empty set without reading the scene cache.
        if (reqInputParams == null || reqInputParams.isEmpty()) {
            return sceneRepEntities;
        }
        // 从缓存中取当前场景维度的入参
        Map<String, SceneDynamicInputProp> dbSceneDynInputMap = SceneServiceHelper.getSceneDyObjInputParamsFromCache((String) requestMap.get("sceneNumber"));
        if (dbSceneDynInputMap.isEmpty()) {
            return sceneRepEntities;
        }
        LOGGER.info("dbSceneDynInputMap：{}", dbSceneDynInputMap);
        // 拿取所有与数据包设置匹配的入参
        for (Map.Entry<String, Object> reqInputParam : reqInputParams.entrySet()) {
            Object paramValue = reqInputParam.getValue();
            // 筛选出是需要替换id的场景维度字段
            SceneDynamicInputProp dbInputEntry = dbSceneDynInputMap.get(reqInputParam.getKey());
            if (dbInputEntry == null) {
                continue;
            }
            LOGGER.info("param：{}", reqInputParam.getKey());
            // 基础字段的实体字段是多选
            if (paramValue instanceof MulBasedataDynamicObjectCollection) {
                // The multi-select check comes first, which keeps a
                // MulBasedataDynamicObjectCollection from falling into the DynamicObject branch.
                handlerMulBaseData(dbInputEntry, paramValue, reqInputParams, reqInputParam, sceneRepEntities);
            } else if (paramValue instanceof DynamicObject) {
                handlerBaseDataOrDynamicObject(dbInputEntry, paramValue, reqInputParams, reqInputParam, sceneRepEntities);
            }
        }
        LOGGER.info("preProcessParams for ruleEngine, process cost: {}; sceneNumber: {} ", (System.currentTimeMillis() - startTime), requestMap.get("sceneNumber"));
        // The request map is logged through LogUtil.filterPrivacyProp, after it has been
        // rewritten.
        LOGGER.info("After preProcessParams,requestMap: {} ", LogUtil.filterPrivacyProp(requestMap));
        return sceneRepEntities;
    }

    /**
     * 处理被设置为场景维度上下文第一层的多选字段
     *
     * @param dbInputEntry
     * @param paramValue
     * @param reqInputParams
     * @param reqInputParam
     * @param sceneRepEntities
     */
    protected static void handlerMulBaseData(SceneDynamicInputProp dbInputEntry, Object paramValue, Map<String, Object> reqInputParams,
                                           Map.Entry<String, Object> reqInputParam, Set<String> sceneRepEntities) {
        // Only level 0 multi-select parameters are rewritten; at any other level the parameter is
        // left unchanged.
        if (dbInputEntry.getTreeLv() == 0) {
            List<Object> pks = ((MulBasedataDynamicObjectCollection) paramValue).stream().map(SceneObjValueTool::getMulBaseDataId).collect(Collectors.toList());
            // A single missing or empty id cancels the rewrite for the whole collection, so the
            // request keeps its original value.
            if (pks.stream().anyMatch(pk -> null == pk || IDStringUtils.idEmpty(pk.toString()))) {
                LOGGER.info("id is null,no replace boid");
                return;
            }
            String entityName = ((MulBasedataDynamicObjectCollection) paramValue).getDynamicObjectType().getName();
            // Entities that do not inherit the history model template are skipped, and their name
            // is not added to the returned set.
            if (!HisModelServiceHelper.isInheritHisModelTemplate(entityName)) {
                return;
            }
            HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(entityName);
            Set<String> subPropSet = Sets.newHashSetWithExpectedSize(16);
            // The query selects "boid" plus every property name of the collection's own type, so
            // the re-queried objects carry the same fields as the originals along with their boid.
            DataEntityPropertyCollection subProps = ((DynamicObjectCollection) paramValue).getDynamicObjectType().getProperties();
            subProps.forEach(subProp -> subPropSet.add(subProp.getName()));
            DynamicObject[] queryDys = serviceHelper.query("boid, " + String.join(",", subPropSet), new QFilter[]{new QFilter("id", "in", pks)});
            // A new collection is filled with the query results and stored under the same
            // parameter key, so the request now holds the queried objects instead of the
            // originals.
            MulBasedataDynamicObjectCollection queryDyColl = new MulBasedataDynamicObjectCollection();
            queryDyColl.addAll(Arrays.stream(queryDys).collect(Collectors.toList()));
            reqInputParams.put(reqInputParam.getKey(), queryDyColl);
            sceneRepEntities.add(entityName);
        }
    }

    /**
     * 处理非多选类型的基础字段或者动态对象 非动态对象下三层的另加处理
     * @param dbInputEntry
     * @param paramValue
     * @param reqInputParams
     * @param reqInputParam
     * @param sceneRepEntities
     */
    protected static void handlerBaseDataOrDynamicObject(SceneDynamicInputProp dbInputEntry, Object paramValue, Map<String, Object> reqInputParams,
                                                       Map.Entry<String, Object> reqInputParam, Set<String> sceneRepEntities) {
        // Level 0 replaces the map value with a freshly queried object. Levels 1 and 2 change the
        // existing object in place, and level 3 or more changes its base-data sub-fields in place.
        DynamicObject paramDyObj = (DynamicObject) paramValue;
        // 基础字段的实体字段
        if (dbInputEntry.getTreeLv() == 0) {
            // A null or empty primary key leaves the parameter as it is and adds nothing to the
            // returned set.
            if (null == paramDyObj.getPkValue() || IDStringUtils.idEmpty(paramDyObj.getPkValue().toString())) {
                LOGGER.info("id is null,no replace boid");
                return;
            }
            LOGGER.info("treeLv == 0");
            String entityName = paramDyObj.getDynamicObjectType().getName();
            if (!HisModelServiceHelper.isInheritHisModelTemplate(entityName)) {
                return;
            }
            HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(entityName);
            Set<String> subPropSet = Sets.newHashSetWithExpectedSize(16);
            DataEntityPropertyCollection subProps = paramDyObj.getDynamicObjectType().getProperties();
            subProps.forEach(subProp -> subPropSet.add(subProp.getName()));
            // queryOne is filtered on the parameter's own id and selects "boid" plus all
            // properties of its type; its result is stored under the parameter key as returned.
            DynamicObject queryDy = serviceHelper.queryOne("boid, " + String.join(",", subPropSet), new QFilter[]{new QFilter("id", "in", paramDyObj.getPkValue())});
            reqInputParams.put(reqInputParam.getKey(), queryDy);
            sceneRepEntities.add(entityName);
            // 动态对象
        } else if (dbInputEntry.getTreeLv() < 3) {
            LOGGER.info("treeLv < 3");
            // Levels 1 and 2 are handled like the batch path: one descriptor for the whole object,
            // applied right away to that same object.
            NeedReplaceSceneParam repSceneParam = new NeedReplaceSceneParam(reqInputParam.getKey(), paramDyObj, null, dbInputEntry.getDynPropKeySet(), dbInputEntry.getTreeLv());
            replaceBoIdDyObj(repSceneParam, paramDyObj);
            sceneRepEntities.addAll(repSceneParam.getNeedReplacePropConMaps().keySet());
            // 处理动态对象下的三层字段
        } else {
            handlerLv3DynamicObjectProp(dbInputEntry, paramDyObj, reqInputParam, sceneRepEntities);
        }
    }

    /**
     * 处理三层字段
     *
     * @param dbInputEntry
     * @param paramDyObj
     * @param reqInputParam
     * @param sceneRepEntities
     */
    protected static void handlerLv3DynamicObjectProp(SceneDynamicInputProp dbInputEntry, DynamicObject paramDyObj,
                                                    Map.Entry<String, Object> reqInputParam, Set<String> sceneRepEntities) {
        LOGGER.info("treeLv >= 3");
        // Walks the configured keys, not the entity's properties. Keys that do not resolve to a
        // BasedataProp of the parameter's type are skipped, as are base-data fields that hold
        // null.
        Set<String> dbFieldSet = dbInputEntry.getDynPropKeySet();
        for (String propKey : dbFieldSet) {
            IDataEntityProperty property = paramDyObj.getDataEntityType().getProperties().get(propKey);
            if (!(property instanceof BasedataProp)) {
                continue;
            }
            DynamicObject propValue = paramDyObj.getDynamicObject(propKey);
            if (null == propValue) {
                LOGGER.info("propValue is null");
                continue;
            }
            // Each base-data sub-field gets its own descriptor, built from that field's entry in
            // getSubDynPropKeyMap, and is rewritten in place.
            NeedReplaceSceneParam repSceneParam = new NeedReplaceSceneParam(reqInputParam.getKey(), propValue, propKey,
                    dbInputEntry.getSubDynPropKeyMap().get(propKey), dbInputEntry.getTreeLv());
            replaceBoIdDyObj(repSceneParam, propValue);
            sceneRepEntities.addAll(repSceneParam.getNeedReplacePropConMaps().keySet());
        }
    }

    /**
     * 根据目标数据替换boid及基础资料字段值
     * @param needRepSceneParam
     * @param sceneParamDyObj
     */
    private static void replaceBoIdDyObj(NeedReplaceSceneParam needRepSceneParam, DynamicObject sceneParamDyObj) {
        // Shared rewrite step for both the single and batch paths. For every container that is not
        // empty, each named field of the target object is handled by its value type. A non-empty
        // "id" has its "boid" copied from the matching object. A single base-data value is swapped
        // for the matching object. A multi-select collection is rebuilt from matching objects.
        // Matches are looked up by id string in getDestPropMap.
        Map<String, NeedReplacePropContainer> needReplacePropConMaps = needRepSceneParam.getNeedReplacePropConMaps();
        for (Map.Entry<String, NeedReplacePropContainer> needReplacePropConEntry : needReplacePropConMaps.entrySet()) {
            // 需要被替换的字段集合
            NeedReplacePropContainer oldNeedReplacePropCon = needReplacePropConEntry.getValue();
            // Containers that report an empty replacement through checkEmptyReplace are skipped as
            // a whole.
            if(oldNeedReplacePropCon.checkEmptyReplace()) {
                continue;
            }
            for (String propStr : oldNeedReplacePropCon.getOldPropsMap().keySet()) {
                Object oldPropValue = sceneParamDyObj.get(propStr);
                // The "id" field is handled on its own: only the object's "boid" changes, and the
                // id stays as it was. For example, id 1001 is looked up under the key "1001" in
                // getDestPropMap, and that object's boid is written to the target.
                if (null != oldPropValue && !IDStringUtils.idEmpty(oldPropValue.toString()) && "id".equals(propStr)) {
                    DynamicObject newPropValue = oldNeedReplacePropCon.getDestPropMap().get(oldPropValue.toString());
                    // A non-empty id with no matching object stops the whole rewrite with a
                    // KDBizException that names the entity and the id.
                    if (null == newPropValue) {
                        LOGGER.error("newPropValue is null,id:{},entityNumber:{}", oldPropValue.toString(), sceneParamDyObj.getDataEntityType().getName());
                        throw new KDBizException("Data not exist,entityNumber:" + sceneParamDyObj.getDataEntityType().getName() + ",id:" + oldPropValue);
                    }
                    sceneParamDyObj.set("boid", newPropValue.get("boid"));
                    continue;
                }
                // A single base-data value is replaced by the object found under its primary key
                // string, which swaps the reference for the queried object.
                if (oldPropValue instanceof DynamicObject) {
                    DynamicObject newPropValue = oldNeedReplacePropCon.getDestPropMap().get(((DynamicObject) oldPropValue).getPkValue().toString());
                    sceneParamDyObj.set(propStr, newPropValue);
                } else if (oldPropValue instanceof MulBasedataDynamicObjectCollection) {
                    // A new collection is built rather than editing the old one, and it then
                    // replaces the field value as a whole, so its order follows the original
                    // entries.
                    MulBasedataDynamicObjectCollection collection = new MulBasedataDynamicObjectCollection();
                    for (DynamicObject oldPropValueDy : (MulBasedataDynamicObjectCollection) oldPropValue) {
                        DynamicObject newPropValue;
                        // "fbasedataid" may hold either the referenced object, whose "id" is used
                        // as the key, or the raw id, whose string form is used.
                        if (oldPropValueDy.get("fbasedataid") instanceof DynamicObject) {
                            newPropValue = oldNeedReplacePropCon.getDestPropMap().get(((DynamicObject) oldPropValueDy.get("fbasedataid")).getString("id"));
                            collection.add(newPropValue);
                        } else {
                            newPropValue = oldNeedReplacePropCon.getDestPropMap().get(oldPropValueDy.getString("fbasedataid"));
                            collection.add(newPropValue);
                        }
                    }
                    sceneParamDyObj.set(propStr, collection);
                }
            }
        }
    }
}
