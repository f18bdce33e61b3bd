// Compile-only shell until the sudoku solver replacement lands: every call throws.
package diuf.sudoku;
import java.util.*;
public class Grid {
    public static int[][] visibleCellIndex = new int[81][20];
    public static List<Set<Cell>> visibleCellsSet = new ArrayList<>();
    public Grid() { throw new UnsupportedOperationException(); }
    public Grid(com.fendebex.puzzle.sudoku.Board b) { throw new UnsupportedOperationException(); }
    public static Cell getCell(int i) { throw new UnsupportedOperationException(); }
    public void setCellValue(int i, int v) { throw new UnsupportedOperationException(); }
    public int getCellValue(int i) { throw new UnsupportedOperationException(); }
    public void fixGivens() { throw new UnsupportedOperationException(); }
    public void copyTo(Grid g) { throw new UnsupportedOperationException(); }
    public BitSet getCellPotentialValues(int i) { throw new UnsupportedOperationException(); }
    public void setCellPotentialValues(int i, BitSet b) { throw new UnsupportedOperationException(); }
    public void removeCellPotentialValue(int i, int v) { throw new UnsupportedOperationException(); }
    public static class Region { public int getRegionTypeIndex() { throw new UnsupportedOperationException(); } public int getRegionIndex() { throw new UnsupportedOperationException(); } }
}
