// Stands in for Realm Java's io.realm.RealmResults (in-memory Realm stand-in): a live list of a query's matches. It
// runs the query again whenever the store has changed; its listeners are called on the Realm's looper after a
// committed transaction changes what it holds, and once when an async query has loaded.
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RealmResults<E> extends AbstractList<E> {
    private final Realm realm;
    private final RealmQuery<E> query;
    private final List<RealmChangeListener<RealmResults<E>>> listeners = new ArrayList<>();
    private boolean loaded;
    private List<E> rows = Collections.emptyList();
    private long rowsVersion = -1;
    /** What the results held when last loaded or notified. */
    private List<List<Object>> seen;

    RealmResults(Realm realm, RealmQuery<E> query, boolean loaded) {
        this.realm = realm;
        this.query = query;
        this.loaded = loaded;
        if (loaded) {
            seen = state();
        }
    }

    @Override
    public E get(int location) {
        realm.checkIfValid();
        return rows().get(location);
    }

    @Override
    public int size() {
        realm.checkIfValid();
        return rows().size();
    }

    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        realm.checkIfValid();
        listeners.add(listener);
    }

    public void removeAllChangeListeners() {
        realm.checkIfValid();
        listeners.clear();
    }

    private List<E> rows() {
        if (!loaded) {
            return Collections.emptyList();
        }
        if (rowsVersion != realm.store.version) {
            rows = query.run();
            rowsVersion = realm.store.version;
        }
        return rows;
    }

    private List<List<Object>> state() {
        return realm.store.rows(query.getModelClass(), rows());
    }

    /** Runs on the Realm's looper after findAllAsync. */
    void load() {
        if (realm.closed) {
            return;
        }
        loaded = true;
        seen = state();
        notifyListeners();
    }

    /** Runs on the Realm's looper after a transaction that changed the store. */
    void deliverChanges() {
        if (!loaded) {
            return;
        }
        List<List<Object>> now = state();
        if (now.equals(seen)) {
            return;
        }
        seen = now;
        notifyListeners();
    }

    private void notifyListeners() {
        for (RealmChangeListener<RealmResults<E>> listener : new ArrayList<>(listeners)) {
            if (realm.closed) {
                return;
            }
            listener.onChange(this);
        }
    }
}
