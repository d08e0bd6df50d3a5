/*
 * Opens imagetag.db at version 1 and creates the imagetag table on first open. onUpgrade does
 * nothing, so raising VERSION changes no schema, and the table is only made for a fresh database.
 */
package com.syvovio.synergystorage.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The database of picture paths and their tag (imagetag: _id, imagepath, isblack).
 */
public class RecordDatabaseHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "imagetag.db";
	private static final int VERSION = 1;

	public RecordDatabaseHelper(Context context) {
		super(context, DB_NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE imagetag (_id INTEGER PRIMARY KEY AUTOINCREMENT, imagepath TEXT, isblack INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
