/*
 * Plain mutable holder for three strings, all null until set.
 */
package unnamed;

public class StringTriple {
    public String first;
    public String second;
    public String third;

    public StringTriple() {
    }
}
