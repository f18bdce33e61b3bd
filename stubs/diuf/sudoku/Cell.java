// Small replacement of an outside sudoku solver library, written from this project's calls.
package diuf.sudoku;

/** One of the 81 fixed cell positions; values live in a Grid. */
public final class Cell {
    private final int index;

    Cell(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    /** Places value and removes it from the candidates of the 20 peers. */
    public void setValueAndCancel(int value, Grid grid) {
        grid.setCellValue(index, value);
        for (int p : Grid.visibleCellIndex[index]) grid.removeCellPotentialValue(p, value);
    }

    @Override
    public String toString() {
        return "r" + (index / 9 + 1) + "c" + (index % 9 + 1);
    }
}
