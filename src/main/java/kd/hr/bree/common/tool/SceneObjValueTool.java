/*
 * Reads the base-data id from a multi-select row whose fbasedataid holds either the referenced
 * object or a bare id.
 */
package kd.hr.bree.common.tool;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 场景参数取值工具
 */
public class SceneObjValueTool {

    /**
     * 多选基础资料行的基础资料id：fbasedataid 为对象时取其id，否则取其值
     */
    public static Long getMulBaseDataId(DynamicObject mulRow) {
        return mulRow.get("fbasedataid") instanceof DynamicObject ? mulRow.getDynamicObject("fbasedataid").getLong("id") : mulRow.getLong("fbasedataid");
    }
}
