// Stands in for the exchange's servers (a server this machine can't have): the SMS and voice-code
// gateway. Each code "sent" lands here, where a test reads it as a phone would.
package exchange;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

public class SmsOutbox {

    public static final class Sms {
        /** "+86 13800138000" for a phone. */
        public final String to;
        public final String code;
        public final String sms_type;
        public final boolean voice;
        /** What the sender answered the app (VerifyCodeSequence.sequence); it names this code. */
        public final String sequence;

        Sms(String to, String code, String smsType, boolean voice, String sequence) {
            this.to = to;
            this.code = code;
            this.sms_type = smsType;
            this.voice = voice;
            this.sequence = sequence;
        }
    }

    private final ExchangeServer server;
    private final List<Sms> sent = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();

    SmsOutbox(ExchangeServer server) {
        this.server = server;
    }

    static String bareCode(String countryCode) {
        return countryCode != null && countryCode.startsWith("+") ? countryCode.substring(1) : countryCode;
    }

    /** The outbox address of a phone number. */
    public static String phone(String countryCode, String mobile) {
        return "+" + bareCode(countryCode) + " " + mobile;
    }

    /** Sends a new 6-digit code and returns it. */
    synchronized Sms send(String to, String smsType, boolean voice) {
        Sms sms = new Sms(to, String.format("%06d", random.nextInt(1000000)), smsType, voice, server.nextId());
        sent.add(sms);
        return sms;
    }

    /** The code sent under this sequence, or null. */
    synchronized Sms bySequence(String sequence) {
        for (Sms sms : sent) {
            if (sms.sequence.equals(sequence)) {
                return sms;
            }
        }
        return null;
    }

    synchronized List<Sms> all() {
        return new ArrayList<>(sent);
    }

    synchronized String lastCode(String to) {
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (sent.get(i).to.equals(to)) {
                return sent.get(i).code;
            }
        }
        return null;
    }
}
