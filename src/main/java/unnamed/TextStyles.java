/*
 * Small text helpers: one colours a whole string, and one checks the boot hardware property.
 */
package unnamed;

import android.os.SystemProperties;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

public class TextStyles {
    public static SpannableString colorize(String text, int color) {
        SpannableString ss = new SpannableString(text);
        // SPAN_EXCLUSIVE_INCLUSIVE: text inserted at the end also takes the colour.
        ss.setSpan(new ForegroundColorSpan(color), 0, text.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        return ss;
    }

    public static boolean isQualcommPlatform() {
        // A missing property falls back to a single space, which never contains qcom, so the
        // result is false.
        String hardware = SystemProperties.get("ro.boot.hardware", " ");
        return hardware.contains("qcom");
    }
}
