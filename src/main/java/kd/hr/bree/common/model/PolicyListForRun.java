/*
 * Working state for a run of requests: three narrowing policy sets, parent-org data, two flags,
 * and the condition and function target sets. Fields start null or false and change only through
 * setters. The getters return the stored sets themselves, so one request that changes a set
 * changes it for every request sharing this object.
 */
package kd.hr.bree.common.model;

import java.util.Map;
import java.util.Set;

/**
 * 策略执行列表，批量执行时在各请求间共用
 */
public class PolicyListForRun {

    // 场景下全部策略
    private Set<PolicyCache> scenePolicyList;

    // 按执行策略id过滤后的策略
    private Set<PolicyCache> policyCacheList;

    // 按组织和适用对象过滤后需执行的策略
    private Set<PolicyCache> policyRunDrlList;

    private Set<String> parentBUNumbers;

    // 组织编码 - 上级组织编码
    private Map<String, Set<String>> parentBuMap;

    private boolean containDiff;

    private boolean hasEnableRoster;

    /**
     * Matches the split made by TargetServiceHelper.queryTargetByPolicyIds, which fills a
     * condition set and a function set by targettype.
     */
    private Set<TargetCache> conditionTargetCol;

    private Set<TargetCache> functionTargetCol;

    public Set<PolicyCache> getScenePolicyList() {
        return scenePolicyList;
    }

    public void setScenePolicyList(Set<PolicyCache> scenePolicyList) {
        this.scenePolicyList = scenePolicyList;
    }

    public Set<PolicyCache> getPolicyCacheList() {
        return policyCacheList;
    }

    public void setPolicyCacheList(Set<PolicyCache> policyCacheList) {
        this.policyCacheList = policyCacheList;
    }

    public Set<PolicyCache> getPolicyRunDrlList() {
        return policyRunDrlList;
    }

    public void setPolicyRunDrlList(Set<PolicyCache> policyRunDrlList) {
        this.policyRunDrlList = policyRunDrlList;
    }

    public Set<String> getParentBUNumbers() {
        return parentBUNumbers;
    }

    public void setParentBUNumbers(Set<String> parentBUNumbers) {
        this.parentBUNumbers = parentBUNumbers;
    }

    public Map<String, Set<String>> getParentBuMap() {
        return parentBuMap;
    }

    public void setParentBuMap(Map<String, Set<String>> parentBuMap) {
        this.parentBuMap = parentBuMap;
    }

    public boolean isContainDiff() {
        return containDiff;
    }

    public void setContainDiff(boolean containDiff) {
        this.containDiff = containDiff;
    }

    public boolean isHasEnableRoster() {
        return hasEnableRoster;
    }

    public void setHasEnableRoster(boolean hasEnableRoster) {
        this.hasEnableRoster = hasEnableRoster;
    }

    public Set<TargetCache> getConditionTargetCol() {
        return conditionTargetCol;
    }

    public void setConditionTargetCol(Set<TargetCache> conditionTargetCol) {
        this.conditionTargetCol = conditionTargetCol;
    }

    public Set<TargetCache> getFunctionTargetCol() {
        return functionTargetCol;
    }

    public void setFunctionTargetCol(Set<TargetCache> functionTargetCol) {
        this.functionTargetCol = functionTargetCol;
    }
}
