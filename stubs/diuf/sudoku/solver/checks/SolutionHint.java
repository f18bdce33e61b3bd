// Compile-only shell until the sudoku solver replacement lands: every call throws.
package diuf.sudoku.solver.checks;
public class SolutionHint extends diuf.sudoku.solver.IndirectHint {}
