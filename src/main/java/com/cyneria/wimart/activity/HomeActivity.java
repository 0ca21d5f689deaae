/*
 * Builds the store home screen: an auto-rotating advert carousel, a grid of the product categories
 * the user has chosen, and buttons that open search, cart, brands, new goods, the offline page,
 * the user center and the barcode scanner. Startup runs as a chain of messages on mHandler:
 * downADInit queues the first image, message 9 starts the advert and category queries, and message
 * 1 then message 0 load the carousel images one at a time until num reaches 5. Adverts, category
 * lists and goods keys are shared through PalmarStoreApplication, so later instances reuse them
 * instead of querying again. A scheduled task advances the carousel every five seconds between
 * onStart and onStop.
 */
package com.cyneria.wimart.activity;

import com.cyneria.wimart.util.AppConstant;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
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
import android.widget.TextView;
import android.widget.Toast;

import com.cyneria.wimart.LBSService.LBSActivity;
import com.cyneria.wimart.R;
import com.cyneria.wimart.application.PalmarStoreApplication;
import com.cyneria.wimart.logic.GetAdvert;
import com.cyneria.wimart.logic.GetGoodsForSN;
import com.cyneria.wimart.logic.GetRootType;
import com.cyneria.wimart.model.Advert;
import com.cyneria.wimart.model.Brands;
import com.cyneria.wimart.model.Goods;
import com.cyneria.wimart.model.GoodsType;
import com.cyneria.wimart.model.TypeCustom;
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
 * 首页
 */
public class HomeActivity extends Activity
{
	private static String TAG = "首页HomeActivity>>>>>>>";
	/**
	 * A new executor is created in every onStart and shut down in every onStop, because a
	 * shut-down executor cannot schedule more work.
	 */
	private ScheduledExecutorService seService;// 滚动图片所需要的服务
	private TextView tv_title;
	private ViewPager viewPager;
	/**
	 * Written by the ScrollTask thread and by onPageSelected on the main thread, so the next
	 * automatic tick continues from the page the user last swiped to.
	 */
	private int currentItem = 0;
	private List<View> dots;
	private ImageView new_goods ;
	private ImageView home_cart ;
	private ImageView home_center ;
	private ImageView home_scan;
	private EditText edt_where; //商品名称 searchId
	private ImageView home_custom; //自定义，默认
	private ImageView home_brand; //品牌
	private ImageView home_yh; //优惠防伪线下处理
	private FrameLayout mHomeTv;

	/**
	 * Static, so every HomeActivity instance shares it. Keys are image URLs plus the fallback key
	 * "roll_ad_image_default", and the shown code never removes an entry.
	 */
	public static HashMap<String, Bitmap> imagesCache = new HashMap<String, Bitmap>();//图片缓存集合
	/**
	 * Starts as five fixed URLs and is replaced in initAD by up to five advert URLs. Its size is
	 * both the pager page count and the modulus for automatic scrolling.
	 */
	private List<String> listUrl = null;//轮播图片地址集合
	/**
	 * Stays null until initAD runs. downFinish reads null as "adverts not loaded yet" and sends
	 * message 9 instead of 1.
	 */
	private String[] titles; //图片标题
	public List<GoodsType> listRootType = null; //系统一级分类
	public List<Brands> listBrand;//品牌
	private String sImgUrl = AppConstant.AD_IMAGE_DEFAULT_URL;
	private List<Advert> listAdvert = null;//广告数据
	/**
	 * Queue of URLs that the next message 1 turns into LoadImageTasks. It is cleared once those
	 * tasks are started.
	 */
	private List<String> downUrls = new ArrayList<String>();// 集合中存在下载的图片路径
	/**
	 * Index of the carousel image being loaded, from 0 to 5. mHandler stops advancing the chain
	 * once it reaches 5.
	 */
	private int num=0;//当前操作的下标
	private Bundle bundle = null;
	private Dialog progressDialog;//进度条
	private String sCode = "";//条形码
	private String sProductId = "";//商品ID
	private PalmarStoreApplication mApp;
	private  HashMap<String, List<Goods>> initAdvert = null;
	private double myLocLat = 0.0;
	private double myLocLon = 0.0;
	private float accuracy = 0.0F;
	private float direction = 0.0F;
	private String city = "";
	private String area = "";
	private String addr = "";
	private String streetStr = "";
	private String province = "";

	/**
	 * Indexed by a category's position in listType through TypeCustom.getImg, so the first eight
	 * root categories take these icons in this order.
	 */
	private int[] typeDrawableList = new int[]{
			R.drawable.home_juice,
			R.drawable.home_home,
			R.drawable.home_house,
			R.drawable.home_nurse,
			R.drawable.home_dian,
			R.drawable.home_mother,
			R.drawable.home_local,
			R.drawable.home_wine
			};// 默认
	private int[] drawableList = new int[]{};//自定义

	/**
	 * Every root category with its flag: "1" means shown on the home grid.
	 */
	private List<TypeCustom> listType = null;//自定义所有一级产品分类

	private SharedPreferences settings = null;
	/**
	 * Only the categories flagged "1", kept in the same order the grid uses, so a grid position
	 * maps straight to an entry here.
	 */
	private List<TypeCustom> listChosenType = null; //自定义所需一级产品分类
	private  NoScrollGridView custom;
	private MyAdapter myAdapter; //轮播图适配器
	private MyHomeAdapter myHomeAdapter; //分类商品显示适配器

	protected void onCreate(Bundle savedInstanceState)
	{
		// The window feature must be requested before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mApp = (PalmarStoreApplication)this.getApplication();
		super.onCreate(savedInstanceState);
		setContentView (R.layout.home1);
		AssistantUtil.AddActivityList(this);

		AssistantUtil.chkNetWorkState(this);//检测网络状态

		// prepareView has to run before downADInit, because the advert chain it starts later
		// writes to tv_title and viewPager. initData needs the grid and listType that prepareView
		// sets up.
		saveIcon();
		prepareView();
		downADInit();

		// Fills the grid from the category list the application already holds. On a first launch
		// that list is null, so the grid stays empty until RootTypeAsynTask calls initData again.
		initData();
	}

	protected void onStart()
	{
		// Runs on every start, including a return from another screen, and pairs with the shutdown
		// in onStop.
		startRollAd();
		super.onStart();
	}

	protected void onStop()
	{
		seService.shutdown();//关闭滚动图片服务
		super.onStop();
	}

	@Override
	protected void onDestroy()
	{
		// a second home page (opened by the custom page or a back) may have released it already
		if (mApp.mBMapManager != null)
		{
			mApp.mBMapManager.destroy();
			mApp.mBMapManager=null;
		}
		super.onDestroy();
	}

	protected void onPause() 
	{
		super.onPause();
	}
	
	protected void onRestart()
	{
		super.onRestart();
	}
	
	protected void onResume() 
	{
		super.onResume();
		// 获取全局化变量：广告集合
		if (mApp.getListAdvert() != null) 
		{
			// Picks up an advert list that another instance may have fetched and stored in the
			// application while this one was in the background.
			listAdvert = mApp.getListAdvert();
		}
	}

	/**
	 * 准备界面数据控件
	 */
	private void prepareView()
	{
		// May be null on a first launch. initData then skips the grid until the root categories
		// arrive.
		listType = mApp.getListCustomType();
		edt_where = (EditText)this.findViewById(R.id.searchId);
		new_goods= (ImageView)this.findViewById(R.id.new_goods);
		home_cart=(ImageView)this.findViewById(R.id.home_cart);
		home_center=(ImageView)this.findViewById(R.id.home_center);
		home_scan=(ImageView)this.findViewById(R.id.home_scan);
		home_custom =(ImageView)this.findViewById(R.id.home_custom);
		home_brand =(ImageView)this.findViewById(R.id.home_brind);
		home_yh =(ImageView)this.findViewById(R.id.home_yh);
		mHomeTv=(FrameLayout)this.findViewById(R.id.home_tv_layout);
		custom = (NoScrollGridView)this.findViewById(R.id.custom);//分类商品
		// 设置分类商品显示选项
		custom.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// The adapter is built from listChosenType, so arg2 indexes that list directly.
				String sTname = listChosenType.get(arg2).getCategoryName();// 分类名称
				String sTid = listChosenType.get(arg2).getId();// 分类标识
				// A category with an empty id opens nothing.
				if(!"".equals(sTid))
				{
					Intent intent = new Intent(HomeActivity.this, TypeTwoActivity.class);
					bundle = new Bundle();
					bundle.putString("tid", sTid);
					bundle.putString("tname", sTname);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});
		//自定义商品分类
		home_custom.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				Intent intent = new Intent(HomeActivity.this,CustomActivity.class);
				startActivity(intent);
			}
		});
		//购物车
		home_cart.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				Intent intent = new Intent(HomeActivity.this,CartActivity.class);
				startActivity(intent);
			}
		});
		//我的优店
		home_center.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(HomeActivity.this,UserCenterActivity.class);
				startActivity(intent);
			}
		});

		tv_title = (TextView) findViewById(R.id.tv_title);
		viewPager = (ViewPager) findViewById(R.id.vp);

		// Fires on both gaining and losing focus, so any focus change on the search box opens the
		// search screen.
		edt_where.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				Intent intent = new Intent(HomeActivity.this, SearchBActivity.class);
				startActivity(intent);
			}
		});
		//品牌获取
		home_brand.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HomeActivity.this, BrandActivity.class);
				startActivity(intent);
			}
		});
		//新品获取
		new_goods.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HomeActivity.this, NewGoodsActivity.class);
				startActivity(intent);
			}
		});
		//防伪、线下优惠
		home_yh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HomeActivity.this, LBSActivity.class);
				bundle = new Bundle();
				// The location extras come from WiMartActivity's static fields, not from this
				// class's own location fields.
				bundle.putDouble("Latitude",WiMartActivity.myLocLat);//定位GPS坐标
				bundle.putDouble("Longitude",WiMartActivity.myLocLon);
				bundle.putString("city",WiMartActivity.city);
				bundle.putString("area",WiMartActivity.area);
				bundle.putString("address",WiMartActivity.addr);
				bundle.putString("street",WiMartActivity.streetStr);
				bundle.putString("province",WiMartActivity.province);
				bundle.putFloat("accuracy",WiMartActivity.accuracy);
				bundle.putFloat("direction",WiMartActivity.direction);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		home_scan.setOnClickListener(new imgScanOnClickListener());
		// With TYPE_NULL no soft keyboard edits the box, so it behaves like a button that leads to
		// the search screen.
		edt_where.setInputType(InputType.TYPE_NULL);
	}

	//分类商品适配
	private void initData()
	{
		try
		{
			if(listType != null)
			{
				// Rebuilt from scratch on every call, so a second call after RootTypeAsynTask
				// replaces the grid contents.
				listChosenType = new ArrayList<TypeCustom>();
				//填完所需数据数组
				for(int i = 0;i<listType.size();i++)//循环出1的值
				{
					if(listType.get(i).getFlage().equals("1"))
					{
						TypeCustom item = new TypeCustom();
						item.setId(listType.get(i).getId());//id
						item.setCategoryName(listType.get(i).getCategoryName());//名字
						item.setTypeUrl(listType.get(i).getTypeUrl());
						item.setAddDateTime(listType.get(i).getAddDateTime());
						item.setFlage(listType.get(i).getFlage());
						// Stores the item's index in listType, not a drawable id. With flags
						// "1,0,1", the chosen items get img 0 and 2, and the grid shows home_juice
						// and home_house.
						item.setImg(i);
						listChosenType.add(item);
					}
				}
				Log.i(TAG,"======="+listChosenType.size()+"gnjin"+listType.size());
				myHomeAdapter =new MyHomeAdapter(listChosenType,typeDrawableList);
				custom.setAdapter(myHomeAdapter);
			}
		}
		catch (Exception e)
		{
			Log.e("分类商品列表initializeAdapter:",e.toString());
		}
	}

	/**
	 * 异步查询并初始化数据
	 */
	class AdvertAsynTask extends AsyncTask<Void, Void, String>
	{
		@Override
		protected String doInBackground(Void... params) 
		{
			// "0" means the query ran or cached data was reused, and "9" means it threw.
			// onPostExecute decides from listAdvert alone, not from this result.
			String sResult = "0";
			try 
			{
				GetAdvert getAdvert = new GetAdvert();
				// Only the first instance queries the server, and later ones reuse the list stored
				// in the application.
				if(mApp.getListAdvert() == null)
				{
					listAdvert = getAdvert.init("8", "",
							"2,3,4,5,6,7,8,9",null);//广告查询
					mApp.setListAdvert(listAdvert);//添加到listAdvert
				}
				else
				{
					listAdvert = mApp.getListAdvert();//获取已存在的值
				}
			} 
			catch (Exception e)
			{
				sResult = "9";
				System.out.println("TypeAsynTask>>>>>" + e);
			}
			return sResult;
		}

		@Override
		protected void onPostExecute(String result) 
		{
			String sState = "0";
			// Any advert at all switches the carousel from the fixed URLs to advert URLs through
			// initAD. Without adverts, the carousel keeps the five fixed URLs and the user gets a
			// toast.
			if ((listAdvert != null)&&(listAdvert.size() >0))
			{
				setListView();
				sState= "1";
				// Message 1 starts downloading the URL that initAD just queued in downUrls, which
				// begins the one-image-at-a-time chain.
				Message m = new Message(); //初始化加载广告切换
				m.what = 1;
				mHandler.sendMessage(m);
			}
			if("0".equals(sState))
			{
				AssistantUtil.ShowToast2(HomeActivity.this, "网络不佳，部分数据未加载完成", Toast.LENGTH_SHORT);
			}
			else if("9".equals(sState))
			{
				AssistantUtil.ShowToast2(HomeActivity.this, "数据加载异常，请联系我们", Toast.LENGTH_SHORT);
			}
		}
	}


	class RootTypeAsynTask extends AsyncTask<Void, Void, String>
	{
			@Override
			protected String doInBackground(Void... params)
			{
				String sResult = "0";
				try
				{
					// When the application already holds custom categories, nothing is fetched,
					// listRootType stays null, and onPostExecute does nothing.
					if(mApp.getListCustomType() == null || mApp.getListCustomType().size()<1)
					{
						GetRootType getRootType =new GetRootType();
						listRootType = getRootType.init("0",null);//查询商品一级分类
					}
				}
				catch (Exception e)
				{
					sResult = "9";
					System.out.println("TypeAsynTask>>>>>" + e);
				}
				return sResult;
			}

			@Override
			protected void onPostExecute(String result)
			{
				super.onPostExecute(result);
				if(listRootType != null)
				{
					mApp.setListRootType(listRootType);
					String custom;
					String customflage="";
					// The "custom" preference holds one comma-separated flag per root category, in
					// root-category order.
					settings = getSharedPreferences("wimart_login_info", Context.MODE_PRIVATE);
					custom=settings.getString("custom", "");
					System.out.println("自定义字符数组"+custom);
					try{

						listType = new ArrayList<TypeCustom>();
						// 如果自定义数组为空则把所有的分类先填写一次存入mApp,否则只填入mApp
						if(custom.equals(""))
						{
							for(int i = 0;i<listRootType.size();i++)
							{
								TypeCustom item = new TypeCustom();
								item.setId(listRootType.get(i).getId());//id
								item.setCategoryName(listRootType.get(i).getCategoryName());//名字
								item.setTypeUrl(listRootType.get(i).getTypeUrl());
								item.setAddDateTime(listRootType.get(i).getAddDateTime());
								item.setImg(typeDrawableList[i]);
								item.setFlage("1");
								// Builds the saved string on a first run. With three root
								// categories the loop produces "1", then "1,1", then "1,1,1", so
								// every category starts out shown.
								if(i==0)
								{
									customflage="1";
								}
								else
								{
									customflage=customflage+",1";
								}
								listType.add(item);
							}
							mApp.setListCustomType(listType);
							//存储自定义字符数组button
							System.out.println("自定义字符数组1"+customflage);
							SharedPreferences.Editor editor = settings.edit();
							editor.putString("custom", customflage);
							// commit writes synchronously, so the flags are saved before initData
							// rebuilds the grid.
							editor.commit();
						}
						else{
							// Flag i of the saved string applies to root category i. A category
							// whose position has shifted on the server picks up whatever flag sits
							// at its new index.
							String[] customflages =custom.split(",");
							System.out.println("自定义字符数组1"+customflages.length);
							for(int i = 0;i<listRootType.size();i++)
							{
								TypeCustom item = new TypeCustom();
								item.setId(listRootType.get(i).getId());//id
								item.setCategoryName(listRootType.get(i).getCategoryName());//名字
								item.setTypeUrl(listRootType.get(i).getTypeUrl());
								item.setAddDateTime(listRootType.get(i).getAddDateTime());
								// This drawable id goes only into listType. The grid never reads
								// it, because initData copies items and replaces img with the list
								// index.
								item.setImg(typeDrawableList[i]);
								// a category added since the flags were saved is shown, as on the first run
								String flag = i < customflages.length ? customflages[i] : "1";
								System.out.println("自定义字符数组2"+flag);
								item.setFlage(flag);
								listType.add(item);
							}
							mApp.setListCustomType(listType);
						}
						// Rebuilds the grid from the new listType now that the flags are known.
						initData();
					}
					catch (Exception e)
					{
						Log.e("分类商品列表initializeAdapter:",e.toString());
					}
				}
			}
		}

	/**
	 * 初始化广告
	 */
	private void setListView()
	{
		initAD();
	}

	/**
	 * 广告初始化
	 */
	private void downADInit()
	{
		//手动加入固定轮播图地址
		listUrl = new ArrayList<String>();
		// These fixed URLs are used until adverts load. A URL that is not yet in imagesCache is
		// shown with the fallback bitmap.
		listUrl.add(sImgUrl + "ad_a.jpg");
		listUrl.add(sImgUrl + "ad_c.jpg");
		listUrl.add(sImgUrl + "ad_b.jpg");
		listUrl.add(sImgUrl + "ad_e.jpg");
		listUrl.add(sImgUrl + "ad_d.jpg");

		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.goods_img1);
		// Fallback for any carousel page whose image is not cached yet.
		imagesCache.put("roll_ad_image_default", bitmap);//创建本地默认图片
		DownFiles.mkdir(this);//创建保存图片的文件夹
		// Starts the load chain. On the first pass titles is still null, so this leads to message
		// 9.
		downFinish();
	}
	
	/**
	 *  下载
	 */
	private void downFinish()
	{
		// Runs off the main thread and only posts messages, so every follow-up step runs in
		// mHandler on the main thread.
		Runnable runnable = new Runnable() {
			public void run() {
				try {
					// Once num reaches 5 the thread does nothing, which ends the image chain.
					if (num < 5) 
					{
						downUrls.add(listUrl.get(num));//添加当前下标指定的地址
						// titles is set once initAD has run; onResume may fill listAdvert before that
						if (titles != null) 
						{
							Message m = new Message();
							m.what = 1;
							mHandler.sendMessage(m);
						}
						else
						{
							// Message 9 only happens while titles is null, that is, before any
							// advert has been applied.
							Message m = new Message();//加载顺序1 执行
							m.what = 9;
							mHandler.sendMessage(m);
						}
					}
				} catch (Exception e) 
				{
					e.printStackTrace();
				}
			}
		};
		new Thread(runnable).start();
	}

	/**
	 * Drives startup. Message 9 starts both queries, message 1 launches a LoadImageTask for each
	 * queued URL, and message 0 (sent after an image loads) increments num and queues the next
	 * URL. With five adverts, message 0 arrives five times and num goes from 0 to 5.
	 */
	private Handler mHandler = new Handler() 
	{
		public void handleMessage(Message msg) 
		{
			try 
			{
				// 如果解析成功 如果为5时则无需添加
				if (num < 5) 
				{
					// Any message that arrives after num reaches 5 only refreshes the pager, so
					// pages built with the fallback can show downloaded images.
					switch (msg.what) 
					{
						case 0:
							num++;
							downFinish();
							break;
						case 1://加载顺序3
							for (int i = 0; i < downUrls.size(); i++)
							{
								LoadImageTask task = new LoadImageTask();
								task.execute(downUrls.get(i));
								Log.i("case 1 当前下载的图片路径",downUrls.get(i));
							}
							// Cleared after the tasks are launched, so the same URL is not loaded
							// twice by a later message 1.
							downUrls.clear();
							break;
						case 9://加载顺序2
							AdvertAsynTask asynTask = new AdvertAsynTask();
							asynTask.execute();//查询轮播广告
							RootTypeAsynTask rootTypeTask = new RootTypeAsynTask();
							rootTypeTask.execute();//查询系统分类
							Log.i("异步初始化数据","开始异步初始化数据");
							break;
					}
				} 
				else
				{
					// Refreshes the pager adapter once every image has had its turn.
					myAdapter.notifyDataSetChanged();//适配数据
				}
				super.handleMessage(msg);
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
				Log.e("handleMessage报错：", e.toString());
			}
		}
	};

	
	/*
	 * 初始化广告数据
	 */
	private void initAD() 
	{
		// The fixed URLs are discarded, so from here on pages and scrolling follow the adverts.
		listUrl.clear();//清空原有数据
		titles = new String[5];
		initAdvert = new HashMap<String, List<Goods>>();
		// Takes at most five adverts, to match the five dot views and the fixed length of titles.
		for (int i = 0; i < 5 && i < listAdvert.size(); i++) 
		{
			listUrl.add(sImgUrl+ listAdvert.get(i).getImageUrl().trim());//重新添加轮播图地址
			titles[i] = listAdvert.get(i).getTitle().trim();//轮播图标题
			// 如果已经获取专题商品数据则直接跳过
			if(mApp.getGoodsInfos() == null)//判断已存在商品数据是否为空
			{
				//广告标题作为键
				initAdvert.put(listAdvert.get(i).getTitle().trim(),null);
				mApp.setGoodsInfos(initAdvert);
			}
		}
		downUrls.clear();
		// Queues the advert URL at the current index num, replacing the fixed URL queued earlier.
		downUrls.add(listUrl.get(num));//添加当前下标指定的地址
		// 设置自动播放的焦点轮播
		dots = new ArrayList<View>();
		dots.add(findViewById(R.id.v_dot0));
		dots.add(findViewById(R.id.v_dot1));
		dots.add(findViewById(R.id.v_dot2));
		dots.add(findViewById(R.id.v_dot3));
		dots.add(findViewById(R.id.v_dot4));
		// Shows the first advert's title, matching the dot drawn as selected for page 0.
		tv_title.setText(titles[0]);

		// myAdapter is assigned here, and mHandler's refresh branch relies on this having happened
		// first.
		viewPager.setAdapter(myAdapter = new MyAdapter(listAdvert));//设置轮播图适配
		viewPager.setOnPageChangeListener(new MyPageChangeListener());//设置切换监听

	}

	/**
	 * 启动定时切换轮播图
	 */
	private void startRollAd()
	{
		// One second's delay, then a tick every five seconds on a single background thread.
		seService = Executors.newSingleThreadScheduledExecutor();
		seService.scheduleAtFixedRate(new ScrollTask(), 1, 5, TimeUnit.SECONDS);
	}

	/**
	 * 下载指定地址的图片
	 */
	class LoadImageTask extends AsyncTask<String, Void, Bitmap> 
	{
		@Override
		protected Bitmap doInBackground(String... params) 
		{
			Bitmap bitmap = null;
			try 
			{
				String url = params[0];
				// Checks the local image folder first, so a URL downloaded in an earlier session
				// is read from storage instead of the network.
				boolean isExists = DownFiles.compare(url);// 本地匹配该URL 如果不存在则返回false
				if (!isExists) //Sdcard不存在次图片
				{
					DownNet net = new DownNet();
					byte[] data = net.downloadResource(HomeActivity.this, url);//下载图片
					bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);//转图片
					imagesCache.put(url, bitmap);//添加下载的图片
					// Saved under a name derived from the URL, so DownFiles.compare finds it next
					// time.
					DownFiles.saveImage(url, data);//按url文件名将图片保存
				} 
				else //存在则直接读取
				{
					byte[] data = DownFiles.readImage(url);
					bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
					imagesCache.put(url, bitmap);
				}
				// Sent only after success. If loading fails, the catch skips this message, num
				// never advances, and the rest of the chain does not run.
				Message m = new Message();
				m.what = 0;
				mHandler.sendMessage(m);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				Log.e("LoadImageTask异步下载图片报错：", e.toString());
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) 
		{
			super.onPostExecute(result);
		}
	}

	/**
	 * 此类负责切换商品
	 */
	private class ScrollTask implements Runnable 
	{
		@Override
		public void run() 
		{
			try 
			{
				synchronized (viewPager) 
				{
					// Wraps around the URL list. With five URLs, currentItem 4 becomes (4+1)%5 =
					// 0.
					currentItem = (currentItem + 1) % (listUrl.size());
					// The page change is handed to the main-thread handler, because the ViewPager
					// must be changed on the UI thread.
					handler.obtainMessage().sendToTarget();
				}
			} catch (Exception e) 
			{
				Log.e(TAG, "滚动广告切换图片错误:" + e);
			}
		}
	}


	// 此类负责在切换商品时更改各级别信息
	private class MyPageChangeListener implements ViewPager.OnPageChangeListener
	{
		private int oldPosition = 0;

		@Override
		public void onPageScrollStateChanged(int arg0) 
		{
			
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) 
		{
		
		}

		@Override
		public void onPageSelected(int position) 
		{
			// Keeps the automatic scroll position in step with manual swipes.
			currentItem = position;
			tv_title.setText(titles[position]);
			// Resets the previous dot before marking the new one, so only one dot shows as
			// selected.
			dots.get(oldPosition).setBackgroundResource(R.drawable.home_ad_dot_normal2);
			dots.get(position).setBackgroundResource(R.drawable.home_ad_dot_normal1);
			oldPosition = position;
		}
	}

	private Handler handler = new Handler() 
	{
		public void handleMessage(Message msg) 
		{
			// Runs on the main thread after each ScrollTask tick.
			viewPager.setCurrentItem(currentItem);
		}
	};

	/**
	 * 此类作为广告轮播适配器
	 */
	private class MyAdapter extends PagerAdapter 
	{
		List<Advert> item = null;

		public MyAdapter(List<Advert> item)
		{
			this.item = item;
		}

		public int getCount() 
		{
			// The count comes from listUrl, not from the advert list, so it matches whatever URLs
			// the carousel currently uses.
			return listUrl.size();
		}

		@Override
		public Object instantiateItem(View view, final int index)
		{

				// A URL without a cached bitmap yet falls back to the default image until
				// notifyDataSetChanged rebuilds the page.
				Bitmap bitmap = imagesCache.get(listUrl.get(index));
				if (bitmap == null) {
					bitmap = imagesCache.get("roll_ad_image_default");
				}
				ImageView imageView = new ImageView(HomeActivity.this);
				imageView.setImageBitmap(bitmap);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				((ViewPager) view).addView(imageView);

				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(HomeActivity.this, RollGoodsActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("ad_url", listUrl.get(index).trim());
						bundle.putString("ad_title", titles[index].trim());
						// The pager index is used as the advert index, which holds because listUrl
						// was built from the same first five adverts, in the same order.
						bundle.putString("sql_where", item.get(index).getExeSql().trim());
						intent.putExtras(bundle);
						startActivity(intent);
					}
				});
			return imageView;
		}

		@Override
		public void destroyItem(View arg0, int arg1, Object arg2)
		{
			((ViewPager) arg0).removeView((View) arg2);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) 
		{
			// instantiateItem returns the view itself as the page key, so identity comparison is
			// enough here.
			return arg0 == arg1;
		}

		@Override
		public void startUpdate(View arg0)
		{

		}

		@Override
		public void finishUpdate(View arg0)
		{

		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1)
		{

		}

		@Override
		public Parcelable saveState() 
		{
			return null;
		}
	}

	/**
	 * 主页分类商品适配
	 *
	 */
	class MyHomeAdapter extends BaseAdapter
	{
		List<TypeCustom> items;
		int[] drawableList;
		public MyHomeAdapter(List<TypeCustom> item,int[] drawableList)
		{
			this.items = item;
			this.drawableList = drawableList;
		}
		@Override
		public int getCount()
		{
			// One grid cell per chosen category.
			return items.size();
		}
		@Override
		public Object getItem(int position)
		{
			return position;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent)
		{
			if (view == null)
			{
				view = getLayoutInflater().inflate(R.layout.home_fixed, null);
			}
				ImageView home_fixed = (ImageView)view.findViewById(R.id.img);
				// getImg holds the category's index in listType, which selects its icon from
				// typeDrawableList.
				home_fixed.setBackgroundResource(typeDrawableList[items.get(position).getImg()]);
			return view;
		}
	}
	
	/**
	 * 退出与返回
	 */
	@Override
	public void onBackPressed()
	{
		// Back never simply closes the home screen: it asks before exiting the whole client.
		new AlertDialog.Builder(this)
		.setTitle("退出")
		.setMessage("您确定要退出优随享\nPalmar Store吗？")
		.setNegativeButton("取消",	new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				
			}
		})
		.setPositiveButton("确定",	new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				//登录信息处理
				settings = getSharedPreferences("wimart_login_info", Context.MODE_PRIVATE);
				String sRemember = settings.getString("remember", "").trim();
				SharedPreferences.Editor editor = settings.edit();
				// The stored password is kept only when "remember" is exactly "1", and cleared
				// otherwise.
				if (!"1".equals(sRemember))// 判定是否选择记住密码
				{
					editor.putString("password","");
				}
				// Both login markers are set to "0", so the next launch is treated as logged out.
				editor.putString("state", "0");// 保存登录信息
				editor.putString("login_state", "0");
				editor.commit();
				AssistantUtil.exitClient(HomeActivity.this);
			}
		}).show();
	}

	//储存icon
	private void saveIcon()
	{
		// Writes the app icon to storage on every onCreate.
		Bitmap bitmap = BitmapFactory.decodeResource(getBaseContext().getResources(),R.drawable.icon);
		savePicture(bitmap);
	}
	//保存图片 创建位图保存
	public void savePicture(Bitmap bitmap)
	{
		File file = new File("/sdcard/wanzhuan/icon.png");
		try
		{
			FileOutputStream out = new FileOutputStream(file);
			// Encodes as JPEG at quality 100 regardless of the .png name. A missing folder throws
			// FileNotFoundException, which is only printed.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			out.close();
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 条形码扫描
	 * @param requestCode
	 * @param resultCode
	 * @param intent
	 */
	public void handleActivityResult(int requestCode, int resultCode, Intent intent) 
	{
				// Follows the same steps as onActivityResult, except the progress dialog is owned
				// by the parent activity and a "P" code passes target "0".
				if (requestCode == 0) {
					System.out.println("000000000000000"+sCode);
					if (resultCode == RESULT_OK) {
						sCode = intent.getStringExtra("RESULT");
						System.out.println("goods>0876>>>>"+sCode);
						if("".equals(sCode.trim())){
							AssistantUtil.ShowToast2(HomeActivity.this,"没有扫描到条形码！",Toast.LENGTH_SHORT);
						}
						else{

							if (sCode.trim().length() == 13) {
								/**
								 * 该位子将传递进商品详情处理
								 */
								GetIdAsynTask asynTask = new GetIdAsynTask();
								asynTask.execute();
								progressDialog = AssistantUtil
										.ShowMyDialog(HomeActivity.this.getParent());
							}
							else
							{
								bundle = new Bundle();
								int i = sCode.lastIndexOf("=");
								String sGoodsSn = sCode.substring(i+1);//分隔出商品编号
								String sPrefix =sGoodsSn.length() > 0 ? sGoodsSn.substring(0,1) : "";
								if("P".equals(sPrefix))
								{
									Intent intentResult =new Intent(HomeActivity.this, GoodsInfoFragmentActivity.class);
									bundle.putString("goods_sn", sGoodsSn);
									bundle.putString("goods_name", "扫描结果");
									bundle.putString("bId","");
									bundle.putString("target", "0");
									intentResult.putExtras(bundle);
									startActivity(intentResult);
								}
								else
								{
									AssistantUtil.ShowToast2(HomeActivity.this,"该商品不存在",Toast.LENGTH_SHORT);
								}

							}
						}
					}
			}
	}
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		System.out.println("====onActivityResult====");
		System.out.println("111111111111111111111"+sCode);
		// Request code 0 is the scanner started by imgScanOnClickListener.
		if (requestCode == 0) {
			if (resultCode == RESULT_OK) {
				sCode = data.getStringExtra("RESULT");
				System.out.println("goods>0876>>>>"+sCode);
				if("".equals(sCode.trim())){
					AssistantUtil.ShowToast2(HomeActivity.this,"没有扫描到条形码！",Toast.LENGTH_SHORT);
				}
				else{
					// A 13-character code is treated as a product barcode and resolved to a
					// product id on the server.
					if (sCode.trim().length() == 13) {
						/**
						 * 该位子将传递进商品详情处理
						 */
						GetIdAsynTask asynTask = new GetIdAsynTask();
						asynTask.execute();
						// Assigned on the main thread right after execute, so it is already set
						// when onPostExecute runs on that same thread.
						progressDialog = AssistantUtil
								.ShowMyDialog(HomeActivity.this);
					}
					else
					{
						bundle = new Bundle();
						// The product number is the text after the last "=". For "a=b=P100" it is
						// "P100". With no "=", lastIndexOf returns -1 and the whole code is used.
						int i = sCode.lastIndexOf("=");
						String sGoodsSn = sCode.substring(i+1);//分隔出商品编号
						// Guards against a code ending in "=", which would otherwise make
						// substring(0,1) throw on an empty string.
						String sPrefix =sGoodsSn.length() > 0 ? sGoodsSn.substring(0,1) : "";
						if("P".equals(sPrefix))
						{

							Intent intentResult =new Intent(HomeActivity.this, GoodsInfoFragmentActivity.class);
							bundle.putString("goods_sn", sGoodsSn);
							bundle.putString("goods_name", "扫描结果");
							bundle.putString("bId","");
							bundle.putString("target","");
							intentResult.putExtras(bundle);
							startActivity(intentResult);
						}
						else
						{
							AssistantUtil.ShowToast2(HomeActivity.this,"该商品不存在",Toast.LENGTH_SHORT);
						}

					}
				}
			}
		}
	}

	/**
	 * 条形码扫描监听事件
	 *
	 */
	private class imgScanOnClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			Intent intent = new Intent();
			intent.setClass(HomeActivity.this, CaptureActivity.class);
			startActivityForResult(intent, 0);
		}
	}

	//根据商品条码查询商品ID
	class GetIdAsynTask extends AsyncTask<Void, Void, String>
	{
		@Override
		protected String doInBackground(Void... params)
		{
			String sResult = "0";
			try
			{
				GetGoodsForSN getGoodsForSN = new GetGoodsForSN();
				if(!"".equals(sCode.trim()))
				{
					// "1" only means the lookup returned without throwing. JumpIntent still checks
					// whether an id came back.
					sProductId = getGoodsForSN.getIdForBarCode(sCode,null);
					sResult = "1";
				}
			}
			catch (Exception e)
			{
				sResult = "9";
				Log.i(TAG,"CollectAsynTask>>>>>"+e);
			}
			return sResult;
		}

		@Override
		protected void onPostExecute(String result)
		{
			// Dismissed before any branch, so the dialog closes on success, failure and empty
			// input alike.
			progressDialog.dismiss();
			if("1".equals(result))
			{
				JumpIntent();
			}
			if("0".equals(result))
			{
				AssistantUtil.ShowToast2(HomeActivity.this,"当前网络不佳，请稍后再试",Toast.LENGTH_SHORT);
			}
			else if("9".equals(result))
			{
				AssistantUtil.ShowToast2(HomeActivity.this,"数据异常，请联系我们",Toast.LENGTH_SHORT);
			}
		}
	}

	/**
	 * 条形码扫描跳入详情
	 */
	private void JumpIntent()
	{
		// An empty id or the literal "anyType{}" is treated as no product found.
		if(!"".equals(sProductId.trim()) && !"anyType{}".equals(sProductId.trim()))
		{
			Intent intentResult =new Intent(this, GoodsInfoFragmentActivity.class);
			bundle = new Bundle();
			bundle.putString("goods_sn", sProductId.trim());
			bundle.putString("goods_name", "扫描结果");
			bundle.putString("bId","");
			intentResult.putExtras(bundle);
			startActivity(intentResult);
		}
		else
		{
			// 500 is passed as the toast duration, not a Toast constant.
			AssistantUtil.ShowToast2(this,"对不起，没有该商品信息",500);
		}
	}
}
