package kd.hr.bree.mservice.api;

import java.util.List;
import java.util.Map;

/**
 * 规则引擎执行服务
 */
public interface IBREERuleService {

    /**
     * 调用规则引擎
     */
    Map<String, Object> callRuleEngine(Map<String, Object> requestMap);

    /**
     * 调用规则引擎（公共参数 + 多组入参）
     */
    @Deprecated
    List<Map<String, Object>> batchCallRuleEngine(Map<String, Object> baseRequestMap, List<Map<String, Object>> inputParamsMapList);

    /**
     * 批量调用规则引擎（相同场景、单位）
     */
    List<Map<String, Object>> batchCallRuleEngine(List<Map<String, Object>> requestMapList);

    /**
     * 批量调用规则引擎（相同场景、不同单位）
     */
    List<Map<String, Object>> batchCallRuleEngineDif(List<Map<String, Object>> requestMapList);
}
