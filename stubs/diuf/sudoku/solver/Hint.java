// Compile-only shell until the sudoku solver replacement lands: every call throws.
package diuf.sudoku.solver;
import diuf.sudoku.*; import java.util.*;
public abstract class Hint {
    public Cell getCell() { throw new UnsupportedOperationException(); } public int getValue() { throw new UnsupportedOperationException(); }
    public void apply(Grid g) { throw new UnsupportedOperationException(); } public String toHtml(Grid g) { throw new UnsupportedOperationException(); }
    public Grid.Region[] getRegions() { throw new UnsupportedOperationException(); }
    public Map<Integer, Integer> highLight(Grid g) { throw new UnsupportedOperationException(); }
    public double getDifficulty() { throw new UnsupportedOperationException(); }
}
