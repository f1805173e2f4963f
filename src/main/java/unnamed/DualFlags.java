/*
 * Keeps two int bit sets that can be read as one OR-ed mask and cleared one at a time.
 */
package unnamed;

public class DualFlags {
    public int primaryFlags;
    public int secondaryFlags;
    
    public int getCombinedFlags() {
        return this.primaryFlags | this.secondaryFlags;
    }
    
    public void resetFlags(int which) {
        // Only selector 1 clears the secondary set; any other value, 0 included, clears
        // primaryFlags.
        if (which == 1) {
            this.secondaryFlags = 0;
        } else {
            this.primaryFlags = 0;
        }
    }
}
