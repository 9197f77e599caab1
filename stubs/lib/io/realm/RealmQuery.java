// Stands in for Realm Java's io.realm.RealmQuery (in-memory Realm stand-in): matches stored objects of one class,
// field by field, by reflection.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class RealmQuery<E> {
    private final Realm realm;
    private final Class<E> clazz;
    private final List<Field> fields = new ArrayList<>();
    private final List<Object> values = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        realm.checkIfValid();
        fields.add(realm.store.field(clazz, fieldName));
        values.add(value);
        return this;
    }

    public RealmResults<E> findAll() {
        realm.checkIfValid();
        return realm.track(new RealmResults<>(realm, this, true));
    }

    /** The results are empty until the next turn of the Realm's looper, which loads them and calls their listeners. */
    public RealmResults<E> findAllAsync() {
        realm.checkIfValid();
        final RealmResults<E> results = realm.track(new RealmResults<>(realm, this, false));
        realm.handler.post(new Runnable() {
            @Override
            public void run() {
                results.load();
            }
        });
        return results;
    }

    public E findFirst() {
        realm.checkIfValid();
        List<E> found = run();
        return found.isEmpty() ? null : found.get(0);
    }

    Class<E> getModelClass() {
        return clazz;
    }

    List<E> run() {
        List<E> found = new ArrayList<>();
        for (Object object : realm.store.table(clazz)) {
            if (matches(object)) {
                found.add(clazz.cast(object));
            }
        }
        return found;
    }

    private boolean matches(Object object) {
        for (int i = 0; i < fields.size(); i++) {
            Object value = InMemoryStore.get(fields.get(i), object);
            if (value == null ? values.get(i) != null : !value.equals(values.get(i))) {
                return false;
            }
        }
        return true;
    }
}
