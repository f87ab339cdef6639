/*
 * Shared fixtures and builders for the rule-service tests. The static block saves three
 * organisations, one job and two employees through HRBaseServiceHelper. It runs on the first use
 * of any member, so those rows exist before a test's first call. The helpers build rows, scenes,
 * policies and request maps, and decode the JSON that responses carry in policyResults.
 */
package kd.hr.bree.mservice;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.property.BasedataProp;
import kd.bos.ext.hr.entity.property.HisModelBasedataProp;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * The host's data for the tests: entity types, organisations, employees, and one scene per test.
 */
public final class RuleTestData {

    // policies in toMatchPolicy give "run:" + level, roster-matched ones "roster:" + level,
    // condition targets the level; a batch's organisations show as target "orgs"
    public static final String RULES = String.join("\n",
            "import kd.hr.bree.common.model.SceneObject",
            "import kd.hr.bree.common.model.PolicyCache",
            "rule \"targets\" when",
            "    $s : SceneObject(ruleType == \"targetRule\")",
            "    $t : Long() from $s.toMatchTargetRule",
            "then",
            "    $s.getTargetResult().put(\"cond\" + $t, $s.getInputParams().get(\"level\"));",
            "end",
            "rule \"policies\" when",
            "    $s : SceneObject(ruleType == \"rule\", inputParams[\"level\"] > 0)",
            "    $id : Long() from $s.toMatchPolicy",
            "then",
            "    $s.getPolicyResult().put($id, \"run:\" + $s.getInputParams().get(\"level\"));",
            "end",
            "rule \"roster policies\" when",
            "    $s : SceneObject(ruleType == \"rule\")",
            "    $p : PolicyCache() from $s.matchRoster",
            "then",
            "    $s.getPolicyResult().put($p.getPolicyId(), \"roster:\" + $s.getInputParams().get(\"level\"));",
            "end",
            "rule \"orgs\" when",
            "    $s : SceneObject(ruleType == \"rule\", adminOrgLongNumbers.size() > 0)",
            "then",
            "    $s.getTargetResult().put(\"orgs\", $s.getAdminOrgLongNumbers());",
            "end");

    /**
     * Named bree_adminorg, the entity SceneOrgUtil looks for, with the longnumber field it
     * queries.
     */
    public static final DynamicObjectType ORG = new DynamicObjectType("bree_adminorg", false,
            new DynamicProperty("id"), new DynamicProperty("number"), new DynamicProperty("longnumber"));

    public static final DynamicObjectType JOB = new DynamicObjectType("test_job", false, new DynamicProperty("id"), new DynamicProperty("number"));

    /**
     * The true flag marks the history-model template. org is base data to bree_adminorg, so
     * employee parameters carry organisations. job points at the versioned test_job through
     * bdversion.
     */
    public static final DynamicObjectType EMP = new DynamicObjectType("test_emp", true, new DynamicProperty("id"), new DynamicProperty("boid"),
            new DynamicProperty("number"), new BasedataProp("org", "bree_adminorg"), new HisModelBasedataProp("job", "test_job", "bdversion"));

    /**
     * A contract referencing an employee, used to test level-3 rewriting of a base-data
     * sub-object.
     */
    public static final DynamicObjectType CONTRACT = new DynamicObjectType("test_contract", false, new DynamicProperty("id"), new BasedataProp("emp", "test_emp"));

    /**
     * Row type for multi-select entries, each holding its employee in fbasedataid.
     */
    public static final DynamicObjectType EMP_MUL = new DynamicObjectType("test_emp_mul", false, new BasedataProp("fbasedataid", "test_emp"));

    static {
        // Long numbers join the levels with "!", so SH becomes "GROUP!SH", the value
        // BREERuleServiceTest expects.
        save(ORG, "id", 1L, "number", "GROUP", "longnumber", "GROUP");
        DynamicObject shanghai = save(ORG, "id", 2L, "number", "SH", "longnumber", "GROUP!SH");
        DynamicObject beijing = save(ORG, "id", 3L, "number", "BJ", "longnumber", "GROUP!BJ");
        // Job 31 is stored with boid 30, the value PreProcessToolTest expects after the job field
        // is replaced.
        save(JOB, "id", 31L, "number", "J1", "boid", 30L);
        // Stored employees carry boids 1000 and 2000. The rows built by emp() lack a boid, which
        // lets tests see where the service filled one in.
        save(EMP, "id", 1001L, "boid", 1000L, "number", "E1", "org", shanghai);
        save(EMP, "id", 2001L, "boid", 2000L, "number", "E2", "org", beijing);
    }

    private RuleTestData() {
    }

    /**
     * Returns the same row object it saved, so callers can use it as a base-data value, as the
     * static block does with its organisations.
     */
    public static DynamicObject save(DynamicObjectType type, Object... fieldValues) {
        DynamicObject row = row(type, fieldValues);
        new HRBaseServiceHelper(type.getName()).saveOne(row);
        return row;
    }

    public static DynamicObject row(DynamicObjectType type, Object... fieldValues) {
        DynamicObject row = new DynamicObject(type);
        // Arguments come as name, value pairs. An odd count throws ArrayIndexOutOfBoundsException,
        // and a name that is not a String throws ClassCastException.
        for (int i = 0; i < fieldValues.length; i += 2) {
            row.set((String) fieldValues[i], fieldValues[i + 1]);
        }
        return row;
    }

    /**
     * A scene with the test rules and its entity-parameter configuration, given as name, JSON pairs.
     */
    public static void scene(String scene, String... paramConfigs) {
        // The rule key is "hr_" plus the scene, matching the "hr" bizApp that request() sets;
        // RuleExecuteToolTest opens a session under "hr_exe_cond".
        save(DynamicObjectType.get("bree_scenerule"), "rulekey", "hr_" + scene, "ruletext", RULES);
        for (int i = 0; i < paramConfigs.length; i += 2) {
            // Each name/JSON pair becomes one bree_sceneinput row for the scene, giving the
            // pre-processing config of that input parameter.
            save(DynamicObjectType.get("bree_sceneinput"), "scenenumber", scene, "paramname", paramConfigs[i], "config", paramConfigs[i + 1]);
        }
    }

    public static void policy(String scene, long id, String buMap, String rosterCondition) {
        // enableroster is true exactly when a roster condition is given.
        save(DynamicObjectType.get("bree_policy"), "id", id, "number", "P" + id, "scenenumber", scene, "bumap", buMap,
                "enableroster", rosterCondition != null, "rostercondition", rosterCondition);
    }

    /**
     * The trailing arguments become inputParams through inputs(). serialNumber and buNumber may be
     * null, which the error tests rely on.
     */
    public static Map<String, Object> request(String scene, String serialNumber, String buNumber, Object... inputs) {
        Map<String, Object> requestMap = new HashMap<>();
        requestMap.put("bizApp", "hr");
        requestMap.put("sceneNumber", scene);
        requestMap.put("buNumber", buNumber);
        requestMap.put("serialNumber", serialNumber);
        requestMap.put("inputParams", inputs(inputs));
        return requestMap;
    }

    public static Map<String, Object> inputs(Object... keyValues) {
        Map<String, Object> inputParams = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            inputParams.put((String) keyValues[i], keyValues[i + 1]);
        }
        return inputParams;
    }

    /**
     * Only 1001 gives E1 in SH (org 2). Any other id gives E2 in BJ (org 3), so emp(9999L) is an
     * unstored E2 row.
     */
    public static DynamicObject emp(long id) {
        return row(EMP, "id", id, "number", id == 1001L ? "E1" : "E2", "org", row(ORG, "id", id == 1001L ? 2L : 3L));
    }

    /**
     * Policy id to the result the rules left, read from the response's policyResults.
     */
    public static Map<Long, Object> policyResults(Map<String, Object> response) {
        List<Map<String, Object>> policies = (List<Map<String, Object>>) sceneResult(response).get("policies");
        // Ids come from JSON as Number, so they are converted to long. A duplicate id would make
        // toMap throw IllegalStateException.
        return policies.stream().collect(Collectors.toMap(p -> ((Number) p.get("id")).longValue(), p -> p.get("result")));
    }

    public static Map<String, Object> targetResults(Map<String, Object> response) {
        return (Map<String, Object>) sceneResult(response).get("targets");
    }

    private static Map<String, Object> sceneResult(Map<String, Object> response) {
        // The service returns the scene result as a JSON string under policyResults, holding
        // "policies" and "targets".
        return SerializationUtils.fromJsonString((String) response.get("policyResults"), Map.class);
    }
}
