// Stands in for Realm Java's io.realm.annotations.PrimaryKey (in-memory Realm stand-in): the field holding a model's
// unique key, which Realm.createObject(Class, Object) needs.
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

// Kept at run time, as the stand-in reads model fields by reflection.
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey {
}
