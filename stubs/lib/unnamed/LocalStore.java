// Stands in for the analytics SDK's key-value storage on the device: longs and strings kept in the
// app's SharedPreferences, read back on the next start.
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

public final class LocalStore {
    private static final String FILE = "sdk_local_store";
    private static final LocalStore INSTANCE = new LocalStore();

    public static LocalStore getStaticStorage() {
        return INSTANCE;
    }

    public long getLong(Context context, String key, long defaultValue) {
        return prefs(context).getLong(key, defaultValue);
    }

    public void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    public String getString(Context context, String key, String defaultValue) {
        return prefs(context).getString(key, defaultValue);
    }

    public void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    private LocalStore() {
    }
}
