/*
 * Opens the local wimart_db database at version 1 and owns the schema of its wimart_cart table: an
 * autoincrement _id plus CART_COLUMNS. Prices, subtotal and the selection flag are stored as text,
 * and buy_number as an integer. onCreate builds the table on first open. Any version change drops
 * the table, losing all cart rows, and then recreates it. The small select, insert, delete and
 * update helpers each open the database themselves and work on _id and goods_name only.
 */
package com.cyneria.wimart.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class dbHelper extends SQLiteOpenHelper {

	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "wimart_db";
	private static final String TABLE_NAME = "wimart_cart";
	public static final String FIELD_ID = "_id";
	public static final String CART_COLUMNS = "image varchar(500),goods_sn varchar(50),goods_name varchar(200),shop_price varchar(15),buy_number integer,subtotal varchar(15),add_date_time varchar(20),isSelected varchar(20)";

	public dbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	/**
	 * GoodsCartService uses this constructor; the other one lets callers choose the name and
	 * version.
	 */
	public dbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
				+ FIELD_ID + " integer primary key autoincrement," + CART_COLUMNS
				+ ");";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		String sql = " DROP TABLE IF EXISTS " + TABLE_NAME;
		db.execSQL(sql);
		onCreate(db);
	}

	public void updateColumn(SQLiteDatabase db, String oldColumn,
			String newColumn, String typeColumn) {
		// Any failure is printed and swallowed, so callers get no signal.
		try {
			db.execSQL("ALTER TABLE " + TABLE_NAME + " CHANGE " + oldColumn
					+ " " + newColumn + " " + typeColumn);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public Cursor select() {
		SQLiteDatabase db = this.getReadableDatabase();
		// Returns every row, newest _id first; the caller owns the cursor and must close it.
		return db.query(TABLE_NAME, null, null, null, null, null,
				FIELD_ID + " desc");
	}

	/**
	 * Stores title as the goods_name of a new row.
	 */
	public long insert(String title) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("goods_name", title);
		// Other columns are left NULL; the result is the new row id, or -1 if the insert failed.
		return db.insert(TABLE_NAME, null, cv);
	}

	public void delete(int id) {
		SQLiteDatabase db = this.getWritableDatabase();
		String where = FIELD_ID + "=?";
		String[] whereValue = { Integer.toString(id) };
		db.delete(TABLE_NAME, where, whereValue);
	}

	public void update(int id, String title) {
		SQLiteDatabase db = this.getWritableDatabase();
		String where = FIELD_ID + "=?";
		String[] whereValue = { Integer.toString(id) };
		ContentValues cv = new ContentValues();
		cv.put("goods_name", title);
		db.update(TABLE_NAME, cv, where, whereValue);
	}
}
