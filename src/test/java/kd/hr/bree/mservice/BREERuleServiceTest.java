/*
 * Runs each of the service's four entry points end to end on RuleTestData's fixtures. Each test
 * saves a scene with the shared rules and a few policies under its own scene number, then calls
 * the service. It reads the policy results back from the JSON in the response. The last test sends
 * malformed batches and expects one error response per batch.
 */
package kd.hr.bree.mservice;

import static kd.hr.bree.mservice.RuleTestData.emp;
import static kd.hr.bree.mservice.RuleTestData.inputs;
import static kd.hr.bree.mservice.RuleTestData.policy;
import static kd.hr.bree.mservice.RuleTestData.policyResults;
import static kd.hr.bree.mservice.RuleTestData.request;
import static kd.hr.bree.mservice.RuleTestData.save;
import static kd.hr.bree.mservice.RuleTestData.scene;
import static kd.hr.bree.mservice.RuleTestData.targetResults;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;
import kd.hr.bree.common.constants.ResultEnum;
import kd.hr.bree.mservice.api.IBREERuleService;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class BREERuleServiceTest {

    /**
     * Level-1 config with only "id" listed: as PreProcessToolTest shows, the service then writes
     * the stored boid into the request's own row.
     */
    private static final String EMP_ID = "{\"treeLv\":1,\"dynPropKeySet\":[\"id\"]}";

    private final IBREERuleService service = new BREERuleService();

    /**
     * Policy 101 is bound to SH and 102 to BJ. An SH request therefore runs only 101, and level 3
     * gives "run:3" through the rules in RuleTestData.
     */
    @Test
    public void callRuleEngineRunsTheBuPoliciesAndLogsTheRun() {
        scene("svc_single");
        policy("svc_single", 101L, "{\"SH\":false}", null);
        policy("svc_single", 102L, "{\"BJ\":false}", null);
        Map<String, Object> response = service.callRuleEngine(request("svc_single", "single-1", "SH", "level", 3));
        assertEquals(ResultEnum.SUCCESS.getCode(), response.get("responseCode"));
        assertEquals(Collections.singletonMap(101L, "run:3"), policyResults(response));
        // The service also writes an execution log row, found here by the request's serial number,
        // with response code "200".
        DynamicObject[] logs = new HRBaseServiceHelper("bree_exelog").query("scenenumber,responsecode",
                new QFilter[]{new QFilter("serialnumber", "=", "single-1")});
        assertEquals(1, logs.length);
        assertEquals("200", logs[0].getString("responsecode"));
    }

    @Test
    public void deprecatedBatchMergesTheBaseMapWithEachInputMap() {
        // emp is configured at level 1, which sets its boid in place. lead is at level 0, which
        // swaps it for the stored row.
        scene("svc_deprecated", "emp", EMP_ID, "lead", "{\"treeLv\":0}");
        // A true flag on GROUP lets the policy reach SH, a child of GROUP, as RuleExecuteToolTest
        // shows.
        policy("svc_deprecated", 111L, "{\"GROUP\":true}", null);
        Map<String, Object> base = request("svc_deprecated", null, "SH");
        // The base map has no inputParams of its own; each map in the list supplies them for one
        // run.
        base.remove("inputParams");
        List<Map<String, Object>> inputs = Arrays.asList(inputs("emp", emp(1001L), "lead", emp(2001L), "level", 1),
                inputs("emp", emp(2001L), "lead", emp(1001L), "level", 2));
        List<Map<String, Object>> responses = service.batchCallRuleEngine(base, inputs);
        assertEquals(Collections.singletonMap(111L, "run:1"), policyResults(responses.get(0)));
        assertEquals(Collections.singletonMap(111L, "run:2"), policyResults(responses.get(1)));
        // The caller's input maps are changed. emp gains boid 1000/2000 in place, and lead is
        // replaced by the stored row whose boid matches its id.
        assertEquals(1000L, ((DynamicObject) inputs.get(0).get("emp")).get("boid"));
        assertEquals(2000L, ((DynamicObject) inputs.get(1).get("emp")).get("boid"));
        assertEquals(2000L, ((DynamicObject) inputs.get(0).get("lead")).get("boid"));
        assertEquals(1000L, ((DynamicObject) inputs.get(1).get("lead")).get("boid"));
    }

    @Test
    public void batchMatchesTheRosterPerRequestAndCollectsTheOrganisations() {
        scene("svc_batch", "emp", EMP_ID);
        policy("svc_batch", 121L, "{\"SH\":false}", null);
        // Roster condition type "0" with one entry: employee number against roster row 1221, which
        // holds "E1". Request b1 (E1) gets "roster:1", and b2 (E2) falls back to the plain rule,
        // giving "run:2".
        policy("svc_batch", 122L, "{\"SH\":false}",
                "{\"conditionExpressType\":\"0\",\"rosterList\":[{\"param\":\"emp.test_emp.number\",\"value\":\"1221\"}]}");
        save(DynamicObjectType.get("bree_roster"), "id", 1221L, "rostervalues", "[\"E1\"]");
        List<Map<String, Object>> responses = service.batchCallRuleEngine(Arrays.asList(
                request("svc_batch", "b1", "SH", "emp", emp(1001L), "level", 1), request("svc_batch", "b2", "SH", "emp", emp(2001L), "level", 2)));
        Map<Long, Object> first = policyResults(responses.get(0));
        assertEquals("run:1", first.get(121L));
        assertEquals("roster:1", first.get(122L));
        Map<Long, Object> second = policyResults(responses.get(1));
        assertEquals("run:2", second.get(121L));
        assertEquals("run:2", second.get(122L));
        // The second response's orgs map holds both employees' organisations, 2 (SH) and 3 (BJ),
        // keyed by id string. The long numbers are therefore collected across the whole batch.
        Map<String, String> orgs = (Map<String, String>) targetResults(responses.get(1)).get("orgs");
        assertEquals("GROUP!SH", orgs.get("2"));
        assertEquals("GROUP!BJ", orgs.get("3"));
    }

    @Test
    public void batchDifRunsEachRequestOnItsOwnBu() {
        scene("svc_dif");
        policy("svc_dif", 131L, "{\"SH\":false}", null);
        policy("svc_dif", 132L, "{\"BJ\":false}", null);
        // An executePolicyIds list naming no existing policy leaves this request with no results,
        // but it still gets its own response in third place.
        Map<String, Object> noneSelected = request("svc_dif", "d3", "BJ", "level", 3);
        noneSelected.put("executePolicyIds", Collections.singletonList(999L));
        List<Map<String, Object>> responses = service.batchCallRuleEngineDif(Arrays.asList(
                request("svc_dif", "d1", "SH", "level", 1), request("svc_dif", "d2", "BJ", "level", 2), noneSelected));
        assertEquals(Collections.singletonMap(131L, "run:1"), policyResults(responses.get(0)));
        assertEquals(Collections.singletonMap(132L, "run:2"), policyResults(responses.get(1)));
        assertEquals(Collections.emptyMap(), policyResults(responses.get(2)));
    }

    @Test
    public void batchListIsCheckedBeforeAnyRun() {
        // Cases in order: a null list; an empty list; 501 requests; a null serial number in one
        // request; a differing scene number; a differing bizApp; a differing bu, which only the
        // same-bu entry point rejects.
        assertRejected(ResultEnum.EXE_PARAMS_EMPTY, null, false);
        assertRejected(ResultEnum.EXE_PARAMS_EMPTY, new ArrayList<>(), true);
        assertRejected(ResultEnum.EXE_PARAMS_LARGE_SIZE, Collections.nCopies(501, request("svc_dif", "c1", "SH")), false);
        assertRejected(ResultEnum.EXE_PARAMS_EMPTY, Arrays.asList(request("svc_dif", "c1", "SH"), request("svc_dif", null, "SH")), true);
        assertRejected(ResultEnum.EXE_PARAMS_VALUE_ERROR, Arrays.asList(request("svc_dif", "c1", "SH"), request("other", "c2", "SH")), true);
        Map<String, Object> otherApp = request("svc_dif", "c2", "SH");
        otherApp.put("bizApp", "other");
        assertRejected(ResultEnum.EXE_PARAMS_VALUE_ERROR, Arrays.asList(request("svc_dif", "c1", "SH"), otherApp), true);
        assertRejected(ResultEnum.EXE_PARAMS_VALUE_ERROR, Arrays.asList(request("svc_dif", "c1", "SH"), request("svc_dif", "c2", "BJ")), false);
    }

    /**
     * containDif picks batchCallRuleEngineDif over batchCallRuleEngine. A rejection gives a single
     * response with the error code and message, not one per request.
     */
    private void assertRejected(ResultEnum expected, List<Map<String, Object>> requests, boolean containDif) {
        List<Map<String, Object>> responses = containDif ? service.batchCallRuleEngineDif(requests) : service.batchCallRuleEngine(requests);
        assertEquals(1, responses.size());
        assertEquals(expected.getCode(), responses.get(0).get("responseCode"));
        assertEquals(expected.getErrMsg(), responses.get(0).get("errorMsg"));
    }
}
