/*
 * Drives a shopping home screen hosted inside HomeActivityGroup. It shows a five-slot rotating
 * advert pager, two endless horizontal galleries of offer goods and hot categories, navigation
 * buttons, barcode-scan handling and a confirm-to-exit dialog. Loading is a chain: onCreate seeds
 * default advert URLs, a worker thread posts to mHandler, and mHandler starts AdvertAsynTask. That
 * task's result rebuilds the pager, then launches the two gallery tasks and, one image at a time,
 * LoadImageTask. Fetched lists are kept on the PalmarStoreApplication object and reused instead of
 * refetched. A scheduler started in onStart and shut down in onStop advances the pager every five
 * seconds through a second Handler.
 */
package com.cyneria.wimart.activity;

import com.cyneria.wimart.util.AppConstant;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyneria.wimart.LBSService.LBSActivity;
import com.cyneria.wimart.activityGroup.HomeActivityGroup;
import com.cyneria.wimart.application.PalmarStoreApplication;
import com.cyneria.wimart.logic.GetAdvert;
import com.cyneria.wimart.logic.GetGoodsForSN;
import com.cyneria.wimart.logic.GetGoodsForTid;
import com.cyneria.wimart.model.Advert;
import com.cyneria.wimart.model.Brands;
import com.cyneria.wimart.model.Goods;
import com.cyneria.wimart.model.Types;
import com.cyneria.wimart.scan.CaptureActivity;
import com.cyneria.wimart.util.AssistantUtil;
import com.cyneria.wimart.util.DownFiles;
import com.cyneria.wimart.util.DownNet;
import com.cyneria.wimart.widget.CustomGallery;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 首页HomeActivity
 */
public class HomeActivity1 extends Activity {

	private static String TAG = "首页HomeActivity>>>>>>>";
	private SharedPreferences settings = null;

	// 轮换广告参数start=========================
	public static HashMap<String, Bitmap> imagesCache = new HashMap<String, Bitmap>();

	/**
	 * Recreated by every startRollAd call, since a shut-down executor accepts no new tasks; onStop
	 * shuts it down, so onStart must have run before onStop.
	 */
	private ScheduledExecutorService seService;
	private ViewPager viewPager;
	private ProgressDialog myLocProgressDialog;

	/**
	 * Stays null until initAD runs. downFinish tests it to choose between fetching adverts (what
	 * 9) and loading the next image (what 1). Slots past the advert count stay null.
	 */
	private String[] titles; // 广告条标题
	private List<View> dots; // 图片标题正文的那些点
	private TextView tv_title; // 图片标题
	/**
	 * First holds five default image URLs, then initAD rebuilds it from up to five adverts. Its
	 * size is both the pager's page count and the modulus ScrollTask wraps with, and its strings
	 * are the keys into imagesCache.
	 */
	private List<String> listUrl = null; // 轮换广告图片url

	/**
	 * Written by ScrollTask on the scheduler thread and by onPageSelected on the main thread, then
	 * read by handler to move the pager.
	 */
	private int currentItem = 0; // 当前图片的索引号
	private LinearLayout goodRecomend;
	// 轮换广告参数end===========================

	// 主页参数start==============================
	private Dialog progressDialog;
	private List<Goods> listGoods = null;
	private EditText edt_where;
	private String sImgUrl = AppConstant.AD_IMAGE_DEFAULT_URL;
	private CustomGallery gry_th_img;
	private CustomGallery gry_top_img;
	private ImageView img_goods_info_gallery_th;
	private TextView text_goods_info_gallery_th;
	private ImageView img_goods_info_gallery_top;
	private TextView text_goods_info_gallery_top;

	private ImageView img_home_brand;
	private ImageView img_home_newgoods;
	private ImageView img_home_scan;
	private ImageView img_service;
	private LinearLayout lin_th_more;
	private LinearLayout lin_top_more;

	private FrameLayout mHomeTv;
	private List<Advert> listAdvert = null;
	/**
	 * Query text from the sixth advert (index 5); it stays empty when there are fewer than six
	 * adverts, and then JPTeHuiAsynTask is never run.
	 */
	private String sSqlWhereJp = "";
	private String sSqlWhereYh = "";
	/**
	 * Queue of image URLs waiting to be loaded; downFinish and initAD fill it, and mHandler's case
	 * 1 empties it after starting one LoadImageTask per entry.
	 */
	private List<String> downUrls = new ArrayList<String>();
	/**
	 * Index into listUrl of the next advert image to fetch. mHandler's case 0 bumps it after each
	 * load; once it reaches 5, the fetch chain stops and later messages only refresh the pager
	 * adapter.
	 */
	private int num = 0;
	
	// 主页参数end===============================

	private MyAdapter myAdapter;
	private Bundle bundle = null;
	private String sCode = "";
	private String sProductId = "";
	private PalmarStoreApplication mApp;
	public List<Brands> listBrand;
	private List<Types> listGoods_top = null;

	/**
	 * Maps carousel titles to goods lists that start as null; it is handed to the application only
	 * while the application holds no such map.
	 */
	private HashMap<String, List<Goods>> initAdvert = null;

	// LBS地图参数start====================================
	private double myLocLat = 0.0;
	private double myLocLon = 0.0;
	private float accuracy = 0.0f; // 精度
	private float direction = 0.0f; // 定位的方向

	private String city = "";
	private String area = "";
	private String addr = "";
	private String streetStr = "";
	private String province = "";

	// LBS地图参数end======================================

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, because a window feature cannot be requested once
		// content is added. mApp is fetched here so later lifecycle methods and tasks can read and
		// store the cached lists.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mApp = (PalmarStoreApplication) getApplication();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);
		AssistantUtil.AddActivityList(HomeActivity1.this);
		AssistantUtil.chkNetWorkState(HomeActivity1.this);

		// Writes the launcher icon to external storage before any view is built; a failure there
		// is only printed and does not stop startup.
		saveIcon();

		prepareView(); // 初始化
		// Starts the load chain. The pager gets no adapter until AdvertAsynTask finishes and
		// initAD runs, so network content appears only after that.
		downADInit(); // 轮换广告加载
	}

	@Override
	protected void onStart() {
		// Each start builds a fresh scheduler to match the shutdown in onStop, so automatic
		// scrolling pauses while the screen is stopped.
		startRollAd(); // 开始轮播
		super.onStart();
	}

	@Override
	protected void onStop() {
		seService.shutdown(); // 停止轮播线程
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Releases the application's map manager and clears the reference, so anything reading
		// mBMapManager afterwards sees null.
		mApp.mBMapManager.destroy();
		mApp.mBMapManager = null;
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Copies lists already cached on the application into the fields, so the async tasks reuse
		// them instead of fetching again after a return to this screen.
		if (mApp.getListAdvert() != null) {
			listAdvert = mApp.getListAdvert();
		}

		if (mApp.getListGoods_top() != null) {
			listGoods_top = mApp.getListGoods_top();
		}

		if (mApp.getListGoods() != null) {
			listGoods = mApp.getListGoods();
		}

	}

	/**
	 * ==============初始化首页控件=====================
	 */
	private void prepareView() {
		edt_where = (EditText) findViewById(R.id.searchId);

		img_home_brand = (ImageView) findViewById(R.id.img_home_brand);
		img_home_newgoods = (ImageView) findViewById(R.id.img_home_newgoods);
		img_home_scan = (ImageView) findViewById(R.id.img_home_scan);
		img_service = (ImageView) findViewById(R.id.fu_shake);

		gry_th_img = (CustomGallery) this.findViewById(R.id.gry_th_img);
		gry_top_img = (CustomGallery) this.findViewById(R.id.gry_top_img);
		lin_top_more = (LinearLayout) this.findViewById(R.id.lin_top);
		lin_th_more = (LinearLayout) this.findViewById(R.id.lin_th);

		mHomeTv = (FrameLayout) findViewById(R.id.home_tv_layout);
		goodRecomend = (LinearLayout) findViewById(R.id.goodRecomend);

		// The two "more" links open the full offer list and the hot ranking list as ordinary
		// activities, not inside the activity group.
		lin_th_more.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(HomeActivity1.this,
						ThListActivity.class);

				startActivity(intent);
			}
		});

		lin_top_more.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(HomeActivity1.this,
						TopListActivity.class);
				startActivity(intent);
			}
		});

		tv_title = (TextView) findViewById(R.id.tv_title);
		viewPager = (ViewPager) findViewById(R.id.vp);

		// Focus and click both open the search screen. Because the input type is set to none at
		// the end of this method, no keyboard appears and the field acts only as a button. The
		// focus listener ignores its boolean, so losing focus opens the search screen too.
		edt_where.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View arg0, boolean arg1) {

				Intent intent = new Intent(HomeActivity1.this,
						SearchBActivity.class);
				startActivity(intent);
			}
		});

		edt_where.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				Intent intent = new Intent(HomeActivity1.this,
						SearchBActivity.class);
				startActivity(intent);
			}
		});

		img_home_brand.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(HomeActivity1.this,
						BrandActivity.class);

				// Starts the brand screen in HomeActivityGroup's local activity manager under the
				// id BrandActivity, then swaps the group's content for that activity's decor view.
				// It therefore replaces this page within the group instead of being launched on
				// its own.
				Window w = HomeActivityGroup.group.getLocalActivityManager()
						.startActivity("BrandActivity", intent);
				View view = w.getDecorView(); // 将第一个activity中的view获取过来
				HomeActivityGroup.group.setContentView(view); // 把该view添加到容器中就ok啦

			}
		});

		img_home_newgoods.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(HomeActivity1.this,
						NewGoodsActivity.class)
						.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				Window w = HomeActivityGroup.group.getLocalActivityManager()
						.startActivity("NewGoodsActivity", intent);
				View view = w.getDecorView(); // 将第一个activity中的view获取过来
				HomeActivityGroup.group.setContentView(view); // 把该view添加到容器中就ok啦

			}
		});

		img_service.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(HomeActivity1.this,
						LBSActivity.class);
				// Passes WiMartActivity's static location fields, not this class's own location
				// fields, which this class never assigns.
				bundle = new Bundle();
				bundle.putDouble("Latitude", WiMartActivity.myLocLat);
				bundle.putDouble("Longitude", WiMartActivity.myLocLon);
				bundle.putString("city", WiMartActivity.city);
				bundle.putString("area", WiMartActivity.area);
				bundle.putString("address", WiMartActivity.addr);
				bundle.putString("street", WiMartActivity.streetStr);
				bundle.putString("province", WiMartActivity.province);
				bundle.putFloat("accuracy", WiMartActivity.accuracy); // 精度
				bundle.putFloat("direction", WiMartActivity.direction); // 定位的方向
				intent.putExtras(bundle);

				startActivity(intent);
			}
		});

		// Scanning is launched from the parent activity with request code 0, so the result arrives
		// at the parent; handleActivityResult's only handled case is that same code.
		img_home_scan.setOnClickListener(new imgScanOnClickListener());

		edt_where.setInputType(InputType.TYPE_NULL);
	}

	/**
	 * ==========轮换广告=============================
	 */
	private void downADInit() {
		// Five fixed file names under the advert image base path give the pager a URL list before
		// any advert data arrives; initAD later replaces them.
		listUrl = new ArrayList<String>();

		listUrl.add(sImgUrl + "ad_a.jpg");
		listUrl.add(sImgUrl + "ad_c.jpg");
		listUrl.add(sImgUrl + "ad_b.jpg");
		listUrl.add(sImgUrl + "ad_e.jpg");
		listUrl.add(sImgUrl + "ad_d.jpg");

		// The bundled image is stored under a fixed key; instantiateItem falls back to it whenever
		// a URL has no decoded bitmap yet.
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.goods_img1);

		imagesCache.put("roll_ad_image_default", bitmap);

		DownFiles.mkdir(HomeActivity1.this); // 创建文件夹

		// The first call finds titles still null, so it triggers the advert fetch rather than a
		// download. The URL it queues is dropped when initAD clears downUrls.
		downFinish(); // 启动下载图片线程

	}

	/**
	 * ==========轮换广告--下载图片=================
	 */
	private void downFinish() {
		// Runs on a one-shot thread only to queue listUrl[num] and post a message; the loading and
		// all view work happen back on the main thread in mHandler. If num is past the end of
		// listUrl, get throws and the catch only prints it.
		Runnable runnable = new Runnable() {// 新建一个新的线程对象

			public void run() {
				try {
					if (num < 5) {
						downUrls.add(listUrl.get(num));

						// titles is set once initAD has run; onResume may fill listAdvert before that
						if (titles != null) {
							Message m = new Message();
							m.what = 1;
							mHandler.sendMessage(m);
						} else {
							Message m = new Message();
							m.what = 9;
							mHandler.sendMessage(m);
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		new Thread(runnable).start();// 启动线程
	}

	/**
	 * ==============线程下载图片并保存===================
	 */
	private Handler mHandler = new Handler() {
		// what 9 fetches adverts, what 1 starts downloads for everything queued, and what 0 means
		// one image finished, so num advances and the next URL is queued. For example, after the
		// third image loads, num goes from 2 to 3 and downFinish queues listUrl[3]. Once num is 5
		// or more, any message only refreshes the pager adapter.
		public void handleMessage(Message msg) {
			try {
				if (num < 5) {
					switch (msg.what) {

					case 0:
						num++;
						downFinish(); // 循环广告多张图片下载初始化
						break;
					case 1:
						/* 下载轮换广告图片 */
						for (int i = 0; i < downUrls.size(); i++) {

							LoadImageTask task = new LoadImageTask();
							task.execute(downUrls.get(i));

							Log.i("case 1 当前下载的图片路径", downUrls.get(i));

						}
						// Cleared after dispatch, so each queued URL starts exactly one task.
						downUrls.clear();
						break;

					case 9:
						AdvertAsynTask asynTask = new AdvertAsynTask();
						asynTask.execute();
						Log.i("异步初始化数据", "开始异步初始化数据");
						break;

					}

				} else {
					myAdapter.notifyDataSetChanged();
				}
				super.handleMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("handleMessage报错：", e.toString());
			}
		}
	};

	/**
	 * ============下载轮换广告图片异步====================
	 */

	class LoadImageTask extends AsyncTask<String, Void, Bitmap> {

		@Override
		protected Bitmap doInBackground(String... params) {

			// Returns null if anything fails. The failure is only logged and no what 0 message is
			// sent, so the one-by-one chain stops at that image.
			Bitmap bitmap = null;
			try {
				String url = params[0];

				// Checks for a disk copy first, so an image saved in an earlier run is decoded
				// from storage instead of downloaded again.
				boolean isExists = DownFiles.compare(url);

				if (isExists == false) {

					DownNet net = new DownNet();
					byte[] data = net.downloadResource(HomeActivity1.this, url);

					bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
					// Keyed by the full URL, which is the same string instantiateItem looks up
					// through listUrl.
					imagesCache.put(url, bitmap);

					DownFiles.saveImage(url, data);

				} else {

					byte[] data = DownFiles.readImage(url);

					bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
					imagesCache.put(url, bitmap);

				}

				// Posting what 0 advances num and queues the next image; Handler accepts messages
				// sent from this background thread.
				Message m = new Message();
				m.what = 0;
				mHandler.sendMessage(m);

			} catch (Exception e) {
				e.printStackTrace();
				Log.e("LoadImageTask异步下载图片报错：", e.toString());
			}

			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);

		}

	}

	/**
	 * 初始化主页面轮播数据
	 */
	private void initAD() {
		// Replaces the default URLs with up to five advert image URLs; adverts at index 5 and 6
		// feed the gallery queries instead.
		listUrl.clear();

		titles = new String[5];
		initAdvert = new HashMap<String, List<Goods>>(); // 轮播图下的商品信息

		// For example, eight adverts give five URLs and titles. Three adverts give three URLs, so
		// the pager shows three pages while titles[3] and titles[4] stay null.
		for (int i = 0; i < 5 && i < listAdvert.size(); i++) {
			listUrl.add(sImgUrl + listAdvert.get(i).getImageUrl().trim());
			titles[i] = listAdvert.get(i).getTitle().trim();

			// 定义轮播图下的商品信息
			if (mApp.getGoodsInfos() == null) {
				initAdvert.put(listAdvert.get(i).getTitle().trim(), null);
				mApp.setGoodsInfos(initAdvert); // 传入全局UI
			}

		}
		// Drops anything queued earlier and queues the image at num, normally the first advert
		// image, for the what 1 message that AdvertAsynTask sends next.
		downUrls.clear();
		downUrls.add(listUrl.get(num));

		// Five fixed dot views, one per possible page; onPageSelected indexes them by page
		// position.
		dots = new ArrayList<View>();
		dots.add(findViewById(R.id.v_dot0));
		dots.add(findViewById(R.id.v_dot1));
		dots.add(findViewById(R.id.v_dot2));
		dots.add(findViewById(R.id.v_dot3));
		dots.add(findViewById(R.id.v_dot4));
		tv_title.setText(titles[0]);// 默认第一张广告条的标题

		// 设置一个监听器，当ViewPaper中的页面改变时调用
		viewPager.setAdapter(myAdapter = new MyAdapter(listAdvert));
		viewPager.setOnPageChangeListener(new MyPageChangeListener());

	}

	/**
	 * 开始轮播图片
	 */
	private void startRollAd() {
		// 通过定时器1秒后开始，每隔5秒执行一次滚动广告
		seService = Executors.newSingleThreadScheduledExecutor();
		// 通过Handler切换图片
		seService.scheduleAtFixedRate(new ScrollTask(), 1, 5, TimeUnit.SECONDS);

	}

	/**
	 * 轮换广告控件适配器
	 */
	private class MyAdapter extends PagerAdapter {
		/**
		 * Adverts in the same order as listUrl, so page i maps to advert i's query text. It may
		 * hold more adverts than there are pages.
		 */
		List<Advert> item = null;

		public MyAdapter(List<Advert> item) {
			this.item = item;
		}

		@Override
		public int getCount() {
			// Counts listUrl rather than item, so only the first listUrl.size() adverts ever
			// become pages.
			return listUrl.size();
		}

		@Override
		public Object instantiateItem(View view, final int index) {

			// A page built before its image loads shows the default bitmap, and keeps it until the
			// pager destroys and re-creates that page.
			Bitmap bitmap = imagesCache.get(listUrl.get(index));
			if (null == bitmap) {
				bitmap = imagesCache.get("roll_ad_image_default");
			}
			ImageView imageView = new ImageView(HomeActivity1.this); // 图片
			imageView.setImageBitmap(bitmap);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY); // 使图片充满
			((ViewPager) view).addView(imageView);
			// 设置图片的点击监听
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// The ad's URL, title and query text go to RollGoodsActivity, which is started
					// inside the activity group the same way as the brand screen.
					Intent intent = new Intent(HomeActivity1.this,
							RollGoodsActivity.class)
							.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

					Bundle bundle = new Bundle();
					bundle.putString("ad_url", listUrl.get(index).trim());
					bundle.putString("ad_title", titles[index].trim());
					bundle.putString("sql_where", item.get(index).getExeSql()
							.trim());
					intent.putExtras(bundle);
					Window w = HomeActivityGroup.group
							.getLocalActivityManager().startActivity(
									"RollGoodsActivity", intent);
					View view = w.getDecorView();
					HomeActivityGroup.group.setContentView(view);
				}
			});

			return imageView;
		}

		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView((View) arg2);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Each page object is the ImageView itself, so an identity comparison is enough.
			return arg0 == arg1;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {

		}

		@Override
		public Parcelable saveState() {

			// Nothing is saved, so no pager state is restored from this adapter.
			return null;
		}

		@Override
		public void startUpdate(View arg0) {

		}

		@Override
		public void finishUpdate(View arg0) {

		}
	}

	/**
	 * 当ViewPager中页面的状态发生改变时调用
	 */
	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * Page whose dot is currently highlighted; it starts at 0, matching the first title that
		 * initAD sets.
		 */
		private int oldPosition = 0;

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {

			// Keeps ScrollTask's next step relative to the page the user swiped to. For example,
			// after a swipe to page 3, the next tick shows page 4.
			currentItem = position;
			tv_title.setText(titles[position]);
			dots.get(oldPosition).setBackgroundResource(
					R.drawable.home_ad_dot_normal2);
			dots.get(position).setBackgroundResource(
					R.drawable.home_ad_dot_normal1);
			oldPosition = position;
		}

	}

	/**
	 * 执行轮换图片任务
	 */
	private class ScrollTask implements Runnable {

		public void run() {
			try {
				synchronized (viewPager) {
					// For example, five pages and currentItem 4 give (4 + 1) % 5 = 0, wrapping to
					// the first ad. With an empty listUrl the modulus throws ArithmeticException,
					// which is only logged.
					currentItem = (currentItem + 1) % listUrl.size();
					handler.obtainMessage().sendToTarget(); // 通过Handler切换图片
				}
			} catch (Exception e) {
				Log.e(TAG, "滚动广告切换图片错误:" + e);
			}
		}
	}

	/**
	 * 接收到消息后更新图片
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Runs on the main thread, where the pager may be touched. setCurrentItem fires
			// onPageSelected, which updates the title and dots.
			viewPager.setCurrentItem(currentItem); // 切换当前显示的图片
		}
	};

	/**
	 * 开始初始化数据
	 */
	private void setListView() {
		// initAD must run first because it reads listAdvert and sets titles, which switches
		// downFinish from fetching adverts to loading images.
		initAD();
		/* 精品特惠 */
		if (listAdvert.size() > 5) sSqlWhereJp = listAdvert.get(5).getExeSql().trim();
		/* 优惠 */
		if (listAdvert.size() > 6) sSqlWhereYh = listAdvert.get(6).getExeSql().trim();

	}

	/**
	 * ==============扫码返回=========================
	 * 
	 * @param requestCode
	 * @param resultCode
	 * @param intent
	 */

	public void handleActivityResult(int requestCode, int resultCode,
			Intent intent) {
		// The group's scan flag is set whether or not scanning succeeded; only RESULT_OK goes on
		// to read the code.
		switch (requestCode) {
		case 0:
			HomeActivityGroup.scanResultBoolean = true;
			if (resultCode == RESULT_OK) { // 解码成功
				sCode = intent.getStringExtra("RESULT");
				if (!"".equals(sCode.trim())) {
					// A 13-character code is treated as a barcode number and resolved over the
					// network. Any other text is read for the part after its last '=', which
					// becomes the goods number.
					if (sCode.trim().length() == 13) {
						// The dialog is assigned right after execute, but onPostExecute runs later
						// on this same main thread, so the dialog exists by the time it is
						// dismissed.
						GetIdAsynTask asynTask = new GetIdAsynTask();
						asynTask.execute();

						progressDialog = AssistantUtil
								.ShowMyDialog(getParent());
					} else {
						bundle = new Bundle();
						// For example, "sn=P1001" gives P1001. With no '=', lastIndexOf returns -1
						// and the whole text is kept.
						int i = sCode.lastIndexOf("=");
						String sGoodsSn = sCode.substring(i + 1);

						// Only numbers starting with P open the goods page; any other number gets
						// a not-found toast.
						if (sGoodsSn.startsWith("P")) {

							Intent intentResult = new Intent(HomeActivity1.this,
									GoodsInfoFragmentActivity.class);

							bundle.putString("goods_sn", sGoodsSn);
							bundle.putString("goods_name", "扫描结果");
							bundle.putString("bId", "");
							intentResult.putExtras(bundle);
							startActivity(intentResult);
						} else {
							AssistantUtil.ShowToast2(HomeActivity1.this,
									"该商品不存在", Toast.LENGTH_SHORT);
						}
					}
				} else {

					AssistantUtil.ShowToast2(HomeActivity1.this, "没有扫描到条形码！",
							Toast.LENGTH_SHORT);
				}
			}

		}
	}

	/**
	 * ====跳转==========================
	 */
	private void JumpIntent() {
		// Treats both an empty id and the text anyType{} as no result; either case shows a toast
		// instead of opening the goods page.
		if (!"".equals(sProductId.trim())
				&& !"anyType{}".equals(sProductId.trim())) {

			Intent intentResult = new Intent(HomeActivity1.this,
					GoodsInfoFragmentActivity.class);

			bundle = new Bundle();
			bundle.putString("goods_sn", sProductId.trim());
			bundle.putString("goods_name", "扫描结果");
			bundle.putString("bId", "");
			intentResult.putExtras(bundle);
			startActivity(intentResult);
		} else {
			AssistantUtil.ShowToast2(this, "对不起，没有该商品信息", 500);
		}

	}

	/**
	 * ============获取商品ID异步======================
	 */
	class GetIdAsynTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			// Result codes: 0 when sCode is empty, 1 when the lookup returned, 9 on any exception.
			// onPostExecute shows a different toast for 0 and for 9.
			String sResult = "0";
			try {
				GetGoodsForSN getGoodsForSN = new GetGoodsForSN();
				if (!"".equals(sCode.trim())) {
					// Writes the shared sProductId field, which JumpIntent reads once the task
					// completes.
					sProductId = getGoodsForSN.getIdForBarCode(sCode, null);
					sResult = "1";
				}

			} catch (Exception e) {
				sResult = "9";
				Log.i(TAG, "CollectAsynTask>>>>>" + e);
			}

			return sResult;
		}

		@Override
		protected void onPostExecute(String result) {
			// Dismissed first in every case, so the dialog never outlives the task.
			progressDialog.dismiss();
			if ("1".equals(result)) {
				JumpIntent();
			}

			if ("0".equals(result)) {
				AssistantUtil.ShowToast2(HomeActivity1.this, "当前网络不佳，请稍后再试", Toast.LENGTH_SHORT);
			} else if ("9".equals(result)) {
				AssistantUtil.ShowToast2(HomeActivity1.this, "数据异常，请联系我们", Toast.LENGTH_SHORT);
			}
		}

	}

	/**
	 * 设置横向滑动图库--特惠
	 */
	private void setGallery() {
		try {
			// An IllegalArgumentException from setting the adapter is logged, and the listeners
			// below are still attached.
			gry_th_img.setAdapter(new ImageAdapter(listGoods));
		} catch (IllegalArgumentException e) {
			Log.i(TAG, "setGallery()>>>>>" + e);
		}
		gry_th_img
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}

					@Override
					public void onItemSelected(AdapterView<?> parent, View v,
							int position, long id) {

					}

				});

		gry_th_img
				.setOnItemClickListener(new CustomGallery.IOnItemClickListener() {

					@Override
					public void onItemClick(int position) {
						// The gallery reports virtual positions from an endless adapter, and the
						// modulus maps them back. For example, four goods and position 10 give
						// index 2.
						int i = position % listGoods.size();

						try {
							String sGoodsName = listGoods.get(i)
									.getProductName().trim();
							String sGoodsSN = listGoods.get(i).getId().trim();
							String bId = listGoods.get(i).getBrandId().trim();

							// Goods with an empty id are ignored, and any exception while reading
							// the item is only logged.
							if (!"".equals(sGoodsSN)) {
								Intent intent = new Intent(HomeActivity1.this,
										GoodsInfoFragmentActivity.class);
								bundle = new Bundle();
								bundle.putString("goods_sn", sGoodsSN);
								bundle.putString("goods_name", sGoodsName);
								bundle.putString("bId", bId);
								intent.putExtras(bundle);
								startActivity(intent);
							}

						} catch (Exception e) {
							Log.i(TAG, "精品特惠异常");
						}
					}

				});
	}
	
	/**
	 * 设置横向滑动图库--热销排行
	 */
	private void setTopGallery() {
		
		try {
			// The adapter takes its item count once, at construction, from the list passed here.
			gry_top_img.setAdapter(new TopImageAdapter(listGoods_top));
			TopImageAdapter imageAdapter = new TopImageAdapter(listGoods_top);
			imageAdapter.notifyDataSetChanged();
		} catch (IllegalArgumentException e) {
			
			Log.i(TAG, "setGallery()>>>>>" + e);
		}
		gry_top_img
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}

					@Override
					public void onItemSelected(AdapterView<?> parent, View v,
							int position, long id) {

					}

				});

		gry_top_img
				.setOnItemClickListener(new CustomGallery.IOnItemClickListener() {

					@Override
					public void onItemClick(int position) {
						// Uses the same wrap as the offer gallery: position modulo list size picks
						// the category.
						int i = position % listGoods_top.size();

						String sTname = listGoods_top.get(i)
								.getCategoryName().trim();
						String sTid = listGoods_top.get(i).getId().trim();

						if (!"".equals(sTid)) {
							try {
								Intent intent = new Intent(HomeActivity1.this,
										GoodsListActivity.class);
								bundle = new Bundle();
								bundle.putString("tid", sTid);
								bundle.putString("tname", sTname);

								bundle.putString("AGTarget", "0");

								intent.putExtras(bundle);
								startActivity(intent);

							} catch (Exception e) {
								Log.i(TAG, "=====跳转异常=======");
							}

						}

					}

				});
	}

	/**
	 * ============精品特惠商品信息=============================
	 */

	class ImageAdapter extends BaseAdapter {

		List<Goods> goodsItems;
		/**
		 * Size of the list at construction, which getView wraps positions with. Later changes to
		 * the list length are not seen, and an empty list makes the modulus throw.
		 */
		private int count;

		public ImageAdapter(List<Goods> listItem) {
			goodsItems = listItem;
			count = goodsItems.size();
		}

		@Override
		public int getCount() {
			// Integer.MAX_VALUE positions make the gallery seem endless; getView maps each one to
			// a real item by modulo.
			return Integer.MAX_VALUE;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {

			// For example, count 6 and position 20 give item 2.
			int i = position % count;
			if (view == null) {
				view = getLayoutInflater().inflate(
						R.layout.goods_info_gallery_th, null);
			}

			// Overwrites the activity fields with this row's views on each call, so they only hold
			// the most recently bound row.
			img_goods_info_gallery_th = (ImageView) view
					.findViewById(R.id.img_goods_info_gallery_th);
			text_goods_info_gallery_th = (TextView) view
					.findViewById(R.id.text_goods_info_gallery_th);

			String sGoodsImg = goodsItems.get(i).getCover().trim();

			String url = "";
			// An empty cover or the literal goods_img.jpg means there is no real image, and the
			// bundled goods_img drawable is shown instead.
			if ("".equals(sGoodsImg) || "goods_img.jpg".equals(sGoodsImg)) {
				url = "goods_img.jpg";
			} else {
				String sId = goodsItems.get(i).getId().trim();

				// The URL is built from the first seven characters of the add time, the goods id
				// and the cover name; an add time shorter than seven characters throws here.
				url = AssistantUtil.GetGoodsImgUrl(goodsItems.get(i)
						.getAddDateTime().trim().substring(0, 7), sId,
						sGoodsImg);
			}

			if (!"".equals(sGoodsImg) && !"goods_img.jpg".equals(sGoodsImg)
					&& !"".equals(url)) {

				AssistantUtil.AddImage(sGoodsImg, url,
						img_goods_info_gallery_th);
				// Price text is set only in this branch, so a recycled row given the default image
				// keeps whatever text it had before.
				text_goods_info_gallery_th.setText(goodsItems
						.get(i).getSellPrice().toString());
			} else {
				img_goods_info_gallery_th.setImageDrawable(getResources()
						.getDrawable(R.drawable.goods_img));
			}

			return view;
		}
	}

	/**
	 * ============热销排行商品信息=============================
	 */
	class TopImageAdapter extends BaseAdapter {

		List<Types> typeItems;
		private int count;

		public TopImageAdapter(List<Types> listItem) {
			typeItems = listItem;
			// The count is fixed at construction, as in ImageAdapter, and wraps positions in
			// getView the same way.
			count = listItem.size();
		}

		@Override
		public int getCount() {
			return Integer.MAX_VALUE;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {

			int i = position % count;
			if (view == null) {
				view = getLayoutInflater().inflate(
						R.layout.goods_info_gallery_top, null);
			}

			img_goods_info_gallery_top = (ImageView) view
					.findViewById(R.id.img_goods_info_gallery_top);
			text_goods_info_gallery_top = (TextView) view
					.findViewById(R.id.text_goods_info_gallery_top);

			String typeId = typeItems.get(i).getId().toString().trim();
			text_goods_info_gallery_top.setText(typeItems.get(i)
					.getCategoryName().toString());

			String sAddTime = "";

			sAddTime = typeItems.get(i).getAddDateTime().trim();

			String topUrl = typeItems.get(i).getUrlPath().trim();

			String downUrl = "";

			// An empty or default image name skips URL building and leads to the bundled drawable
			// below.
			if ("".equals(topUrl) || "goods_img.jpg".equals(topUrl)) {
				downUrl = topUrl;
			} else {
				// Unlike the offer gallery, this passes the whole add time, together with the
				// category id and the image name.
				downUrl = AssistantUtil
						.GetBrandsImgUrl(sAddTime, typeId, topUrl);
			}

			if (!"".equals(topUrl) && !"goods_img.jpg".equals(topUrl)
					&& !"".equals(downUrl)) {

				AssistantUtil.AddImage(topUrl, downUrl,
						img_goods_info_gallery_top);
			} else {
				img_goods_info_gallery_top.setImageResource(R.drawable.goods_img);
			}

			return view;
		}
	}

	/**
	 * =========================================================
	 * 
	 * 返回键退出
	 */
	@Override
	public void onBackPressed() {
		// Built on the parent because this activity lives inside an activity group; the cancel
		// button only closes the dialog.
		new AlertDialog.Builder(getParent())
				.setTitle("退出")
				.setMessage("您确定要退出优随享\nPalmar Store吗？")
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						})
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {

						settings = getSharedPreferences("wimart_login_info", MODE_PRIVATE);
						// Unless remember is 1, the stored password is wiped. The two state flags
						// are always reset to 0 and committed before exitClient runs.
						String sRemember = settings.getString("remember", "")
								.trim();

						SharedPreferences.Editor editor = settings.edit();
						if (!"1".equals(sRemember)) {
							editor.putString("password", "");
						}
						editor.putString("state", "0");
						editor.putString("login_state", "0");
						editor.commit();

						AssistantUtil.exitClient(HomeActivity1.this.getParent());
					}
				}).show();
	}

	/**
	 * =========扫描控制类===================================
	 */
	private class imgScanOnClickListener implements View.OnClickListener {

		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(HomeActivity1.this, CaptureActivity.class);
			getParent().startActivityForResult(intent, 0);
		}

	}

	/**
	 * ==========精品特惠数据异步==============================
	 */
	class JPTeHuiAsynTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			String sResult = "0";

			try {
				GetGoodsForTid getGoods = new GetGoodsForTid();
				
				// When listGoods is already set, the cached list is read back from the
				// application. Otherwise the sixth advert's query is run and the result is cached
				// on the application.
				if (listGoods == null) {
					listGoods = getGoods.getGoodsForSql(sSqlWhereJp, null);
					mApp.setListGoods(listGoods); // 传入全局UI
				} else {
					listGoods = mApp.getListGoods();
				}
			} catch (Exception e) {
				sResult = "9";
				System.out.println("TopTenAsynTask>>>>>" + e);
			}

			return sResult;
		}

		@Override
		protected void onPostExecute(String result) {
			// 绑定到控件上
			if (listGoods != null) {
				// setGallery runs only when a list came back; sResult is not consulted, so a
				// failure leaves the gallery empty without a toast.
				setGallery();
			}
		}

	}

	/**
	 * ===============热销排行数据异部======================================
	 */
	class TopTenAsynTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			String sResult = "0";

			try {
				GetGoodsForTid getGoods = new GetGoodsForTid();
				// Checks the application cache directly, so the category ranking is fetched only
				// while the application holds none.
				if (mApp.getListGoods_top() == null) {
					listGoods_top = getGoods.getProductCategoriesForHOT("4", null);
					mApp.setListGoods_top(listGoods_top);
				} else {
					listGoods_top = mApp.getListGoods_top();
				}

			} catch (Exception e) {
				sResult = "9";
				System.out.println("TopTenAsynTask>>>>>" + e);
			}

			return sResult;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// 绑定到控件上
			if (listGoods_top != null) {
				setTopGallery();
			}
		}

	}

	/**
	 * ===============获取首页的广告数据,已缓存则直接使用========================================
	 */
	class AdvertAsynTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			String sResult = "0";

			try {
				GetAdvert getAdvert = new GetAdvert();
				// The first fetch stores the adverts on the application, and later creations of
				// this screen reuse them without a network call.
				if (mApp.getListAdvert() == null) {
					listAdvert = getAdvert.init("8", "", "2,3,4,5,6,7,8,9", null);
					mApp.setListAdvert(listAdvert);
				} else {
					listAdvert = mApp.getListAdvert();
				}

			} catch (Exception e) {
				sResult = "9";
				System.out.println("TypeAsynTask>>>>>" + e);
			}

			return sResult;
		}

		@Override
		protected void onPostExecute(String result) {
			// 绑定到控件上
			if (listAdvert != null && listAdvert.size() > 0) {
				// The result parameter is replaced here: 1 when adverts exist, 0 otherwise. Only 0
				// leads to a toast below.
				result = "1";

				// Rebuilds the pager first, so titles is set before the what 1 message starts
				// loading the first advert image.
				setListView();

				Message m = new Message();
				m.what = 1;
				mHandler.sendMessage(m);

				/* 精品特惠 */
				if (listAdvert.size() > 5) sSqlWhereJp = listAdvert.get(5).getExeSql().trim();

				// The ranking is loaded whenever adverts exist; unlike the offer gallery, it does
				// not depend on any advert query.
				TopTenAsynTask asynTaskTop = new TopTenAsynTask();
				asynTaskTop.execute();

				// with no sixth advert there is no offer gallery to load
				JPTeHuiAsynTask mJPTeHuiTask = new JPTeHuiAsynTask();
				if (!"".equals(sSqlWhereJp)) mJPTeHuiTask.execute();

			} else {
				result = "0";
			}

			if ("0".equals(result)) {
				AssistantUtil.ShowToast2(HomeActivity1.this,
						"网络不佳，部分数据未加载完成", Toast.LENGTH_SHORT);
			} else if ("9".equals(result)) {
				AssistantUtil.ShowToast2(HomeActivity1.this, "数据加载异常，请联系我们", Toast.LENGTH_SHORT);
			}
		}

	}

	/**
	 * save icon file
	 */
	private void saveIcon() {
		// Decodes the bundled icon resource and writes it out on every onCreate.
		Bitmap bitmap = BitmapFactory.decodeResource(getBaseContext()
				.getResources(), R.drawable.icon);

		savePicture(bitmap);
	}

	/**
	 * 图片保存
	 * 
	 * @param bitmap
	 *            位图
	 */
	public void savePicture(Bitmap bitmap) {
		// Fixed external-storage path. If the folder is missing, FileOutputStream throws
		// FileNotFoundException, which is only printed.
		String pictureName = "/sdcard/wanzhuan/icon.png";
		File file = new File(pictureName);
		try {
			FileOutputStream out = new FileOutputStream(file);
			// The data written is JPEG at quality 100, whatever the file's extension.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			out.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
