// Stands in for stetho_realm's com.uphyca.stetho_realm.RealmInspectorModulesProvider: the inspector
// modules given to Stetho. It hands out Stetho's default modules; the in-memory Realm stand-in has no
// database files for a Realm domain to show.
package com.uphyca.stetho_realm;

import android.content.Context;

import com.facebook.stetho.InspectorModulesProvider;
import com.facebook.stetho.Stetho;
import com.facebook.stetho.inspector.protocol.ChromeDevtoolsDomain;

public class RealmInspectorModulesProvider implements InspectorModulesProvider {
    private final InspectorModulesProvider defaults;

    private RealmInspectorModulesProvider(Context context) {
        defaults = Stetho.defaultInspectorModulesProvider(context);
    }

    public static Builder builder(Context context) {
        return new Builder(context);
    }

    @Override
    public Iterable<ChromeDevtoolsDomain> get() {
        return defaults.get();
    }

    /**
     * Unlike stetho_realm's builder, this one has no options such as withLimit or withFolder.
     */
    public static class Builder {
        private final Context context;

        Builder(Context context) {
            this.context = context;
        }

        public RealmInspectorModulesProvider build() {
            return new RealmInspectorModulesProvider(context);
        }
    }
}
