/*
 * Bean for one entry of a roster condition, filled through its setters from JSON; in the example
 * data, value "7" is the id of the roster row to check.
 */
package kd.hr.bree.business.model;

/**
 * 适用对象名单条件项：参数名及名单id（json 读取）
 */
public class RosterInfo {

    private String param;

    private String value;

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
