/*
 * Hosts the home screen: a five-slot advert carousel, a grid of fixed category icons, and a
 * barcode scanner entry point, running inside the HomeActivityGroup container. Startup loads the
 * advert list through AdvertAsynTask, rebuilds the carousel from it, then downloads advert images
 * one at a time. mHandler drives that download chain on the main thread, and the counter num
 * carries progress between steps. Advert, category and goods lists are cached on the application
 * object, so later instances reuse them instead of fetching again. Scan results come back through
 * handleActivityResult, which either looks up a 13-character code over the network or reads a
 * product number from the scanned text.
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
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.cyneria.wimart.widget.NoScrollGridView;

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
 * 功能：系统主页面
 */
public class CopyOfHomeActivity extends Activity {	

	private static String TAG="首页HomeActivity>>>>>>>";
	
	/**
	 * Only tv_title, viewPager and custom are bound in prepareView; the other view fields here are
	 * never looked up in this class.
	 */
	private ImageView img_home_scan, img_home_brand,img_home_newgoods, img_service;
	private EditText edt_where;	
	private FrameLayout mHomeTv;
	private Dialog progressDialog;
	private ProgressDialog myLocProgressDialog;
	private SharedPreferences settings = null;
	private PalmarStoreApplication mApp;//用于全局共享数据
	public List<Brands> listBrand;
	
	// 广告轮播变量
	private ViewPager viewPager; // 广告图片展示控件
	/**
	 * Static, so it is shared by every instance and outlives the activity; it is keyed by full
	 * image URL, plus the fixed key "roll_ad_image_default" for the fallback bitmap.
	 */
	public static HashMap<String, Bitmap> imagesCache = new HashMap<String, Bitmap>(); // 用于存储图片缓存
	private TextView tv_title; // 广告标题
	/**
	 * Holds one indicator view per carousel slot, in page order, so that a page index also indexes
	 * its dot.
	 */
	private List<View> dots; // 下放小圆点控件集合
	private String[] titles; // 广告标题集合
	private ScheduledExecutorService seService; // 定时器线程池对象
	/**
	 * Starts as five default URLs and is replaced by advert URLs in initAD; its size is the
	 * carousel's page count and the modulus for auto-scrolling.
	 */
	private List<String> listUrl = null; // 广告图片
	/**
	 * Written by the page listener on the main thread and by ScrollTask on the executor thread.
	 */
	private int currentItem = 0; // 当前选中的图片
	private List<Goods> listGoods =null;//商品集合
	private String  sImgUrl = AppConstant.AD_IMAGE_DEFAULT_URL;	
	private List<Advert> listAdvert = null;
	/**
	 * Filled from the sixth and seventh adverts' getExeSql values and left empty when those
	 * adverts are absent.
	 */
	private String sSqlWhereJp = "", sSqlWhereYh="";
	/**
	 * A queue of URLs waiting for LoadImageTask; the background runnable in downFinish adds to it
	 * and the case-1 message drains it.
	 */
	private List<String> downUrls= new ArrayList<String>(); // 下载文件
	/**
	 * Counts finished image loads; once it reaches 5, the download chain stops asking for more
	 * URLs.
	 */
	private int num = 0;
	private NoScrollGridView custom,fixed;
	private LinearLayout goodRecomend;
	private MyAdapter myAdapter;

	private Bundle bundle = null;
	
	/**
	 * sCode holds the last scanned text and sProductId holds the id looked up for a 13-character
	 * code; GetIdAsynTask and JumpIntent read both fields.
	 */
	private String  sCode="", sProductId="";
	
	//商品种类
	private List<Types> listGoods_top= null;
	private ImageView img_goods_info_gallery_top,img_goods_info_gallery_th;
	private TextView text_goods_info_gallery_top,text_goods_info_gallery_th;
	
	/**
	 * Maps each advert title to null; it is stored on the application object only when the
	 * application has no goods map yet.
	 */
	private HashMap<String, List<Goods>> initAdvert = null;
	private int[] drawableList={
			R.drawable.home_cart,
			R .drawable.home_scan,
			R .drawable.home_center,
			R .drawable.home_custom
	};
	private int[] typeDrawableList={
			R .drawable.home_juice,
			R .drawable.home_home,
			R .drawable.home_house,
			R .drawable.home_nurse,
			R .drawable.home_dian,
			R .drawable.home_mother,
			R .drawable.home_local,
			R .drawable.home_wine
	};
	/**
	 * Only myAdapter1 is ever created, in prepareView, to feed the custom grid.
	 */
	private MyHomeAdapter myAdapter1,myAdapter2;

	// 定位信息
	private double myLocLat = 0.0;
	private double myLocLon = 0.0;
	private float accuracy = 0.0F;
	private float direction = 0.0F;
	private String city = "";
	private String area = "";
	private String addr = "";
	private String streetStr = "";
	private String province = "";

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to run before setContentView, or the framework refuses the
		// request, so this order is required.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mApp = (PalmarStoreApplication)getApplication();	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home1);		
		AssistantUtil.AddActivityList(this);
		AssistantUtil.chkNetWorkState(this);
		prepareView();
		// Starts the advert chain: default URLs, the cached fallback bitmap, then downFinish,
		// which triggers the first advert fetch.
		downADInit();
	}	
	
	@Override
	protected void onPause() {		
		super.onPause();
	}
	
	/**
	 * The confirm dialog is built on getParent() because this activity runs embedded in a parent
	 * activity group.
	 */
	public void onBackPressed() {	
		//创建遍历窗体
		new AlertDialog.Builder(getParent()).setTitle("退出").setMessage("您确定要退出优随享\nPalmar Store吗？")
		.setNegativeButton("取消",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		}).setPositiveButton("确定",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				//修改"login_info"是否保存了密码
				settings=getSharedPreferences("wimart_login_info", MODE_PRIVATE);
				String sRemember=settings.getString("remember","");
				SharedPreferences.Editor editor = settings.edit();	
				// The stored password is cleared unless "remember" is exactly "1" after trimming;
				// a missing key reads as "", so the password is cleared.
				if(!"1".equals(sRemember.trim()))
				{
					editor.putString("password","");
				}	
				//修改页面状态为未登录页面状态
				editor.putString("state","0");//改为未登录页面状态
				// Both flags are reset so that the next launch starts in the logged-out state.
				editor.putString("login_state","0");//标识对象
				editor.commit();
				AssistantUtil.exitClient(getParent());			
			}
		}).show();
	}
	
	@Override
	protected void onRestart() {		
		super.onRestart();
	}

	/**
	 * Binds only the views the advert chain and the category grid need; the grid shows the eight
	 * typeDrawableList icons.
	 */
	private void prepareView(){
		custom=(NoScrollGridView)this.findViewById(R.id.custom);
		tv_title = (TextView) findViewById(R.id.tv_title);
		viewPager = (ViewPager) findViewById(R.id.vp);
		myAdapter1=new MyHomeAdapter(typeDrawableList);
		custom.setAdapter(myAdapter1);
	}
	
	/**
	 * Runs on the main thread. Message 9 starts the advert fetch, message 1 starts a LoadImageTask
	 * for every queued URL, and message 0 means one image finished, so num grows and downFinish
	 * queues the next one.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				// Once num reaches 5, no further downloads or fetches are started here.
				if (num < 5) {
					switch (msg.what) {// case 0:从网上下载完毕图片 ;case 1:开始下载图片 ;case 9:异步初始化数据
					case 0:
						num++;						
						downFinish();
						break;

					case 1:
						for (int i = 0; i < downUrls.size(); i++) {
							LoadImageTask task = new LoadImageTask();
							task.execute(downUrls.get(i));
							Log.i("case 1 当前下载的图片路径", downUrls.get(i));
						}
						// The queue is cleared after the tasks start, so a later message 1 cannot
						// load the same URL again.
						downUrls.clear();
						break;

					// Sent by downFinish while listAdvert is still null, which happens on the
					// first pass after onCreate.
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
	
	// 异步下载图片
	class LoadImageTask extends AsyncTask<String, Void, Bitmap> {
		/**
		 * Reads the image from local storage when DownFiles already has it; otherwise it downloads
		 * the bytes, caches the decoded bitmap under its URL, and saves the bytes. In both cases
		 * it then sends message 0 so the next download can start. If an exception occurs, no
		 * message is sent and the chain stops.
		 */
		@Override
		protected Bitmap doInBackground(String... params) {
			Bitmap bitmap = null;
			try {
				String url = params[0];
				// 当前url图片是否在本地已经存在
				boolean isExists = DownFiles.compare(url);
				// 如果不存在
				if (!isExists) {
					DownNet net = new DownNet();
					byte[] data = net.downloadResource(CopyOfHomeActivity.this, url);// 下载图片
					bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
					imagesCache.put(url, bitmap);
					DownFiles.saveImage(url, data);// 保存图片
				} else { // 如果存在,则直接读取
					byte[] data = DownFiles.readImage(url); // 读取图片
					bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
					imagesCache.put(url, bitmap);
				}
				// This message is sent only after the bitmap is cached, so the next step finds
				// this image in imagesCache.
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
	
	// 广告轮播适配器类
		private class MyAdapter extends PagerAdapter {
			/**
			 * Pages come from listUrl, while click data comes from the advert list passed in; both
			 * rely on index i of listUrl belonging to advert i, as initAD builds them.
			 */
			List<Advert>  menuItem = null;
			public MyAdapter(List<Advert> itemList) {
				   menuItem=itemList;
				}		
			/**
			 * The count follows listUrl, not menuItem, so it is 5 default pages before initAD and
			 * at most 5 after.
			 */
			public int getCount() {
				return listUrl.size();
			}
			
			public void startUpdate(View arg0) { }
			
			/**
			 * 每次滑动的时候生成的组件
			 */
			public Object instantiateItem(View view, final int index) {
				// A page whose image has not arrived yet shows the fallback bitmap stored under
				// "roll_ad_image_default" in downADInit.
				Bitmap bitmap = imagesCache.get(listUrl.get(index)); // 根据url到HashMap中找广告图片
				if (bitmap == null) { 
					// 如果bitmap为空,则获取广告默认图片
					bitmap = imagesCache.get("roll_ad_image_default");
				}
				ImageView imageView = new ImageView(CopyOfHomeActivity.this);
				imageView.setImageBitmap(bitmap);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				((ViewPager) view).addView(imageView);// 往容器中添加imageView
				
				imageView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {						
						// Sends the advert's URL, title and getExeSql text to RollGoodsActivity,
						// with leading and trailing spaces trimmed.
						Intent intent = new Intent(CopyOfHomeActivity.this, RollGoodsActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						Bundle bundle = new Bundle();
						bundle.putString("ad_url", listUrl.get(index).trim());
						bundle.putString("ad_title", titles[index].trim());
						bundle.putString("sql_where", menuItem.get(index).getExeSql().trim());
						intent.putExtras(bundle);
						
						// Starts the target inside HomeActivityGroup and swaps the group's content
						// to its window, so the tab host stays visible.
						Window w = HomeActivityGroup.group.getLocalActivityManager().startActivity(
								"RollGoodsActivity", intent);
						View view = w.getDecorView();
						HomeActivityGroup.group.setContentView(view);
					}
				});				
				return imageView;
			}
			
			/**
			 * instantiateItem returns the ImageView it added, so a view belongs to an item when
			 * both are the same object.
			 */
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 ==arg1;
			}
			
			public void restoreState(Parcelable arg0, ClassLoader arg1) { }
			
			public Parcelable saveState() { return null; }			
			
			public void finishUpdate(View arg0) { }			
			
			/**
			 * 当滑动过界的时候，销毁组件
			 */
			public void destroyItem(View arg0, int arg1, Object arg2) {
				((ViewPager) arg0).removeView((View) arg2);
			}
		}
			
	
		// 页面改变时执行的方法逻辑
		private class MyPageChangeListener implements ViewPager.OnPageChangeListener {
			/**
			 * Remembers the last highlighted dot so that only that dot has to be dimmed on the
			 * next change.
			 */
			private int oldPosition = 0;

			/**
			 * Updating currentItem here lets auto-scrolling continue from the page the user swiped
			 * to, not from where the timer left off.
			 */
			public void onPageSelected(int position) {
				currentItem = position;
				tv_title.setText(titles[position]);// 设置广告图片标题
				dots.get(oldPosition).setBackgroundResource(   // 将前一个点设为暗淡
						R.drawable.home_ad_dot_normal2);

				dots.get(position).setBackgroundResource( // 将该点设为深色
						R.drawable.home_ad_dot_normal1);
				oldPosition = position;
			}

			public void onPageScrollStateChanged(int arg0) {
			}

			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
		}
		
		//广告滚动
		private Handler handler = new Handler() {
			// ViewPager may only be changed on the main thread, so ScrollTask posts here instead
			// of calling setCurrentItem itself.
			public void handleMessage(Message msg) {
				viewPager.setCurrentItem(currentItem);// 切换当前显示的图片
			};
		};	
		
		/**
		 * Runs on the scheduled executor thread and only advances the index; the page itself is
		 * switched through handler.
		 */
		private class ScrollTask implements Runnable {

			public void run() {
				try {
					synchronized (viewPager) {
						// The index wraps around: with 5 URLs and currentItem 4, the next value is
						// (4+1)%5 = 0.
						currentItem = (currentItem + 1) % listUrl.size();						
						handler.obtainMessage().sendToTarget(); // 通过Handler切换图片

					}
				} catch (Exception e) {
					Log.e(TAG, "滚动广告切换图片错误:" + e);
				}
			}

		}
		
		
		// 下载广告图片
		private void downADInit() {
			// These five default URLs are placeholders until initAD replaces them with advert
			// image paths.
			listUrl = new ArrayList<String>();
			listUrl.add(sImgUrl + "ad_a.jpg");
			listUrl.add(sImgUrl + "ad_c.jpg");
			listUrl.add(sImgUrl + "ad_b.jpg");
			listUrl.add(sImgUrl + "ad_e.jpg");
			listUrl.add(sImgUrl + "ad_d.jpg");

			// Decodes the local fallback image once and caches it, so carousel pages never get a
			// null bitmap for missing downloads.
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.goods_img1);
			imagesCache.put("roll_ad_image_default", bitmap);
			DownFiles.mkdir(CopyOfHomeActivity.this);// 判断sdcard上有没有该目录
			downFinish();
		}
		
		// 下载任务完成的调用
		private void downFinish() {
			// The work runs on a new thread and reports only through messages to mHandler, so
			// LoadImageTask and AdvertAsynTask are always started from the main thread.
			Runnable runnable = new Runnable() {
				public void run() {
					try {
						if (num < 5) {
							// num is both the index of the next image and the count of images
							// already done; after the first image, num 1 queues listUrl.get(1).
							downUrls.add(listUrl.get(num));
							// A non-null listAdvert means the carousel URLs already come from
							// adverts, so downloading can go ahead; otherwise the adverts are
							// fetched first.
							if (listAdvert != null) {// 如果从网络获取的的数据不为空
								Message m = new Message();
								m.what = 1;
								mHandler.sendMessage(m);
							} else {
								// 如果为空，则先异步初始化数据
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
			new Thread(runnable).start();
		}
		// 广告轮播方法
		private void initAD() {
			// Drops the five default URLs; after this, page i uses advert i's image path, joined
			// to the base URL in sImgUrl.
			listUrl.clear();

			titles = new String[5];
			// 为广告图片加载文字标题
			initAdvert = new HashMap<String, List<Goods>>();
			// Takes at most five adverts; for example, with 3 adverts, titles[3] and titles[4]
			// stay null and listUrl has 3 entries.
			for (int i = 0; i < 5 && i < listAdvert.size(); i++) {
				listUrl.add(sImgUrl + listAdvert.get(i).getImageUrl().trim()); // 将URL的小部分与ROOT部分拼接成大的URL
				titles[i] = listAdvert.get(i).getTitle().trim();
				// The check stops re-storing once the first put has set the application map, so
				// only the first advert title lands in it on that pass.
				if (mApp.getGoodsInfos() == null) { // 只执行一次
					initAdvert.put(listAdvert.get(i).getTitle().trim(), null);
					mApp.setGoodsInfos(initAdvert);
				}
			}
			// Queues the image at the current num again, so the message 1 sent after setListView
			// downloads the advert image for that slot.
			downUrls.clear();
			downUrls.add(listUrl.get(num));

			// The dot views are looked up in page order, which MyPageChangeListener relies on when
			// it indexes them by position.
			dots = new ArrayList<View>();
			dots.add(findViewById(R.id.v_dot0));
			dots.add(findViewById(R.id.v_dot1));
			dots.add(findViewById(R.id.v_dot2));
			dots.add(findViewById(R.id.v_dot3));
			dots.add(findViewById(R.id.v_dot4));
			tv_title.setText(titles[0]);

			// This adapter is created locally and not stored in the myAdapter field.
			viewPager.setAdapter(new MyAdapter(listAdvert));// 设置填充ViewPager页面的适配器
			viewPager.setOnPageChangeListener(new MyPageChangeListener());
		}

		// 开始轮播
		private void startRollAd() {
			// The first scroll fires 1 second after start, then every 5 seconds, on one worker
			// thread.
			seService = Executors.newSingleThreadScheduledExecutor();
			// 参数：1、执行的任务，2、第一次执行的延时时长，3、任务执行间隔时长，4、时间单位
			seService.scheduleAtFixedRate(new ScrollTask(), 1, 5,TimeUnit.SECONDS);
		}
		// 设置广告图片
		private void setListView() {
			// The seventh advert, at index 6, gives sSqlWhereYh; AdvertAsynTask reads the sixth
			// again for sSqlWhereJp.
			initAD(); 
			if (listAdvert.size() > 5) sSqlWhereJp = listAdvert.get(5).getExeSql().trim();
			if (listAdvert.size() > 6) sSqlWhereYh = listAdvert.get(6).getExeSql().trim();
		}
		
		/**
		 * 首页固定图标适配器
		 */
		class MyHomeAdapter extends BaseAdapter   {
			/**
			 * Each entry is a drawable resource id; one grid cell is shown per entry.
			 */
			int[] items;

			public MyHomeAdapter(int[] item) {
				items=item;

			}

			public int getCount() {
				return items.length;
			}

			public Object getItem(int position) {
				return position;
			}

			public long getItemId(int position) {
				return position;
			}
			
			/**
			 * Recycled cells are reused, and only the background image is reset for each position.
			 */
			public View getView(int position, View view, ViewGroup parent) {
				if(view == null){
					view = getLayoutInflater().inflate(R.layout.home_fixed, null);
				}
				ImageView home_fixed=(ImageView)view.findViewById(R.id.img);
				home_fixed.setBackgroundResource(items[position]);
				return view;
			}
		}
		
		
		
		/**
		 * 商品图片适配器（循环显示）
		 */
		class ImageAdapter extends BaseAdapter   {
			List<Goods> goodsItems ;
			private int count;

			/**
			 * count is fixed at construction, so later changes to the list's size are not seen.
			 */
			public ImageAdapter(List<Goods> listItem) {
				    goodsItems=listItem;
				    this.count = goodsItems.size();
		    }
			/**
			 * A huge count, together with the modulus in getView, makes the gallery appear to loop
			 * without end.
			 */
			public int getCount() {
				return Integer.MAX_VALUE;
			}
			public Object getItem(int position) {
				return position;
			}
			public long getItemId(int position) {
				return position;
			}
			public View getView(int position, View view, ViewGroup parent) {
				// Maps the virtual position onto the real list: with 3 goods, position 7 becomes
				// 7%3 = 1.
				position = position % count;
				if(view == null){
					view = getLayoutInflater().inflate(R.layout.goods_info_gallery_th, null);
				}
				
				// These shared activity fields are overwritten on every call, so they always point
				// at the most recently bound cell.
				img_goods_info_gallery_th = (ImageView)view.findViewById(R.id.img_goods_info_gallery_th);
				text_goods_info_gallery_th = (TextView)view.findViewById(R.id.text_goods_info_gallery_th);
				String sGoodsImg = goodsItems.get(position).getCover().trim();
				String fileName = "";
				// An empty cover or "goods_img.jpg" means no real picture; otherwise the path is
				// built from the first seven characters of getAddDateTime, the goods id, and the
				// cover name.
				if("".equals(sGoodsImg) || "goods_img.jpg".equals(sGoodsImg)){
					fileName = "goods_img.jpg";
				}else{ 
					fileName = goodsItems.get(position).getId().trim();
					fileName = AssistantUtil.GetGoodsImgUrl(goodsItems.get(position).
							getAddDateTime().trim().substring(0,7),fileName,sGoodsImg);
				}
				// The price label is set only when a real image is loaded; a placeholder cell
				// keeps whatever text the recycled view already had.
				if(!"".equals(sGoodsImg)&&!"goods_img.jpg".equals(sGoodsImg)&&!"".equals(fileName)){
					AssistantUtil.AddImage(sGoodsImg,fileName,img_goods_info_gallery_th);
					text_goods_info_gallery_th.setText(goodsItems.get(position).getSellPrice().toString());
				}else{
					img_goods_info_gallery_th.setImageDrawable(getResources().getDrawable(R.drawable.goods_img));
				}
				return view;
			}
		}
	

/*
 *初始化类别 
 */
	    class TopTenAsynTask extends AsyncTask<Void, Void, String> {

		/**
		 * The category list is fetched only once per application; later runs reuse the copy kept
		 * on the application object. The result is "9" on an exception and "0" otherwise.
		 */
		@Override
		protected String doInBackground(Void... params) {
			String sResult = "0";
			try {				
					GetGoodsForTid getGoods = new GetGoodsForTid();					
					if(mApp.getListGoods_top()==null){
						listGoods_top = getGoods.getProductCategoriesForHOT("4",null);//商品分类
						mApp.setListGoods_top(listGoods_top);
					}else{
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
			if(listGoods_top==null){
			
			}
		}
	}

	
	   /**
	    * Works like ImageAdapter, endless through position % count, but shows category names and
	    * images built with GetBrandsImgUrl from the add time, category id and URL path.
	    */
	   class TopImageAdapter extends BaseAdapter {
		 List<Types> typeItems ;
		 private int count;
		public TopImageAdapter(List<Types> listItem) {
			typeItems=listItem;
			this.count = typeItems.size();
			}

			public int getCount() {

				return Integer.MAX_VALUE;
			}

			public Object getItem(int position) {
				return position;
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View view, ViewGroup parent) {
				position = position % count;
				if(view == null){
					view = getLayoutInflater().inflate(R.layout.goods_info_gallery_top, null);
				}
				img_goods_info_gallery_top = (ImageView)view.findViewById(R.id.img_goods_info_gallery_top);
				text_goods_info_gallery_top = (TextView)view.findViewById(R.id.text_goods_info_gallery_top);
				final String typeId = typeItems.get(position).getId().toString().trim();

				text_goods_info_gallery_top.setText(typeItems.get(position).getCategoryName().toString());
				String sAddTime = typeItems.get(position).getAddDateTime().trim();
				String topUrl = typeItems.get(position).getUrlPath().trim();
				String fileName ="";
				// For an empty value or "goods_img.jpg", fileName is just that value, and the
				// placeholder drawable is shown below.
				if("".equals(topUrl)||"goods_img.jpg".equals(topUrl)){
					fileName = topUrl;
				}else {
					fileName = AssistantUtil.GetBrandsImgUrl(sAddTime,typeId,topUrl);
				}
				if(!"".equals(topUrl)&&!"goods_img.jpg".equals(topUrl)&&!"".equals(fileName)){
					AssistantUtil.AddImage(topUrl,fileName,img_goods_info_gallery_top);
				}else{
					img_goods_info_gallery_top.setImageResource(R.drawable.goods_img);
				}
				return view;
			}
			
		
	   }
	   /*
		 *初始化广告数据 
		 */
		    class AdvertAsynTask extends AsyncTask<Void, Void, String> {
			
			/**
			 * Takes the advert list from the application object if it is already there, else
			 * fetches it and stores it there. The arguments to init are passed as they are.
			 */
			@Override
			protected String doInBackground(Void... params) {
				String sResult = "0";
				try {					
						GetAdvert getAdvert = new GetAdvert();
						
						if(mApp.getListAdvert()==null){
							listAdvert = getAdvert.init("8", "","2,3,4,5,6,7,8,9", null);
							mApp.setListAdvert(listAdvert);
						}else{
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
				String sState;
				// The carousel, the image download, and the category and offer fetches all start
				// only when at least one advert came back.
				if (listAdvert!=null&&listAdvert.size()>0) {
					setListView();
					sState="1";
				
					// Starts downloading the URL that initAD queued.
					Message m = new Message();
					m.what = 1;
					mHandler.sendMessage(m);					
					if (listAdvert.size() > 5) sSqlWhereJp = listAdvert.get(5).getExeSql().trim();
					TopTenAsynTask asynTaskTop = new TopTenAsynTask();
					asynTaskTop.execute();

					/**进口商品*/
					// with no sixth advert there is no offer gallery to load
					JPTeHuiAsynTask mJPTeHuiTask = new JPTeHuiAsynTask();
					if (!"".equals(sSqlWhereJp)) mJPTeHuiTask.execute();
				} else {
					sState="0";
				}
				if("0".equals(sState)){
					AssistantUtil.ShowToast2(CopyOfHomeActivity.this, "网络不佳，部分数据未加载完成", Toast.LENGTH_SHORT);
				}else if("9".equals(sState)){
					AssistantUtil.ShowToast2(CopyOfHomeActivity.this, "数据加载异常，请联系我们", Toast.LENGTH_SHORT);
				}
			}
		}
		    
			   /**
			    * Fetches goods for the query text taken from the sixth advert and stores the
			    * result on the application object; AdvertAsynTask starts it only when that text is
			    * non-empty.
			    */
			   class JPTeHuiAsynTask extends AsyncTask<Void, Void, String> {
					
					@Override
					protected String doInBackground(Void... params) {
						String sResult = "0";
						try {					
								GetGoodsForTid getGoods = new GetGoodsForTid();
								// The fetch runs only while this instance's own listGoods is null.
								if(listGoods==null){
									listGoods = getGoods.getGoodsForSql(sSqlWhereJp,null);
									
									mApp.setListGoods(listGoods);
								}else{
									listGoods=mApp.getListGoods();
								}
						} catch (Exception e) {
							sResult = "9";
							System.out.println("TopTenAsynTask>>>>>" + e);
						}
						return sResult;
					}

					@Override
					protected void onPostExecute(String result) {
						
						if(listGoods == null){
						}
					}
				}

			/**
			 * The scanner is started through the parent activity, so the scan result is delivered
			 * to that parent and not to this activity.
			 */
			private class imgScanOnClickListener implements View.OnClickListener {
				@Override
				public void onClick(View arg0) { 
					Intent intent = new Intent();
					intent.setClass(CopyOfHomeActivity.this, CaptureActivity.class);
					getParent().startActivityForResult(intent,0);
				} 
			}

			 /**
			  * Handles only request code 0, the scanner launch, and acts only when the result is
			  * RESULT_OK.
			  */
			 public void handleActivityResult( int  requestCode,  int resultCode, Intent intent) {
				 if(requestCode==0){
					 // The flag is set for any request-0 result, cancelled scans included.
					 HomeActivityGroup.scanResultBoolean = true;
					 if(resultCode==RESULT_OK){
						 sCode = intent.getStringExtra("RESULT");						
						 if (!"".equals(sCode.trim())){
						
							 // A 13-character code is resolved to a product id over the network;
							 // progressDialog is assigned right after execute(), before
							 // onPostExecute can run on this same main thread.
							 if(sCode.trim().length()==13){		
								 GetIdAsynTask asynTask = new GetIdAsynTask();
								 asynTask.execute();
								 progressDialog= AssistantUtil.ShowMyDialog(getParent());
								
							 }else{
							
							      bundle = new Bundle();
								  //从字符串中截取最后一个"="以后的字符串 
								  int i = sCode.lastIndexOf("="); 
								  // If the text has no "=", lastIndexOf gives -1 and the whole
								  // text is kept; for "a?sn=P12", the result is "P12".
								  String sGoodsSn = sCode.substring(i+1); 									   				
								
								  // Only values starting with "P" are treated as product numbers;
								  // any other value gets the "not found" toast.
								  if(sGoodsSn.startsWith("P")){
									  	Intent  intentResult = new Intent(this,GoodsInfoFragmentActivity.class);									  										 
										bundle.putString("goods_sn", sGoodsSn);
										bundle.putString("goods_name", "扫描结果");
										bundle.putString("bId", "");
										intentResult.putExtras(bundle);
										startActivity(intentResult); 	
								  }else {
									  AssistantUtil.ShowToast2(this, "该商品不存在", Toast.LENGTH_SHORT);
								  }								
							  }
						} else { 
							AssistantUtil.ShowToast2(this, "没有扫描到条形码！", Toast.LENGTH_SHORT); 
						}  						 
					 }
				 }
			 }
			 /*
			  * 获得条形码编号
			  * 
			  */
			    class GetIdAsynTask extends AsyncTask<Void, Void, String> {
				   
				/**
				 * Returns "1" after a lookup, "0" when the scanned text is blank, and "9" on an
				 * exception; onPostExecute uses the result to choose between navigating and
				 * showing a toast.
				 */
				@Override
				protected String doInBackground(Void... params) {
					String sResult = "0";
					try {
							GetGoodsForSN getGoodsForSN = new GetGoodsForSN();
							if(!"".equals(sCode.trim())){
								sProductId = getGoodsForSN.getIdForBarCode(sCode,null);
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
					progressDialog.dismiss();
					if("1".equals(result)){
						JumpIntent();
					}
					if("0".equals(result)){
						AssistantUtil.ShowToast2(CopyOfHomeActivity.this, "当前网络不佳，请稍后再试", Toast.LENGTH_SHORT);
					}else if("9".equals(result)){
						AssistantUtil.ShowToast2(CopyOfHomeActivity.this, "数据异常，请联系我们", Toast.LENGTH_SHORT);
					}
				}
			}	
				
			 private void JumpIntent(){
						// An empty id, or the literal "anyType{}", counts as no product, and a
						// toast is shown instead.
						if (!"".equals(sProductId.trim()) && !"anyType{}".equals(sProductId.trim())){
								  Intent  intent = new Intent(this,GoodsInfoFragmentActivity.class);									  										 
									bundle = new Bundle();
									bundle.putString("goods_sn", sProductId.trim());
									bundle.putString("goods_name", "扫描结果");
									bundle.putString("bId", "");
									intent.putExtras(bundle);
									startActivity(intent); 		
						} else { 
							AssistantUtil.ShowToast2(this, "对不起，没有该商品信息", 500); 
						} 
			}
				
			 /**
			  * Decodes the app icon resource and passes it to savePicture.
			  */
			 private void saveIcon(){    
			        Bitmap bitmap = BitmapFactory.decodeResource(this.getBaseContext().getResources(), 
			                                                   R.drawable.icon);    
			        savePicture(bitmap);    
			    }  
			 public void savePicture(Bitmap bitmap){    
			        // Writes to a fixed absolute path, compressed at quality 100; file and I/O
			        // exceptions are only printed.
			        String pictureName="/sdcard/wanzhuan/icon.png";    
			        File file=new File(pictureName) ;    
			        try {    
			            FileOutputStream out=new FileOutputStream(file);    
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
