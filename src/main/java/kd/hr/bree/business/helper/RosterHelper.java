/*
 * Loads roster rows by id and turns each row's rostervalues, a JSON string array, into a list
 * keyed by roster id.
 */
package kd.hr.bree.business.helper;

import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 适用对象名单
 */
public class RosterHelper {

    /**
     * @return 名单id - 名单中的值
     */
    public Map<Long, List<String>> getRosterList(List<Long> rosterIds) {
        // Ids with no matching row simply get no entry in the returned map.
        DynamicObject[] rosterDys = new HRBaseServiceHelper("bree_roster").query("rostervalues", new QFilter[]{new QFilter("id", "in", rosterIds)});
        Map<Long, List<String>> rosterMap = Maps.newHashMapWithExpectedSize(rosterDys.length);
        for (DynamicObject rosterDy : rosterDys) {
            // Example: row 7 with ["E001"] becomes 7 → [E001]. Arrays.asList gives a fixed-size
            // list, so callers cannot add to it.
            rosterMap.put(rosterDy.getLong("id"), Arrays.asList(SerializationUtils.fromJsonString(rosterDy.getString("rostervalues"), String[].class)));
        }
        return rosterMap;
    }
}
