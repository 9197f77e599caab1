// Stands in for the exchange's servers (a server this machine can't have): the time-based one-time
// codes of the Google authenticator (RFC 6238: HMAC-SHA1 over 30 s steps, 6 digits), from the
// account's shared key. A test reads a code here as the authenticator app on a phone would show it.
package exchange;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class Totp {

    public static String code(String secret, long timeMillis) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            // The key is the secret string's own UTF-8 bytes, unlike the Google authenticator,
            // which base32-decodes the shared key before computing the HMAC.
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            byte[] hash = mac.doFinal(ByteBuffer.allocate(8).putLong(timeMillis / 30000).array());
            int offset = hash[hash.length - 1] & 0xF;
            int binary = (ByteBuffer.wrap(hash, offset, 4).getInt() & 0x7FFFFFFF) % 1000000;
            return String.format("%06d", binary);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** True for the code of this, the previous or the next 30 s step (a phone's clock may be off). */
    static boolean matches(String secret, String code) {
        if (secret == null || code == null) {
            return false;
        }
        long now = System.currentTimeMillis();
        for (int step = -1; step <= 1; step++) {
            if (code(secret, now + step * 30000L).equals(code)) {
                return true;
            }
        }
        return false;
    }
}
