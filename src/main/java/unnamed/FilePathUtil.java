/*
 * Joins two or three strings in order, with no separator inserted between them.
 */
package unnamed;

public final class FilePathUtil {
    public static String concat(String first, String second) {
        StringBuilder builder = new StringBuilder();
        builder.append(first).append(second);
        return builder.toString();
    }

    public static String concat(String first, String second, String third) {
        return concat(concat(first, second), third);
    }
}
