// Stands in for the exchange's servers (a server this machine can't have): one account as the
// exchange keeps it. Endpoint groups read and change these fields as their requests say.
package exchange;

public class User {
    public final String id;
    /** Country calling code without "+", e.g. "86"; null while no phone is bound. */
    public String countryCode;
    public String mobile;
    public String email;
    public String loginPassword;
    /** Null until a trade password is set. */
    public String tradePassword;
    /** Nickname. */
    public String name;
    /** Google authenticator bound (two-factor by TOTP instead of SMS). */
    public boolean googleAuth;
    /** Primary verification: the real name filed, null until then. */
    public String idName;
    /** Senior verification passed. */
    public boolean senior;

    User(String id) {
        this.id = id;
    }
}
