package com.fensavo.octopus.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fensavo.octopus.net.bean.AlarmBean;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * @描述: 数据库的操作类
 *
 */
public class AlarmDao {

	private static AlarmDao instance;
	private AlarmOpenHelper helper;

	/**
	 * 
	 * @描述: 获取软件存储单例
	 * 
	 */
	public static AlarmDao newDBAlarm(Context context) {
		// Only the first caller's context is used. Later contexts are ignored until close resets
		// the instance.
		if (instance == null) {
			instance = new AlarmDao(context);
		}
		return instance;
	}

	/**
	 * 
	 * @描述:数据库单例
	 *
	 */
	private AlarmDao(Context context) {
		helper = new AlarmOpenHelper(context);
	}

	/**
	 * 
	 * @描述:提供给外部的 添加数据的接口
	 *
	 */
	public void add(String cls, Serializable obj) {
		helper.add(cls, obj);
	}

	/**
	 * 
	 * @描述:关闭数据库
	 * 
	 */
	public void close() {
		helper.close();
		// The database handle is closed, so clearing the instance lets the next newDBAlarm open a
		// new one.
		instance = null;
	}

	/**
	 * 
	 * @描述:根据className。获取其中的数据
	 * @return AlarmBean
	 *
	 */
	public AlarmBean get(String cls) {
		return helper.getData(cls);
	}

	public List<AlarmBean> getAll() {
		return helper.getDataAll();
	}

	public void remove(String cls) {
		helper.delete(cls);
	}

	/**
	 * The bean's id is used as the class_name key.
	 */
	public void update(AlarmBean obj) {
		helper.update(obj.getId(), obj);
	}

	/**
	 * 
	 * @描述: 软件数据存储类的创建及获取方法
	 * 
	 */
	private static class AlarmOpenHelper extends SQLiteOpenHelper {

		/**
		 * One ContentValues is reused by every write and cleared after each successful one.
		 */
		private ContentValues values = new ContentValues();

		private SQLiteDatabase database;

		/**
		 * 构造函数 创建软件数据存储表
		 */
		public AlarmOpenHelper(Context context) {
			super(context, "alarm.db", null, 1);
			// Opened once here and kept open until close.
			database = getWritableDatabase();
		}

		/**
		 * 添加 类对象数据
		 */
		public void add(String cls, Serializable obj) {
			try {
				values.put("class_name", cls);
				values.put("data", Serializer.writeObject(obj));
				database.insert("cache", null, values);
				values.clear();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void close() {
			database.close();
		}

		public boolean delete(String cls) {
			// Removes every row with that name, because class_name is not unique.
			return database.delete("cache", "class_name=?", new String[] { cls }) > 0;
		}

		/**
		 * 获取类存储对象数据
		 */
		public AlarmBean getData(String cls) {
			// Returns null when no row matches or reading fails. If several rows match, only the
			// first is read.
			Cursor cursor = database.query("cache", null, "class_name=?", new String[] { cls }, null, null, null);
			Serializable obj = null;
			try {
				if (cursor.getCount() == 0) {
					return null;
				}
				cursor.moveToFirst();
				int index = cursor.getColumnIndex("data");
				obj = (Serializable) Serializer.getObject(cursor.getBlob(index));
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null)
					cursor.close();
			}
			return (AlarmBean) obj;
		}

		/**
		 * 获取数据中所有的Alarm对象
		 */
		public List<AlarmBean> getDataAll() {
			Cursor cursor = database.query("cache", null, null, null, null, null, null);

			int num;
			// An empty table returns null, not an empty list.
			List<AlarmBean> values = null;

			try {
				num = cursor.getCount();

				if (num == 0) {
					return values;
				}
				values = new ArrayList<AlarmBean>();
				cursor.moveToFirst();

				AlarmBean obj;
				int index = cursor.getColumnIndex("data");
				for (int i = 0; i < num; i++) {

					obj = (AlarmBean) Serializer.getObject(cursor.getBlob(index));
					cursor.moveToNext();
					values.add(obj);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null)
					cursor.close();
			}
			return values;
		}

		/**
		 * 创建表
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("create table if not exists cache(class_name text not null,"
					+ "data blob,stay blob);");
		}

		/**
		 * 跟新表
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		}

		public void update(String cls, Serializable obj) {
			try {
				values.put("data", Serializer.writeObject(obj));
				// Updates matching rows and inserts only when none matched. This keeps one row per
				// key, unless add also wrote that key.
				if (database.update("cache", values, "class_name=?", new String[] { cls + "", }) <= 0) {
					values.put("class_name", cls);
					database.insert("cache", null, values);
				}
				values.clear();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * @描述: 序列化数据转变类
	 */
	private static class Serializer {

		/**
		 * All writes share this buffer. synchronized stops two objects mixing bytes, and reset
		 * empties the buffer for the next call.
		 */
		private static ByteArrayOutputStream buffer = new ByteArrayOutputStream();

		public static synchronized Object getObject(byte[] data) throws IOException, ClassNotFoundException {

			ObjectInputStream input = new ObjectInputStream(new ByteArrayInputStream(data));
			Object obj = input.readObject();
			input.close();
			return obj;
		}

		public static synchronized byte[] writeObject(Object data) throws IOException {
			ObjectOutputStream output = new ObjectOutputStream(buffer);
			output.writeObject(data);
			byte[] value = buffer.toByteArray();
			output.close();
			buffer.reset();
			return value;
		}
	}
}
