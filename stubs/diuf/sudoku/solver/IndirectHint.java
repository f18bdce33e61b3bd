// Small replacement of an outside sudoku solver library, written from this project's calls.
package diuf.sudoku.solver;

import diuf.sudoku.Cell;
import diuf.sudoku.Grid;
import diuf.sudoku.Link;

import java.util.BitSet;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * A step that removes candidates: green ones are the pattern, red ones are removed, blue ones
 * are the pattern's other side (e.g. the wings of an XY-wing).
 */
public class IndirectHint extends Hint {
    private final Cell[] selected;
    final Map<Cell, BitSet> green = new HashMap<>(), red = new HashMap<>(), blue = new HashMap<>();
    final Collection<Link> links;

    public IndirectHint(Rule rule, Grid.Region[] regions, Cell[] selected, Collection<Link> links) {
        super(rule, regions);
        this.selected = selected;
        this.links = links;
    }

    static void add(Map<Cell, BitSet> map, int cell, int value) {
        map.computeIfAbsent(Grid.getCell(cell), c -> new BitSet()).set(value);
    }

    public Cell[] getSelectedCells() {
        return selected;
    }

    public Map<Cell, BitSet> getGreenPotentials(Grid grid, int option) {
        return green;
    }

    public Map<Cell, BitSet> getRedPotentials(Grid grid, int option) {
        return red;
    }

    public Map<Cell, BitSet> getBluePotentials(Grid grid, int option) {
        return blue;
    }

    public Collection<Link> getLinks(Grid grid, int option) {
        return links == null ? Collections.emptyList() : links;
    }

    /** True when applying it changes the grid. */
    public boolean isWorth() {
        Map<Cell, BitSet> r = getRedPotentials(null, 0);
        return r != null && !r.isEmpty();
    }

    /** Removes the red candidates. */
    @Override
    public void apply(Grid grid) {
        Map<Cell, BitSet> r = getRedPotentials(grid, 0);
        if (r != null) r.forEach((c, v) -> grid.removeCellPotentialValues(c.getIndex(), v));
    }

    /** Cells losing a candidate are marked 1. */
    @Override
    public Map<Integer, Integer> highLight(Grid grid) {
        Map<Integer, Integer> map = super.highLight(grid);
        Map<Cell, BitSet> r = getRedPotentials(grid, 0);
        if (r != null) r.keySet().forEach(c -> map.put(c.getIndex(), 1));
        return map;
    }
}
