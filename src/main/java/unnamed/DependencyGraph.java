/*
 * Keeps a map from each node to its dependency list and orders nodes so that each one follows its
 * dependencies. flatVisit walks the lists depth first, tracks the current path to detect cycles,
 * and appends each node after all of its dependencies.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashSet;

public final class DependencyGraph<T> {
    public final o3<T, ArrayList<T>> dependencies = new o3<>();
    public final ArrayList<T> sortedList = new ArrayList<>();
    public final HashSet<T> visitingSet = new HashSet<>();
    public final ObjectPool<ArrayList<T>> listPool = new V2<>(10);

    /**
     * Registers a node with no dependency list; a node already present keeps its list.
     */
    public void addNode(T node) {
        if (!(this.dependencies.e(node) >= 0)) {
            this.dependencies.put(node, null);
        }
    }

    /** Depth-first visit that appends dependencies before the node itself. */
    public final void flatVisit(T key, ArrayList<T> emptyList, HashSet<T> visiting) {
        // Nodes already placed are skipped, so a shared dependency appears only once.
        if (emptyList.contains(key)) {
            return;
        }
        if (visiting.contains(key)) {
            throw new RuntimeException("This graph contains cyclic dependencies");
        }
        visiting.add(key);
        ArrayList<T> visitedList = this.dependencies.get(key);
        if (visitedList != null) {
            int size = visitedList.size();
            for (int i = 0; i < size; i++) {
                flatVisit(visitedList.get(i), emptyList, visiting);
            }
        }
        // Leaving the path here lets other branches reach this node without a false cycle report.
        visiting.remove(key);
        emptyList.add(key);
    }
}
