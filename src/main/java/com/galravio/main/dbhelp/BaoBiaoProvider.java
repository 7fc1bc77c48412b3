/*
 * Stores and reads rows of three integers (titleID, imageID, typeID) in BaoBiaoTable of the
 * database opened through DBOpenHelper. typeID works as the key: AddBaoBiaoData inserts only when
 * no row has that typeID, and RemoveBaoBiaoData deletes by it. Each method opens the database and
 * closes it itself. The read methods catch errors and return false or the rows gathered so far, so
 * a failure looks like an empty or partial result.
 */
package com.galravio.main.dbhelp;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galravio.tool.DEBug;

import java.util.ArrayList;
import java.util.List;

public class BaoBiaoProvider {
	Context context;
	private DBOpenHelper openHelper;

	public BaoBiaoProvider(Context ct) {
		context = ct;
		openHelper = new DBOpenHelper(context);
	}

	/**
	 * p must hold titleID, imageID and typeID at indexes 0, 1 and 2. For example, {5, 7, 12} is
	 * inserted unless a row with typeID 12 already exists.
	 */
	public void AddBaoBiaoData(int[] p) {
		boolean iin = QueryBaoBiaoByID(p[2]);
		if (!iin) {
			SQLiteDatabase sqliteDB = openHelper.getWritableDatabase();
			// setTransactionSuccessful is reached only if the insert succeeds, so endTransaction
			// commits on success and rolls back on failure. The exception is logged, not thrown.
			sqliteDB.beginTransaction();
			try {
				sqliteDB.execSQL("insert into " + openHelper.BaoBiaoTable
						+ "(titleID,imageID,typeID) values(?,?,?)",
						new Object[] { p[0], p[1], p[2] });
				sqliteDB.setTransactionSuccessful();

			} catch (Exception e) {
				DEBug.e("AddBaoBiaoData", ""+e.toString());
			} finally {
				sqliteDB.endTransaction();
			}
			sqliteDB.close();
		}
	}

	boolean QueryBaoBiaoByID(int typeID) {
		// Any exception, including one from opening the database, leaves this false, so a failed
		// check lets AddBaoBiaoData go ahead with its insert.
		Boolean iin = false;
		try {
			SQLiteDatabase sqliteDB = openHelper.getReadableDatabase();
			Cursor cursor = sqliteDB.rawQuery("select * from "
					+ openHelper.BaoBiaoTable + " where typeID = ?",
					new String[] { typeID + "" });
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					iin = true;
				}
			}
			cursor.close();
			sqliteDB.close();
		} catch (Exception e) {
		}
		return iin;
	}

	public void RemoveBaoBiaoData(int typeID) {
		// Unlike RemoveAllBaoBiaoData, this has no try block, so an exception from execSQL reaches
		// the caller.
		SQLiteDatabase sqliteDB = openHelper.getWritableDatabase();
		sqliteDB.execSQL("delete from " + openHelper.BaoBiaoTable
				+ " where typeID = ?", new Object[] { typeID });
		sqliteDB.close();
	}

	public void RemoveAllBaoBiaoData() {
		SQLiteDatabase sqliteDB = openHelper.getWritableDatabase();
		try {
			sqliteDB.execSQL("delete from " + openHelper.BaoBiaoTable);
		} catch (Exception e) {
			DEBug.i("RemoveAllBaoBiaoData", "RemoveData Error..." + e);
		} finally {
			sqliteDB.close();
		}
	}

	public List<int[]> GetBaoBiaoData() {
		List<int[]> list = new ArrayList<int[]>();
		try {
			SQLiteDatabase sqliteDB = openHelper.getReadableDatabase();
			Cursor cursor = sqliteDB.rawQuery("select * from "
					+ openHelper.BaoBiaoTable, null);
			// Columns 1 to 3 are titleID, imageID and typeID because select * follows the table's
			// declared order, with id at column 0.
			while (cursor.moveToNext()) {
				// titleID, imageID, typeID
				int[] info = { cursor.getInt(1), cursor.getInt(2),
						cursor.getInt(3) };
				list.add(info);
			}
			cursor.close();
			sqliteDB.close();
		} catch (Exception e) {
		}
		return list;
	}

	public List<Integer> GetBaoBiaoDataType() {
		List<Integer> list = new ArrayList<Integer>();
		try {
			SQLiteDatabase sqliteDB = openHelper.getReadableDatabase();
			Cursor cursor = sqliteDB.rawQuery("select typeID from "
					+ openHelper.BaoBiaoTable, null);
			while (cursor.moveToNext()) {
				int info = cursor.getInt(0);
				list.add(info);
			}
			cursor.close();
			sqliteDB.close();
		} catch (Exception e) {
			DEBug.e("GetBaoBiaoDataType", ""+e.toString());	
		}
		return list;
	}

	public void closeDataBase() {
		openHelper.close();
	}
}
