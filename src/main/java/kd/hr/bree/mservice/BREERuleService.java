/*
 * Runs rule-engine requests for one request or a batch, then records each run through
 * RuleExeLogHelper and logs how long it took. The single call and the deprecated batch call hand
 * each request to RuleExecuteTool.callRuleEngine with its own SceneObject. The two list-based
 * batch calls go through batchCallRuleEngineExe: batchListValidator checks the list first, and
 * only a list that passes reaches RuleExecuteTool.callRuleEngineForBatch. A rejected list gets a
 * one-element response list holding the error map. The deprecated batch call builds each request
 * by merging a shared base map with one input-parameter map. It reuses one set of organisation
 * numbers and history entities for every item.
 */
package kd.hr.bree.mservice;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.CollectionUtils;
import kd.hr.bree.business.helper.RuleExeLogHelper;
import kd.hr.bree.common.constants.ResultEnum;
import kd.hr.bree.common.model.SceneObject;
import kd.hr.bree.common.tool.SceneOrgUtil;
import kd.hr.bree.mservice.api.IBREERuleService;
import kd.hr.bree.mservice.tool.PreProcessTool;
import kd.hr.bree.mservice.tool.RuleExecuteTool;
import kd.hr.hbp.common.util.HRStringUtils;

public class BREERuleService implements IBREERuleService {

    private static final Log LOGGER = LogFactory.getLog(BREERuleService.class);

    /**
     * 调用规则引擎
     *
     * @param requestMap
     * @return
     */
    @Override
    public Map<String, Object> callRuleEngine(Map<String, Object> requestMap) {
        long startTime = System.currentTimeMillis();
        LOGGER.info("callRuleEngine start!");
        // A fresh SceneObject is used with no batch flag, so nothing resolved here is shared with
        // other calls.
        Map<String, Object> responseMap = RuleExecuteTool.callRuleEngine(requestMap, new SceneObject());
        RuleExeLogHelper.saveExeLog(responseMap);
        long endTime = System.currentTimeMillis();
        LOGGER.info("callRuleEngine end!cost:{}", endTime - startTime);
        return responseMap;
    }


    /**
     * 调用规则引擎
     * 该批量接口已@Deprecated， 请使用其他的批量接口替代
     *
     * @param baseRequestMap
     * @param inputParamsMapList
     * @return
     */
    @Override
    @Deprecated
    public List<Map<String, Object>> batchCallRuleEngine(Map<String, Object> baseRequestMap, List<Map<String, Object>> inputParamsMapList) {
        LOGGER.info("batchCallRuleEngine start!");
        Date startTime = new Date();
        List<Map<String, Object>> responseList = Lists.newArrayListWithCapacity(inputParamsMapList.size());
        SceneOrgUtil orgUtil = new SceneOrgUtil();
        // History entities are resolved only from the first input-parameter map and then applied
        // to every item, so all items are assumed to share the same entities.
        Set<String> sceneRepEntities = getSceneRepEntities(baseRequestMap, inputParamsMapList);
        // 缓存当前批量请求，每张历史模板的行政组织信息
        Map<String, String> structLongNumbers = orgUtil.collectAdminOrgLongStructNumsForBatch(inputParamsMapList, sceneRepEntities);
        inputParamsMapList.forEach(inputParamsMap -> {
            // Each request is a new map: the base keys are copied first, then "inputParams" is
            // set. An "inputParams" entry in the base map is therefore always replaced by the
            // item's own map.
            Map<String, Object> requestMap = Maps.newHashMapWithExpectedSize(16);
            requestMap.putAll(baseRequestMap);
            requestMap.put("inputParams", inputParamsMap);
            // Each item gets its own SceneObject, but all of them point at the same
            // structLongNumbers map and receive the same history entity names.
            SceneObject sceneObject = new SceneObject();
            sceneObject.setBatchCall(true);
            sceneObject.setAdminOrgLongNumbers(structLongNumbers);
            sceneObject.getHisEntityBOSet().addAll(sceneRepEntities);
            responseList.add(RuleExecuteTool.callRuleEngine(requestMap, sceneObject));
        });
        // The start time is a Date rather than a long because saveExeListLog takes the Date along
        // with the cost in milliseconds.
        long costTime = System.currentTimeMillis() - startTime.getTime();
        // 日志记录
        RuleExeLogHelper.saveExeListLog(responseList, startTime, costTime);
        LOGGER.info("batchCallRuleEngine end, rule_execute_totalCost: {}; sceneNumber: {}; responseSize: {} ; ", costTime,
                baseRequestMap.get("sceneNumber"),
                responseList.size());
        return responseList;
    }

    private List<Map<String, Object>> batchCallRuleEngineExe(List<Map<String, Object>> requestMapList, boolean containDif) {
        LOGGER.info("batchCallRuleEngineExe start!");
        Date startTime = new Date();
        // A null or empty result means the list passed validation; anything else is the error map
        // to return.
        Map<String, Object> respMap = batchListValidator(requestMapList, containDif);
        if (respMap != null && !respMap.isEmpty()) {
            List<Map<String, Object>> respParamList = new ArrayList<>(1);
            respParamList.add(respMap);
            // These defaults keep the error log call working when the list itself is null or
            // empty, where there is no first request to read a scene number from.
            String sceneNum = "";
            int size = 0;
            if (requestMapList != null && !requestMapList.isEmpty()) {
                sceneNum = (String) requestMapList.get(0).get("sceneNumber");
                size = requestMapList.size();
            }
            long costTime = System.currentTimeMillis() - startTime.getTime();
            // 日志记录
            RuleExeLogHelper.saveParamsEmptyListLog(sceneNum, respParamList, startTime, costTime);
            LOGGER.info("batchCallRuleEngineExe, rule_execute_totalCost: {}; sceneNumber: {}; requestSize: {} ;containDif:{}",
                    costTime, sceneNum,
                    size, containDif);
            // On rejection the caller gets one error map instead of one response per request, so
            // the response count does not match the request count.
            return respParamList;
        }
        // This point is reached only with 1 to 500 requests that passed validation, so get(0) in
        // the log line below always has an element.
        List<Map<String, Object>> responseList = RuleExecuteTool.callRuleEngineForBatch(requestMapList, containDif);
        long costTime = System.currentTimeMillis() - startTime.getTime();
        // 日志记录
        RuleExeLogHelper.saveExeListLog(responseList, startTime, costTime);
        LOGGER.info("batchCallRuleEngineExe, rule_execute_totalCost: {}; sceneNumber: {}; requestSize: {} ;containDif:{}", costTime,
                requestMapList.get(0).get("sceneNumber"),
                requestMapList.size(), containDif);
        return responseList;
    }

    /**
     * 批量调用规则引擎（相同场景、单位）
     *
     * @param requestMapList
     * @return
     */
    @Override
    public List<Map<String, Object>> batchCallRuleEngine(List<Map<String, Object>> requestMapList) {
        // Every request must carry the same buNumber as the first one (containDif is false).
        return batchCallRuleEngineExe(requestMapList, false);
    }

    /**
     * 批量调用规则引擎（相同场景、不同单位）
     *
     * @param requestMapList
     * @return
     */
    @Override
    public List<Map<String, Object>> batchCallRuleEngineDif(List<Map<String, Object>> requestMapList) {
        // buNumber may differ between requests; only sceneNumber and bizApp must match.
        return batchCallRuleEngineExe(requestMapList, true);
    }

    /**
     * 批量调用引擎入参校验
     *
     * @param requestMapList 入参
     * @param containDif     是否支持不同单位
     * @return 为null校验通过, 不为null则为错误提示
     */
    private Map<String, Object> batchListValidator(List<Map<String, Object>> requestMapList, boolean containDif) {
        // Stays null when every check passes; each failure returns a new map with responseCode,
        // responseDesc and errorMsg taken from one ResultEnum value.
        Map<String, Object> responseMap = null;
        if (requestMapList != null && !requestMapList.isEmpty()) {
            // The inclusive limit is 500: a list of 500 requests is checked, and a list of 501 is
            // rejected with EXE_PARAMS_LARGE_SIZE before any element is examined.
            if (requestMapList.size() <= 500) {
                Map<String, Object> requestMapBase = requestMapList.get(0);
                // The loop starts at the first element, which is compared with itself and so
                // always matches. The first failing element ends the loop.
                for (Map<String, Object> requestMap : requestMapList) {
                    String serialNumber = (String) requestMap.get("serialNumber");
                    // The serial number is checked before the scene match. A request with no
                    // serialNumber and a different scene is therefore reported as
                    // EXE_PARAMS_EMPTY, not EXE_PARAMS_VALUE_ERROR.
                    if (StringUtils.isEmpty(serialNumber)) {
                        responseMap = Maps.newHashMapWithExpectedSize(16);
                        responseMap.put("responseCode", ResultEnum.EXE_PARAMS_EMPTY.getCode());
                        responseMap.put("responseDesc", ResultEnum.EXE_PARAMS_EMPTY.getDesc());
                        responseMap.put("errorMsg", ResultEnum.EXE_PARAMS_EMPTY.getErrMsg());
                        return responseMap;
                    }
                    // Example: if the first request has sceneNumber "S1" and bizApp "A", a later
                    // request with sceneNumber "S2" fails here with EXE_PARAMS_VALUE_ERROR.
                    boolean baseEqual = HRStringUtils.equals((String) requestMapBase.get("sceneNumber"), (String) requestMap.get("sceneNumber")) &&
                            HRStringUtils.equals((String) requestMapBase.get("bizApp"), (String) requestMap.get("bizApp"));
                    if (!baseEqual) {
                        responseMap = Maps.newHashMapWithExpectedSize(16);
                        responseMap.put("responseCode", ResultEnum.EXE_PARAMS_VALUE_ERROR.getCode());
                        responseMap.put("responseDesc", ResultEnum.EXE_PARAMS_VALUE_ERROR.getDesc());
                        responseMap.put("errorMsg", ResultEnum.EXE_PARAMS_VALUE_ERROR.getErrMsg());
                        return responseMap;
                    }
                    // With containDif false, the requests [bu "B1", "B1", "B2"] fail on the third
                    // element. batchCallRuleEngineDif accepts the same list.
                    if (!containDif) {
                        boolean buEqual = HRStringUtils.equals((String) requestMapBase.get("buNumber"), (String) requestMap.get("buNumber"));
                        if (!buEqual) {
                            responseMap = Maps.newHashMapWithExpectedSize(16);
                            responseMap.put("responseCode", ResultEnum.EXE_PARAMS_VALUE_ERROR.getCode());
                            responseMap.put("responseDesc", ResultEnum.EXE_PARAMS_VALUE_ERROR.getDesc());
                            responseMap.put("errorMsg", ResultEnum.EXE_PARAMS_VALUE_ERROR.getErrMsg());
                            return responseMap;
                        }
                    }
                }
                return responseMap;
            } else {
                responseMap = Maps.newHashMapWithExpectedSize(16);
                responseMap.put("responseCode", ResultEnum.EXE_PARAMS_LARGE_SIZE.getCode());
                responseMap.put("responseDesc", ResultEnum.EXE_PARAMS_LARGE_SIZE.getDesc());
                responseMap.put("errorMsg", ResultEnum.EXE_PARAMS_LARGE_SIZE.getErrMsg());
            }
        } else {
            responseMap = Maps.newHashMapWithExpectedSize(16);
            responseMap.put("responseCode", ResultEnum.EXE_PARAMS_EMPTY.getCode());
            responseMap.put("responseDesc", ResultEnum.EXE_PARAMS_EMPTY.getDesc());
            responseMap.put("errorMsg", ResultEnum.EXE_PARAMS_EMPTY.getErrMsg());
        }
        return responseMap;
    }

    /**
     * 获取场景实体对应的历史实体
     *
     * @param baseRequestMap
     * @param inputParamsMapList
     * @return
     */
    private Set<String> getSceneRepEntities(Map<String, Object> baseRequestMap, List<Map<String, Object>> inputParamsMapList) {
        // An empty or null input list returns an empty set without running any preprocessing.
        if (CollectionUtils.isEmpty(inputParamsMapList)) {
            return Sets.newHashSetWithExpectedSize(16);
        }
        // Builds a one-request list from the first input map plus sceneNumber, which is the shape
        // preProcessParamsBatch accepts.
        List<Map<String, Object>> requestMapList = new ArrayList<>();
        Map<String, Object> requestMap = new HashMap<>();
        requestMap.put("inputParams", inputParamsMapList.get(0));
        requestMap.put("sceneNumber", baseRequestMap.get("sceneNumber"));
        requestMapList.add(requestMap);
        return PreProcessTool.preProcessParamsBatch(requestMapList);
    }
}
