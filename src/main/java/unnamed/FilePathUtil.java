package unnamed;

public final class FilePathUtil {
    /**
     * No separator is inserted. A null argument appears as the text "null".
     */
    public static String concat(String str1, String str2) {
        StringBuilder builder = new StringBuilder();
        builder.append(str1).append(str2);
        return builder.toString();
    }

    public static String concat(String str1, String str2, String str3) {
        return concat(concat(str1, str2), str3);
    }
}
