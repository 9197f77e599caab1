/*
 * Wraps one int set at construction that can be read but never changed.
 */
package unnamed;

public class IntValueHolder {

    private int value;

    public IntValueHolder(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

}
