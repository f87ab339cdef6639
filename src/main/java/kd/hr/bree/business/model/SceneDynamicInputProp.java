/*
 * Bean for one scene input parameter's config, filled through its setters from JSON such as
 * {"treeLv":1,"dynPropKeySet":["id","org"]}.
 */
package kd.hr.bree.business.model;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 场景维度实体入参配置（json 读取）
 */
public class SceneDynamicInputProp {

    // 层级：0 参数本身，1-2 参数的字段，3及以上 参数基础资料字段的子字段
    private int treeLv;

    /**
     * Starts empty rather than null, so the getter returns a set unless the setter is given null.
     */
    private Set<String> dynPropKeySet = new HashSet<>(16);

    // 基础资料字段 - 其子字段
    private Map<String, Set<String>> subDynPropKeyMap;

    public int getTreeLv() {
        return treeLv;
    }

    public void setTreeLv(int treeLv) {
        this.treeLv = treeLv;
    }

    public Set<String> getDynPropKeySet() {
        return dynPropKeySet;
    }

    public void setDynPropKeySet(Set<String> dynPropKeySet) {
        this.dynPropKeySet = dynPropKeySet;
    }

    public Map<String, Set<String>> getSubDynPropKeyMap() {
        return subDynPropKeyMap;
    }

    public void setSubDynPropKeyMap(Map<String, Set<String>> subDynPropKeyMap) {
        this.subDynPropKeyMap = subDynPropKeyMap;
    }
}
