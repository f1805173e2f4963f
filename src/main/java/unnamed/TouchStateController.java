/*
 * Contract to check an enabled flag and to start or stop.
 */
package unnamed;

public interface TouchStateController {

    boolean isEnabled();

    void start();

    void stop();
}
