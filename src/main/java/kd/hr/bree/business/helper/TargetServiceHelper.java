/*
 * Loads the targets of the given policies from bree_policytarget and sorts them into the two sets
 * supplied by the caller, filling those sets in place. TargetCache equality is by target id, so a
 * target linked to several policies is added only once.
 */
package kd.hr.bree.business.helper;

import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.bree.common.model.TargetCache;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 指标服务
 */
public class TargetServiceHelper {

    /**
     * 查询策略的指标，按类型（condition 条件指标，function 函数指标）放入对应集合
     */
    public static void queryTargetByPolicyIds(List<Long> policyIds, Set<TargetCache> conditionTargets, Set<TargetCache> functionTargets) {
        DynamicObject[] targetDys = new HRBaseServiceHelper("bree_policytarget").query("targetid,number,targettype,expression",
                new QFilter[]{new QFilter("policyid", "in", policyIds)});
        for (DynamicObject targetDy : targetDys) {
            TargetCache target = new TargetCache(targetDy.getLong("targetid"), targetDy.getString("number"), targetDy.getString("expression"));
            // Only the exact type function counts as a function target; any other value, null
            // included, goes to the condition set.
            if ("function".equals(targetDy.getString("targettype"))) {
                functionTargets.add(target);
            } else {
                conditionTargets.add(target);
            }
        }
    }
}
