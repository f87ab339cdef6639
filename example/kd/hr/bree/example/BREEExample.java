/*
 * The host's part, as the platform would play it: declares the entity types, puts one scene's
 * data in the platform's store (the stand-in in stubs/), creates the service and calls each of its
 * four calls, printing every response.
 */
package kd.hr.bree.example;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.BasedataProp;
import kd.hr.bree.mservice.BREERuleService;
import kd.hr.bree.mservice.api.IBREERuleService;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Each entity type here names the table that HRBaseServiceHelper writes to, and the helpers query
 * those same names, so all rows must be saved before the first service call.
 */
public class BREEExample {

    /**
     * Drools rule text stored under the scene's rule key. "target senior" needs ruleType
     * targetRule and target id 11 in toMatchTargetRule, and writes senior = years >= 5. The policy
     * rules need ruleType rule and write policyResult under the Long ids of the saved policies.
     * Example: years 6 gives senior true, so policy 1 gets "A", while years 2 gives "B". Policy 3
     * fires only when a PolicyCache with id 3 is in matchRoster.
     */
    private static final String RULES = String.join("\n",
            "import kd.hr.bree.common.model.SceneObject",
            "import kd.hr.bree.common.model.PolicyCache",
            "rule \"target senior\" when",
            "    $s : SceneObject(ruleType == \"targetRule\", toMatchTargetRule contains 11L)",
            "then",
            "    $s.getTargetResult().put(\"senior\", ((Number) $s.getInputParams().get(\"years\")).intValue() >= 5);",
            "end",
            "rule \"policy grade\" when",
            "    $s : SceneObject(ruleType == \"rule\", toMatchPolicy contains 1L)",
            "then",
            "    $s.getPolicyResult().put(1L, Boolean.TRUE.equals($s.getTargetResult().get(\"senior\")) ? \"A\" : \"B\");",
            "end",
            "rule \"policy bonus\" when",
            "    $s : SceneObject(ruleType == \"rule\", toMatchPolicy contains 2L)",
            "then",
            "    $s.getPolicyResult().put(2L, $s.getTargetResult().get(\"bonus\"));",
            "end",
            "rule \"policy roster\" when",
            "    $s : SceneObject(ruleType == \"rule\")",
            "    PolicyCache(policyId == 3L) from $s.matchRoster",
            "then",
            "    $s.getPolicyResult().put(3L, \"key staff\");",
            "end");

    public static void main(String[] args) {
        DynamicObjectType orgType = new DynamicObjectType("bree_adminorg", false,
                new DynamicProperty("id"), new DynamicProperty("number"), new DynamicProperty("longnumber"));
        // org is a base-data reference to bree_adminorg, so each saved employee row carries its
        // organisation object.
        DynamicObjectType employeeType = new DynamicObjectType("demo_employee", true,
                new DynamicProperty("id"), new DynamicProperty("boid"), new DynamicProperty("number"), new BasedataProp("org", "bree_adminorg"));
        // HR-view organisations: GROUP above BU_SH and BU_BJ
        save(orgType, "id", 1L, "number", "GROUP", "longnumber", "GROUP");
        // longnumber joins the ancestor numbers with "!" and ends with the unit's own number.
        DynamicObject shanghai = save(orgType, "id", 2L, "number", "BU_SH", "longnumber", "GROUP!BU_SH");
        DynamicObject beijing = save(orgType, "id", 3L, "number", "BU_BJ", "longnumber", "GROUP!BU_BJ");
        save(employeeType, "id", 1001L, "boid", 1000L, "number", "E001", "org", shanghai);
        save(employeeType, "id", 2001L, "boid", 2000L, "number", "E002", "org", beijing);
        // paramname employee must equal the inputParams key that inputs() uses, and the config
        // JSON maps onto SceneDynamicInputProp.
        save(DynamicObjectType.get("bree_sceneinput"), "scenenumber", "bonus", "paramname", "employee",
                "config", "{\"treeLv\":1,\"dynPropKeySet\":[\"id\",\"org\"]}");
        // policy 1 on BU_SH itself, policy 2 on GROUP and its sub-units, policy 3 for the roster's employees
        DynamicObjectType policyType = DynamicObjectType.get("bree_policy");
        // bumap maps an org number to whether its sub-units are included, and becomes
        // PolicyCache's buMap.
        save(policyType, "id", 1L, "number", "grade", "scenenumber", "bonus", "bumap", "{\"BU_SH\":false}");
        save(policyType, "id", 2L, "number", "bonus", "scenenumber", "bonus", "bumap", "{\"GROUP\":true}");
        // rostercondition maps onto RuleRosterConditionInfo. Type "0" means every entry must hold,
        // and value "7" is the id of the roster row saved next, whose only value is "E001".
        save(policyType, "id", 3L, "number", "keystaff", "scenenumber", "bonus", "bumap", "{\"GROUP\":true}", "enableroster", true,
                "rostercondition", "{\"conditionExpressType\":\"0\",\"rosterList\":[{\"param\":\"employee.demo_employee.number\",\"value\":\"7\"}]}");
        save(DynamicObjectType.get("bree_roster"), "id", 7L, "rostervalues", "[\"E001\"]");
        DynamicObjectType targetType = DynamicObjectType.get("bree_policytarget");
        // Only targettype function goes to the function set. Target 12's expression is evaluated
        // by MVEL over the input map, so salary 20000 gives 2000.0.
        save(targetType, "policyid", 1L, "targetid", 11L, "number", "senior", "targettype", "condition");
        save(targetType, "policyid", 2L, "targetid", 12L, "number", "bonus", "targettype", "function", "expression", "salary * 0.1");
        // hr_bonus is what RuleNamesTool.getSimpleKey builds from the bizApp hr and the
        // sceneNumber bonus that request() sets.
        save(DynamicObjectType.get("bree_scenerule"), "rulekey", "hr_bonus", "ruletext", RULES);

        // The scene caches keep the first rows they read for a scene, so the data must be saved
        // before this call.
        IBREERuleService service = new BREERuleService();
        Map<String, Object> shRequest = request("S1", "BU_SH", inputs(employeeType, 1001L, 20000, 6));
        Map<String, Object> bjRequest = request("S2", "BU_BJ", inputs(employeeType, 2001L, 10000, 2));
        // S3 has a null buNumber, which is one of the fields that EXE_PARAMS_EMPTY's message names
        // as required.
        print("callRuleEngine", Arrays.asList(service.callRuleEngine(shRequest), service.callRuleEngine(request("S3", null, inputs(employeeType, 1001L, 1, 1)))));
        // Carries no serialNumber and no inputs, because the two-argument overload takes the
        // inputs as its list.
        Map<String, Object> baseRequest = request(null, "BU_SH", null);
        print("batchCallRuleEngine(Map, List)", service.batchCallRuleEngine(baseRequest,
                Arrays.asList(inputs(employeeType, 1001L, 20000, 6), inputs(employeeType, 2001L, 10000, 2))));
        print("batchCallRuleEngine(List)", service.batchCallRuleEngine(Arrays.asList(request("S4", "BU_SH", inputs(employeeType, 1001L, 30000, 9)),
                request("S5", "BU_SH", inputs(employeeType, 2001L, 5000, 1)))));
        // The two requests name different units, BU_SH and BU_BJ.
        print("batchCallRuleEngineDif", service.batchCallRuleEngineDif(Arrays.asList(shRequest, bjRequest)));
        // The second request lacks serialNumber, another field that EXE_PARAMS_EMPTY lists.
        print("batchCallRuleEngine(List), a request without serialNumber",
                service.batchCallRuleEngine(Arrays.asList(shRequest, request(null, "BU_SH", inputs(employeeType, 2001L, 1, 1)))));
    }

    /**
     * fieldValues alternates name and value, so an odd count throws
     * ArrayIndexOutOfBoundsException. The row is returned so that later rows can reference it.
     */
    private static DynamicObject save(DynamicObjectType type, Object... fieldValues) {
        DynamicObject row = new DynamicObject(type);
        for (int i = 0; i < fieldValues.length; i += 2) {
            row.set((String) fieldValues[i], fieldValues[i + 1]);
        }
        new HRBaseServiceHelper(type.getName()).saveOne(row);
        return row;
    }

    /**
     * Builds an unsaved employee with only id and number: 1001 gets E001 and any other id gets
     * E002. salary and years are the variables that the expression and the rules read.
     */
    private static Map<String, Object> inputs(DynamicObjectType employeeType, long employeeId, int salary, int years) {
        DynamicObject employee = new DynamicObject(employeeType);
        employee.set("id", employeeId);
        employee.set("number", employeeId == 1001L ? "E001" : "E002");
        Map<String, Object> inputParams = new HashMap<>();
        inputParams.put("employee", employee);
        inputParams.put("salary", salary);
        inputParams.put("years", years);
        return inputParams;
    }

    private static Map<String, Object> request(String serialNumber, String buNumber, Map<String, Object> inputParams) {
        Map<String, Object> requestMap = new HashMap<>();
        requestMap.put("bizApp", "hr");
        requestMap.put("sceneNumber", "bonus");
        requestMap.put("buNumber", buNumber);
        requestMap.put("serialNumber", serialNumber);
        requestMap.put("inputParams", inputParams);
        return requestMap;
    }

    private static void print(String call, List<Map<String, Object>> responses) {
        System.out.println("== " + call);
        // getOrDefault returns policyResults whenever that key exists, even if its value is null;
        // errorMsg prints only when the key is absent.
        responses.forEach(response -> System.out.println(response.get("serialNumber") + " " + response.get("responseCode") + " "
                + response.getOrDefault("policyResults", response.get("errorMsg"))));
    }
}
