/*
 * Opens one SQLite database file for the whole app through an SQLiteOpenHelper and gives every
 * caller the same connection. The first getInstance call builds the helper, which creates the
 * sudoku table the first time the file is opened. Later calls return the cached instance and its
 * database.
 */
package com.fendebex.puzzle.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBManager {
    private static final String DB = "puzzle.db";
    private static DBManager INSTANCE;
    /**
     * The composite primary key allows one row per (level1, level2) pair; SudokuDBDao relies on
     * that conflict to choose between inserting and updating.
     */
    private static final String sudokuSql = "create table if not exists sudoku (level1 integer not null,level2 integer not null,passed integer not null,state blob,extra varchar(4096),create_time long not null,update_time long not null,primary key (level1, level2))";
    private SQLiteDatabase sqLiteDatabase;

    /**
     * Synchronized so that concurrent first calls still build only one instance and one open
     * connection.
     */
    public static synchronized DBManager getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new DBManager(context);
        }
        return INSTANCE;
    }

    private DBManager(Context context) {
        DBOpenHelper helper = new DBOpenHelper(context);
        try {
            sqLiteDatabase = helper.getWritableDatabase();
        } catch (SQLException e) {
            sqLiteDatabase = helper.getReadableDatabase();
        }
    }

    public SQLiteDatabase getDatabase() {
        return sqLiteDatabase;
    }

    private static class DBOpenHelper extends SQLiteOpenHelper {
        public DBOpenHelper(Context context) {
            super(context, DB, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(sudokuSql);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
