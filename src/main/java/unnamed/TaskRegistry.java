/*
 * Holds tracker entries keyed by Long in a concurrent map, so they can be reached from several
 * threads.
 */
package unnamed;

import java.util.concurrent.ConcurrentHashMap;

public class TaskRegistry {
    public ConcurrentHashMap<Long, TaskTracker.Entry> entries = new ConcurrentHashMap<>();
}
