package com.fensavo.octopus.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库帮助类
 * 
 */
public class OverallDbHelper extends SQLiteOpenHelper {
    public OverallDbHelper(Context context) {
        super(context, "octopus.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE OVERALL(UID VARCHAR(30), FUN_ID INTEGER, INFO TEXT);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version increase drops OVERALL and recreates it, so all stored rows are lost.
        if (newVersion > oldVersion) {
            db.execSQL("DROP TABLE IF EXISTS OVERALL");
            onCreate(db);
        }
    }

}
