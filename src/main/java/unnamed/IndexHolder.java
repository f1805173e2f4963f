/*
 * Abstract base that stores an int index. The -1 field default is always replaced by the
 * constructor argument.
 */
package unnamed;

public abstract class IndexHolder {
    
    public IndexHolder(int index) {
        this.index = index;
    }

    public int index = -1;
}
