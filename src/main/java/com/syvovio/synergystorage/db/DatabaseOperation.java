/*
 * Implements IDbOperation over the "imagetag" table through RecordDatabaseHelper. Each method
 * opens a writable database, runs one operation, and closes it in finally. Exceptions become a
 * printed message and a false result, so false can mean either failure or nothing matched. The
 * static table check counts sqlite_master rows and closes the database it is given.
 */
package com.syvovio.synergystorage.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DatabaseOperation implements IDbOperation {
	// 数据库的操作
	RecordDatabaseHelper dbhelper;


	/**
	 * 构造方法
	 * */
	public DatabaseOperation(Context context) {
		dbhelper = new RecordDatabaseHelper(context);

	}

	@Override
	public boolean addPath(ContentValues cv) {
		boolean describe = false;
		SQLiteDatabase dbbase = null;
		try {
			dbbase = dbhelper.getWritableDatabase();
			// insert returns the new row id, or -1 on error, so true means a row was written.
			if (dbbase.insert("imagetag", null, cv) != -1) {
				describe = true;
			}
		} catch (Exception e) {
			System.out.println("addPath" + e.getMessage());
		} finally {
			if (dbbase != null) {
				dbbase.close();
			}
		}
		return describe;
	}

	@Override
	public boolean deletePath(String where, String[] condition) {
		boolean describe = false;
		SQLiteDatabase dbbase = null;
		int flag = 0;
		try {
			dbbase = dbhelper.getWritableDatabase();
			// Returns the affected row count; zero matches yields false, the same as an error.
			flag = dbbase.delete("imagetag", where, condition);
			if (flag > 0) {
				describe = true;
			}
		} catch (Exception e) {
			System.out.println("deletePath" + e.getMessage());
		} finally {
			if (dbbase != null) {
				dbbase.close();
			}
		}
		return describe;

	}

	@Override
	public boolean updatePath(ContentValues cv, String where, String[] condition) {
		boolean describe = false;
		SQLiteDatabase dbbase = null;
		int flag = 0;
		try {
			dbbase = dbhelper.getWritableDatabase();
			// Like deletePath: true only when at least one row changed.
			flag = dbbase.update("imagetag", cv, where, condition);
			if (flag > 0) {
				describe = true;
			}
		} catch (Exception e) {
			System.out.println("updatePath" + e.getMessage());
		} finally {
			if (dbbase != null) {
				dbbase.close();
			}
		}
		return describe;

	}

	@Override
	public boolean isExist(String table_path) {
		boolean describe = false;
		SQLiteDatabase dbbase = null;
		try {
			dbbase = dbhelper.getWritableDatabase();
		} catch (Exception e) {
			System.out.println("isExist" + e.getMessage());
		} finally {
			if (dbbase != null) {
				dbbase.close();
			}
		}

		return describe;
	}

	/**
	 * 判断表是否存在
	 */
	public static boolean isImagetagTableExist(SQLiteDatabase db,
			String table_name) {

		boolean result = false;
		// Returns early without querying or closing db.
		if (table_name == null) {
			return result;
		}
		String sql = "SELECT count(*) " + "FROM sqlite_master "
				+ "WHERE type='table' " + "AND name=?";
		Cursor cursor = db.rawQuery(sql, new String[]{table_name});
		// count(*) always yields one row, so the result is false only when that count is 0 (table
		// absent) and true when it is 1.
		result = true;
		if (cursor.moveToFirst() && cursor.getInt(0) == 0) {
			result = false;
		}
		cursor.close();
		// Closes the caller's database as well, so the caller cannot reuse db afterwards.
		db.close();
		return result;
	}

	@Override
	public boolean isDaymodeData(String imagepath) {
		boolean describe = false;
		SQLiteDatabase dbbase = null;
		try {
			dbbase = dbhelper.getWritableDatabase();
			Cursor cur = dbbase.query("imagetag", null, "imagepath=?", new String[]{imagepath}, null, null, null);
			// With a null projection, column 2 is the table's third column; only the first
			// matching row is checked, and no row or a value other than 1 gives false.
			if (cur.moveToFirst() && cur.getInt(2) == 1) {
				describe = true;
				System.out.println(cur.getString(1)+": -------->getint(2):"+cur.getInt(2));
			}
			cur.close();
		} catch (Exception e) {
			System.out.println("isDaymodeData" + e.getMessage());
		} finally {
			if (dbbase != null) {
				dbbase.close();
			}
		}

		return describe;
	}
}
