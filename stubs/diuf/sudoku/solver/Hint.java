// Small replacement of an outside sudoku solver library, written from this project's calls.
package diuf.sudoku.solver;

import diuf.sudoku.Cell;
import diuf.sudoku.Grid;
import diuf.sudoku.tools.HtmlLoader;

import java.util.HashMap;
import java.util.Map;

/** One solving step: its kind, the regions it rests on, and how to apply it. */
public abstract class Hint {
    protected final Rule rule;
    private final Grid.Region[] regions;

    protected Hint(Rule rule, Grid.Region[] regions) {
        this.rule = rule;
        this.regions = regions;
    }

    public Rule getRule() {
        return rule;
    }

    /** The cell this step fills, or null. */
    public Cell getCell() {
        return null;
    }

    /** The digit this step places, or 0. */
    public int getValue() {
        return 0;
    }

    public abstract void apply(Grid grid);

    public Grid.Region[] getRegions() {
        return regions;
    }

    public String toHtml(Grid grid) {
        return HtmlLoader.loadHtml(this, rule == null ? "" : rule.file);
    }

    /** Cell index to highlight type: 2 the cell to fill, 1 a cell the step rests on. */
    public Map<Integer, Integer> highLight(Grid grid) {
        Map<Integer, Integer> map = new HashMap<>();
        if (getCell() != null) map.put(getCell().getIndex(), 2);
        return map;
    }
}
