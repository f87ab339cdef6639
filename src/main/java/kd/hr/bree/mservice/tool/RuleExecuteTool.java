/*
 * Runs rule-engine policy calculations for one request or a batch of requests and returns a
 * response map for each. Each request is checked and loaded into a SceneObject. Its policies are
 * read from the scene cache, narrowed by business unit, by executePolicyIds and by roster
 * membership, and their condition and function targets are queried. Function targets are computed
 * directly; a KieSession then fires once for condition targets and once for rules, and the results
 * are serialized. In a batch, one PolicyListForRun is shared by all requests, so later requests
 * reuse the policy and target lists the first request built unless containDiff or a roster-enabled
 * policy forces them to be rebuilt.
 */
package kd.hr.bree.mservice.tool;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleDynamicObjectCollection;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicPropertyCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.CollectionUtils;
import kd.hr.bree.business.helper.PolicyServiceHelper;
import kd.hr.bree.business.helper.RosterHelper;
import kd.hr.bree.business.helper.RuleExecuteCacheHelper;
import kd.hr.bree.business.helper.RuleServiceHelper;
import kd.hr.bree.business.helper.TargetServiceHelper;
import kd.hr.bree.business.model.RosterInfo;
import kd.hr.bree.business.model.RuleRosterConditionInfo;
import kd.hr.bree.business.rule.FunctionTargetExecutor;
import kd.hr.bree.business.rule.RulesExecutorFactory;
import kd.hr.bree.business.tool.ResultErrorTool;
import kd.hr.bree.common.constants.ResultEnum;
import kd.hr.bree.common.model.PolicyCache;
import kd.hr.bree.common.model.PolicyListForRun;
import kd.hr.bree.common.model.SceneObject;
import kd.hr.bree.common.model.TargetCache;
import kd.hr.bree.common.tool.LogUtil;
import kd.hr.bree.common.tool.RuleNamesTool;
import kd.hr.bree.common.tool.SceneObjValueTool;
import kd.hr.bree.common.tool.SceneOrgUtil;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;

import org.drools.mvel.ConstraintEvaluationException;
import org.kie.api.runtime.KieSession;
import org.kie.api.runtime.rule.FactHandle;

/**
 * 计算入口
 */
public class RuleExecuteTool {
    private static final Log logger = LogFactory.getLog(RuleExecuteTool.class);
    /**
     * Supplies the three random digits appended to each request's subTrace, so that calls starting
     * in the same millisecond still get different trace ids.
     */
    private static final SecureRandom secureRandom = new SecureRandom();

    /**
     * Single-request entry point. It preprocesses the request itself, creates a SceneObject if the
     * caller passed null, and uses a fresh PolicyListForRun, so nothing is cached across separate
     * calls.
     */
    public static Map<String, Object> callRuleEngine(Map<String, Object> requestMap, SceneObject sceneObject) {
        Set<String> sceneRepEntities = PreProcessTool.preProcessParams(requestMap);
        if (sceneObject == null) {
            sceneObject = new SceneObject();
        }
        // The entity names returned by preprocessing are carried on the scene object before
        // execution begins.
        sceneObject.getHisEntityBOSet().addAll(sceneRepEntities);
        return callRuleEngine(requestMap, sceneObject, new PolicyListForRun());
    }

    /**
     * 调用服务批量执行策略计算
     *
     * @param requestMapList
     * @param containDiff
     * @return java.util.List<java.util.Map<java.lang.String, java.lang.Object>>
     */
    public static List<Map<String, Object>> callRuleEngineForBatch(List<Map<String, Object>> requestMapList, boolean containDiff) {
        // Requires a non-empty list, because the first request alone decides which entities
        // preprocessing reports for the whole batch. Every request still gets its own
        // preprocessing pass inside the loop.
        long startTime = System.currentTimeMillis();
        List<Map<String, Object>> inputParamsMapList = Lists.newArrayListWithCapacity(requestMapList.size());
        for (Map<String, Object> requestMap : requestMapList){
            // Only the inputParams sub-maps are collected here. They feed the single batched
            // lookup of admin-org long numbers, which avoids one lookup per request.
            inputParamsMapList.add((Map<String, Object>) requestMap.get("inputParams"));
        }
        SceneOrgUtil orgUtil = new SceneOrgUtil();
        Set<String> sceneRepEntities = PreProcessTool.preProcessParams(requestMapList.get(0));
        long startTime1 = System.currentTimeMillis();
        logger.info("preProcessParamsBatch cost: {}", startTime1 - startTime);
        Map<String, String> structLongNumbers = orgUtil.collectAdminOrgLongStructNumsForBatch(inputParamsMapList, sceneRepEntities);
        long startTime2 = System.currentTimeMillis();
        logger.info("collectAdminOrgLongStructNumsForBatch cost: {}", startTime2 - startTime1);
        List<Map<String, Object>> responseList = Lists.newArrayListWithCapacity(requestMapList.size());
        // Shared by every request in the loop. The first callRuleEngine fills its scene policy
        // list, and later requests take the cheaper filterPolicyForBatch path in
        // getPolicyAndSetMatch.
        PolicyListForRun policyListForRun = new PolicyListForRun();       //缓存策略列表
        policyListForRun.setContainDiff(containDiff);
        for (Map<String, Object> requestMap : requestMapList) {
            // Each request gets its own SceneObject. The batch flag reduces cost logging in
            // recordCostTime, and the org long numbers computed once above are shared by
            // reference.
            SceneObject sceneObject = new SceneObject();
            sceneObject.setBatchCall(true);
            sceneObject.setAdminOrgLongNumbers(structLongNumbers);
            sceneObject.getHisEntityBOSet().addAll(sceneRepEntities);
            PreProcessTool.preProcessParams(requestMap);
            responseList.add(callRuleEngine(requestMap, sceneObject, policyListForRun));
        }
        long startTime3 = System.currentTimeMillis();
        logger.info("callRuleEngine cost: {}", startTime3 - startTime2);
        return responseList;
    }

    /**
     * 调用服务执行策略计算逻辑，此之前参数执行预处理逻辑已完成
     *
     * @param requestMap
     * @param sceneObject
     * @param policyListForRun
     * @return java.util.Map<java.lang.String, java.lang.Object>
     */
    private static Map<String, Object> callRuleEngine(Map<String, Object> requestMap, SceneObject sceneObject, final PolicyListForRun policyListForRun) {
        // Failures never propagate from here. Every exception is turned into responseCode,
        // responseDesc and errorMsg entries, and the trace and timing fields are added whether the
        // call succeeds or fails.
        long startTime = System.currentTimeMillis();
        // subTrace is the start millisecond followed by a zero-padded random number from 0 to 999.
        // For example, random 7 appends "007", so the id is always the millisecond value plus
        // exactly three digits.
        String subTrace = startTime + String.format("%03d", secureRandom.nextInt(1000));
        sceneObject.setSubTrace(subTrace);

        Map<String, Object> responseMap = Maps.newHashMapWithExpectedSize(16);
        try {
            doParam(requestMap, sceneObject);
            // 获取策略
            PolicyListForRun runObj;
            // The public callers never pass null, but a null still falls back to a fresh list,
            // which means no batch reuse.
            if (policyListForRun == null) {
                runObj = new PolicyListForRun();
            } else {
                runObj = policyListForRun;
            }
            // Order matters. Policy filtering fills toMatchPolicy and matchRoster, getTarget reads
            // both to choose the targets, and the function targets must be computed before the
            // session fires, because their results are placed in the scene object's targetResult.
            getPolicyAndSetMatch(runObj, sceneObject);
            getTarget(runObj, sceneObject);
            // 执行函数指标
            execFuncTarget(sceneObject, runObj.getFunctionTargetCol());

            // 创建KieSession时生成事实实例，传入规则引擎工作内存，
            // 通过sceneObj的类型，场景编码，事件类型(bizApp)来判断计算规则
            String simpleKey = RuleNamesTool.getSimpleKey(sceneObject.getBizApp(), sceneObject.getSceneNumber());
            // The session is looked up by a key built from bizApp and sceneNumber. It is released
            // in the finally below, also when a firing throws, so each request works with the
            // session obtained here.
            KieSession kieSession = RulesExecutorFactory.get().getKieSession(simpleKey);
            try {
                // 插入场景对象，返回FactHandle对象，更新时用
                FactHandle factHandle = kieSession.insert(sceneObject);

                // 1.执行条件指标
                execCondTarget(kieSession, sceneObject);

                // 2.执行规则
                execRule(kieSession, factHandle, sceneObject);
            } finally {
                // 引擎使用完后释放资源
                kieSession.dispose();
            }

            // 3.计算结果日志处理
            doResultLog(sceneObject, runObj.getPolicyRunDrlList(), responseMap);
            responseMap.put("responseCode", ResultEnum.SUCCESS.getCode());
            responseMap.put("responseDesc", ResultEnum.SUCCESS.getDesc());
        } catch (KDBizException kde) {
            // Business exceptions return their own error code and message. These include missing
            // parameters, a scene with no policies and an unknown business unit raised further
            // down.
            String code = kde.getErrorCode().getCode();
            String message = kde.getErrorCode().getMessage();
            responseMap.put("responseCode", code);
            responseMap.put("responseDesc", "KDBizException");
            responseMap.put("errorMsg", message);
        } catch (ConstraintEvaluationException exception) {
            logger.error(String.format(Locale.ROOT, "rule_execute_Exception in subTrace: %s ", subTrace), exception);
            // Condition evaluation failures are usually wrapped, so the innermost reachable cause
            // is appended to the error message instead of the wrapper.
            Throwable cause = getRealReason(exception);
            responseMap.put("responseCode", ResultEnum.EXE_CONDITION_ERROR.getCode());
            responseMap.put("responseDesc", ResultEnum.EXE_CONDITION_ERROR.getDesc());
            responseMap.put("errorMsg", ResultEnum.EXE_CONDITION_ERROR.getErrMsg() + cause.toString());
        } catch (Exception exception) {
            // 定位错误日志时使用子流水号进行错误追踪
            logger.error(String.format(Locale.ROOT, "rule_execute_Exception in subTrace: %s ", subTrace), exception);
            responseMap.put("responseCode", ResultEnum.EXCEPTION.getCode());
            responseMap.put("responseDesc", ResultEnum.EXCEPTION.getDesc());
            responseMap.put("errorMsg", exception.toString());
        }

        long endTime = System.currentTimeMillis();
        // 将传输的数据返回给调用者
        String serialNumber = (String) requestMap.get("serialNumber");
        if (HRStringUtils.isNotEmpty(serialNumber)) {
            responseMap.put("serialNumber", serialNumber);
        }
        responseMap.put("sceneNumber", requestMap.get("sceneNumber"));
        responseMap.put("executeStartTime", HRDateTimeUtils.format(new Date(startTime)));
        responseMap.put("executeCostTime", endTime - startTime);
        logger.info("=== 8_end_call_engine, rule_execute_totalCost: {}; sceneNumber: {}, subTrace: {} , responseMap: {} ", endTime - startTime, requestMap.get("sceneNumber"), subTrace, responseMap);
        return responseMap;
    }

    /**
     * Walks the cause chain at most four levels deep and stops at the first cause that is null or
     * not an Exception, such as an Error. For example, if A is caused by B and B has no cause, B
     * is returned. If the chain is five or more deep, the fourth cause is returned.
     */
    private static Throwable getRealReason(Exception exception) {
        Throwable causeFirst = exception.getCause();
        if (!(causeFirst instanceof Exception)) {
            return exception;
        }
        Throwable causeSec = causeFirst.getCause();
        if (!(causeSec instanceof Exception)) {
            return causeFirst;
        }
        Throwable causeThird = causeSec.getCause();
        if (!(causeThird instanceof Exception)) {
            return causeSec;
        }
        Throwable causeForth = causeThird.getCause();
        if (!(causeForth instanceof Exception)) {
            return causeThird;
        }
        return causeForth;
    }

    /**
     * Precondition: bizApp, sceneNumber and buNumber must all be non-empty strings, or an
     * EXE_PARAMS_EMPTY business exception ends the call before any policy work.
     */
    private static void validParamAndGenerateSceneObj(Map<String, Object> requestMap, SceneObject sceneObject) {
        String bizApp = (String) requestMap.get("bizApp");
        String sceneNumber = (String) requestMap.get("sceneNumber");
        String buNumber = (String) requestMap.get("buNumber");

        if (HRStringUtils.isEmpty(bizApp) || HRStringUtils.isEmpty(sceneNumber) || HRStringUtils.isEmpty(buNumber)) {
            logger.warn("参数 bizApp, sceneNumber, buNumber 均为必须输入的参数。");
            throw ResultErrorTool.buildKDBizException(ResultEnum.EXE_PARAMS_EMPTY);
        }

        // A missing executePolicyIds becomes an empty list, which buildPolicyForRun treats as "run
        // every scene policy".
        List<Long> exePolicyIds = (List<Long>) requestMap.getOrDefault("executePolicyIds", Lists.newArrayListWithExpectedSize(16));
        sceneObject.setBizApp(bizApp);
        sceneObject.setSceneNumber(sceneNumber);
        sceneObject.setBuNumber(buNumber);
        sceneObject.setExecutePolicyIds(exePolicyIds);
    }

    /**
     * 校验参数并设置场景对象
     *
     * @param requestMap
     * @param sceneObject
     * @return void
     */
    private static void doParam(Map<String, Object> requestMap, SceneObject sceneObject) {
        recordCostTime(() -> {
            // A missing inputParams becomes an empty map, so the roster filtering and function
            // targets later always have a non-null map to read.
            Map<String, Object> paramsMapFromRequest = (Map<String, Object>) requestMap.getOrDefault("inputParams", new HashMap<>());
            validParamAndGenerateSceneObj(requestMap, sceneObject);
            sceneObject.setInputParams(paramsMapFromRequest);
            logger.info("======= requestInputParams:{} ,subTrace: {} ", LogUtil.filterPrivacyProp(requestMap), sceneObject.getSubTrace());
            return null;
        }, "1_doParamCost", sceneObject);
    }

    /**
     * 获取策略
     *
     * @param policyListForRun 策略列表
     * @param sceneObject
     * @return kd.hr.bree.common.model.PolicyListForRun
     */
    private static PolicyListForRun getPolicy(PolicyListForRun policyListForRun, SceneObject sceneObject) {
        // The three steps depend on each other. The scene list must be loaded before it can be
        // narrowed by executePolicyIds, and the parent BU numbers set by buildPolicyForRun are
        // read by filterPolicyByBuAndRoster.
        return recordCostTime(() -> {
            getPolicyByScene(policyListForRun, sceneObject);
            buildPolicyForRun(policyListForRun, sceneObject);
            filterPolicyByBuAndRoster(policyListForRun, sceneObject);
            return policyListForRun;
        }, "2_getPolicyCost", sceneObject);
    }

    private static void getPolicyAndSetMatch(PolicyListForRun policyListForRun, SceneObject sceneObject) {
        // 正常调用或第一次循环时需要调用
        if (policyListForRun.getScenePolicyList() == null) {
            getPolicy(policyListForRun, sceneObject);
        } else {
            // 第2次及后续循环时，仅需要进行过滤操作
            filterPolicyForBatch(policyListForRun, sceneObject);
        }
        // toMatchPolicy holds only the policies left in the run list. Roster-matched policies are
        // kept separately in the scene object's matchRoster.
        List<Long> policyIdList = policyListForRun.getPolicyRunDrlList().stream().map(PolicyCache::getPolicyId).collect(Collectors.toList());
        sceneObject.setToMatchPolicy(policyIdList);
    }

    /**
     * 批量执行第2次及后续循环时，过滤策略执行列表
     *
     * @param policyListForRun
     * @param sceneObject
     * @return kd.hr.bree.common.model.PolicyListForRun
     */
    private static PolicyListForRun filterPolicyForBatch(PolicyListForRun policyListForRun, SceneObject sceneObject) {
        // Without containDiff, the parent BU numbers and the executable list from the first
        // request are kept as they are, so the batch is assumed to share one BU and one
        // executePolicyIds selection.
        if (policyListForRun.isContainDiff()) {
            buildPolicyForRun(policyListForRun, sceneObject);
        }
        Set<PolicyCache> policyCacheList = policyListForRun.getPolicyCacheList();
        // Re-filtering happens when requests may differ, even for an empty list so that no
        // earlier run list is kept, or when some policy is roster-enabled, because roster
        // membership depends on each request's inputParams. Otherwise the run list from the
        // first request is reused unchanged.
        if (policyListForRun.isContainDiff() || (!policyCacheList.isEmpty() && policyListForRun.isHasEnableRoster())) {
            filterPolicyByBuAndRoster(policyListForRun, sceneObject);
        }
        return policyListForRun;
    }

    /**
     * 获取场景下策略
     *
     * @param policyListForRun
     * @param sceneObject
     * @return void
     */
    private static void getPolicyByScene(PolicyListForRun policyListForRun, SceneObject sceneObject) {
        long start = System.currentTimeMillis();
        // Policies come from a cache keyed by scene number. An empty set ends the request with
        // EXE_POLICY_EMPTY.
        Set<PolicyCache> policyCaches = RuleExecuteCacheHelper.getPolicyBySceneNumFromCache(sceneObject.getSceneNumber());
        // 策略从缓存中读取
        // 场景下无策略，返回
        if (policyCaches.isEmpty()) {
            logger.warn("场景 {} 下无可用策略，请新建策略后执行。", sceneObject.getSceneNumber());
            throw ResultErrorTool.buildKDBizException(ResultEnum.EXE_POLICY_EMPTY);
        }
        if (policyListForRun == null) {
            policyListForRun = new PolicyListForRun();
        }
        policyListForRun.setScenePolicyList(policyCaches);
        logger.info("======= getPolicyByScene subTrace: {} , cost: {} =======", sceneObject.getSubTrace(), System.currentTimeMillis() - start);
    }

    /**
     * 构建策略执行列表
     *
     * @param policyListForRun 策略列表
     * @param sceneObject
     * @return void
     */
    private static void buildPolicyForRun(PolicyListForRun policyListForRun, SceneObject sceneObject) {
        long start = System.currentTimeMillis();
        String paramBu = sceneObject.getBuNumber();
        Set<String> parentNumbers = null;
        // With containDiff, parent BU sets are memoized per BU number across the batch, so each
        // distinct BU is queried only once.
        if (policyListForRun.isContainDiff()) {
            if (policyListForRun.getParentBuMap() == null) {
                policyListForRun.setParentBuMap(new HashMap<>(16));
            }
            parentNumbers = policyListForRun.getParentBuMap().get(paramBu);
        }
        if (parentNumbers == null) {
            PolicyServiceHelper helper = new PolicyServiceHelper();
            // The BU must exist as an HR view organization, otherwise EXE_BU_ERROR is thrown.
            DynamicObject buDy = helper.queryBuLongNumberByBuNumber(paramBu);
            if (buDy == null) {
                logger.warn("编码为 {} 的组织不存在或不是HR视图组织，请检查入参。", paramBu);
                throw ResultErrorTool.buildKDBizException(ResultEnum.EXE_BU_ERROR);
            }
            String longNumber = buDy.getString("longnumber");
            // The long number lists the BU's ancestor chain separated by "!", and the BU's own
            // number is then removed. For example, "A!B!C" for BU "C" gives the parent set {A, B}.
            String[] parentNumberArr = longNumber.split("!");
            parentNumbers = Sets.newHashSetWithExpectedSize(parentNumberArr.length);
            parentNumbers.addAll(Arrays.asList(parentNumberArr));
            parentNumbers.remove(paramBu);
        }
        policyListForRun.setParentBUNumbers(parentNumbers);
        if (policyListForRun.isContainDiff()) {
            policyListForRun.getParentBuMap().put(paramBu, parentNumbers);
        }
        // 待过滤策略如果包含执行策略id参数，则过滤
        List<Long> exePolicyIds = sceneObject.getExecutePolicyIds();
        // An empty id list keeps the whole scene set. Otherwise only the scene policies whose ids
        // appear in executePolicyIds are kept, and ids that are not in the scene are ignored.
        if (exePolicyIds.isEmpty()) {
            policyListForRun.setPolicyCacheList(policyListForRun.getScenePolicyList());
        } else {
            Set<PolicyCache> policyExeCaches = policyListForRun.getScenePolicyList().stream().filter(p -> exePolicyIds.contains(p.getPolicyId())).collect(Collectors.toSet());
            policyListForRun.setPolicyCacheList(policyExeCaches);
        }
        logger.info("======= subTrace: {} , run_policy_caches:{}, cost: {} =======", sceneObject.getSubTrace(), policyListForRun.getPolicyCacheList().toString(), System.currentTimeMillis() - start);
    }

    /**
     * 通过组织和适用对象过滤策略列表
     *
     * @param policyListForRun 策略列表
     * @param sceneObject
     * @return kd.hr.bree.common.model.PolicyListForRun
     */
    private static PolicyListForRun filterPolicyByBuAndRoster(PolicyListForRun policyListForRun, SceneObject sceneObject) {
        long start = System.currentTimeMillis();
        //  根据传入组织过滤策略
        Set<PolicyCache> policyCaches = policyListForRun.getPolicyCacheList();
        Set<PolicyCache> result = Sets.newHashSetWithExpectedSize(16);
        // A policy applies if its BU map holds the request's own BU, or holds a parent BU whose
        // map value is true. A parent BU whose value is false does not count.
        for (PolicyCache policy : policyCaches) {
            Map<String, Boolean> policyBuMap = policy.getBuMap();
            for (Map.Entry<String, Boolean> buEntry : policyBuMap.entrySet()) {
                boolean isBu = buEntry.getValue() && policyListForRun.getParentBUNumbers().contains(buEntry.getKey());
                if (!HRStringUtils.equals(buEntry.getKey(), sceneObject.getBuNumber()) && !isBu) {
                    continue;
                }
                // 判断此策略是否为对象策略，若为对象策略则判断是否适用，若适用则需要执行此策略
                boolean enableRoster = policy.getEnableRoster();
                if (enableRoster && isInPolicyRosterForFilterPolicy(policy, sceneObject.getInputParams())) {
                    sceneObject.addMatchRoster(policy);
                } else {
                    result.add(policy);
                }
                // The flag is only ever switched on. Once any applicable policy is roster-enabled,
                // every later batch request is re-filtered.
                policyListForRun.setHasEnableRoster(enableRoster || policyListForRun.isHasEnableRoster());
                // Stopping at the first matching BU entry ensures a policy is classified only
                // once, even when several of its BUs apply.
                break;
            }
        }
        policyListForRun.setPolicyRunDrlList(result);
        logger.info("=======policy_roster:{}, run_policy_List: {} , cost: {} =======", sceneObject.getMatchRoster(), result, System.currentTimeMillis() - start);
        return policyListForRun;
    }

    /**
     * 判断是否在对象中
     *
     * @param policy
     * @param params
     * @return boolean
     */
    private static boolean isInPolicyRosterForFilterPolicy(PolicyCache policy, Map<String, Object> params) {
        // Returns false when the condition is empty or has no rosters, so such policies stay in
        // the run list.
        if (HRStringUtils.isEmpty(policy.getRosterCondition())) {
            return false;
        }
        RuleRosterConditionInfo info = SerializationUtils.fromJsonString(policy.getRosterCondition(), RuleRosterConditionInfo.class);
        if (CollectionUtils.isEmpty(info.getRosterList())) {
            return false;
        }
        Map<String, Object> tempParam = formatParamsForFilterPolicy(params);
        // Each roster value must parse as a long. A malformed value throws NumberFormatException,
        // which callRuleEngine reports as a general exception.
        List<Long> rosterIds = info.getRosterList().stream().map(rosterInfo -> Long.parseLong(rosterInfo.getValue())).collect(Collectors.toList());
        Map<Long, List<String>> rosterIdMap = new RosterHelper().getRosterList(rosterIds);
        // When the express type is "0", every roster entry must match: all parameter keys must be
        // present, and each value must be in its roster's list. In any other mode, one matching
        // entry is enough.
        if ("0".equals(info.getConditionExpressType())) {
            for (RosterInfo rosterInfo : info.getRosterList()) {
                if (!tempParam.containsKey(rosterInfo.getParam())) {
                    return false;
                }
            }
            for (RosterInfo rosterInfo : info.getRosterList()) {
                Object value = tempParam.get(rosterInfo.getParam());
                List<String> list = rosterIdMap.get(Long.parseLong(rosterInfo.getValue()));
                // A list value such as multi-basedata ids matches only if the roster contains
                // every element. For example, ids ["1","2"] fail against roster ["1"].
                if (value instanceof List) {
                    if (list == null || !list.containsAll((List) value)) {
                        return false;
                    }
                } else {
                    if (list == null || !list.contains(value)) {
                        return false;
                    }
                }
            }
            return true;
        } else {
            for (RosterInfo rosterInfo : info.getRosterList()) {
                Object value = tempParam.get(rosterInfo.getParam());
                List<String> list = rosterIdMap.get(Long.parseLong(rosterInfo.getValue()));
                if (value instanceof List) {
                    if (list != null && list.containsAll((List) value)) {
                        return true;
                    }
                } else {
                    // In any-match mode, an absent parameter (a null value) is skipped instead of
                    // failing the whole check.
                    if (value != null && list != null && list.contains(value)) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    /**
     * 格式化参数
     *
     * @param params
     * @return java.util.Map<java.lang.String, java.lang.Object>
     */
    private static Map<String, Object> formatParamsForFilterPolicy(Map<String, Object> params) {
        // Flattens input values into dotted string keys so they can be compared with the roster
        // parameter names. Every value becomes a string or a list of strings, since roster lists
        // hold strings.
        Map<String, Object> tempMap = Maps.newHashMapWithExpectedSize(10 * params.size());
        params.keySet().forEach(key -> {
            Object value = params.get(key);
            if (value != null) {
                // Multi-basedata values become a list of id strings under key.type.id.
                if (value instanceof MulBasedataDynamicObjectCollection) {
                    MulBasedataDynamicObjectCollection colls = (MulBasedataDynamicObjectCollection) value;
                    List<String> ids = colls.stream().map(info -> String.valueOf(SceneObjValueTool.getMulBaseDataId(info))).collect(Collectors.toList());
                    tempMap.put(key + "." + colls.getDynamicObjectType().getName() + ".id", ids);
                } else if (value instanceof DynamicObject) {
                    DynamicObject dy = (DynamicObject) value;
                    DynamicPropertyCollection properties = dy.getDataEntityType().getProperties();
                    // Nested objects are flattened two levels deep. For example, key "emp" holding
                    // an object of type "person" whose "dept" field is an object with id 5 yields
                    // "emp.person.dept.id" mapped to "5", plus one entry for each of dept's own
                    // fields.
                    properties.stream().forEach(property -> {
                        Object fieldValue = dy.get(property.getName());
                        // Localized collections are skipped at this level, and null fields produce
                        // no key.
                        if (fieldValue != null && !(fieldValue instanceof LocaleDynamicObjectCollection)) {
                            //二级
                            if (fieldValue instanceof MulBasedataDynamicObjectCollection) {
                                MulBasedataDynamicObjectCollection fieldDyValues = (MulBasedataDynamicObjectCollection) fieldValue;
                                List<String> ids = fieldDyValues.stream().map(info -> String.valueOf(SceneObjValueTool.getMulBaseDataId(info))).collect(Collectors.toList());
                                tempMap.put(key + "." + dy.getDynamicObjectType().getName() + "." + property.getName() + ".id", ids);
                            } else if (fieldValue instanceof DynamicObject) {
                                DynamicObject fieldDyValue = (DynamicObject) fieldValue;
                                tempMap.put(key + "." + dy.getDynamicObjectType().getName() + "." + property.getName() + ".id", fieldDyValue.get("id").toString());
                                DataEntityPropertyCollection propertiesThirdLevel = fieldDyValue.getDataEntityType().getProperties();
                                propertiesThirdLevel.forEach(propertyThird -> {
                                    Object thirdFieldValue = fieldDyValue.get(propertyThird.getName());
                                    if (thirdFieldValue != null) {
                                        // At the third level, object fields give only their id,
                                        // dates are formatted, and everything else, including
                                        // collections, is stored by toString.
                                        if (thirdFieldValue instanceof DynamicObject) {
                                            String keyName = key + "." + dy.getDynamicObjectType().getName() + "." + property.getName() + "." + fieldDyValue.getDynamicObjectType().getName() + "." + propertyThird.getName() + ".id";
                                            tempMap.put(keyName, ((DynamicObject) thirdFieldValue).get("id").toString());
                                        } else if (thirdFieldValue instanceof Date) {
                                            String keyName = key + "." + dy.getDynamicObjectType().getName() + "." + property.getName() + "." + fieldDyValue.getDynamicObjectType().getName() + "." + propertyThird.getName();
                                            tempMap.put(keyName, HRDateTimeUtils.formatDate((Date) thirdFieldValue));
                                        } else {
                                            String keyName = key + "." + dy.getDynamicObjectType().getName() + "." + property.getName() + "." + fieldDyValue.getDynamicObjectType().getName() + "." + propertyThird.getName();
                                            tempMap.put(keyName, thirdFieldValue.toString());
                                        }
                                    }
                                });
                            } else if (fieldValue instanceof Date) {
                                tempMap.put(key + "." + dy.getDynamicObjectType().getName() + "." + property.getName(), HRDateTimeUtils.formatDate((Date) fieldValue));
                            } else {
                                tempMap.put(key + "." + dy.getDynamicObjectType().getName() + "." + property.getName(), fieldValue.toString());
                            }
                        }
                    });
                } else if (value instanceof Date) {
                    // Top-level dates use the same date format as nested ones, so date comparisons
                    // against roster values stay consistent.
                    tempMap.put(key, HRDateTimeUtils.formatDate((Date) value));
                } else {
                    tempMap.put(key, value.toString());
                }
            }
        });
        return tempMap;
    }

    /**
     * 获取指标
     *
     * @param policyListForRun
     * @param sceneObject
     * @return void
     */
    private static void getTarget(PolicyListForRun policyListForRun, SceneObject sceneObject) {
        // Targets are queried on the first use of the shared list, or for every request when
        // containDiff is set. Otherwise batch requests reuse the first request's targets.
        if (policyListForRun.getConditionTargetCol() == null || policyListForRun.getFunctionTargetCol() == null || policyListForRun.isContainDiff()) {
            recordCostTime(() -> {
                // 1.根据之前获取到的列表获取指标
                List<Long> policyIds = sceneObject.getMatchRoster().stream().map(PolicyCache::getPolicyId).collect(Collectors.toList());
                policyIds.addAll(sceneObject.getToMatchPolicy());

                Set<TargetCache> conditionTargetCol = Sets.newHashSetWithExpectedSize(16);
                Set<TargetCache> functionTargetCol = Sets.newHashSetWithExpectedSize(16);
                TargetServiceHelper.queryTargetByPolicyIds(policyIds, conditionTargetCol, functionTargetCol);
                policyListForRun.setConditionTargetCol(conditionTargetCol);
                policyListForRun.setFunctionTargetCol(functionTargetCol);
                return policyListForRun;
            }, "3_getTargetCost", sceneObject);
        }
        // The condition target ids decide in execCondTarget whether the target pass fires at all.
        sceneObject.setToMatchTargetRule(policyListForRun.getConditionTargetCol().stream().map(TargetCache::getTargetId).collect(Collectors.toList()));
    }

    /**
     * 执行函数指标逻辑
     *
     * @param sceneObject
     * @param functionTargetCol
     * @return void
     */
    private static void execFuncTarget(SceneObject sceneObject, Set<TargetCache> functionTargetCol) {
        recordCostTime(() -> {
            // 执行函数指标
            Map<String, Object> targetResultMap = FunctionTargetExecutor.executeForScene(sceneObject.getInputParams(), functionTargetCol);
            // The full results are logged only when there are fewer than 50 entries. Larger maps
            // log just their size to keep log lines bounded.
            if (targetResultMap.size() < 50) {
                logger.info("=======function_target_results:{}=======", targetResultMap);
            } else {
                logger.info("=======function_target_results:{}=======", targetResultMap.size());
            }
            // Results are merged into the scene object's targetResult, which the rule session sees
            // through the inserted fact.
            sceneObject.getTargetResult().putAll(targetResultMap);
            return null;
        }, "4_execFuncTargetCost", sceneObject);
    }

    /**
     * 执行条件指标逻辑
     *
     * @param kieSession
     * @param sceneObject
     * @return void
     */
    private static void execCondTarget(KieSession kieSession, SceneObject sceneObject) {
        recordCostTime(() -> {
            // The target firing pass is skipped entirely when no condition targets were found.
            if (!sceneObject.getToMatchTargetRule().isEmpty()) {
                sceneObject.setRuleType("targetRule");
                kieSession.fireAllRules();
            }
            return null;
        }, "5_execCondTargetCost", sceneObject);
    }

    /**
     * 执行策略逻辑
     *
     * @param kieSession
     * @param factHandle
     * @param sceneObject
     * @return void
     */
    private static void execRule(KieSession kieSession, FactHandle factHandle, SceneObject sceneObject) {
        recordCostTime(() -> {
            sceneObject.setRuleType("rule");
            // update tells the engine the fact changed, in this case its ruleType, before the
            // second firing. Without it, the changed field would not be re-evaluated.
            kieSession.update(factHandle, sceneObject);
            kieSession.fireAllRules();

            // The fact is removed after the rule pass. callRuleEngine then disposes the session,
            // so nothing may use it after this method in the request.
            kieSession.delete(factHandle);
            return null;
        }, "6_execRuleCost", sceneObject);
    }

    /**
     * 获取计算结果转换成json
     *
     * @param sceneObject
     * @param policyList
     * @param responseMap
     * @return void
     */
    private static void doResultLog(SceneObject sceneObject, Set<PolicyCache> policyList, Map<String, Object> responseMap) {
        // The JSON built from the scene object's state after both firings and from the run-list
        // policies is stored under policyResults.
        recordCostTime(() -> responseMap.put("policyResults", RuleServiceHelper.getSceneResultJson(sceneObject, policyList)), "7_doResultCost", sceneObject);
    }

    /**
     * Runs the phase and logs its duration under the given label. Batch calls skip phases that
     * took zero milliseconds to reduce log volume, while single calls always log.
     */
    private static <T> T recordCostTime(Supplier<T> supplier, String field, SceneObject sceneObject) {
        long startTime = System.currentTimeMillis();
        T result = supplier.get();
        long costTime = System.currentTimeMillis() - startTime;
        if (!sceneObject.isBatchCall() || costTime > 0) {
            logger.info("rule_execute_cost_{}: {} , subTrace: {} ", field, costTime, sceneObject.getSubTrace());
        }
        return result;
    }

    /**
     * 批量调用前预处理获取需要重复读取的实体
     *
     * @param baseRequestMap 请求入参
     * @param inputParamsMapList  请求参数
     */
    public static Set<String> getSceneRepEntities(Map<String, Object> baseRequestMap,  List<Map<String, Object>> inputParamsMapList) {
        // An empty or null input list gives an empty set without any preprocessing.
        if(CollectionUtils.isEmpty(inputParamsMapList)){
            return Sets.newHashSetWithExpectedSize(16);
        }
        List<Map<String, Object>> requestMapList = new ArrayList<>();
        Map<String, Object> requestMap = new HashMap<>();
        // Only the first input params and the base request's sceneNumber are used to build a
        // single-request list for batch preprocessing. The result is assumed to hold for the whole
        // batch.
        requestMap.put("inputParams", inputParamsMapList.get(0));
        requestMap.put("sceneNumber",baseRequestMap.get("sceneNumber"));
        requestMapList.add(requestMap);
        return PreProcessTool.preProcessParamsBatch(requestMapList);
    }

}
