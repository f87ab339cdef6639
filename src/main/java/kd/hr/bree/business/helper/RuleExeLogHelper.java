/*
 * Writes one bree_exelog row per response map, holding the scene and serial numbers, the response
 * code, the start time, the cost and either the policy results or the error message. The public
 * methods differ only in where these values come from. saveExeLog reads the scene, start time and
 * cost from the response itself. The list methods format one shared start time and cost for the
 * whole batch. saveParamsEmptyListLog also takes the scene from its caller rather than from each
 * response.
 */
package kd.hr.bree.business.helper;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;

/**
 * 规则执行日志：每个响应一行
 */
public class RuleExeLogHelper {

    public static void saveExeLog(Map<String, Object> responseMap) {
        // executeCostTime must be present, because a null Long unboxed into the long parameter
        // throws NullPointerException.
        saveLog((String) responseMap.get("sceneNumber"), responseMap, (String) responseMap.get("executeStartTime"), (Long) responseMap.get("executeCostTime"));
    }

    public static void saveExeListLog(List<Map<String, Object>> responseList, Date startTime, long costTime) {
        responseList.forEach(responseMap -> saveLog((String) responseMap.get("sceneNumber"), responseMap, HRDateTimeUtils.format(startTime), costTime));
    }

    public static void saveParamsEmptyListLog(String sceneNumber, List<Map<String, Object>> responseList, Date startTime, long costTime) {
        responseList.forEach(responseMap -> saveLog(sceneNumber, responseMap, HRDateTimeUtils.format(startTime), costTime));
    }

    private static void saveLog(String sceneNumber, Map<String, Object> responseMap, String startTime, long costTime) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("bree_exelog");
        DynamicObject logDy = serviceHelper.generateEmptyDynamicObject();
        logDy.set("scenenumber", sceneNumber);
        logDy.set("serialnumber", responseMap.get("serialNumber"));
        logDy.set("responsecode", responseMap.get("responseCode"));
        logDy.set("starttime", startTime);
        logDy.set("costtime", costTime);
        // policyResults is used whenever that key exists; otherwise errorMsg is used.
        logDy.set("results", responseMap.getOrDefault("policyResults", responseMap.get("errorMsg")));
        serviceHelper.saveOne(logDy);
    }
}
