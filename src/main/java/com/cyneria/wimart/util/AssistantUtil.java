/*
 * Static helpers used across screens. A shared list of registered activities lets exitClient close
 * every screen at once. Other helpers check the network and offer the settings screen, show a
 * loading dialog and toasts, read the saved login, hash bytes with MD5, read the phone number,
 * round image corners, build image URLs, start async image loads, and size a ListView to its rows.
 */
package com.cyneria.wimart.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.cyneria.wimart.activity.R;
import com.cyneria.wimart.model.CheckUser;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers shared by the screens: the activity list for quitting, network checks, the
 * loading dialog, toasts, the saved login, MD5, image URLs and async image loading.
 */
public class AssistantUtil {

	/**
	 * Every screen adds itself on create; exitClient finishes them all.
	 */
	private static List<Activity> activityList = new ArrayList<Activity>();

	/** 登记Activity，退出时统一关闭 */
	public static void AddActivityList(Activity activity) {
		// Nothing stops the same activity from being added twice; finishing an activity again does
		// no harm.
		activityList.add(activity);
	}

	/** 退出程序：关闭所有登记的Activity */
	public static void exitClient(Activity activity) {
		// Every registered activity is finished, and then the list is cleared so later calls start
		// empty. The argument is finished too, even if it was never registered.
		for (Activity a : activityList) {
			a.finish();
		}
		activityList.clear();
		activity.finish();
	}

	/** 网络是否可用 */
	public static boolean isConnect(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when there is no default network, so the null check
		// makes that case count as not connected.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** 检查网络，不可用时提示 */
	public static void chkNetWorkState(Context context) {
		if (!isConnect(context)) {
			ShowToast2(context, "当前网络不可用，请检查网络设置", Toast.LENGTH_SHORT);
		}
	}

	/** 网络不可用时提示设置网络 */
	public static void NetWorkStatus(final Context context) {
		// The dialog is built on the given context, which must therefore be an activity that can
		// show windows.
		new AlertDialog.Builder(context)
				.setTitle("网络状态提示")
				.setMessage("当前网络不可用，是否设置网络？")
				.setPositiveButton("设置", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Opens the system wireless settings screen; the negative button just
						// closes the dialog.
						context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
					}
				})
				.setNegativeButton("取消", null)
				.show();
	}

	/** 显示加载对话框 */
	public static Dialog ShowMyDialog(Context context) {
		// The dialog is shown at once and handed back so the caller can dismiss it when loading
		// ends. It is cancelable, so the back key closes it.
		Dialog dialog = new Dialog(context, R.style.theme_dialog_alert);
		dialog.setContentView(R.layout.window_layout);
		dialog.setCancelable(true);
		dialog.show();
		return dialog;
	}

	public static void ShowToast2(Context context, String text, int duration) {
		Toast.makeText(context, text, duration).show();
	}

	/** 读取保存的登录信息，没有的项为"" */
	public static CheckUser checkLogin(Context context) {
		// Login data lives in a private preferences file named by AppConstant.WIMART_LOGIN_INFO,
		// which must be the same file the login screen writes.
		SharedPreferences settings = context.getSharedPreferences(
				AppConstant.WIMART_LOGIN_INFO, Context.MODE_PRIVATE);
		CheckUser checkUser = new CheckUser();
		// The stored keys differ from the field names: "uid" fills username and "face_img" fills
		// avatar. A missing key yields "", never null.
		checkUser.username = settings.getString("uid", "");
		checkUser.password = settings.getString("password", "");
		checkUser.id = settings.getString("id", "");
		checkUser.avatar = settings.getString("face_img", "");
		checkUser.remember = settings.getString("remember", "");
		return checkUser;
	}

	/** MD5加密，返回小写十六进制 */
	public static String MD5Encode(byte[] bytes) {
		MessageDigest md;
		try {
			md = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must support MD5, so this exception is not expected and is
			// rethrown unchecked rather than declared.
			throw new IllegalStateException(e);
		}
		StringBuilder sb = new StringBuilder();
		for (byte b : md.digest(bytes)) {
			// b & 0xff turns the signed byte into 0 to 255, and %02x pads it to two digits, so -1
			// becomes "ff" and 10 becomes "0a". The result is always 32 characters.
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	/** 本机号码，取不到时为"" */
	public static String getSimPhone(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			// getLine1Number may return null when the number is unknown, and it throws
			// SecurityException without phone permission; both cases end up as "".
			String number = tm.getLine1Number();
			return number == null ? "" : number;
		} catch (SecurityException e) {
			return "";
		}
	}

	/** 圆角图片 */
	public static Bitmap ImgRoundCorner(Context context, int resId, int radius) {
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		// The rounded rectangle is drawn first, and SRC_IN then keeps the bitmap's pixels only
		// where that shape was painted, which clips the corners. The radius is in pixels.
		canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/** 商品图片地址 */
	public static String GetGoodsImgUrl(String addDateTime, String productId, String fileName) {
		// The URL is AppConstant.GOODS_IMG_URL and fileName joined as-is, with no encoding or
		// separator added.
		return AppConstant.GOODS_IMG_URL + fileName;
	}

	/** 商品详情图片地址 */
	public static String GetGoodsInfoImgUrl(String addDateTime, String productId, String fileName) {
		return AppConstant.GOODS_IMG_URL + fileName;
	}

	/** 品牌（分类）图片地址 */
	public static String GetBrandsImgUrl(String addDateTime, String id, String logoFile) {
		// Builds the URL from AppConstant.BRANDS_IMG_URL and logoFile joined as-is.
		return AppConstant.BRANDS_IMG_URL + logoFile;
	}

	/** 异步加载图片，fileName为缓存的键 */
	public static void AddImage(String fileName, String url, ImageView imageView) {
		// Each call creates and starts its own task for the given view.
		new ImageLoaderTask(imageView).execute(new TaskParam(fileName, url));
	}

	/** 按所有行的高度设置ListView的高度（ScrollView中使用） */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		int totalHeight = 0;
		// getView is called with no recycled view, so each row is inflated fresh. measure(0, 0)
		// passes UNSPECIFIED for both sides, so each row reports its natural height.
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			item.measure(0, 0);
			totalHeight += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Dividers sit only between rows. For example, three rows of 40 px with a 2 px divider
		// give 120 + 2*2 = 124. With no rows the height becomes 0.
		if (adapter.getCount() > 1) {
			totalHeight += listView.getDividerHeight() * (adapter.getCount() - 1);
		}
		params.height = totalHeight;
		listView.setLayoutParams(params);
	}

}
