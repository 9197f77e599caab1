package unnamed;

import java.util.List;

/**
 * Receives the result of a pattern drawn on PatternLockView when the finger is lifted.
 */
public interface PatternLockListener {

    /**
     * A pattern of at least the minimum number of dots; the dot indices (0 to 8, row by row) in
     * the order they were joined.
     */
    void onPatternComplete(List<Integer> pattern);

    /**
     * A pattern that is too short; the message says why and can be shown as it is.
     */
    void onPatternError(String errorMessage);
}
