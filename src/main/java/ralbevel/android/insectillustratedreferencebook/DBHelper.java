/*
 * Opens or creates the SQLite file insect.db that holds the single product table, whose five text
 * columns are all required, and DBDisplay uses it for every read and delete.
 */
package ralbevel.android.insectillustratedreferencebook;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class DBHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "insect.db";
    private static final String DB_TABLE = "product";
    /**
     * Raising this number runs onUpgrade on devices that already have an older file.
     */
    private static final int DB_VERSION = 1;

    public DBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * DBver1のテーブルを作成
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        String sql = null;

        sql = "create table if not exists " + DB_TABLE + "(" +
                "filename text not null, " +
                "title text not null, " +
                "explanation text not null, " +
                "kana_index text not null, " +
                "category text not null" +
                ")";

        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A version change discards every stored row, because the table is dropped and recreated
        // empty.
        db.execSQL("drop table if exists " + DB_TABLE);
        onCreate(db);
    }

}
