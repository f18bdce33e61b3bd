// Small replacement of an outside sudoku solver library, written from this project's calls.
package diuf.sudoku.solver.checks;

import diuf.sudoku.Cell;
import diuf.sudoku.Grid;
import diuf.sudoku.solver.WarningHint;

import java.util.BitSet;
import java.util.HashMap;
import java.util.Map;

/** The unique solution: green gives each cell empty in the grid its solution digit. */
public class SolutionHint extends WarningHint {
    private final int[] solution;

    public SolutionHint(int[] solution) {
        super(null, "The sudoku has a unique solution.");
        this.solution = solution;
    }

    @Override
    public Map<Cell, BitSet> getGreenPotentials(Grid grid, int option) {
        Map<Cell, BitSet> map = new HashMap<>();
        for (int i = 0; i < 81; i++) {
            if (grid.getCellValue(i) != 0) continue;
            BitSet b = new BitSet();
            b.set(solution[i]);
            map.put(Grid.getCell(i), b);
        }
        return map;
    }

    /** Fills every empty cell. */
    @Override
    public void apply(Grid grid) {
        for (int i = 0; i < 81; i++)
            if (grid.getCellValue(i) == 0) Grid.getCell(i).setValueAndCancel(solution[i], grid);
    }
}
