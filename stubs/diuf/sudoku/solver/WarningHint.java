// Small replacement of an outside sudoku solver library, written from this project's calls.
package diuf.sudoku.solver;

import diuf.sudoku.Grid;

/** A message about the grid rather than a step (e.g. no unique solution, notes to fix). */
public class WarningHint extends IndirectHint {
    private final String message;

    public WarningHint(Rule rule) {
        this(rule, "");
    }

    public WarningHint(Rule rule, String message) {
        super(rule, new Grid.Region[0], null, null);
        this.message = message;
    }

    @Override
    public String toHtml(Grid grid) {
        return message;
    }

    @Override
    public String toString() {
        return message;
    }
}
