/*
 * Writes single int or boolean values into the private "modem_name" shared preferences file.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

public class ModemPrefs {
    public static void saveInt(Context context, String key, int value){
        SharedPreferences pref = context.getSharedPreferences("modem_name", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        editor.putInt(key,value);
        // commit writes synchronously. saveInt drops its result, while saveBoolean returns it so
        // callers can see whether the write succeeded.
        editor.commit();
    }
    public static boolean saveBoolean(Context context, String key, boolean value){
        SharedPreferences pref = context.getSharedPreferences("modem_name", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        editor.putBoolean(key,value);
        return editor.commit();
    }
}
