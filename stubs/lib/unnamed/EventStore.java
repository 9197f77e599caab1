// Stands in for the analytics SDK's event storage and upload. A named JSON record (the cached page
// times of the session) is kept in the app's SharedPreferences; a batch the SDK submits goes to its
// statistics server, which is not reachable here, so it stays on the device, one line per batch in
// the upload queue file, as the SDK keeps what it could not yet send. The size of the cached record
// is kept with the SDK's other values (LocalStore).
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public final class EventStore {
    private static final String RECORDS = "sdk_events";
    private static final String UPLOAD_QUEUE = "sdk_upload_queue";
    private static final String CACHED_BYTES = "cached_bytes";

    public static void save(Context context, String name, JSONObject json) {
        SharedPreferences.Editor editor = records(context).edit();
        if (json == null) {
            editor.remove(name);
        } else {
            editor.putString(name, json.toString());
        }
        editor.apply();
    }

    public static JSONObject load(Context context, String name) {
        String text = records(context).getString(name, null);
        if (text == null) {
            return null;
        }
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            return null;
        }
    }

    public static synchronized void submit(Context context, JSONArray events) {
        File queue = new File(context.getApplicationContext().getFilesDir(), UPLOAD_QUEUE);
        try (FileOutputStream out = new FileOutputStream(queue, true)) {
            out.write((events.toString() + "\n").getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Log.w(EventStore.class.getSimpleName(), e);
        }
    }

    public static void recordSize(Context context, int bytes) {
        LocalStore.getStaticStorage().putLong(context, CACHED_BYTES, bytes);
    }

    private static SharedPreferences records(Context context) {
        return context.getApplicationContext().getSharedPreferences(RECORDS, Context.MODE_PRIVATE);
    }

    private EventStore() {
    }
}
