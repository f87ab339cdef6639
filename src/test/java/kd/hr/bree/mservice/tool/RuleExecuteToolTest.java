/*
 * Tests how callRuleEngine picks policies and runs the rules. It covers: error codes for a missing
 * bu, a scene without policies and an unknown bu; bu filtering, where a true flag reaches child
 * organisations; narrowing by executePolicyIds; roster matching for condition types 0 and 1; a
 * failing rule condition; and the computing of function and condition targets.
 */
package kd.hr.bree.mservice.tool;

import static kd.hr.bree.mservice.RuleTestData.emp;
import static kd.hr.bree.mservice.RuleTestData.policy;
import static kd.hr.bree.mservice.RuleTestData.policyResults;
import static kd.hr.bree.mservice.RuleTestData.request;
import static kd.hr.bree.mservice.RuleTestData.save;
import static kd.hr.bree.mservice.RuleTestData.scene;
import static kd.hr.bree.mservice.RuleTestData.targetResults;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.common.collect.ImmutableMap;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.kie.api.runtime.KieSession;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.hr.bree.business.rule.RulesExecutorFactory;
import kd.hr.bree.common.constants.ResultEnum;
import kd.hr.bree.mservice.BREERuleService;

public class RuleExecuteToolTest {

    private final BREERuleService service = new BREERuleService();

    @Test
    public void missingParamsNoPolicyAndUnknownBuAreAnswered() {
        scene("exe_err");
        policy("exe_err", 201L, "{\"SH\":false}", null);
        // A null buNumber is answered with EXE_PARAMS_EMPTY.
        assertEquals(ResultEnum.EXE_PARAMS_EMPTY.getCode(), service.callRuleEngine(request("exe_err", "e1", null, "level", 1)).get("responseCode"));
        scene("exe_nopolicy");
        // A scene with no saved policy gives EXE_POLICY_EMPTY.
        assertEquals(ResultEnum.EXE_POLICY_EMPTY.getCode(), service.callRuleEngine(request("exe_nopolicy", "e2", "SH", "level", 1)).get("responseCode"));
        // "XX" matches no organisation number, so the call is answered with EXE_BU_ERROR and its
        // message.
        Map<String, Object> response = service.callRuleEngine(request("exe_err", "e3", "XX", "level", 1));
        assertEquals(ResultEnum.EXE_BU_ERROR.getCode(), response.get("responseCode"));
        assertEquals(ResultEnum.EXE_BU_ERROR.getErrMsg(), response.get("errorMsg"));
    }

    @Test
    public void policiesAreFilteredByOwnBuParentBuAndExecutePolicyIds() {
        scene("exe_bu");
        // For an SH request, 211 matches its own bu and 212 reaches SH through GROUP's true flag.
        // 213 (GROUP, false) and 214 (BJ) are left out, so only 211 and 212 run.
        policy("exe_bu", 211L, "{\"SH\":false}", null);
        policy("exe_bu", 212L, "{\"GROUP\":true}", null);
        policy("exe_bu", 213L, "{\"GROUP\":false}", null);
        policy("exe_bu", 214L, "{\"BJ\":false}", null);
        assertEquals(ImmutableMap.of(211L, "run:1", 212L, "run:1"),
                policyResults(service.callRuleEngine(request("exe_bu", "f1", "SH", "level", 1))));
        Map<String, Object> selected = request("exe_bu", "f2", "SH", "level", 2);
        // Of 212, 214 and 999, only 212 survives. 214 is outside SH and 999 is no policy, so the
        // list only narrows the bu-filtered policies.
        selected.put("executePolicyIds", Arrays.asList(212L, 214L, 999L));
        assertEquals(Collections.singletonMap(212L, "run:2"), policyResults(service.callRuleEngine(selected)));
    }

    @Test
    public void rosterMatchesAllEntriesForTypeZeroAndAnyEntryOtherwise() {
        scene("exe_roster");
        // Two entries: employee number against roster 2201 (E2), and level against roster 2202
        // (5).
        String entries = "\"rosterList\":[{\"param\":\"emp.test_emp.number\",\"value\":\"2201\"},{\"param\":\"level\",\"value\":\"2202\"}]";
        policy("exe_roster", 221L, "{\"SH\":false}", "{\"conditionExpressType\":\"0\"," + entries + "}");
        policy("exe_roster", 222L, "{\"SH\":false}", "{\"conditionExpressType\":\"1\"," + entries + "}");
        DynamicObjectType roster = DynamicObjectType.get("bree_roster");
        save(roster, "id", 2201L, "rostervalues", "[\"E2\"]");
        save(roster, "id", 2202L, "rostervalues", "[5]");
        // E2 with level 5 matches both entries, so "all" (type 0) and "any" (type 1) both give
        // roster results.
        Map<Long, Object> both = policyResults(service.callRuleEngine(request("exe_roster", "r1", "SH", "emp", emp(2001L), "level", 5)));
        assertEquals("roster:5", both.get(221L));
        assertEquals("roster:5", both.get(222L));
        // At level 3 only the number matches. Policy 221 needs all entries and falls back to
        // "run:3"; 222 needs any and still gives "roster:3".
        Map<Long, Object> one = policyResults(service.callRuleEngine(request("exe_roster", "r2", "SH", "emp", emp(2001L), "level", 3)));
        assertEquals("run:3", one.get(221L));
        assertEquals("roster:3", one.get(222L));
        // E1 at level 3 matches neither entry, so even type 1 falls back to the plain rule.
        Map<Long, Object> none = policyResults(service.callRuleEngine(request("exe_roster", "r3", "SH", "emp", emp(1001L), "level", 3)));
        assertEquals("run:3", none.get(222L));
    }

    @Test
    public void failingRuleConditionAnswersConditionError() {
        scene("exe_cond");
        policy("exe_cond", 231L, "{\"SH\":false}", null);
        // The level "high" is a string, so the rule's level > 0 test fails. The response carries
        // EXE_CONDITION_ERROR, with its message as a prefix.
        Map<String, Object> response = service.callRuleEngine(request("exe_cond", "c1", "SH", "level", "high"));
        assertEquals(ResultEnum.EXE_CONDITION_ERROR.getCode(), response.get("responseCode"));
        assertTrue(((String) response.get("errorMsg")).startsWith(ResultEnum.EXE_CONDITION_ERROR.getErrMsg()));
        // the failed call released its session, so a new one is the rule base's only session
        KieSession probe = RulesExecutorFactory.get().getKieSession("hr_exe_cond");
        assertEquals(1, probe.getKieBase().getKieSessions().size());
        probe.dispose();
    }

    @Test
    public void functionAndConditionTargetsOfThePoliciesAreComputed() {
        scene("exe_target");
        policy("exe_target", 241L, "{\"SH\":false}", null);
        policy("exe_target", 242L, "{\"BJ\":false}", null);
        DynamicObjectType target = DynamicObjectType.get("bree_policytarget");
        // Policy 241 (SH) gives "double" = 4 * 2 = 8. Its condition target 2402 is set by the
        // rules under "cond" plus the target id, so "cond2402" = level 4. BJ's "triple" is
        // skipped, and with no employee parameter there is no "orgs" entry, so the map has exactly
        // these two entries.
        save(target, "policyid", 241L, "targetid", 2401L, "number", "double", "targettype", "function", "expression", "level * 2");
        save(target, "policyid", 241L, "targetid", 2402L, "number", "cond2402", "targettype", "condition");
        save(target, "policyid", 242L, "targetid", 2403L, "number", "triple", "targettype", "function", "expression", "level * 3");
        Map<String, Object> targets = targetResults(service.callRuleEngine(request("exe_target", "t1", "SH", "level", 4)));
        assertEquals(ImmutableMap.of("double", 8, "cond2402", 4), targets);
    }
}
