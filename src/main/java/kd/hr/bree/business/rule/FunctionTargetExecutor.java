/*
 * Evaluates each function target's MVEL expression with the request's input parameters as
 * variables, and returns the results keyed by target number.
 */
package kd.hr.bree.business.rule;

import com.google.common.collect.Maps;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.mvel2.MVEL;

import kd.hr.bree.common.model.TargetCache;

/**
 * 函数指标执行：以入参为变量计算每个函数指标的表达式
 */
public class FunctionTargetExecutor {

    /**
     * @return 指标编码 - 计算结果
     */
    public static Map<String, Object> executeForScene(Map<String, Object> inputParams, Set<TargetCache> functionTargets) {
        Map<String, Object> targetResults = Maps.newHashMapWithExpectedSize(functionTargets.size());
        for (TargetCache target : functionTargets) {
            // Each evaluation gets its own copy of the inputs, so a variable that one expression
            // assigns cannot reach the caller's map or the next expression. Example: salary 20000
            // with salary * 0.1 gives 2000.0.
            targetResults.put(target.getNumber(), MVEL.eval(target.getExpression(), new HashMap<>(inputParams)));
        }
        return targetResults;
    }
}
