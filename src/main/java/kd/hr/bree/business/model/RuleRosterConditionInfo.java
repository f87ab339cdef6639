/*
 * Bean mapped from a policy's rostercondition JSON, such as
 * {"conditionExpressType":"0","rosterList":[...]}, where each list item becomes a RosterInfo.
 */
package kd.hr.bree.business.model;

import java.util.List;

/**
 * 策略适用对象名单条件（json 读取）；conditionExpressType 为 "0" 时需全部满足，否则满足其一
 */
public class RuleRosterConditionInfo {

    /**
     * Stays null unless the JSON sets it.
     */
    private List<RosterInfo> rosterList;

    private String conditionExpressType;

    public List<RosterInfo> getRosterList() {
        return rosterList;
    }

    public void setRosterList(List<RosterInfo> rosterList) {
        this.rosterList = rosterList;
    }

    public String getConditionExpressType() {
        return conditionExpressType;
    }

    public void setConditionExpressType(String conditionExpressType) {
        this.conditionExpressType = conditionExpressType;
    }
}
