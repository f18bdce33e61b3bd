// Small replacement of an outside sudoku solver library, written from this project's calls.
package diuf.sudoku.tools;

import com.fendebex.puzzle.sudoku.Sudoku;

import diuf.sudoku.Cell;
import diuf.sudoku.Grid;
import diuf.sudoku.solver.Hint;
import diuf.sudoku.solver.IndirectHint;

import java.util.BitSet;
import java.util.Map;
import java.util.StringJoiner;
import java.util.TreeMap;

/**
 * Fills a hint text's placeholders: {cell} the cell(s), {value} the digit(s), {region} the
 * region(s), {removed} the candidates removed (or to remove).
 */
public class HtmlLoader {

    public static String loadHtml(Hint hint, String fileName) {
        String html = Sudoku.getHintHtml(fileName);
        if (html == null) return "";
        String cell = hint.getCell() == null ? "" : hint.getCell().toString();
        String value = hint.getValue() > 0 ? String.valueOf(hint.getValue()) : "";
        String removed = "";
        if (hint instanceof IndirectHint) {
            IndirectHint h = (IndirectHint) hint;
            if (h.getSelectedCells() != null) {
                StringJoiner j = new StringJoiner(", ");
                for (Cell c : h.getSelectedCells()) j.add(c.toString());
                cell = j.toString();
            }
            BitSet digits = new BitSet();
            Map<Cell, BitSet> green = h.getGreenPotentials(null, 0);
            if (green != null) green.values().forEach(digits::or);
            value = digits(digits);
            removed = candidates(h.getRedPotentials(null, 0));
        }
        StringJoiner regions = new StringJoiner(", ");
        if (hint.getRegions() != null) for (Grid.Region r : hint.getRegions()) regions.add(r.toString());
        return html.replace("{cell}", cell).replace("{value}", value)
                .replace("{region}", regions.toString()).replace("{removed}", removed);
    }

    private static String digits(BitSet b) {
        StringJoiner j = new StringJoiner(",");
        b.stream().forEach(d -> j.add(String.valueOf(d)));
        return j.toString();
    }

    /** e.g. "r1c5(3), r2c5(3,7)" in cell order. */
    private static String candidates(Map<Cell, BitSet> map) {
        StringJoiner j = new StringJoiner(", ");
        if (map == null) return "";
        Map<Integer, BitSet> sorted = new TreeMap<>();
        map.forEach((c, b) -> sorted.put(c.getIndex(), b));
        sorted.forEach((i, b) -> j.add(Grid.getCell(i) + "(" + digits(b) + ")"));
        return j.toString();
    }

    /** Colour marks of the hint texts to HTML colours: <r>red</r>, <g>green</g>, <bl>blue</bl>. */
    public static String formatColors(String html) {
        return html.replaceAll("<(r|g|bl)>", "<font color=\"#$1\">").replaceAll("</(r|g|bl)>", "</font>")
                .replace("#r\"", "#D00000\"").replace("#g\"", "#008000\"").replace("#bl\"", "#0000D0\"");
    }
}
