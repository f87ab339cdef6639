/*
 * Looks up an organisation row in bree_adminorg by its number, loading the number and longnumber
 * fields, or returns null when none matches.
 */
package kd.hr.bree.business.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 策略服务
 */
public class PolicyServiceHelper {

    /**
     * @return 该编码的HR视图组织及其长编码（上级编码以!连接），不存在时为null
     */
    public DynamicObject queryBuLongNumberByBuNumber(String buNumber) {
        return new HRBaseServiceHelper("bree_adminorg").queryOne("number,longnumber", new QFilter[]{new QFilter("number", "=", buNumber)});
    }
}
