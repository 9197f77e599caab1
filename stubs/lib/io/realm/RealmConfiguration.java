// Stands in for Realm Java's io.realm.RealmConfiguration (in-memory Realm stand-in). Each configuration owns one
// in-memory store, shared by every Realm opened with it in this process; a new configuration starts empty.
package io.realm;

public class RealmConfiguration {
    private final long schemaVersion;
    private final RealmMigration migration;
    private InMemoryStore store;

    private RealmConfiguration(Builder builder) {
        this.schemaVersion = builder.schemaVersion;
        this.migration = builder.migration;
    }

    synchronized InMemoryStore store() {
        if (store == null) {
            // Nothing is stored yet, so the store begins at schemaVersion and the migration never has work to do.
            store = new InMemoryStore();
        }
        return store;
    }

    public static class Builder {
        private long schemaVersion;
        private RealmMigration migration;

        public Builder() {
        }

        public Builder schemaVersion(long schemaVersion) {
            this.schemaVersion = schemaVersion;
            return this;
        }

        public Builder migration(RealmMigration migration) {
            this.migration = migration;
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(this);
        }
    }
}
