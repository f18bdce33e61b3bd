// Small replacement of an outside sudoku solver library, written from this project's calls.
package diuf.sudoku;

import com.fendebex.puzzle.sudoku.Board;

import java.util.BitSet;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * 81 cell values (row-major, 0 = empty) with their candidate digits. A grid made with a Board
 * tells it of every candidate it removes, so the player's notes follow the solver.
 */
public class Grid {
    private static final Cell[] cells = new Cell[81];
    /** The 20 peers (same row, column or block) of each cell. */
    public static final int[][] visibleCellIndex = new int[81][];
    @SuppressWarnings("unchecked")
    public static final Set<Cell>[] visibleCellsSet = new Set[81];
    /** Regions by type: 0 block, 1 row, 2 column. */
    private static final Region[][] regions = new Region[3][9];

    static {
        for (int i = 0; i < 81; i++) cells[i] = new Cell(i);
        for (int t = 0; t < 3; t++)
            for (int r = 0; r < 9; r++) regions[t][r] = new Region(t, r);
        for (int i = 0; i < 81; i++) {
            Set<Cell> set = new LinkedHashSet<>();
            for (int t = 0; t < 3; t++)
                for (int c : getRegionAt(t, i).cells) if (c != i) set.add(cells[c]);
            visibleCellsSet[i] = set;
            visibleCellIndex[i] = set.stream().mapToInt(Cell::getIndex).toArray();
        }
    }

    private final int[] values = new int[81];
    private final BitSet[] potentials = new BitSet[81];
    private final boolean[] givens = new boolean[81];
    private final Board board;

    public Grid() {
        this(null);
    }

    public Grid(Board board) {
        this.board = board;
        for (int i = 0; i < 81; i++) potentials[i] = new BitSet(10);
    }

    public static Cell getCell(int i) {
        return cells[i];
    }

    public static Region[] getRegions(int type) {
        return regions[type];
    }

    /** The region of the given type holding cell i. */
    public static Region getRegionAt(int type, int i) {
        return regions[type][type == 0 ? i / 27 * 3 + i % 9 / 3 : type == 1 ? i / 9 : i % 9];
    }

    /** A given (see fixGivens) keeps its value. */
    public void setCellValue(int i, int value) {
        if (givens[i]) return;
        values[i] = value;
        if (value != 0) potentials[i].clear();
    }

    public int getCellValue(int i) {
        return values[i];
    }

    /** Marks the cells holding a value now as givens. */
    public void fixGivens() {
        for (int i = 0; i < 81; i++) givens[i] = values[i] != 0;
    }

    /** Copies values, candidates and givens; the target keeps its own Board. */
    public void copyTo(Grid other) {
        for (int i = 0; i < 81; i++) {
            other.values[i] = values[i];
            other.givens[i] = givens[i];
            other.potentials[i] = (BitSet) potentials[i].clone();
        }
    }

    /** The live candidate set: changes to it change the grid. */
    public BitSet getCellPotentialValues(int i) {
        return potentials[i];
    }

    public void setCellPotentialValues(int i, BitSet values) {
        potentials[i] = (BitSet) values.clone();
    }

    public void removeCellPotentialValue(int i, int value) {
        potentials[i].clear(value);
        if (board != null) board.removeUserPotentialValue(i, value);
    }

    public void removeCellPotentialValues(int i, BitSet values) {
        potentials[i].andNot(values);
        if (board != null) board.removeCellPotentialValues(i, values);
    }

    /** One block (type 0), row (1) or column (2) of nine cells. */
    public static final class Region {
        private final int type;
        private final int index;
        /** Cell indexes in reading order. */
        public final int[] cells = new int[9];

        Region(int type, int index) {
            this.type = type;
            this.index = index;
            for (int k = 0; k < 9; k++)
                cells[k] = type == 0 ? index / 3 * 27 + index % 3 * 3 + k / 3 * 9 + k % 3
                        : type == 1 ? index * 9 + k : k * 9 + index;
        }

        public int getRegionTypeIndex() {
            return type;
        }

        public int getRegionIndex() {
            return index;
        }

        @Override
        public String toString() {
            return new String[]{"block", "row", "column"}[type] + " " + (index + 1);
        }
    }
}
