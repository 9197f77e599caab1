// Stands in for Realm Java's io.realm.RealmSchema (in-memory Realm stand-in): the classes a store knows, by class name.
package io.realm;

import java.util.HashMap;
import java.util.Map;

public class RealmSchema {
    private final Map<String, RealmObjectSchema> classes = new HashMap<>();

    RealmSchema() {
    }

    /** Returns null for a class the store does not know, as Realm does. */
    public RealmObjectSchema get(String className) {
        return classes.get(className);
    }

    public RealmObjectSchema create(String className) {
        if (classes.containsKey(className)) {
            throw new IllegalArgumentException("Class already exists: " + className);
        }
        RealmObjectSchema objectSchema = new RealmObjectSchema(className);
        classes.put(className, objectSchema);
        return objectSchema;
    }
}
