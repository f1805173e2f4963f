/*
 * The constructor takes one int but stores nothing, so instances carry no state.
 */
package unnamed;

public class CaptureArgs {

    public CaptureArgs(int set2ndLogMsg) {
    }
}
