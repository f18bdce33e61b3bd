// Compile-only shell until the sudoku solver replacement lands: every call throws.
package diuf.sudoku.solver;
import diuf.sudoku.*; import java.util.*;
public class Solver {
    public Solver(Grid g) { throw new UnsupportedOperationException(); }
    public void rebuildPotentialValues() { throw new UnsupportedOperationException(); }
    public Hint bruteForceSolve() { throw new UnsupportedOperationException(); }
    public Hint oneHint() { throw new UnsupportedOperationException(); }
    public Map<Hint, Integer> solve(diuf.sudoku.tools.Asker a) { throw new UnsupportedOperationException(); }
}
