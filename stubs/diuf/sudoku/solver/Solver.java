// Small replacement of an outside sudoku solver library, written from this project's calls.
package diuf.sudoku.solver;

import diuf.sudoku.Cell;
import diuf.sudoku.Grid;
import diuf.sudoku.Link;
import diuf.sudoku.solver.checks.SolutionHint;
import diuf.sudoku.tools.Asker;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Finds logical steps on a grid's candidates (singles, locked candidates, subsets, fish,
 * XY-wing, contradiction), solves by brute force, and rates a puzzle by the steps it needs.
 */
public class Solver {
    private final Grid grid;

    public Solver(Grid grid) {
        this.grid = grid;
    }

    private boolean empty(int i) {
        return grid.getCellValue(i) == 0;
    }

    private boolean has(int i, int d) {
        return empty(i) && grid.getCellPotentialValues(i).get(d);
    }

    /** Every empty cell gets the digits none of its peers holds. */
    public void rebuildPotentialValues() {
        for (int i = 0; i < 81; i++) {
            if (!empty(i)) continue;
            BitSet all = new BitSet();
            all.set(1, 10);
            grid.setCellPotentialValues(i, all);
            BitSet seen = new BitSet();
            for (int p : Grid.visibleCellIndex[i]) if (!empty(p)) seen.set(grid.getCellValue(p));
            grid.removeCellPotentialValues(i, seen);
        }
    }

    /** A SolutionHint when the values have exactly one solution, else a WarningHint. */
    public Hint bruteForceSolve() {
        int[] v = new int[81], sol = new int[81];
        for (int i = 0; i < 81; i++) v[i] = grid.getCellValue(i);
        int n = count(v, sol, 2);
        if (n == 1) return new SolutionHint(sol);
        return new WarningHint(null, n == 0 ? "The sudoku has no solution." : "The sudoku has several solutions.");
    }

    /** Counts solutions of v up to limit (v is restored); the first one found goes to sol. */
    static int count(int[] v, int[] sol, int limit) {
        // Digits used by each block (0-8), row (9-17) and column (18-26), as bits 1-9.
        int[] used = new int[27];
        for (int i = 0; i < 81; i++) if (v[i] != 0) mark(used, i, 1 << v[i], true);
        return count(v, sol, used, limit);
    }

    /** The place in used of the block (t 0), row (1) or column (2) holding cell i. */
    private static int unit(int t, int i) {
        return t * 9 + Grid.getRegionAt(t, i).getRegionIndex();
    }

    private static void mark(int[] used, int i, int bit, boolean on) {
        for (int t = 0; t < 3; t++) {
            int u = unit(t, i);
            used[u] = on ? used[u] | bit : used[u] & ~bit;
        }
    }

    /**
     * Branches on the cell with the fewest digits, or on a digit's only place in a region; none
     * when a region has no place left for a digit it lacks.
     */
    private static int count(int[] v, int[] sol, int[] used, int limit) {
        int best = -1, bestMask = 0, bestCnt = 10;
        int[] m = new int[81];
        for (int i = 0; i < 81; i++) {
            if (v[i] != 0) continue;
            m[i] = 0x3FE & ~(used[unit(0, i)] | used[unit(1, i)] | used[unit(2, i)]);
            int c = Integer.bitCount(m[i]);
            if (c < bestCnt) {
                best = i;
                bestMask = m[i];
                bestCnt = c;
                if (c == 0) return 0;
            }
        }
        for (int u = 0; u < 27 && bestCnt > 1; u++) {
            int[] cells = Grid.getRegions(u / 9)[u % 9].cells;
            int once = 0, twice = 0;
            for (int c : cells) {
                twice |= once & m[c];
                once |= m[c];
            }
            if ((once | used[u]) != 0x3FE) return 0;
            int single = Integer.lowestOneBit(once & ~twice);
            if (single == 0) continue;
            for (int c : cells) if ((m[c] & single) != 0) best = c;
            bestMask = single;
            bestCnt = 1;
        }
        if (best < 0) {
            if (sol[0] == 0) System.arraycopy(v, 0, sol, 0, 81);
            return 1;
        }
        int n = 0;
        for (int d = 1; d < 10 && n < limit; d++) {
            if ((bestMask & (1 << d)) == 0) continue;
            v[best] = d;
            mark(used, best, 1 << d, true);
            n += count(v, sol, used, limit - n);
            mark(used, best, 1 << d, false);
        }
        v[best] = 0;
        return n;
    }

    /** The easiest step that applies now, or null. */
    public Hint oneHint() {
        Hint h = hiddenSingle(0, Rule.HIDDEN_SINGLE_BLOCK);
        if (h == null) h = hiddenSingle(1, Rule.HIDDEN_SINGLE_LINE);
        if (h == null) h = hiddenSingle(2, Rule.HIDDEN_SINGLE_LINE);
        if (h == null) h = nakedSingle();
        if (h == null) h = locked(true);
        if (h == null) h = locked(false);
        if (h == null) h = nakedSubset(2, Rule.NAKED_PAIR);
        if (h == null) h = fish(2, Rule.X_WING);
        if (h == null) h = hiddenSubset(2, Rule.HIDDEN_PAIR);
        if (h == null) h = nakedSubset(3, Rule.NAKED_TRIPLE);
        if (h == null) h = fish(3, Rule.SWORDFISH);
        if (h == null) h = hiddenSubset(3, Rule.HIDDEN_TRIPLE);
        if (h == null) h = xyWing();
        if (h == null) h = contradiction();
        return h;
    }

    /**
     * Applies steps until the grid is solved, placing a digit of one solution (GUESS) when no
     * step applies. Returns the kinds used with their counts, easiest first (Rule's order), so
     * the last entry is the hardest step. Stops
     * without guessing when the puzzle has no solution, or several and asker says no.
     */
    public Map<Rule, Integer> solve(Asker asker) {
        Map<Rule, Integer> used = new EnumMap<>(Rule.class);
        int[] sol = null;
        while (true) {
            Hint h = oneHint();
            if (h == null) {
                int cell = -1;
                for (int i = 0; i < 81; i++)
                    if (empty(i) && (cell < 0 || grid.getCellPotentialValues(i).cardinality()
                            < grid.getCellPotentialValues(cell).cardinality())) cell = i;
                if (cell < 0) break;
                if (sol == null) {
                    int[] v = new int[81];
                    sol = new int[81];
                    for (int i = 0; i < 81; i++) v[i] = grid.getCellValue(i);
                    int n = count(v, sol, 2);
                    if (n == 0 || n > 1 && !asker.ask("The sudoku has several solutions. Use one?")) break;
                }
                h = new DirectHint(Rule.GUESS, null, Grid.getCell(cell), sol[cell]);
            }
            h.apply(grid);
            used.merge(h.rule, 1, Integer::sum);
        }
        return used;
    }

    private Hint hiddenSingle(int type, Rule rule) {
        for (Grid.Region r : Grid.getRegions(type))
            for (int d = 1; d < 10; d++) {
                int cell = -1, n = 0;
                for (int c : r.cells) {
                    if (grid.getCellValue(c) == d) n = 9;
                    if (has(c, d)) { cell = c; n++; }
                }
                if (n == 1) return new DirectHint(rule, r, Grid.getCell(cell), d);
            }
        return null;
    }

    private Hint nakedSingle() {
        for (int i = 0; i < 81; i++)
            if (empty(i) && grid.getCellPotentialValues(i).cardinality() == 1)
                return new DirectHint(Rule.NAKED_SINGLE, null, Grid.getCell(i),
                        grid.getCellPotentialValues(i).nextSetBit(1));
        return null;
    }

    private List<Integer> cellsWith(Grid.Region r, int d) {
        List<Integer> list = new ArrayList<>();
        for (int c : r.cells) if (has(c, d)) list.add(c);
        return list;
    }

    /**
     * Pointing: a digit's cells in a block all lie on one line, so the rest of the line loses it.
     * Claiming: a line's cells for a digit all lie in one block, so the rest of the block does.
     */
    private Hint locked(boolean pointing) {
        for (int type = pointing ? 0 : 1; type < (pointing ? 1 : 3); type++)
            for (Grid.Region base : Grid.getRegions(type))
                for (int d = 1; d < 10; d++) {
                    List<Integer> cells = cellsWith(base, d);
                    if (cells.size() < 2) continue;
                    for (int t = 0; t < 3; t++) {
                        if (t == type) continue;
                        final int tt = t;
                        Grid.Region cover = Grid.getRegionAt(t, cells.get(0));
                        if (!cells.stream().allMatch(c -> Grid.getRegionAt(tt, c) == cover)) continue;
                        IndirectHint h = new IndirectHint(pointing ? Rule.POINTING : Rule.CLAIMING,
                                new Grid.Region[]{base, cover}, cells(cells), null);
                        for (int c : cover.cells) if (has(c, d) && !cells.contains(c)) IndirectHint.add(h.red, c, d);
                        if (h.red.isEmpty()) continue;
                        for (int c : cells) IndirectHint.add(h.green, c, d);
                        return h;
                    }
                }
        return null;
    }

    private static Cell[] cells(List<Integer> list) {
        return list.stream().map(Grid::getCell).toArray(Cell[]::new);
    }

    /** All n-element subsets of items. */
    private static List<int[]> subsets(List<Integer> items, int n) {
        List<int[]> out = new ArrayList<>();
        int m = items.size();
        for (int mask = 0; mask < 1 << m; mask++) {
            if (Integer.bitCount(mask) != n) continue;
            int[] s = new int[n];
            for (int k = 0, j = 0; k < m; k++) if ((mask & 1 << k) != 0) s[j++] = items.get(k);
            out.add(s);
        }
        return out;
    }

    /** n cells of a region holding only n digits between them: the region's other cells lose them. */
    private Hint nakedSubset(int n, Rule rule) {
        for (int type = 0; type < 3; type++)
            for (Grid.Region r : Grid.getRegions(type)) {
                List<Integer> cand = new ArrayList<>();
                for (int c : r.cells) {
                    int k = grid.getCellPotentialValues(c).cardinality();
                    if (empty(c) && k >= 2 && k <= n) cand.add(c);
                }
                for (int[] s : subsets(cand, n)) {
                    BitSet digits = new BitSet();
                    List<Integer> sel = new ArrayList<>();
                    for (int c : s) { digits.or(grid.getCellPotentialValues(c)); sel.add(c); }
                    if (digits.cardinality() != n) continue;
                    IndirectHint h = new IndirectHint(rule, new Grid.Region[]{r}, cells(sel), null);
                    for (int c : r.cells)
                        if (!sel.contains(c))
                            for (int d = digits.nextSetBit(0); d > 0; d = digits.nextSetBit(d + 1))
                                if (has(c, d)) IndirectHint.add(h.red, c, d);
                    if (h.red.isEmpty()) continue;
                    for (int c : s) for (int d = digits.nextSetBit(0); d > 0; d = digits.nextSetBit(d + 1))
                        if (has(c, d)) IndirectHint.add(h.green, c, d);
                    return h;
                }
            }
        return null;
    }

    /** n digits that fit in only n cells of a region: those cells lose their other digits. */
    private Hint hiddenSubset(int n, Rule rule) {
        for (int type = 0; type < 3; type++)
            for (Grid.Region r : Grid.getRegions(type)) {
                List<Integer> digits = new ArrayList<>();
                for (int d = 1; d < 10; d++) {
                    int k = cellsWith(r, d).size();
                    if (k >= 2 && k <= n) digits.add(d);
                }
                for (int[] s : subsets(digits, n)) {
                    List<Integer> sel = new ArrayList<>();
                    BitSet ds = new BitSet();
                    for (int d : s) {
                        ds.set(d);
                        for (int c : cellsWith(r, d)) if (!sel.contains(c)) sel.add(c);
                    }
                    if (sel.size() != n) continue;
                    IndirectHint h = new IndirectHint(rule, new Grid.Region[]{r}, cells(sel), null);
                    for (int c : sel)
                        for (int d = 1; d < 10; d++)
                            if (has(c, d)) IndirectHint.add(ds.get(d) ? h.green : h.red, c, d);
                    if (h.red.isEmpty()) continue;
                    return h;
                }
            }
        return null;
    }

    /**
     * n rows (or columns) where a digit fits only in the same n columns (rows): those columns
     * (rows) lose it elsewhere. Lines with two cells are linked (the digit is in one of them).
     */
    private Hint fish(int n, Rule rule) {
        for (int type = 1; type < 3; type++)
            for (int d = 1; d < 10; d++) {
                List<Integer> lines = new ArrayList<>();
                for (Grid.Region r : Grid.getRegions(type)) {
                    int k = cellsWith(r, d).size();
                    if (k >= 2 && k <= n) lines.add(r.getRegionIndex());
                }
                for (int[] s : subsets(lines, n)) {
                    BitSet covers = new BitSet();
                    List<Integer> sel = new ArrayList<>();
                    List<Link> links = new ArrayList<>();
                    for (int l : s) {
                        List<Integer> cs = cellsWith(Grid.getRegions(type)[l], d);
                        for (int c : cs) covers.set(type == 1 ? c % 9 : c / 9);
                        if (cs.size() == 2) links.add(new Link(Grid.getCell(cs.get(0)), d, Grid.getCell(cs.get(1)), d));
                        sel.addAll(cs);
                    }
                    if (covers.cardinality() != n) continue;
                    Grid.Region[] regions = new Grid.Region[2 * n];
                    for (int k = 0, j = covers.nextSetBit(0); k < n; k++, j = covers.nextSetBit(j + 1)) {
                        regions[k] = Grid.getRegions(type)[s[k]];
                        regions[n + k] = Grid.getRegions(3 - type)[j];
                    }
                    IndirectHint h = new IndirectHint(rule, regions, cells(sel), links);
                    for (int k = n; k < 2 * n; k++)
                        for (int c : regions[k].cells)
                            if (has(c, d) && !sel.contains(c)) IndirectHint.add(h.red, c, d);
                    if (h.red.isEmpty()) continue;
                    for (int c : sel) IndirectHint.add(h.green, c, d);
                    return h;
                }
            }
        return null;
    }

    /**
     * A pivot {x,y} sees wings {x,z} and {y,z}: one wing is z, so cells seeing both wings lose z.
     */
    private Hint xyWing() {
        for (int p = 0; p < 81; p++) {
            BitSet pv = grid.getCellPotentialValues(p);
            if (!empty(p) || pv.cardinality() != 2) continue;
            for (int w1 : Grid.visibleCellIndex[p])
                for (int w2 : Grid.visibleCellIndex[p]) {
                    if (w1 >= w2 || !empty(w1) || !empty(w2)) continue;
                    BitSet a = grid.getCellPotentialValues(w1), b = grid.getCellPotentialValues(w2);
                    if (a.cardinality() != 2 || b.cardinality() != 2 || a.equals(b) || a.equals(pv) || b.equals(pv)) continue;
                    BitSet z = (BitSet) a.clone();
                    z.and(b);
                    BitSet xy = (BitSet) a.clone();
                    xy.xor(b);
                    if (z.cardinality() != 1 || !xy.equals(pv)) continue;
                    int d = z.nextSetBit(0);
                    IndirectHint h = new IndirectHint(Rule.XY_WING, new Grid.Region[0],
                            new Cell[]{Grid.getCell(p)}, null);
                    for (int c : Grid.visibleCellIndex[w1])
                        if (c != w2 && c != p && Grid.visibleCellsSet[w2].contains(Grid.getCell(c)) && has(c, d))
                            IndirectHint.add(h.red, c, d);
                    if (h.red.isEmpty()) continue;
                    for (int v = pv.nextSetBit(0); v > 0; v = pv.nextSetBit(v + 1)) IndirectHint.add(h.green, p, v);
                    for (int w : new int[]{w1, w2})
                        for (int v = 1; v < 10; v++) if (has(w, v)) IndirectHint.add(h.blue, w, v);
                    return h;
                }
        }
        return null;
    }

    /**
     * With a unique solution, a candidate that is not the solution leaves the values without
     * one: it goes. The cell with the fewest candidates is taken.
     */
    private Hint contradiction() {
        int[] v = new int[81], sol = new int[81];
        for (int i = 0; i < 81; i++) v[i] = grid.getCellValue(i);
        if (count(v, sol, 2) != 1) return null;
        for (int k = 2; k < 10; k++)
            for (int i = 0; i < 81; i++) {
                if (!empty(i) || grid.getCellPotentialValues(i).cardinality() != k) continue;
                for (int d = 1; d < 10; d++)
                    if (has(i, d) && d != sol[i]) {
                        IndirectHint h = new IndirectHint(Rule.CONTRADICTION, new Grid.Region[0],
                                new Cell[]{Grid.getCell(i)}, null);
                        IndirectHint.add(h.red, i, d);
                        return h;
                    }
            }
        return null;
    }
}
