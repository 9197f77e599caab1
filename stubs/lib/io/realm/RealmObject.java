// Stands in for Realm Java's io.realm.RealmObject (in-memory Realm stand-in): the base class of stored models. The
// models stay plain Java objects; the store keeps its own copies of them.
package io.realm;

public abstract class RealmObject {
}
