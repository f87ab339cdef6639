/*
 * Caches each scene's policies from bree_policy as PolicyCache objects. A scene is loaded on its
 * first request, and the same set is reused afterwards. Nothing here removes an entry, so later
 * policy edits go unseen by this class.
 */
package kd.hr.bree.business.helper;

import com.google.common.collect.Sets;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.orm.query.QFilter;
import kd.hr.bree.common.model.PolicyCache;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 规则执行缓存：场景下的策略，每个场景读取一次后缓存
 */
public class RuleExecuteCacheHelper {

    private static final Map<String, Set<PolicyCache>> SCENE_POLICY_CACHE = new ConcurrentHashMap<>(16);

    public static Set<PolicyCache> getPolicyBySceneNumFromCache(String sceneNumber) {
        // A null scene number throws NullPointerException, since ConcurrentHashMap rejects null
        // keys. A scene with no policies caches an empty set.
        return SCENE_POLICY_CACHE.computeIfAbsent(sceneNumber, RuleExecuteCacheHelper::queryPolicyBySceneNum);
    }

    private static Set<PolicyCache> queryPolicyBySceneNum(String sceneNumber) {
        DynamicObject[] policyDys = new HRBaseServiceHelper("bree_policy").query("number,bumap,enableroster,rostercondition",
                new QFilter[]{new QFilter("scenenumber", "=", sceneNumber)});
        Set<PolicyCache> policyCaches = Sets.newHashSetWithExpectedSize(policyDys.length);
        for (DynamicObject policyDy : policyDys) {
            // JSON such as {"GROUP":true} becomes org number → include sub-units.
            Map<String, Boolean> buMap = SerializationUtils.fromJsonString(policyDy.getString("bumap"), Map.class);
            // A null or false enableroster becomes false.
            policyCaches.add(new PolicyCache(policyDy.getLong("id"), policyDy.getString("number"), buMap,
                    Boolean.TRUE.equals(policyDy.get("enableroster")), policyDy.getString("rostercondition")));
        }
        return policyCaches;
    }
}
