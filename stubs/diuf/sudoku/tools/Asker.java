// Small replacement of an outside sudoku solver library, written from this project's calls.
package diuf.sudoku.tools;

/** Answers the solver's yes/no questions. */
public interface Asker {
    boolean ask(String question);
}
