// Stands in for Realm Java's io.realm.Realm (in-memory Realm stand-in; the real library needs its native part,
// which cannot load off Android). A Realm reads and writes the in-memory store of its configuration. Writes happen
// only inside a transaction; a committed transaction that changed the store makes every open Realm of that store
// notify its results' listeners on its own looper (the main looper on a thread without one).
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.realm.exceptions.RealmException;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class Realm {
    private static RealmConfiguration defaultConfiguration;

    final InMemoryStore store;
    final Handler handler;
    boolean closed;
    private final List<RealmResults<?>> results = new ArrayList<>();

    private Realm(InMemoryStore store) {
        this.store = store;
        Looper looper = Looper.myLooper();
        this.handler = new Handler(looper != null ? looper : Looper.getMainLooper());
        store.openRealms.add(this);
    }

    public static synchronized void init(Context context) {
        if (defaultConfiguration == null) {
            defaultConfiguration = new RealmConfiguration.Builder().build();
        }
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static synchronized Realm getDefaultInstance() {
        if (defaultConfiguration == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        }
        // Each call opens a new instance. Realm instead hands the same thread a cached instance
        // and counts references, which close then lowers.
        return new Realm(defaultConfiguration.store());
    }

    public interface Transaction {
        void execute(Realm realm);
    }

    /** Runs the transaction and commits it; if it throws, every change it made is undone and the error passed on. */
    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        try {
            transaction.execute(this);
            commitTransaction();
        } catch (Throwable e) {
            if (store.writer == this) {
                store.cancel();
            }
            throw e;
        }
    }

    private void beginTransaction() {
        checkIfValid();
        // An open write from any Realm of the store makes this throw. Realm throws only when the
        // same thread is already writing, and makes other threads wait for the write lock.
        if (store.writer != null) {
            throw new IllegalStateException("The Realm is already in a write transaction.");
        }
        store.begin(this);
    }

    private void commitTransaction() {
        checkIfValid();
        if (store.commit()) {
            for (final Realm realm : new ArrayList<>(store.openRealms)) {
                realm.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        realm.deliverChanges();
                    }
                });
            }
        }
    }

    private void deliverChanges() {
        for (RealmResults<?> result : new ArrayList<>(results)) {
            if (closed) {
                return;
            }
            result.deliverChanges();
        }
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        checkIfValid();
        return new RealmQuery<>(this, clazz);
    }

    /** Stores a copy of the object's stored fields; later changes to the given object do not reach the store. */
    public <E extends RealmObject> E copyToRealm(E object) {
        checkIfInTransaction();
        @SuppressWarnings("unchecked")
        Class<E> clazz = (Class<E>) object.getClass();
        Field primaryKey = store.primaryKey(clazz);
        if (primaryKey != null) {
            checkUnique(clazz, primaryKey, InMemoryStore.get(primaryKey, object));
        }
        E copy = newObject(clazz);
        for (Field field : store.fields(clazz)) {
            InMemoryStore.set(field, copy, InMemoryStore.get(field, object));
        }
        add(copy);
        // The returned object is the stored one itself, so setting its fields after commit changes
        // the store with no transaction and no notification. Realm throws for writes outside a
        // transaction.
        return copy;
    }

    public <E extends RealmObject> E createObject(Class<E> clazz) {
        checkIfInTransaction();
        if (store.primaryKey(clazz) != null) {
            throw new RealmException("'" + clazz.getSimpleName()
                    + "' has a primary key, use 'createObject(Class<E>, Object)' instead.");
        }
        E object = newObject(clazz);
        add(object);
        return object;
    }

    /** Only for a model with a @PrimaryKey field, as in Realm; the key must not be stored yet. */
    public <E extends RealmObject> E createObject(Class<E> clazz, Object primaryKeyValue) {
        checkIfInTransaction();
        Field primaryKey = store.primaryKey(clazz);
        if (primaryKey == null) {
            throw new RealmException("'" + clazz.getSimpleName() + "' does not have a primary key defined");
        }
        checkUnique(clazz, primaryKey, primaryKeyValue);
        E object = newObject(clazz);
        InMemoryStore.set(primaryKey, object, primaryKeyValue);
        add(object);
        return object;
    }

    public void delete(Class<? extends RealmObject> clazz) {
        checkIfInTransaction();
        store.table(clazz).clear();
        store.version++;
    }

    public void close() {
        if (closed) {
            return;
        }
        if (store.writer == this) {
            store.cancel();
        }
        closed = true;
        results.clear();
        store.openRealms.remove(this);
    }

    <E> RealmResults<E> track(RealmResults<E> result) {
        results.add(result);
        return result;
    }

    void checkIfValid() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }

    private void checkIfInTransaction() {
        checkIfValid();
        if (store.writer != this) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }

    private void checkUnique(Class<?> clazz, Field primaryKey, Object value) {
        for (Object stored : store.table(clazz)) {
            Object key = InMemoryStore.get(primaryKey, stored);
            if (key == null ? value == null : key.equals(value)) {
                throw new RealmException("Primary key value already exists: " + value + " .");
            }
        }
    }

    private <E> E newObject(Class<E> clazz) {
        try {
            return clazz.getConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RealmException("Could not create an instance of " + clazz.getName() + ": " + e);
        }
    }

    private void add(Object object) {
        store.table(object.getClass()).add(object);
        store.version++;
    }
}
