/*
 * Saves and loads sudoku board progress in the sudoku table, one row per (level1, level2) pair,
 * mapping each row to and from a BoardBean. Writes go through insertOrUpdate, which tries an
 * insert and falls back to update when the key already exists. Reads rebuild each bean from
 * passed, the extra string through fromExtra, and the state blob. Every method uses the one
 * connection from DBManager's singleton.
 */
package com.fendebex.puzzle.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fendebex.puzzle.sudoku.BoardBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SudokuDBDao {
    public static final String TABLE = "sudoku";

    public static final String KEY_LEVEL1 = "level1";
    public static final String KEY_LEVEL2 = "level2";
    public static final String KEY_PASSED = "passed";
    public static final String KEY_STATE = "state";
    public static final String KEY_EXTRA = "extra";
    public static final String KEY_CREATE_TIME = "create_time";
    public static final String KEY_UPDATE_TIME = "update_time";

    private final SQLiteDatabase mDataBase;

    public SudokuDBDao(Context context) {
        mDataBase = DBManager.getInstance(context).getDatabase();
    }

    /**
     * An existing key makes the CONFLICT_IGNORE insert return -1, and update then overwrites the
     * row. create_time is set only by a successful insert, so an update keeps the first save time.
     */
    public void insertOrUpdate(BoardBean boardBean) {
        ContentValues values = new ContentValues();
        values.put(KEY_LEVEL1, boardBean.getLevel1());
        values.put(KEY_LEVEL2, boardBean.getLevel2());
        values.put(KEY_PASSED, boardBean.passed);
        // State is written only when non-empty, so a null or empty state leaves an already stored
        // blob unchanged, and a fresh row gets a null state column.
        if (boardBean.state != null && boardBean.state.length > 0) {
            values.put(KEY_STATE, boardBean.state);
        }
        values.put(KEY_EXTRA, boardBean.toExtra());
        values.put(KEY_CREATE_TIME, System.currentTimeMillis());
        values.put(KEY_UPDATE_TIME, System.currentTimeMillis());
        long id =
                mDataBase.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_IGNORE);
        if (id == -1) {
            update(boardBean);
        }
    }

    /**
     * Returns the number of rows changed, which is 0 when no row has this key. For example, levels
     * 2 and 5 produce the filter "level1=2 and level2=5".
     */
    public long update(BoardBean boardBean) {
        ContentValues values = new ContentValues();
        values.put(KEY_PASSED, boardBean.passed);
        if (boardBean.state != null && boardBean.state.length > 0) {
            values.put(KEY_STATE, boardBean.state);
        }
        values.put(KEY_EXTRA, boardBean.toExtra());
        values.put(KEY_UPDATE_TIME, System.currentTimeMillis());
        return mDataBase.update(
                TABLE,
                values,
                KEY_LEVEL1 + "=" + boardBean.getLevel1() + " and " +
                        KEY_LEVEL2 + "=" + boardBean.getLevel2(),
                null
        );
    }

    public BoardBean queryData(int level1, int level2) {
        Cursor cursor = mDataBase.query(
                TABLE,
                new String[]{KEY_LEVEL1, KEY_LEVEL2, KEY_PASSED, KEY_EXTRA, KEY_STATE},
                KEY_LEVEL1 + "=" + level1 + " and " +
                        KEY_LEVEL2 + "=" + level2,
                null,
                null,
                null,
                null
        );
        // The primary key allows at most one match, so this branch runs only when the row exists;
        // otherwise the method returns null.
        if (cursor.getCount() == 1 && cursor.moveToFirst()) {
            BoardBean boardBean = new BoardBean(level1, level2);
            boardBean.passed = cursor.getInt(cursor.getColumnIndexOrThrow(KEY_PASSED));
            boardBean.fromExtra(cursor.getString(cursor.getColumnIndexOrThrow(KEY_EXTRA)));
            // The state is null when the row was saved without a non-empty state.
            boardBean.state = cursor.getBlob(cursor.getColumnIndexOrThrow(KEY_STATE));
            cursor.close();
            return boardBean;
        }
        cursor.close();
        return null;
    }

    public List<BoardBean> queryData(int level1) {
        return queryDataByWhere(KEY_LEVEL1 + "=" + level1);
    }

    public List<BoardBean> queryData() {
        return queryDataByWhere(null);
    }

    /**
     * A null where clause applies no filter and returns every row.
     */
    private List<BoardBean> queryDataByWhere(String where) {
        Cursor cursor = mDataBase.query(
                TABLE,
                new String[]{KEY_LEVEL1, KEY_LEVEL2, KEY_PASSED, KEY_EXTRA, KEY_STATE},
                where,
                null,
                null,
                null,
                null
        );
        if (cursor.getCount() != 0 && cursor.moveToFirst()) {
            List<BoardBean> boardBeans = new ArrayList<>();
            do {
                int level1 = cursor.getInt(cursor.getColumnIndexOrThrow(KEY_LEVEL1));
                int level2 = cursor.getInt(cursor.getColumnIndexOrThrow(KEY_LEVEL2));
                BoardBean boardBean = new BoardBean(level1, level2);
                boardBean.passed = cursor.getInt(cursor.getColumnIndexOrThrow(KEY_PASSED));
                boardBean.fromExtra(cursor.getString(cursor.getColumnIndexOrThrow(KEY_EXTRA)));
                boardBean.state = cursor.getBlob(cursor.getColumnIndexOrThrow(KEY_STATE));
                boardBeans.add(boardBean);
            } while (cursor.moveToNext());
            cursor.close();
            return boardBeans;
        }
        // No matching rows gives Collections.emptyList, which is immutable, so callers must not
        // add to the result.
        cursor.close();
        return Collections.emptyList();
    }
}
