/*
 * Holds four strings set once and read through getters. Besides the sequence and code it repeats
 * the phone and country code, so whoever receives this one event has all four values.
 */
package unnamed;

/**
 * Posted by register step two once the server accepted the SMS code: the sequence and code are
 * sent again with the final register or reset request. Fixed at construction.
 */
public class LastStepEvent {

    private String sequence;
    private String verifyCode;
    private String phone;
    private String countryCode;

    public LastStepEvent(String sequence, String verifyCode, String phone, String countryCode) {
        this.sequence = sequence;
        this.verifyCode = verifyCode;
        this.phone = phone;
        this.countryCode = countryCode;
    }

    public String getSequence() {
        return sequence;
    }

    public String getVerifyCode() {
        return verifyCode;
    }

    public String getPhone() {
        return phone;
    }

    public String getCountryCode() {
        return countryCode;
    }
}
