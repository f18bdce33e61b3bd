// Small replacement of an outside sudoku solver library, written from this project's calls.
package diuf.sudoku.solver;

import diuf.sudoku.Settings;

/** The kinds of solving step, easiest first, with their rating and hint text file. */
public enum Rule {
    HIDDEN_SINGLE_BLOCK(1.2, "HiddenSingle.html"),
    HIDDEN_SINGLE_LINE(1.5, "HiddenSingle.html"),
    NAKED_SINGLE(2.3, "NakedSingle.html"),
    POINTING(2.6, "LockedCandidates.html"),
    CLAIMING(2.8, "LockedCandidates.html"),
    NAKED_PAIR(3.0, "NakedSubset.html"),
    X_WING(3.2, "Fish.html"),
    HIDDEN_PAIR(3.4, "HiddenSubset.html"),
    NAKED_TRIPLE(3.6, "NakedSubset.html"),
    SWORDFISH(3.8, "Fish.html"),
    HIDDEN_TRIPLE(4.0, "HiddenSubset.html"),
    XY_WING(4.2, "XYWing.html"),
    /** Not a hint: solve() places a solution digit when no step above applies. */
    GUESS(6.0, "");

    private final double difficulty;
    final String file;

    Rule(double difficulty, String file) {
        this.difficulty = difficulty;
        this.file = file;
    }

    public double getDifficulty() {
        if (this == HIDDEN_SINGLE_BLOCK && Settings.getInstance().getRevisedRating() == 0)
            return HIDDEN_SINGLE_LINE.difficulty;
        return difficulty;
    }
}
