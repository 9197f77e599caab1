// Stands in for Realm Java's io.realm.DynamicRealm (in-memory Realm stand-in): the string-based view a migration gets.
// A store held in memory starts empty at the configured schema version, so it never has anything to migrate.
package io.realm;

/**
 * Unlike Realm's DynamicRealm, this one offers only getSchema.
 */
public class DynamicRealm {
    private final InMemoryStore store;

    DynamicRealm(InMemoryStore store) {
        this.store = store;
    }

    public RealmSchema getSchema() {
        return store.schema;
    }
}
