/*
 * Stand-in for the platform's entity type: its name, its properties and whether the entity
 * inherits the history-model template. Each type made is declared under its name, as the platform
 * holds its entity metadata.
 */
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DynamicObjectType {

    private static final Map<String, DynamicObjectType> DECLARED = new ConcurrentHashMap<>(16);

    private final String name;

    private final boolean inheritHisModel;

    private final DynamicPropertyCollection properties = new DynamicPropertyCollection();

    public DynamicObjectType(String name, boolean inheritHisModel, IDataEntityProperty... properties) {
        this.name = name;
        this.inheritHisModel = inheritHisModel;
        this.properties.addAll(Arrays.asList(properties));
        DECLARED.put(name, this);
    }

    /**
     * The type declared under that name; an entity nobody declared gets a type with no properties.
     */
    public static DynamicObjectType get(String name) {
        DynamicObjectType type = DECLARED.get(name);
        return type != null ? type : new DynamicObjectType(name, false);
    }

    public String getName() {
        return name;
    }

    public boolean isInheritHisModel() {
        return inheritHisModel;
    }

    public DynamicPropertyCollection getProperties() {
        return properties;
    }
}
