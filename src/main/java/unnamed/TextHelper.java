/*
 * Joins prefix, the fragment's string form and suffix; a null fragment appears as "null".
 */
package unnamed;

import androidx.fragment.app.Fragment;

public final class TextHelper {
    public static String concat(String prefix, Fragment current, String suffix) {
        return prefix + current + suffix;
    }
}
