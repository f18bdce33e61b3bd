// Compile-only shell until the sudoku solver replacement lands: every call throws.
package diuf.sudoku;
public class Link { public Cell getSrcCell() { throw new UnsupportedOperationException(); } public int getSrcValue() { throw new UnsupportedOperationException(); } public Cell getDstCell() { throw new UnsupportedOperationException(); } public int getDstValue() { throw new UnsupportedOperationException(); } }
