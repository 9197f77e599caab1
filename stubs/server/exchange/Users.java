// Stands in for the exchange's servers (a server this machine can't have): the accounts, found by
// phone (with country code), by e-mail and by login token.
package exchange;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Users {
    private final ExchangeServer server;
    private final List<User> users = new ArrayList<>();
    private final Map<String, User> tokens = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    Users(ExchangeServer server) {
        this.server = server;
    }

    /** Opens an account on a phone number; "+86" and "86" are the same country code. */
    public synchronized User addPhone(String countryCode, String mobile, String loginPassword) {
        User user = new User(server.nextId());
        user.countryCode = SmsOutbox.bareCode(countryCode);
        user.mobile = mobile;
        user.loginPassword = loginPassword;
        users.add(user);
        return user;
    }

    /** Opens an account on an e-mail address. */
    public synchronized User addEmail(String email, String loginPassword) {
        User user = new User(server.nextId());
        user.email = email;
        user.loginPassword = loginPassword;
        users.add(user);
        return user;
    }

    public synchronized User byPhone(String countryCode, String mobile) {
        String code = SmsOutbox.bareCode(countryCode);
        for (User user : users) {
            if (mobile != null && mobile.equals(user.mobile) && code.equals(user.countryCode)) {
                return user;
            }
        }
        return null;
    }

    public synchronized User byEmail(String email) {
        for (User user : users) {
            if (email != null && email.equalsIgnoreCase(user.email)) {
                return user;
            }
        }
        return null;
    }

    public synchronized User byToken(String token) {
        return token == null ? null : tokens.get(token);
    }

    /** A new login token for the user; earlier tokens stay valid until revoked. */
    public synchronized String issueToken(User user) {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) {
            token.append(String.format("%02x", b));
        }
        tokens.put(token.toString(), user);
        return token.toString();
    }
}
