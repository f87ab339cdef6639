/*
 * Result codes for rule execution, each with a string code, a short desc and an errMsg for
 * callers. ResultErrorTool copies code and errMsg into a KDBizException, so desc is reached only
 * through its getter.
 */
package kd.hr.bree.common.constants;

/**
 * 规则执行结果码
 */
public enum ResultEnum {

    /**
     * errMsg is empty for success.
     */
    SUCCESS("200", "success", ""),
    EXCEPTION("500", "exception", "Rule execution failed."),
    EXE_PARAMS_EMPTY("1001", "params empty", "Required parameters are empty: bizApp, sceneNumber, buNumber, serialNumber or the request list."),
    EXE_PARAMS_VALUE_ERROR("1002", "params value error", "All requests of a batch must share sceneNumber and bizApp, and buNumber unless units may differ."),
    EXE_PARAMS_LARGE_SIZE("1003", "params large size", "A batch holds at most 500 requests."),
    EXE_CONDITION_ERROR("1004", "condition error", "A rule condition failed: "),
    EXE_POLICY_EMPTY("1005", "policy empty", "The scene has no policy."),
    EXE_BU_ERROR("1006", "bu error", "The business unit does not exist or is not an HR-view organisation.");

    private final String code;

    private final String desc;

    private final String errMsg;

    ResultEnum(String code, String desc, String errMsg) {
        this.code = code;
        this.desc = desc;
        this.errMsg = errMsg;
    }

    public String getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    public String getErrMsg() {
        return errMsg;
    }
}
