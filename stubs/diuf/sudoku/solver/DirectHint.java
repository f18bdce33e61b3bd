// Compile-only shell until the sudoku solver replacement lands: every call throws.
package diuf.sudoku.solver;
import diuf.sudoku.*;
public class DirectHint extends Hint { public DirectHint(Object a, Object b, Cell c, int v) { throw new UnsupportedOperationException(); } }
