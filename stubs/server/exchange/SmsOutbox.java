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
    private final List<String> used = new ArrayList<>();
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

    /**
     * True when the code sent under this sequence went to {@code to} (for {@code smsType}; null:
     * any type), is {@code code} and is not used up yet.
     */
    public synchronized boolean check(String sequence, String code, String to, String smsType) {
        Sms sms = sequence == null ? null : bySequence(sequence);
        return sms != null && !used.contains(sequence) && sms.to.equals(to)
                && (smsType == null || sms.sms_type.equals(smsType)) && sms.code.equals(code);
    }

    /** As check; a code that passes is used up, so it passes once. */
    public synchronized boolean redeem(String sequence, String code, String to, String smsType) {
        if (!check(sequence, code, to, smsType)) {
            return false;
        }
        used.add(sequence);
        return true;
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
