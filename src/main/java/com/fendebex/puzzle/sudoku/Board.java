/*
 * Holds an 81-cell Sudoku game for the UI and ties it to the diuf solver. Each Cell keeps the
 * puzzle value in init (positive for givens, negative solution once filled in), the player's entry
 * in cur and the player's notes in potential. A diuf Grid mirrors the givens, correct entries and
 * notes so the Solver can produce hints. Player moves go through fillAnsOrNote and doEraser, which
 * push snapshots onto an undo stack. solve picks a hint and applyHint commits it to both grid and
 * cells; only the cells are parcelled, and the grid, solver and difficulty are rebuilt from them
 * on restore.
 */
package com.fendebex.puzzle.sudoku;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import diuf.sudoku.Grid;
import diuf.sudoku.Settings;
import diuf.sudoku.solver.DirectHint;
import diuf.sudoku.solver.Hint;
import diuf.sudoku.solver.IndirectHint;
import diuf.sudoku.solver.Solver;
import diuf.sudoku.solver.WarningHint;
import diuf.sudoku.solver.checks.SolutionHint;
import diuf.sudoku.tools.Asker;
import diuf.sudoku.tools.HtmlLoader;

import java.util.BitSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;
import java.util.function.Function;

public class Board implements Parcelable {

    private static final String TAG = "Board";
    /**
     * Row-major: index = row * 9 + column, so cell 40 is row 4, column 4.
     */
    private final Cell[] cell = new Cell[81];

    /**
     * Rebuilds a board from the cell array written by writeToParcel; the grid and solver are
     * recreated by the parcel constructor.
     */
    public static final Creator<Board> CREATOR = new Creator<Board>() {
        @Override
        public Board createFromParcel(Parcel parcel) {
            return new Board(parcel);
        }

        @Override
        public Board[] newArray(int size) {
            return new Board[size];
        }
    };

    /**
     * Undo snapshots, newest on top; they are not parcelled, so history is lost when the board is
     * restored.
     */
    private final Stack<DataAction> actions = new Stack<>();
    /**
     * Guards removeUserPotentialValue and removeCellPotentialValues: until initGridAndCell
     * finishes, they leave the player's notes unchanged.
     */
    private boolean initialized = false;
    private double difficulty = 0;

    private final int[][] case1 = {
            {0, 7, 0, 0, 0, 3, 0, 0, 0},
            {3, 0, 0, 6, 5, 0, 0, 2, 0},
            {4, 0, 8, 0, 0, 0, 0, 0, 3},
            {0, 0, 1, 0, 0, 0, 0, 0, 9},
            {9, 6, 5, 0, 0, 0, 0, 0, 0},
            {0, 0, 0, 0, 2, 5, 4, 0, 0},
            {7, 0, 0, 0, 6, 0, 0, 0, 0},
            {0, 0, 6, 0, 8, 0, 1, 0, 0},
            {0, 0, 0, 0, 0, 0, 3, 0, 5},
    };
    /**
     * fillAnsOrNote and initGridAndCell put only correct player entries into it; wrong entries are
     * kept in Cell.cur.
     */
    public Grid grid;
    /**
     * 上一个提示结果
     */
    private Hint lastHint;
    private Solver solver;

    public Board(Parcel parcel) {
        // Parcelled cells already carry their negative solution values, so the brute-force pass is
        // skipped.
        parcel.readTypedArray(cell, Cell.CREATOR);
        initGridAndCell(false);
    }

    public Board(int[] init) {
        for (int i = 0; i < 81; i++) {
            cell[i] = new Cell();
            // Positive for givens, 0 for blanks; blanks get their negative solution in
            // initGridAndCell.
            cell[i].init = init[i];
        }
        initGridAndCell(true);
    }

    private void initGridAndCell(boolean check) {
        grid = new Grid(this);
        for (int i = 0; i < 81; i++) {
            // num rebuild grid
            final int num = Math.max(cell[i].init, 0);
            // Math.max turns negative solutions into 0, so the grid starts with givens only.
            grid.setCellValue(i, num);
        }
        // Marks the values placed so far as givens before any player entry is replayed.
        grid.fixGivens();
        Settings.getInstance().setRevisedRating(1);
        solver = new Solver(grid);
        solver.rebuildPotentialValues();
        if (check) {
            // The brute-force result maps each cell to its solution bits; the lowest set bit is
            // stored negated, so a blank solved as 7 gets init = -7.
            SolutionHint hint = (SolutionHint) solver.bruteForceSolve();
            hint.getGreenPotentials(grid, 0).forEach((c, v) -> {
                if (cell[c.getIndex()].init == 0)
                    cell[c.getIndex()].init = -v.nextSetBit(0);
            });
        }
        // Rated on the givens-only grid, before player entries and notes are replayed, so the
        // rating reflects the puzzle and not the game's progress.
        difficulty = getDifficulty();
        // init_num rebuild grid
        for (int i = 0; i < 81; i++) {
            // Only correct user entries are replayed, as in play; wrong ones stay in cur alone.
            // Candidates are then rebuilt around them.
            if (cell[i].init < 0 && cell[i].fixedNum() > 0) {
                grid.setCellValue(i, cell[i].cur);
            }
        }
        // Recomputes candidates around the replayed entries before player notes overwrite them.
        solver.rebuildPotentialValues();
        // init_poss rebuild grid
        for (int i = 0; i < 81; i++) {
            // Player notes replace the computed candidates only for empty player cells that have
            // notes; other cells keep the solver's candidates.
            if (cell[i].init < 0 && cell[i].cur == 0 && cell[i].potential.cardinality() > 0) {
                grid.setCellPotentialValues(i, cell[i].potential);
            }
        }
        initialized = true;
    }

    /**
     * Solves a copy so the live grid is untouched; the Asker answers false to every question. The
     * result is the highest getDifficulty among the returned keys, or 0 when the map is empty.
     */
    private double getDifficulty() {
        Grid copy = new Grid();
        grid.copyTo(copy);
        return new Solver(copy).solve(new Asker() {
                    @Override
                    public boolean ask(String question) {
                        return false;
                    }
                }).entrySet().stream()
                .map(e -> e.getKey().getDifficulty())
                .max(Double::compareTo)
                .orElseGet(() -> 0D);
    }

    public double difficulty() {
        return difficulty;
    }

    public Cell[] getCell() {
        return cell;
    }

    public int showNum(int pos) {
        return cell[pos].showNum();
    }


    public boolean userRight(int pos) {
        return cell[pos].init == -cell[pos].cur;
    }

    /**
     * A placed value that differs from the solution; an empty cell (cur 0) is not wrong.
     */
    public boolean userWrong(int pos) {
        return cell[pos].cur > 0 && cell[pos].cur != -cell[pos].init;
    }

    /**
     * Returns the only digit that can finish pos when it is the sole empty cell of its row, else
     * its column, else its block. Returns 0 when pos is negative, already filled in the grid, or
     * no such unit exists; since it reads grid values, wrong entries count as empty.
     */
    public int lastNum(int pos) {
        if (pos < 0 || grid.getCellValue(pos) != 0) return 0;
        final int row = pos / 9;
        int num = lastNum(pos, i -> row * 9 + i);
        if (num == 0) {
            final int col = pos % 9;
            num = lastNum(pos, i -> i * 9 + col);
        }
        if (num == 0) {
            // Top-left cell of the 3x3 block: for pos 40 (row 4, column 4) it is 3 * 9 + 3 = 30,
            // and the mapping below visits 30, 31, 32, 39, 40, 41, 48, 49, 50.
            final int blockStart = row / 3 * 3 * 9 + (pos % 9) / 3 * 3;
            num = lastNum(pos, i -> blockStart + i / 3 * 9 + i % 3);
        }
        return num;
    }

    /**
     * fun maps 0..8 to the unit's cells. Since 1 + ... + 9 = 45, subtracting the filled values
     * leaves the missing one: a row holding every digit but 4 gives 45 - 41 = 4. Any other empty
     * cell ends the scan with 0; pos itself holds 0, so it subtracts nothing.
     */
    private int lastNum(int pos, Function<Integer, Integer> fun) {
        int num = 45;
        for (int i = 0; i < 9; i++) {
            int n = fun.apply(i);
            if (grid.getCellValue(n) == 0 && n != pos) return 0;
            num -= grid.getCellValue(n);
        }
        return num;
    }

    /**
     * Solved when every cell is a given or a correct entry; wrong entries do not count.
     */
    public boolean success() {
        for (int i = 0; i < 81; i++) {
            if (cell[i].fixedNum() == 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Index 0 counts unsolved cells; index d counts cells fixed at d, so a count of 9 means digit
     * d is complete.
     */
    public int[] getFillCnt() {
        final int[] fillCnt = new int[10];
        for (int i = 0; i < 81; i++) {
            fillCnt[cell[i].fixedNum()]++;
        }
        return fillCnt;
    }

    /**
     * Pops snapshots until one belongs to a cell that is not yet correct; entries for correct
     * cells are dropped, since those cells are locked. Restores cur and notes, syncs the grid's
     * candidates when they differ, and returns the position, or -1 when nothing is left to undo.
     */
    public int doUndo() {
        while (!actions.empty()) {
            final DataAction data = actions.pop();
            final Cell cell = this.cell[data.pos];
            if (cell.fixedNum() > 0) continue;
            cell.restore(data.origin);
            if (!cell.potential.equals(grid.getCellPotentialValues(data.pos))) {
                grid.setCellPotentialValues(data.pos, cell.potential);
            }
            return data.pos;
        }
        return -1;
    }

    /**
     * Pushes an undo snapshot only when the cell has something to erase; returns false for
     * negative positions, givens, correct cells and empty cells.
     */
    public boolean doEraser(int i) {
        if (i < 0) return false;
        if (cell[i].canEraser()) {
            actions.add(new DataAction(i));
            cell[i].eraser();
            return true;
        } else {
            return false;
        }
    }

    // -1:不做操作，0:填写未解决，1:填写正确，2:笔记
    public int fillAnsOrNote(int currentPos, final int num, boolean note) {
        // Givens and correctly filled cells are left alone.
        if (!cell[currentPos].canModify()) return -1;
        actions.add(new DataAction(currentPos));
        // Note mode clears any placed value and toggles num: an existing note is removed through
        // the grid, while a new one is set in the cell and the whole set is copied to the grid.
        if (note) {
            // note
            cell[currentPos].cur = 0;
            if (cell[currentPos].potential.get(num)) {
                grid.removeCellPotentialValue(currentPos, num);
            } else {
                cell[currentPos].potential.set(num);
                grid.setCellPotentialValues(currentPos, cell[currentPos].potential);
            }
            return 2;
        } else {
            // fill_num
            cell[currentPos].cur = num;
            // A correct value drops the snapshot just pushed, so it cannot be undone, and is
            // placed in the grid through setValueAndCancel. A wrong value stays only in cur.
            if (cell[currentPos].fixedNum() > 0) {
                actions.pop();
                final diuf.sudoku.Cell c = Grid.getCell(currentPos);
                c.setValueAndCancel(num, grid);
                return 1;
            } else {
                return 0;
            }
        }
    }


    /**
     * Tries the solver's hint first. A null hint, or one whose value disagrees with the stored
     * solution, is replaced by the note check, and a worth-while indirect hint gives way to a note
     * warning when one exists. If nothing remains, candidates are rebuilt and the solver is asked
     * again; as a last resort, the first unsolved cell's answer is revealed. The result is kept
     * for applyHint.
     */
    public Hint solve() {
        Hint hint = solver.oneHint();
        if (null == hint) {
            Log.d(TAG, "solve null");
            hint = showPotentialValues();
        } else if ((hint.getCell() != null && hint.getValue() > 0) && cell[hint.getCell().getIndex()].init != -hint.getValue()) {
            Log.d(TAG, "solve error");
            hint = showPotentialValues();
        } else if (hint instanceof IndirectHint && ((IndirectHint) hint).isWorth()) {
            Hint wHint = showPotentialValues();
            if (wHint != null) hint = wHint;
        }
        if (null == hint) {
            Log.d(TAG, "solve still error");
            solver.rebuildPotentialValues();
            hint = solver.oneHint();
        }
        if (null == hint) {
            Log.d(TAG, "solve fail last");
            hint = directSolutionHint();
        }
        lastHint = hint;
        return hint;
    }

    /**
     * Applies the hint kept by solve; placing hints are also copied into cur so fixedNum and
     * success see them. Nothing happens before solve has returned a hint.
     */
    public void applyHint() {
        if (lastHint != null) {
            lastHint.apply(grid);
            if (lastHint.getValue() > 0 && lastHint.getCell() != null) {
                final int index = lastHint.getCell().getIndex();
                cell[index].cur = lastHint.getValue();
            }

        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Only the cells are written; Board(Parcel) rebuilds the grid, solver and difficulty.
        parcel.writeTypedArray(cell, 0);
    }

    /**
     * Returns the cell's own set, so changes made by the caller change the notes.
     */
    public BitSet getUserPotential(int pos) {
        return cell[pos].potential;
    }

    public void removeUserPotentialValue(int i, int k) {
        if (initialized) cell[i].potential.clear(k);
    }

    public void removeCellPotentialValues(int i, BitSet values) {
        if (initialized) cell[i].potential.andNot(values);
    }

    /**
     * Undo snapshot taken before a change: the cell's cur and notes, plus its position.
     */
    private class DataAction {
        private final Cell origin;
        private final int pos;

        public DataAction(int i) {
            origin = cell[i].store();
            pos = i;
        }
    }

    /**
     * Parcelled as init, cur, then a 10-int array of notes.
     */
    private static class Cell implements Parcelable {

        public static final Creator<Cell> CREATOR = new Creator<Cell>() {
            @Override
            public Cell[] newArray(int size) {
                return new Cell[size];
            }

            @Override
            public Cell createFromParcel(Parcel parcel) {
                return new Cell(parcel);
            }
        };
        /**
         * Player notes, digits 1..9.
         */
        public BitSet potential = new BitSet();
        // init==0 时 init  cur 被动态生成
        // init<0 时 init==-cur 正确，init!=-cur 错误
        public int init;
        public int cur;

        public Cell() {
        }

        public Cell(Parcel parcel) {
            init = parcel.readInt();
            cur = parcel.readInt();
            // Index i holds i when note i is set, so only entries equal to their index turn notes
            // on.
            final int[] arr = new int[10];
            parcel.readIntArray(arr);
            for (int i = 1; i < 10; i++) {
                potential.set(i, arr[i] == i);
            }
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeInt(init);
            parcel.writeInt(cur);
            // Notes {2, 5} are written as [0, 0, 2, 0, 0, 5, 0, 0, 0, 0]; index 0 always ends up
            // 0.
            final int[] arr = new int[10];
            for (int j = 0; j < 10; j++) {
                arr[j] = potential.get(j) ? j : 0;
            }
            parcel.writeIntArray(arr);
        }

        /**
         * Copies cur and notes only; init is not copied, because restore writes back just these
         * two.
         */
        public Cell store() {
            Cell cell = new Cell();
            cell.cur = this.cur;
            cell.potential = (BitSet) this.potential.clone();
            return cell;
        }

        public void restart() {
            cur = 0;
            potential.clear();
        }

        public void restore(Cell cell) {
            this.cur = cell.cur;
            this.potential = (BitSet) cell.potential.clone();
        }

        /**
         * Only player cells that are not yet correct can change.
         */
        public boolean canModify() {
            return init < 0 && cur != -init;
        }

        public boolean canEraser() {
            return init < 0 && cur != -init && (cur > 0 || (potential.cardinality() > 0));
        }

        /**
         * hasNote is false while a value is placed, so the first erase clears the value and leaves
         * the notes; a second erase clears the notes.
         */
        public void eraser() {
            if (hasNote()) {
                potential.clear();
            } else {
                cur = 0;
            }
        }

        public int showNum() {
            return init > 0 ? init : cur;
        }

        /**
         * Given value, or cur when it matches the solution, else 0: init -7 with cur 7 gives 7,
         * with cur 3 gives 0, and init 5 gives 5.
         */
        public int fixedNum() {
            return init > 0 ? init : cur == -init ? cur : 0;
        }

        public boolean hasNote() {
            if (cur > 0) return false;
            return potential.cardinality() > 0;
        }
    }

    /**
     * Reveals the first unsolved cell in index order, using its stored solution as the value and
     * empty explanation text; returns null when every cell is fixed.
     */
    private Hint directSolutionHint() {
        for (int i = 0; i < 81; i++) {
            if (cell[i].fixedNum() > 0) continue;
            return new DirectHint(null, null, Grid.getCell(i), -cell[i].init) {
                @Override
                public String toHtml(Grid grid) {
                    return "";
                }
            };
        }
        return null;
    }

    /**
     * Checks the player's notes against the grid, first clearing the placed value of each unsolved
     * cell in both cur and grid. A cell without notes gets every digit no peer holds as green. A
     * cell with notes gets red for notes a peer already holds, and green for its solution when the
     * notes omit it. Returns null when there is nothing to show.
     */
    private Hint showPotentialValues() {
        final Map<diuf.sudoku.Cell, BitSet> wrong = new HashMap<>();
        final Map<diuf.sudoku.Cell, BitSet> add = new HashMap<>();
        for (int i = 0; i < 81; i++) {
            if (cell[i].fixedNum() > 0) continue;
            cell[i].cur = 0;
            grid.setCellValue(i, 0);
            // check
            final BitSet set = new BitSet();
            for (int p : Grid.visibleCellIndex[i]) {
                // Empty peers set bit 0, which the 1..9 loop ignores.
                set.set(grid.getCellValue(p));
            }
            BitSet mapPotential = cell[i].potential;
            boolean noPossible = mapPotential.cardinality() == 0;
            for (int k = 1; k < 10; k++) {
                if (noPossible) {
                    // notes
                    if (!set.get(k))
                        add.computeIfAbsent(Grid.getCell(i), c -> new BitSet()).set(k);
                } else {
                    if (set.get(k) && mapPotential.get(k))
                        wrong.computeIfAbsent(Grid.getCell(i), c -> new BitSet()).set(k);
                    if (k == -cell[i].init && !mapPotential.get(k))
                        add.computeIfAbsent(Grid.getCell(i), c -> new BitSet()).set(k);
                }
            }
        }
        // On apply, green digits are merged into, and red digits removed from, both the cell notes
        // and the grid candidates.
        return (wrong.size() <= 0 && add.size() <= 0) ? null : new WarningHint(null) {

            @Override
            public Map<diuf.sudoku.Cell, BitSet> getGreenPotentials(Grid grid, int option) {
                return add;
            }

            @Override
            public Map<diuf.sudoku.Cell, BitSet> getRedPotentials(Grid grid, int option) {
                return wrong;
            }

            @Override
            public void apply(Grid grid) {
                super.apply(grid);
                for (diuf.sudoku.Cell c : add.keySet()) {
                    Board.this.cell[c.getIndex()].potential.or(add.get(c));
                    Board.this.grid.getCellPotentialValues(c.getIndex()).or(add.get(c));
                }
                for (diuf.sudoku.Cell c : wrong.keySet()) {
                    Board.this.cell[c.getIndex()].potential.andNot(wrong.get(c));
                    Board.this.grid.getCellPotentialValues(c.getIndex()).andNot(wrong.get(c));
                }
            }

            @Override
            public String toHtml(Grid grid) {
                return HtmlLoader.loadHtml(this, "NeedNote.html");
            }

            @Override
            public Grid.Region[] getRegions() {
                return new Grid.Region[0];
            }

            @Override
            public String toString() {
                return "WarningHint";
            }
        };
    }
}
