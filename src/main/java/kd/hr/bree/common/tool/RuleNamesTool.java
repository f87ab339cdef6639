/*
 * Builds the rule key bizApp_sceneNumber, so hr and bonus give hr_bonus.
 */
package kd.hr.bree.common.tool;

/**
 * 规则命名工具
 */
public class RuleNamesTool {

    public static String getSimpleKey(String bizApp, String sceneNumber) {
        return bizApp + "_" + sceneNumber;
    }
}
