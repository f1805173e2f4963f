/*
 * Holds one process-wide mutable int, starting at 0, shared through the static field.
 */
package unnamed;

public class GlobalFlags {

    public static int flags = 0;

    public GlobalFlags() {
    }
}
