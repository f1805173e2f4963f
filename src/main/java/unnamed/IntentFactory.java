/*
 * Builds an Intent with an action, an explicit target class and the given flags.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

public final class IntentFactory {
    public static Intent create(String action, Context context, Class<?> cls, int flags) {
        return new Intent(action).setClass(context, cls).setFlags(flags);
    }
}
