/*
 * The fact that the Drools rules match and write into. Rules select it by ruleType and by the ids
 * in toMatchTargetRule or toMatchPolicy, and they read inputParams, targetResult and matchRoster.
 * They write target values into targetResult and policy values into policyResult. In the example
 * rules, the grade policy reads the senior value that the targetRule rule writes, so that pass
 * must run before ruleType becomes rule. All collections start empty, and targetResult,
 * policyResult and hisEntityBOSet have no setters.
 */
package kd.hr.bree.common.model;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 场景对象：规则引擎工作内存中的事实，规则读取入参、待执行策略和指标，并在此写入指标结果和策略结果
 */
public class SceneObject {

    private boolean batchCall;

    // 行政组织id - 结构长编码
    private Map<String, String> adminOrgLongNumbers = Maps.newHashMapWithExpectedSize(16);

    private Set<String> hisEntityBOSet = Sets.newHashSetWithExpectedSize(16);

    private String subTrace;

    private String bizApp;

    private String sceneNumber;

    private String buNumber;

    private List<Long> executePolicyIds = Lists.newArrayList();

    private Map<String, Object> inputParams = Maps.newHashMapWithExpectedSize(16);

    // 命中适用对象名单的策略
    private Set<PolicyCache> matchRoster = Sets.newHashSetWithExpectedSize(16);

    /**
     * Ids must be Long: the rules test membership with contains 1L, and a Long never equals an
     * Integer, so an id added as Integer would not match.
     */
    private List<Long> toMatchPolicy = Lists.newArrayList();

    private List<Long> toMatchTargetRule = Lists.newArrayList();

    // targetRule：条件指标；rule：策略规则
    private String ruleType;

    // 指标编码 - 指标结果
    private Map<String, Object> targetResult = Maps.newHashMapWithExpectedSize(16);

    // 策略id - 策略结果，由规则写入
    private Map<Long, Object> policyResult = Maps.newHashMapWithExpectedSize(16);

    public boolean isBatchCall() {
        return batchCall;
    }

    public void setBatchCall(boolean batchCall) {
        this.batchCall = batchCall;
    }

    public Map<String, String> getAdminOrgLongNumbers() {
        return adminOrgLongNumbers;
    }

    public void setAdminOrgLongNumbers(Map<String, String> adminOrgLongNumbers) {
        this.adminOrgLongNumbers = adminOrgLongNumbers;
    }

    /**
     * No setter exists, so callers add through the returned set.
     */
    public Set<String> getHisEntityBOSet() {
        return hisEntityBOSet;
    }

    public String getSubTrace() {
        return subTrace;
    }

    public void setSubTrace(String subTrace) {
        this.subTrace = subTrace;
    }

    public String getBizApp() {
        return bizApp;
    }

    public void setBizApp(String bizApp) {
        this.bizApp = bizApp;
    }

    public String getSceneNumber() {
        return sceneNumber;
    }

    public void setSceneNumber(String sceneNumber) {
        this.sceneNumber = sceneNumber;
    }

    public String getBuNumber() {
        return buNumber;
    }

    public void setBuNumber(String buNumber) {
        this.buNumber = buNumber;
    }

    public List<Long> getExecutePolicyIds() {
        return executePolicyIds;
    }

    public void setExecutePolicyIds(List<Long> executePolicyIds) {
        this.executePolicyIds = executePolicyIds;
    }

    public Map<String, Object> getInputParams() {
        return inputParams;
    }

    public void setInputParams(Map<String, Object> inputParams) {
        this.inputParams = inputParams;
    }

    public Set<PolicyCache> getMatchRoster() {
        return matchRoster;
    }

    /**
     * PolicyCache keeps identity equality, so adding the same object twice keeps one entry, while
     * a separate object with the same id adds a second.
     */
    public void addMatchRoster(PolicyCache policy) {
        this.matchRoster.add(policy);
    }

    public List<Long> getToMatchPolicy() {
        return toMatchPolicy;
    }

    public void setToMatchPolicy(List<Long> toMatchPolicy) {
        this.toMatchPolicy = toMatchPolicy;
    }

    public List<Long> getToMatchTargetRule() {
        return toMatchTargetRule;
    }

    public void setToMatchTargetRule(List<Long> toMatchTargetRule) {
        this.toMatchTargetRule = toMatchTargetRule;
    }

    public String getRuleType() {
        return ruleType;
    }

    public void setRuleType(String ruleType) {
        this.ruleType = ruleType;
    }

    /**
     * Rules write into the live map returned here, keyed by target number.
     */
    public Map<String, Object> getTargetResult() {
        return targetResult;
    }

    /**
     * Keys must be Long, because RuleServiceHelper looks results up by PolicyCache.getPolicyId; a
     * result written under the Integer 1 would be skipped.
     */
    public Map<Long, Object> getPolicyResult() {
        return policyResult;
    }
}
