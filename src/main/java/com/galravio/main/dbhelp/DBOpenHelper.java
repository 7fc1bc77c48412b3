/*
 * Opens the SQLite database bsjgps.db at schema version 1 and creates two tables on first use:
 * UpgradeTable (download path, thread id, position) and BaoBiaoTable (titleID, imageID, typeID),
 * each with an autoincrement id. An upgrade drops both tables and recreates them, which discards
 * all stored rows.
 */
package com.galravio.main.dbhelp;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBOpenHelper extends SQLiteOpenHelper {
	private static final String DBNAME = "bsjgps.db";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on the next open, and onUpgrade here
	 * deletes all data.
	 */
	private static final int VERSION = 1;
	public String UpgradeTable = "UpgradeTable";
	public String BaoBiaoTable = "BaoBiaoTable";

	public DBOpenHelper(Context context) {
		super(context, DBNAME, null, VERSION);

	}

	public DBOpenHelper(Context context, int type) {
		super(context, DBNAME, null, VERSION);
		if (type == 1)
			UpgradeTable = "UpgradeTable";
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// IF NOT EXISTS keeps this harmless when a table is already present, and onUpgrade reuses
		// onCreate after its drops.
		db.execSQL("CREATE TABLE IF NOT EXISTS "
				+ UpgradeTable
				+ " (id integer primary key autoincrement, downpath varchar(100), threadid INTEGER, position INTEGER)");
		db.execSQL("CREATE TABLE IF NOT EXISTS "
				+ BaoBiaoTable
				+ " (id integer primary key autoincrement, titleID INTEGER, imageID INTEGER, typeID INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + UpgradeTable);
		db.execSQL("DROP TABLE IF EXISTS " + BaoBiaoTable);
		onCreate(db);
	}

}
