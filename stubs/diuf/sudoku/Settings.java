// Compile-only shell until the sudoku solver replacement lands: every call throws.
package diuf.sudoku;
public class Settings { public static Settings getInstance() { throw new UnsupportedOperationException(); } public void setRevisedRating(int r) { throw new UnsupportedOperationException(); } }
