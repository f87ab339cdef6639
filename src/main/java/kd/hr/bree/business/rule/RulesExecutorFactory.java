/*
 * Compiles the rule text stored in bree_scenerule under a key into one KieBase per key, and hands
 * out a new KieSession from it on each call through the single shared instance. Compiled bases are
 * never dropped, so later edits to ruletext are not picked up here.
 */
package kd.hr.bree.business.rule;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.kie.api.KieBase;
import org.kie.api.io.ResourceType;
import org.kie.api.runtime.KieSession;
import org.kie.internal.utils.KieHelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 规则执行工厂：每个规则键的规则文本（DRL）编译一次，每次调用新建会话
 */
public class RulesExecutorFactory {

    private static final RulesExecutorFactory INSTANCE = new RulesExecutorFactory();

    private final Map<String, KieBase> kieBases = new ConcurrentHashMap<>(16);

    public static RulesExecutorFactory get() {
        return INSTANCE;
    }

    public KieSession getKieSession(String simpleKey) {
        // Sessions are not disposed here, so that is left to the caller.
        return kieBases.computeIfAbsent(simpleKey, this::buildKieBase).newKieSession();
    }

    private KieBase buildKieBase(String simpleKey) {
        DynamicObject ruleDy = new HRBaseServiceHelper("bree_scenerule").queryOne("ruletext", new QFilter[]{new QFilter("rulekey", "=", simpleKey)});
        KieHelper kieHelper = new KieHelper();
        // 场景尚无规则时为空规则库
        if (ruleDy != null) {
            kieHelper.addContent(ruleDy.getString("ruletext"), ResourceType.DRL);
        }
        // On DRL errors, build throws and computeIfAbsent caches nothing, so the next call
        // compiles again.
        return kieHelper.build();
    }
}
