// Stands in for Realm Java's io.realm.annotations.Ignore (in-memory Realm stand-in): a field Realm does not store.
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

// Kept at run time, as the stand-in reads model fields by reflection.
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Ignore {
}
