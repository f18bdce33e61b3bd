// Compile-only shell until the sudoku solver replacement lands: every call throws.
package diuf.sudoku.tools;
public interface Asker { boolean ask(String q); }
