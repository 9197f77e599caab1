/*
 * An immutable holder of three strings read through getters; its constructor takes the country
 * code before the phone, unlike LastStepEvent's order.
 */
package unnamed;

/**
 * Posted by register step one after the SMS code was sent: the sequence of that code and the
 * number it went to. Fixed at construction.
 */
public class NextStepEvent {

    private String sequence;
    private String countryCode;
    private String phone;

    public NextStepEvent(String sequence, String countryCode, String phone) {
        this.sequence = sequence;
        this.countryCode = countryCode;
        this.phone = phone;
    }

    public String getSequence() {
        return sequence;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getPhone() {
        return phone;
    }
}
