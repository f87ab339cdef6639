/*
 * Builds the JSON body for one scene run: policies that got a result, sorted by id, each with id,
 * number and result, followed by the target results map.
 */
package kd.hr.bree.business.helper;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.hr.bree.common.model.PolicyCache;
import kd.hr.bree.common.model.SceneObject;

/**
 * 规则服务
 */
public class RuleServiceHelper {

    /**
     * 规则为执行策略及命中名单策略留下的结果（id、编码、结果），以及指标结果
     */
    public static String getSceneResultJson(SceneObject sceneObject, Set<PolicyCache> policyList) {
        // Copied first so that adding roster matches leaves the passed set unchanged, which
        // matters when it is the shared scene cache.
        Set<PolicyCache> policies = Sets.newHashSet(policyList);
        // PolicyCache keeps identity equality, so a roster match merges with policyList only when
        // it is the same object.
        policies.addAll(sceneObject.getMatchRoster());
        List<Map<String, Object>> policyResults = policies.stream()
                .filter(policy -> sceneObject.getPolicyResult().containsKey(policy.getPolicyId()))
                .sorted(Comparator.comparing(PolicyCache::getPolicyId))
                .map(policy -> {
                    // Linked maps keep the key order id, number, result, and put policies before
                    // targets.
                    Map<String, Object> policyResult = Maps.newLinkedHashMap();
                    policyResult.put("id", policy.getPolicyId());
                    policyResult.put("number", policy.getNumber());
                    policyResult.put("result", sceneObject.getPolicyResult().get(policy.getPolicyId()));
                    return policyResult;
                }).collect(Collectors.toList());
        Map<String, Object> sceneResult = Maps.newLinkedHashMap();
        sceneResult.put("policies", policyResults);
        sceneResult.put("targets", sceneObject.getTargetResult());
        return SerializationUtils.toJsonString(sceneResult);
    }
}
