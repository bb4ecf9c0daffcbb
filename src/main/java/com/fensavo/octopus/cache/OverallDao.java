package com.fensavo.octopus.cache;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fensavo.octopus.app.AppGlobals;

/**
 * 数据库操作类的实例
 * 
 */
public class OverallDao {

	private OverallDbHelper dbHelper = null;

	/*
	 * 实例化一个数据库帮助类
	 */
	public OverallDao() {
		// Needs AppGlobals.sMainContext, which AppGlobals.init sets from the application's
		// onCreate.
		dbHelper = new OverallDbHelper(AppGlobals.sMainContext);

	}

	/**
	 * 删除一行数据
	 * 
	 * @param dataType 列类型 表字段 FUN_ID
	 * @return long
	 */
	public synchronized long deleteData(String id, int dataType) {
		// Each method opens and closes the database itself. synchronized keeps calls on this
		// instance from closing it under each other.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		long result = 0;
		try {
			result = db.delete("OVERALL", "UID=? and FUN_ID = ?", new String[] { id, String.valueOf(dataType) });
		}
		catch (Exception ex) {
		}
		finally {
			db.close();
		}
		return result;
	}

	/**
	 * 实例化一个数据
	 * 
	 * @param dataType 列类型
	 * @return long
	 * */
	public synchronized long insertData(String id, int dataType, String dataInfo) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		long result = 0;
		Cursor cursor = null;
		try {
			cursor = db.query("OVERALL", new String[] { "INFO" }, "UID=? and FUN_ID = ?", new String[] { id, String.valueOf(dataType) }, null, null, null);
			// An existing UID and FUN_ID pair is updated in place, otherwise a row is inserted, so
			// each pair keeps one row.
			if (cursor.moveToNext()) {
				ContentValues cv = new ContentValues();
				cv.put("UID", id);
				cv.put("FUN_ID", dataType);
				cv.put("INFO", dataInfo);
				result = db.update("OVERALL", cv, "UID=? and FUN_ID = ?", new String[] { id, String.valueOf(dataType) });
			}
			else {
				ContentValues cv = new ContentValues();
				cv.put("UID", id);
				cv.put("FUN_ID", dataType);
				cv.put("INFO", dataInfo);
				// Returns the new row id, or -1 on failure. The update branch returns the changed
				// row count instead.
				result = db.insert("OVERALL", "UID", cv);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
		finally {
		    if (cursor != null) {
		        cursor.close();
            }
			db.close();
		}
		return result;
	}

	/**
	 * 查询数据
	 * 
	 * @param dataType 列类型
	 * 
	 * @return String
	 * */
	public synchronized String queryData(String id, int dataType) {
		Cursor cursor = null;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			cursor = db.query("OVERALL", new String[] { "INFO" }, "UID=? and FUN_ID = ?", new String[] { id, String.valueOf(dataType) }, null, null, null);
			if (cursor.moveToNext()) {
				return cursor.getString(0);
			}
		}
		catch (Exception e) {
		}
		finally {
            if (cursor != null) {
                cursor.close();
            }
			db.close();
		}
		// Returns an empty string both when no row matches and when the query fails.
		return "";
	}
}
