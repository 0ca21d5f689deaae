/*
 * Wraps the local wimart_cart SQLite table behind one object. Each call asks dbHelper for a
 * writable database, keeps it in the shared db field and runs one statement or query. Write
 * methods report success as a small integer flag instead of throwing. Query methods either return
 * an open Cursor that the caller must read and close, or build Cart lists and close the cursor
 * themselves. Several queries and totals count only rows whose isSelected column holds exactly the
 * text 'true'. dbClose releases the database when the caller is done.
 */
package com.cyneria.wimart.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.cyneria.wimart.model.Cart;
import com.cyneria.wimart.util.dbHelper;

import java.util.ArrayList;
import java.util.List;

// 数据库操作（购物车）
public class GoodsCartService {

	private static String TAG = "GoodsCartService>>>>>>>";
	private ContentValues cv;
	private dbHelper dh;
	private SQLiteDatabase db;
	private String TABLE_NAME = "wimart_cart";
	/**
	 * sSql and cursor are per-instance scratch state that each call overwrites, so one instance
	 * should not serve several threads at once.
	 */
	private String sSql = "";
	Cursor cursor = null;

	public GoodsCartService(Context context) {
		dh = new dbHelper(context);
	}

	// 关闭SQLiteDatabase
	public void dbClose() {
		// Nulls the field so a second call does nothing; the next query method reopens the
		// database through dbHelper.
		if (db != null) {
			db.close();
			db = null;
		}
	}

	// 根据商品SN查询该商品是否已经存在于购物车
	public Cursor selGoodsForSN(String sSN) {
		Cursor rCursor = null;
		try {
			db = dh.getWritableDatabase();
			// The cursor holds exactly one row with the match count, which is 0 when the SN is
			// absent; the caller must moveToFirst and close it. A null sSN throws
			// NullPointerException, which is not caught here.
			cursor = db.rawQuery("select count(goods_sn) as count  from "
					+ TABLE_NAME + " where goods_sn=?",
					new String[] { sSN.trim() });
			rCursor = cursor;
		} catch (SQLException e) {
			Log.e(TAG, "查询购物车所有商品失败：" + e);
		}
		return rCursor;
	}

	// 根据商品SN修改商品购物车数量和商品总计
	public long updGoodsForSN(String sSN, int sNumber) {
		long rFlag;
		try {
			// The right-hand side of an SQL UPDATE reads the old row values, so both expressions
			// use the old buy_number. With buy_number 2, sNumber 3 and shop_price '10', the row
			// becomes buy_number 5 and subtotal 50. SQLite converts the text price in the
			// arithmetic.
			sSql = "update wimart_cart set buy_number=buy_number+" + sNumber
					+ ",subtotal=((buy_number+" + sNumber
					+ ")*shop_price) where goods_sn=?";
			db = dh.getWritableDatabase();
			db.execSQL(sSql, new String[] { sSN.trim() });
			// Success only means no SQLException was thrown, even when no row matched the SN.
			rFlag = 1;
		} catch (SQLException e) {
			rFlag = 0;
			Log.e(TAG, "修改已有商品数量和总计失败：" + e);
		}
		return rFlag;
	}

	// 根据商品SN修改商品购物车数量和商品总计
	public Integer updCartNumberForSN(String sSN, int sNumber) {
		Integer rFlag = 0;
		try {
			// Sets an absolute quantity instead of adding to it: sNumber 4 with shop_price '10'
			// gives buy_number 4 and subtotal 40.
			sSql = "update wimart_cart set buy_number=" + sNumber
					+ ",subtotal=(" + sNumber
					+ "*shop_price) where goods_sn=?";
			db = dh.getWritableDatabase();
			db.execSQL(sSql, new String[] { sSN.trim() });
			rFlag = 1;
		} catch (SQLException e) {
			rFlag = 0;
			Log.i(TAG, "修改购物车商品数量和总计失败：" + e);
		}
		return rFlag;
	}

	// 商品插入购物车
	public long insertCart(String image, String sn, String name,
			String shop_price, int buy_number, String subtotal,
			String add_date_time, String isSelected) {
		long row = 0;
		try {
			db = dh.getWritableDatabase();
			db.beginTransaction();
			try {
				db.execSQL(
						"insert into wimart_cart (image,goods_sn,goods_name,shop_price,buy_number,subtotal,add_date_time,isSelected) values(?,?,?,?,?,?,?,?)",
						new Object[] { image, sn, name, shop_price, buy_number,
								subtotal, add_date_time, isSelected });
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
			// Returns 1 after a completed insert, not the new row id.
			row = 1;
		} catch (SQLException e) {
			row = 0;
			Log.e(TAG, "商品插入购物车失败：" + e);
		}

		return row;
	}

	// 查询购物车所有商品
	public Cursor selCartAll() {
		Cursor rCursor = null;
		try {
			db = dh.getWritableDatabase();
			// goods_name comes first and is cut to its first 25 characters plus '...' when longer,
			// so a 30-character name becomes 28 characters. Column indexes used by callers must
			// follow this select order.
			cursor = db
					.rawQuery(
							"select case when length(goods_name)>25 then substr(goods_name,1,25)||'...' else goods_name end as goods_name, _id,image,goods_sn,shop_price,buy_number,subtotal  from "
									+ TABLE_NAME, null);
			rCursor = cursor;
		} catch (SQLException e) {
			Log.e(TAG, "查询购物车所有商品失败：" + e);
		}
		return rCursor;
	}

	// 查询购物车所有已勾选商品
	public List<Cart> selCartListAll() {
		List<Cart> rList = new ArrayList<Cart>();
		db = dh.getWritableDatabase();
		// Exceptions here are not caught and reach the caller; the values go to Cart in this
		// select's column order.
		cursor = db
				.rawQuery(
						"select _id,goods_sn, goods_name,image,shop_price,buy_number,subtotal,add_date_time  from "
								+ TABLE_NAME + " where isSelected='true'",
						null);
		while (cursor.moveToNext()) {
			rList.add(new Cart(cursor.getString(0), cursor.getString(1),
					cursor.getString(2), cursor.getString(3),
					cursor.getString(4), cursor.getString(5),
					cursor.getString(6), cursor.getString(7)));
		}
		cursor.close();
		return rList;
	}

	// 查询购物车所有商品
	public List<Cart> cartListAll() {
		List<Cart> rList = new ArrayList<Cart>();
		db = dh.getWritableDatabase();
		cursor = db
				.rawQuery(
						"select _id,goods_sn, goods_name,image,shop_price,buy_number,subtotal,add_date_time  from "
								+ TABLE_NAME, null);
		while (cursor.moveToNext()) {
			rList.add(new Cart(cursor.getString(0), cursor.getString(1),
					cursor.getString(2), cursor.getString(3),
					cursor.getString(4), cursor.getString(5),
					cursor.getString(6), cursor.getString(7)));
		}
		cursor.close();
		return rList;
	}

	// 查询购物车已勾选商品总量和总价
	public Cursor selCartCount() {
		Cursor rCursor = null;
		try {
			db = dh.getWritableDatabase();
			// An aggregate always yields one row; with no selected rows both sums are NULL, so
			// callers should check isNull.
			cursor = db
					.rawQuery(
							"select sum(buy_number) as sum_number,sum(subtotal) as sum_subtotal  from "
									+ TABLE_NAME
									+ " where isSelected='true'", null);
			rCursor = cursor;
		} catch (SQLException e) {
			Log.e(TAG, "查询购物车所有商品总量和总价失败：" + e);
		}
		return rCursor;
	}

	// 查询购物车所有商品总量和总价
	public Cursor cartCount() {
		Cursor rCursor = null;
		try {
			db = dh.getWritableDatabase();
			cursor = db
					.rawQuery(
							"select sum(buy_number) as sum_number,sum(subtotal) as sum_subtotal  from "
									+ TABLE_NAME + "", null);
			rCursor = cursor;
		} catch (SQLException e) {
			Log.e(TAG, "查询购物车所有商品总量和总价失败：" + e);
		}
		return rCursor;
	}

	// 删除购物车指定商品
	public int deleteCart(Integer _id) {
		int iFlag = 0;
		try {
			db = dh.getWritableDatabase();
			// Returns 1 on success and 9, not 0, on SQLException.
			db.execSQL("delete from " + TABLE_NAME + " where _id=?",
					new Integer[] { _id });
			iFlag = 1;
		} catch (SQLException e) {
			iFlag = 9;
			Log.e(TAG, "删除购物车指定商品失败：" + e);
		}
		return iFlag;
	}

	// 删除购物车所有已勾选商品
	public int deleteCartAll() {
		int iFlag = 0;
		try {
			db = dh.getWritableDatabase();
			// Despite the method name, only rows marked 'true' are removed; unselected items stay
			// in the cart.
			db.execSQL("delete from [" + TABLE_NAME
					+ "] where isSelected=?", new String[] { "true" });
			iFlag = 1;
		} catch (SQLException e) {
			iFlag = 9;
			Log.e(TAG, "清空购物车失败：" + e);
		}
		return iFlag;
	}

	//判断该商品是否勾选
	public String goodsIsSelected(String goodsSN) {
		String isSelected = "";
		try {
			db = dh.getWritableDatabase();
			cursor = db.rawQuery("select isSelected  from "
					+ TABLE_NAME + " where goods_sn=?",
					new String[] { goodsSN });
			// If several rows share the SN, the last one read wins. No matching row leaves the
			// empty string, and any exception yields "9".
			while(cursor.moveToNext()){
				isSelected = cursor.getString(0);
			}
			cursor.close();
			return isSelected;
		} catch (Exception e) {
			Log.e(TAG, "商品勾选失败：" + e);
		}
		return "9";
	}
	
	//修改勾选状态
	public int updateGoodsIsSelectedStatus(String goodsSN, String selectBool) {
        int rFlag;
        try {
            sSql = "update wimart_cart set isSelected=? where goods_sn=?";
            db = dh.getWritableDatabase();
            // selectBool is stored as given, and the other queries treat only the exact text
            // 'true' as selected.
            db.execSQL(sSql, new String[]{selectBool, goodsSN.trim()});
            rFlag = 1;
        } catch (Exception e) {
            rFlag = 9;
            Log.e(TAG, "商品勾选失败：" + e);
        }
        return rFlag;
    }
	
}
