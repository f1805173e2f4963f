/*
 * Function that strips every non-digit character from a String input, so "a1-b2" becomes "12".
 */
package unnamed;

import java.util.function.Function;

public final class DigitsOnlyFunction implements Function {
    public static final DigitsOnlyFunction instance = new DigitsOnlyFunction();

    @Override
    public final Object apply(Object o) {
        return ((String) o).replaceAll("\\D+", "");
    }
}
