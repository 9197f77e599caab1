// Stands in for the analytics SDK's device identifiers: a primary id (the hash of an installation
// id made once and kept on the device), a secondary id (the system's ANDROID_ID) and the hash
// (MD5, hex) the SDK makes session ids with. The ids last read are what DeviceIdSource gives.
package unnamed;

import android.content.Context;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public final class DeviceIds {
    private static final String INSTALLATION_ID = "installation_id";

    static volatile String primary;
    static volatile String secondary;

    public static String primaryId(Context context) {
        LocalStore store = LocalStore.getStaticStorage();
        String installationId = store.getString(context, INSTALLATION_ID, null);
        if (installationId == null) {
            installationId = UUID.randomUUID().toString();
            store.putString(context, INSTALLATION_ID, installationId);
        }
        primary = hash(installationId);
        return primary;
    }

    public static String secondaryId(Context context) {
        secondary = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return secondary;
    }

    public static String hash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    private DeviceIds() {
    }
}
