// Small replacement of an outside sudoku solver library, written from this project's calls.
package diuf.sudoku;

/** Solver settings shared by the whole process. */
public class Settings {
    private static final Settings instance = new Settings();
    /** 0: every hidden single rates the same; 1 or more: a block's hidden single rates lower. */
    private int revisedRating = 1;

    public static Settings getInstance() {
        return instance;
    }

    public int getRevisedRating() {
        return revisedRating;
    }

    public void setRevisedRating(int value) {
        revisedRating = value;
    }
}
