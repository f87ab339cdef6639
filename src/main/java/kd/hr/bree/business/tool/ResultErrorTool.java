/*
 * Wraps a ResultEnum's code and errMsg, but not its desc, in a KDBizException that is returned
 * rather than thrown.
 */
package kd.hr.bree.business.tool;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.hr.bree.common.constants.ResultEnum;

/**
 * 结果码异常工具
 */
public class ResultErrorTool {

    public static KDBizException buildKDBizException(ResultEnum resultEnum) {
        return new KDBizException(new ErrorCode(resultEnum.getCode(), resultEnum.getErrMsg()));
    }
}
