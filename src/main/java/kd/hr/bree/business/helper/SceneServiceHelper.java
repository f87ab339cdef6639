/*
 * Caches, per scene, the input-parameter configs from bree_sceneinput, mapping each paramname to a
 * SceneDynamicInputProp parsed from its config JSON. Entries load on first use and are never
 * removed here.
 */
package kd.hr.bree.business.helper;

import com.google.common.collect.Maps;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.orm.query.QFilter;
import kd.hr.bree.business.model.SceneDynamicInputProp;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 场景服务：场景维度实体入参配置，每个场景读取一次后缓存
 */
public class SceneServiceHelper {

    private static final Map<String, Map<String, SceneDynamicInputProp>> SCENE_INPUT_CACHE = new ConcurrentHashMap<>(16);

    /**
     * @return 入参名称 - 配置；场景编码为空或场景无配置时为空
     */
    public static Map<String, SceneDynamicInputProp> getSceneDyObjInputParamsFromCache(String sceneNumber) {
        // Needed because ConcurrentHashMap rejects null keys; the empty map is new on each call
        // and is not cached.
        if (sceneNumber == null) {
            return Maps.newHashMap();
        }
        return SCENE_INPUT_CACHE.computeIfAbsent(sceneNumber, SceneServiceHelper::querySceneDyObjInputParams);
    }

    private static Map<String, SceneDynamicInputProp> querySceneDyObjInputParams(String sceneNumber) {
        DynamicObject[] inputDys = new HRBaseServiceHelper("bree_sceneinput").query("paramname,config",
                new QFilter[]{new QFilter("scenenumber", "=", sceneNumber)});
        Map<String, SceneDynamicInputProp> inputMap = Maps.newHashMapWithExpectedSize(inputDys.length);
        for (DynamicObject inputDy : inputDys) {
            // Example: employee with {"treeLv":1,"dynPropKeySet":["id","org"]} maps to treeLv 1
            // with keys id and org. A duplicate paramname overwrites the earlier row.
            inputMap.put(inputDy.getString("paramname"), SerializationUtils.fromJsonString(inputDy.getString("config"), SceneDynamicInputProp.class));
        }
        return inputMap;
    }
}
