/*
 * Tests how the service rewrites entity-typed input parameters before running rules, according to
 * the scene's config: treeLv, dynPropKeySet and subDynPropKeyMap. The call helper saves the scene
 * and one SH policy, and checks the call succeeds. It then returns the request's inputParams map
 * so a test can see what the service put there.
 */
package kd.hr.bree.mservice.tool;

import static kd.hr.bree.mservice.RuleTestData.CONTRACT;
import static kd.hr.bree.mservice.RuleTestData.EMP;
import static kd.hr.bree.mservice.RuleTestData.EMP_MUL;
import static kd.hr.bree.mservice.RuleTestData.JOB;
import static kd.hr.bree.mservice.RuleTestData.emp;
import static kd.hr.bree.mservice.RuleTestData.policy;
import static kd.hr.bree.mservice.RuleTestData.request;
import static kd.hr.bree.mservice.RuleTestData.row;
import static kd.hr.bree.mservice.RuleTestData.scene;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.exception.KDBizException;
import kd.hr.bree.common.constants.ResultEnum;
import kd.hr.bree.mservice.BREERuleService;

public class PreProcessToolTest {

    private final BREERuleService service = new BREERuleService();

    /**
     * The service changes the request's own inputParams, so the returned map shows the rewritten
     * values.
     */
    private Map<String, Object> call(String scene, String param, Object value, String config) {
        scene(scene, param, config);
        policy(scene, 301L, "{\"SH\":false}", null);
        Map<String, Object> requestMap = request(scene, "p1", "SH", param, value, "level", 1);
        assertEquals(ResultEnum.SUCCESS.getCode(), service.callRuleEngine(requestMap).get("responseCode"));
        return (Map<String, Object>) requestMap.get("inputParams");
    }

    @Test
    public void levelZeroReplacesTheParameterWithTheStoredRow() {
        // At level 0 the map gets a different object, the stored row with boid 1000, while the row
        // sent keeps no boid.
        DynamicObject requestEmp = emp(1001L);
        DynamicObject stored = (DynamicObject) call("pre_lv0", "emp", requestEmp, "{\"treeLv\":0}").get("emp");
        assertTrue(stored != requestEmp);
        assertEquals(1000L, stored.get("boid"));
        assertNull(requestEmp.get("boid"));
    }

    @Test
    public void levelsOneAndTwoSetTheBoidOfIdAndReplaceVersionFields() {
        DynamicObject requestEmp = emp(1001L);
        // The job holds only id 31. With job in the key set, it is replaced by the stored version
        // row whose boid is 30, and the employee gets boid 1000.
        requestEmp.set("job", row(JOB, "id", 31L));
        call("pre_lv1", "emp", requestEmp, "{\"treeLv\":1,\"dynPropKeySet\":[\"id\",\"job\"]}");
        assertEquals(1000L, requestEmp.get("boid"));
        assertEquals(30L, requestEmp.getDynamicObject("job").get("boid"));
    }

    @Test
    public void levelThreeRewritesTheBaseDataSubObject() {
        // At level 3 the sub-key list under emp makes the contract's employee sub-object get boid
        // 2000, looked up by its id.
        DynamicObject contract = row(CONTRACT, "id", 1L, "emp", emp(2001L));
        call("pre_lv3", "contract", contract, "{\"treeLv\":3,\"dynPropKeySet\":[\"emp\"],\"subDynPropKeyMap\":{\"emp\":[\"id\"]}}");
        assertEquals(2000L, contract.getDynamicObject("emp").get("boid"));
    }

    @Test
    public void multiSelectParameterIsReplacedByTheStoredRows() {
        MulBasedataDynamicObjectCollection emps = new MulBasedataDynamicObjectCollection(EMP);
        // One entry holds a row and the other only the id 2001L; both come back as stored rows.
        // The boids are sorted because the test does not rely on their order.
        emps.add(row(EMP_MUL, "fbasedataid", emp(1001L)));
        emps.add(row(EMP_MUL, "fbasedataid", 2001L));
        List<Object> boids = ((MulBasedataDynamicObjectCollection) call("pre_mul", "emps", emps, "{\"treeLv\":0}").get("emps"))
                .stream().map(dy -> dy.get("boid")).collect(Collectors.toList());
        assertEquals(Arrays.asList(1000L, 2000L), boids.stream().sorted().collect(Collectors.toList()));
    }

    @Test
    public void unknownIdStopsTheCallWithDataNotExist() {
        // Id 9999 has no stored employee, so the call throws KDBizException rather than returning
        // an error response.
        scene("pre_missing", "emp", "{\"treeLv\":1,\"dynPropKeySet\":[\"id\"]}");
        KDBizException exception = assertThrows(KDBizException.class,
                () -> service.callRuleEngine(request("pre_missing", "m1", "SH", "emp", emp(9999L), "level", 1)));
        assertTrue(exception.getMessage().startsWith("Data not exist,entityNumber:test_emp,id:9999"));
    }
}
