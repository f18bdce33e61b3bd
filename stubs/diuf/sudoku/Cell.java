// Compile-only shell until the sudoku solver replacement lands: every call throws.
package diuf.sudoku;
public class Cell { public int getIndex() { throw new UnsupportedOperationException(); } public void setValueAndCancel(int v, Grid g) { throw new UnsupportedOperationException(); } }
