// Small replacement of an outside sudoku solver library, written from this project's calls.
package diuf.sudoku;

/** An arrow between two candidates of a hint: srcValue in srcCell to dstValue in dstCell. */
public class Link {
    private final Cell srcCell, dstCell;
    private final int srcValue, dstValue;

    public Link(Cell srcCell, int srcValue, Cell dstCell, int dstValue) {
        this.srcCell = srcCell;
        this.srcValue = srcValue;
        this.dstCell = dstCell;
        this.dstValue = dstValue;
    }

    public Cell getSrcCell() {
        return srcCell;
    }

    public int getSrcValue() {
        return srcValue;
    }

    public Cell getDstCell() {
        return dstCell;
    }

    public int getDstValue() {
        return dstValue;
    }
}
