/*
 * One policy of a scene as read from bree_policy. It has no setters, but it stores buMap as the
 * reference it was given. It does not override equals or hashCode, so sets treat two objects with
 * the same id as different.
 */
package kd.hr.bree.common.model;

import java.util.Map;

/**
 * 场景策略缓存
 */
public class PolicyCache {

    private Long policyId;

    private String number;

    // 组织编码 - 是否包含下级
    private Map<String, Boolean> buMap;

    private boolean enableRoster;

    // 适用对象名单条件（json）
    private String rosterCondition;

    public PolicyCache(Long policyId, String number, Map<String, Boolean> buMap, boolean enableRoster, String rosterCondition) {
        this.policyId = policyId;
        this.number = number;
        this.buMap = buMap;
        this.enableRoster = enableRoster;
        this.rosterCondition = rosterCondition;
    }

    public Long getPolicyId() {
        return policyId;
    }

    public String getNumber() {
        return number;
    }

    public Map<String, Boolean> getBuMap() {
        return buMap;
    }

    public boolean getEnableRoster() {
        return enableRoster;
    }

    public String getRosterCondition() {
        return rosterCondition;
    }

    @Override
    public String toString() {
        // Example: policy 1 numbered grade prints as grade(1).
        return number + "(" + policyId + ")";
    }
}
