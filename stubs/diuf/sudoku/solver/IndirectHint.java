// Compile-only shell until the sudoku solver replacement lands: every call throws.
package diuf.sudoku.solver;
import diuf.sudoku.*; import java.util.*;
public abstract class IndirectHint extends Hint {
    public Map<Cell, BitSet> getGreenPotentials(Grid g, int o) { throw new UnsupportedOperationException(); }
    public Map<Cell, BitSet> getRedPotentials(Grid g, int o) { throw new UnsupportedOperationException(); }
    public Map<Cell, BitSet> getBluePotentials(Grid g, int o) { throw new UnsupportedOperationException(); }
    public Collection<Link> getLinks(Grid g, int o) { throw new UnsupportedOperationException(); }
    public Cell[] getSelectedCells() { throw new UnsupportedOperationException(); }
    public boolean isWorth() { throw new UnsupportedOperationException(); }
}
