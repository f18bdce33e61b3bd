// Small replacement of an outside sudoku solver library, written from this project's calls.
package diuf.sudoku.solver;

import diuf.sudoku.Cell;
import diuf.sudoku.Grid;

import java.util.Map;

/** A step that places value in cell (a single). */
public class DirectHint extends Hint {
    private final Cell cell;
    private final int value;

    public DirectHint(Rule rule, Grid.Region region, Cell cell, int value) {
        super(rule, region == null ? new Grid.Region[0] : new Grid.Region[]{region});
        this.cell = cell;
        this.value = value;
    }

    @Override
    public Cell getCell() {
        return cell;
    }

    @Override
    public int getValue() {
        return value;
    }

    @Override
    public void apply(Grid grid) {
        cell.setValueAndCancel(value, grid);
    }

    /** Also marks the peers holding value, which rule it out elsewhere (hidden single) or mark
     * the filled peers (naked single). */
    @Override
    public Map<Integer, Integer> highLight(Grid grid) {
        Map<Integer, Integer> map = super.highLight(grid);
        if (getRegions().length == 0) {
            for (int p : Grid.visibleCellIndex[cell.getIndex()])
                if (grid.getCellValue(p) != 0) map.put(p, 1);
            return map;
        }
        for (int c : getRegions()[0].cells)
            for (int p : Grid.visibleCellIndex[c])
                if (grid.getCellValue(p) == value) map.put(p, 1);
        return map;
    }
}
