package unnamed;

import android.os.SystemProperties;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

public class TextStyles {
    public static SpannableString colorize(String text, int color) {
        SpannableString ss = new SpannableString(text);
        // 33 is Spanned.SPAN_EXCLUSIVE_INCLUSIVE, so text inserted at the end also takes the
        // colour.
        ss.setSpan(new ForegroundColorSpan(color), 0, text.length(), 33);
        return ss;
    }

    public static boolean isQualcommPlatform() {
        // With the " " default, a missing property never matches.
        String hardware = SystemProperties.get("ro.boot.hardware", " ");
        return hardware.contains("qcom");
    }
}
