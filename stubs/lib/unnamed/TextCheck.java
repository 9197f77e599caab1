// Stands in for the analytics SDK's string helper: null or no characters.
package unnamed;

public final class TextCheck {

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    private TextCheck() {
    }
}
