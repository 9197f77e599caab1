// Stands in for Realm Java's storage core (in-memory Realm stand-in): one table of model objects per class, the
// schema, the open Realm instances to notify, and the snapshot a write transaction is compared with on commit or
// restored from on cancel.
package io.realm;

import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class InMemoryStore {
    final RealmSchema schema = new RealmSchema();
    final List<Realm> openRealms = new ArrayList<>();
    /** Goes up on every change, so results know when to query again. */
    long version;
    /** The Realm whose write transaction is open, or null. */
    Realm writer;
    private final Map<Class<?>, List<Object>> tables = new HashMap<>();
    private final Map<Class<?>, List<Field>> fieldsByClass = new HashMap<>();
    private Map<Class<?>, List<List<Object>>> snapshot;

    List<Object> table(Class<?> clazz) {
        List<Object> table = tables.get(clazz);
        if (table == null) {
            table = new ArrayList<>();
            tables.put(clazz, table);
            String className = clazz.getSimpleName();
            // A class enters the schema only when its table is first used, whereas Realm builds
            // the whole schema from its modules when it opens.
            if (schema.get(className) == null) {
                RealmObjectSchema objectSchema = schema.create(className);
                for (Field field : fields(clazz)) {
                    objectSchema.addField(field.getName(), field.getType());
                }
            }
        }
        return table;
    }

    /** The stored fields of a model: all its own fields but static, transient and @Ignore ones. */
    List<Field> fields(Class<?> clazz) {
        List<Field> fields = fieldsByClass.get(clazz);
        if (fields == null) {
            fields = new ArrayList<>();
            for (Field field : clazz.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers)
                        || field.isAnnotationPresent(Ignore.class)) {
                    continue;
                }
                field.setAccessible(true);
                fields.add(field);
            }
            fieldsByClass.put(clazz, fields);
        }
        return fields;
    }

    Field field(Class<?> clazz, String fieldName) {
        for (Field field : fields(clazz)) {
            if (field.getName().equals(fieldName)) {
                return field;
            }
        }
        throw new IllegalArgumentException("Invalid query: field '" + fieldName + "' not found in class '"
                + clazz.getSimpleName() + "'.");
    }

    Field primaryKey(Class<?> clazz) {
        for (Field field : fields(clazz)) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                return field;
            }
        }
        return null;
    }

    static Object get(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static void set(Field field, Object object, Object value) {
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Each row as the object itself followed by its stored values. */
    List<List<Object>> rows(Class<?> clazz, List<?> objects) {
        List<List<Object>> rows = new ArrayList<>();
        for (Object object : objects) {
            List<Object> row = new ArrayList<>();
            row.add(object);
            for (Field field : fields(clazz)) {
                row.add(get(field, object));
            }
            rows.add(row);
        }
        return rows;
    }

    /** The rows of every table; empty tables are left out. */
    private Map<Class<?>, List<List<Object>>> state() {
        Map<Class<?>, List<List<Object>>> state = new HashMap<>();
        for (Map.Entry<Class<?>, List<Object>> entry : tables.entrySet()) {
            if (!entry.getValue().isEmpty()) {
                state.put(entry.getKey(), rows(entry.getKey(), entry.getValue()));
            }
        }
        return state;
    }

    void begin(Realm realm) {
        writer = realm;
        snapshot = state();
    }

    /** Ends the transaction and tells whether it changed anything. */
    boolean commit() {
        boolean changed = !state().equals(snapshot);
        writer = null;
        snapshot = null;
        if (changed) {
            version++;
        }
        return changed;
    }

    /** Ends the transaction and puts every table and value back as they were when it began. */
    void cancel() {
        for (Map.Entry<Class<?>, List<Object>> entry : tables.entrySet()) {
            List<Object> table = entry.getValue();
            table.clear();
            List<List<Object>> rows = snapshot.get(entry.getKey());
            if (rows == null) {
                continue;
            }
            List<Field> fields = fields(entry.getKey());
            for (List<Object> row : rows) {
                Object object = row.get(0);
                for (int i = 0; i < fields.size(); i++) {
                    set(fields.get(i), object, row.get(i + 1));
                }
                table.add(object);
            }
        }
        writer = null;
        snapshot = null;
        version++;
    }
}
