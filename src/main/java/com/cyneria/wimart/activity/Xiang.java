/*
 * Shows goods images as full-screen swipeable pages with a counter such as 2/5. prepareView reads
 * the image list from the application and caches a bundled default bitmap. onCreate then either
 * builds one page from that default or starts one background download per image. Each finished
 * download raises a shared counter, and the pages are built, in list order, only when that counter
 * reaches the image count. The default bitmap stands in for any image that did not load, and the
 * back key finishes the activity.
 */
package com.cyneria.wimart.activity;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyneria.wimart.application.PalmarStoreApplication;
import com.cyneria.wimart.model.GoodsImage;
import com.cyneria.wimart.util.AssistantUtil;
import com.cyneria.wimart.util.DownNet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Full-screen pager of goods images. Uses the application's goods image list when it holds
 * any, otherwise a single bundled default image.
 */
public class Xiang extends Activity {

	private static String TAG = "Xiang";
	/** 用于图片缓存 */
	public HashMap<String, Bitmap> imagesCache = new HashMap<String, Bitmap>();

	private List<GoodsImage> listImages = null;
	private PalmarStoreApplication mApp;
	/** 图片集合 */
	private ArrayList<String> imgUrlList;
	/**
	 * Counts finished download tasks. onPostExecute compares it with the image count and resets it
	 * to 0 once the pages are built.
	 */
	private int urlIndex = 0;

	/** 图片轮换 */
	private ImageView vpImg;
	private ViewPager viewPager;
	private TextView viewPagerImgTx;

	private Dialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, because a window feature cannot be requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xiang);
		// Must come before the branch below: it fills listImages and caches the default bitmap
		// that both paths use.
		prepareView();
		if (listImages != null && listImages.size() > 0) {
			init();
		} else {
			// 加载系统自带商品大图
			defaultInitViewPager();
		}
	}

	private void defaultInitViewPager() {
		vpImg = new ImageView(Xiang.this);
		List<View> advPics = new ArrayList<View>();
		// Only one page exists here, so the counter text reads 1/ followed by the adapter's page
		// count.
		vpImg.setImageBitmap(imagesCache.get("roll_ad_image_default"));
		advPics.add(vpImg);
		MyViewPagerAdapter mAdapter = new MyViewPagerAdapter(advPics);
		viewPager.setAdapter(mAdapter);
		viewPager.setOnPageChangeListener(new MyPageChangeListener());
	}

	private void init() {
		imgUrlList = new ArrayList<String>();
		// The dialog stays up until the last download task reaches onPostExecute.
		progressDialog = AssistantUtil.ShowMyDialog(this);
		for (int i = 0; i < listImages.size(); i++) {
			// Each URL is built from the image's add time, product id and file name, each trimmed.
			// Because it is added in listImages order, page i matches image i.
			String url = AssistantUtil.GetGoodsInfoImgUrl(listImages.get(i)
					.getAddDateTime().trim(), listImages.get(i).getProductId()
					.trim(), listImages.get(i).getFileName().trim());
			imgUrlList.add(url);
		}
		// Completion is tracked by count, not by the order in which tasks finish.
		for (int i = 0; i < imgUrlList.size(); i++) {
			LoadImageTask task = new LoadImageTask();
			task.execute(imgUrlList.get(i));
		}
	}
	private void prepareView(){
		mApp = (PalmarStoreApplication) getApplication();
		listImages = mApp.getGoodsInfoImg();
		viewPager = ((ViewPager) findViewById(R.id.vp));
		viewPagerImgTx = (TextView) findViewById(R.id.imgIndex);
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.goods_img);
		// Stored under a fixed key, so pages with no downloaded bitmap can fall back to it.
		imagesCache.put("roll_ad_image_default", bitmap);
	}
	/**
	 * 异步任务 图片加载
	 *
	 */
	public class LoadImageTask extends AsyncTask<String, Void, Bitmap> {

		@Override
		protected Bitmap doInBackground(String... urls) {
			// Stays null when the download or the decoding fails, so onPostExecute still runs and
			// counts this task.
			Bitmap bitmap = null;
			try {
				String url = urls[0];
				Log.i(TAG, "LoadImageTask:" + url);
				DownNet net = new DownNet();
				byte[] data = net.downloadResource(Xiang.this, url);
				bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
				// Cached under its URL so onPostExecute can look pages up in imgUrlList order.
				imagesCache.put(url, bitmap);
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("LoadImageTask异步下载图片报错：", e.toString());
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			// onPostExecute runs on the main thread, so these increments do not interleave.
			// Example: with 3 images, the third completion makes urlIndex 3, which equals the list
			// size and triggers the rebuild.
			urlIndex++;
			if (urlIndex == listImages.size()) {
				// 当所有图片下载完成,刷新图片
				List<View> advPics = new ArrayList<View>();
				urlIndex = 0;

				for (int i = 0; i < imgUrlList.size(); i++) {
					vpImg = new ImageView(Xiang.this);
					Bitmap bitmap = imagesCache.get(imgUrlList.get(i)
							.toString());
					// A URL whose download failed has no bitmap, or a null one, in the cache, so
					// it gets the default image.
					if (bitmap == null) {
						vpImg.setImageBitmap(imagesCache
								.get("roll_ad_image_default"));
					} else {
						vpImg.setImageBitmap(bitmap);
					}
					advPics.add(vpImg);
				}

				MyViewPagerAdapter mAdapter = new MyViewPagerAdapter(advPics);
				viewPager.setAdapter(mAdapter);
				viewPager.setOnPageChangeListener(new MyPageChangeListener());
				// Closes the dialog opened in init.
				progressDialog.dismiss();// 下载完成时关闭进度框
			}
		}
	}

	/**
	 * viewpager 适配器
	 *
	 */
	public class MyViewPagerAdapter extends PagerAdapter {

		/**
		 * Shadows the activity's listImages; it holds the page views, not GoodsImage records.
		 */
		private List<View> listImages = null;

		public MyViewPagerAdapter(List<View> advPics) {
			this.listImages = advPics;
		}

		@Override
		public int getCount() {
			return listImages.size(); // 图片数量
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(listImages.get(position), 0);
			// Sets the counter to 1/N each time a page is created; onPageSelected replaces it with
			// the real position as pages change.
			viewPagerImgTx.setText(1 + "/" + listImages.size());
			return listImages.get(position);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Each page is keyed by its own view, which instantiateItem returns.
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(listImages.get(position));
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public Parcelable saveState() {
			// No pager state is saved, so restoreState has nothing to read.
			return null;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}
	}

	public class MyPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int position) {
			// The position is zero-based, hence the +1; the total comes from the activity's
			// GoodsImage list, not from the adapter.
			viewPagerImgTx.setText(position + 1 + "/" + listImages.size());
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

	}

	@Override
	public void onBackPressed() {
		// Leaving the pager simply closes it; no result is returned.
		backMethod();
	}
	public void backMethod() {
		finish();
	}
}
