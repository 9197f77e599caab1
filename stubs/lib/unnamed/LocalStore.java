// Stands in for the analytics SDK's key-value storage on the device: longs and strings kept in the
// app's SharedPreferences, one file each so that a read of one type never meets the other, read back
// on the next start.
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

public final class LocalStore {
    private static final String LONGS = "sdk_local_store_longs";
    private static final String STRINGS = "sdk_local_store_strings";
    private static final LocalStore INSTANCE = new LocalStore();

    public static LocalStore getStaticStorage() {
        return INSTANCE;
    }

    public long getLong(Context context, String key, long defaultValue) {
        return prefs(context, LONGS).getLong(key, defaultValue);
    }

    public void putLong(Context context, String key, long value) {
        prefs(context, LONGS).edit().putLong(key, value).apply();
    }

    public String getString(Context context, String key, String defaultValue) {
        return prefs(context, STRINGS).getString(key, defaultValue);
    }

    public void putString(Context context, String key, String value) {
        prefs(context, STRINGS).edit().putString(key, value).apply();
    }

    private static SharedPreferences prefs(Context context, String file) {
        return context.getApplicationContext().getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    private LocalStore() {
    }
}
