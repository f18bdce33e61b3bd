// Compile-only shell until the sudoku solver replacement lands: every call throws.
package diuf.sudoku.solver;
public class WarningHint extends IndirectHint { public WarningHint(Object a) { throw new UnsupportedOperationException(); } }
