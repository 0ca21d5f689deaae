/*
 * Shows a paged grid of goods for one category, sorted by price, sales or newness through three
 * action-bar tabs. It also offers a cart badge and search, scan and home menu items. Intent extras
 * tid, tname and AGTarget pick the category, the title and the source. Each tab event resets the
 * page to 1 and calls init, which posts message 9 to mHandler to start TypeAsynTask; its result
 * either builds a new adapter for page 1 or sends message 1 or 2 to append rows. A footer pull
 * advances iPageIndex and calls init again. The cart badge is read in onCreate and again on every
 * cartCount broadcast, with the receiver registered in onCreate and unregistered in onDestroy.
 */
package com.cyneria.wimart.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.cyneria.wimart.LBSService.SampleList;
import com.cyneria.wimart.activityGroup.HomeActivityGroup;
import com.cyneria.wimart.activityGroup.TypeActivityGroup;
import com.cyneria.wimart.application.PalmarStoreApplication;
import com.cyneria.wimart.logic.GetGoodsForSN;
import com.cyneria.wimart.logic.GetGoodsForTid;
import com.cyneria.wimart.model.Goods;
import com.cyneria.wimart.scan.CaptureActivity;
import com.cyneria.wimart.service.GoodsCartService;
import com.cyneria.wimart.util.AssistantUtil;
import com.cyneria.wimart.widget.NoScrollGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品列表的界面
 */
public class GoodsListActivity extends SherlockActivity implements PullToRefreshView.OnFooterRefreshListener,
		AbsListView.OnScrollListener, ActionBar.TabListener {

	/**
	 * Prefix passed as the log tag to the Log.i calls in this class.
	 */
	private static String TAG = "货柜下的商品列表GoodsListActivity>>>>>";

	private PalmarStoreApplication mApp;

	private ActionBar mBar;

	/**
	 * Price direction state, "0" or "1": the first price selection sets it to "1", and reselecting
	 * the price tab sets it back to "0".
	 */
	private String flag = "0";

	private ActionBar.Tab tabPrice;

	private ActionBar.Tab tabNew;

	private ActionBar.Tab tabShop;

	private NoScrollGridView listview; // 商品列表

	private TextView goodsList_title = null; // 商品列表标题
	private ImageView imgGoods_list_image = null; // 展示商品图片
	private TextView txtGoods_list_name = null; // 展示商品名称
	private TextView txtGoods_list_sn = null; // 展示商品Sn
	private TextView txtGoods_list_bId = null; // 品牌id
	private TextView txtGoods_list_shop_price = null; // 展示商品本店价格
	private TextView txtGoods_list_stock_number = null; // 展示商品库存数量

	private List<Goods> listGoods = null; // 商品对象集合
	Bundle bundle = null; // 声明信息信封

	public TextView txtFooterCart; // 购物车商品数量

	private String sTid = ""; // 商品的分类ID
	private String sWhere = ""; // 查询条件
	private String sOrderBy = "1"; // 排序
	private String sTname = ""; // 商品的分类名称
	/**
	 * Static, so the value is shared by every instance of this activity.
	 */
	public static String childType_sTid = ""; // 子分类的自增ID
	public static String childType_sTname = ""; // 子分类的名称
	/**
	 * Static source marker, set from the intent; TypeAsynTask reads it to choose the last fetch
	 * argument, and backMethod reads it to choose which activity group to update.
	 */
	public static String AGTarget = ""; // 来源标志

	private myListViewAdapter myAdapter = null;
	private int lastItemIndex = 0; // 当前最后一条显示的索引
	private int dataSize = 0; // 第一次加载时数据的长度
	private int iDataCount = 0; // 每次加载时数据的长度
	private int iTotal = 0; // 返回时数据总数
	private int iTotalPage = 0; // 返回时总页数
	/**
	 * One-based page number, sent as a string to the fetch; tab events reset it to 1 and footer
	 * pulls add 1.
	 */
	private int iPageIndex = 1; // 页码
	/**
	 * Rows requested per page, and the upper bound on rows copied by initializeAdapter.
	 */
	private int iPageSize = 9; // 每页大小

	private PullToRefreshView mPullRefreshListView;

	private GoodsCartService goodsCartService; // 购物车条目操作
	private Cursor myCountCursor = null;
	private RelativeLayout channelCart = null;
	private CartBroadcastReceiver cartBroadcastReceiver = null; // 购物车广播接收器

	private String sCode = ""; // 扫描得到的二维码或条码
	private String sProductId = ""; // 商品的id

	// handler
	private Handler mHandler = new Handler() {

		// Messages 1 and 2 are handled alike, appending the rows now in listGoods to the adapter's
		// list, while 9 starts a fetch; a Handler built with no Looper uses the creating thread's
		// Looper, here the main thread, so this runs on the UI thread.
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case 1:
					loadMoreData();
					myAdapter.notifyDataSetChanged(); // 数据集变化后,通知adapter
					break;
				case 2:
					loadMoreData();
					myAdapter.notifyDataSetChanged(); // 数据集变化后,通知adapter
					break;
				case 9:
					TypeAsynTask asynTask = new TypeAsynTask(); // 分类商品列表初始化
					asynTask.execute();
					break;
				}

				// Any exception from the cases above is only logged, so a failed append leaves the
				// grid as it was.
				super.handleMessage(msg);

			} catch (Exception e) {
				Log.e("分类商品列表mHandler：", e.toString());
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme has to be set before super.onCreate and setContentView so the inflated layout
		// picks it up.
		setTheme(SampleList.THEME); // Used for theme switching in samples
		super.onCreate(savedInstanceState);

		setContentView(R.layout.goods_list);

		AssistantUtil.AddActivityList(this);

		// 检查网络连接
		AssistantUtil.chkNetWorkState(this);

		// Must run before GetBundle and getCartCount, because they write into goodsList_title and
		// txtFooterCart, which are found here.
		prepareView();

		// 获取分类ID或分类名称
		GetBundle();

		// 购物车数量赋值到选项卡
		getCartCount();

		// The receiver calls getCartCount on each broadcast of the cartCount action, keeping the
		// badge current while this screen is open.
		cartBroadcastReceiver = new CartBroadcastReceiver(); // 实例化广播接收器
		// 实例化filter
		IntentFilter intentFilter = new IntentFilter();
		// 添加接收的action
		intentFilter.addAction("com.cyneria.wimart.footerActivity.action.cartCount");
		// 注册这个接收广播的服务
		this.registerReceiver(cartBroadcastReceiver, intentFilter);

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	// 购物车数量
	public void getCartCount() {
		// Reads the cart count from the first column of the cursor's first row; for a value of "3"
		// the badge text becomes "3" and is shown, while a null cursor or an empty result hides
		// the badge and shows "0". Each call replaces goodsCartService and myCountCursor, which
		// the item click later closes.
		try {
			String sNumberCount = "0";

			goodsCartService = new GoodsCartService(this);
			myCountCursor = goodsCartService.cartCount(); // 购物车条目数量

			if (myCountCursor != null) {
				myCountCursor.moveToFirst();

				if (!myCountCursor.isAfterLast()) {
					// 绑定
					if (myCountCursor.getString(0) != null) {
						if (!"".equals(myCountCursor.getString(0))
								&& myCountCursor.getString(0) != null) {
							sNumberCount = myCountCursor.getString(0).trim();
							if (!"".equals(sNumberCount) && !"0".equals(sNumberCount)) {
								txtFooterCart.setVisibility(View.VISIBLE);
							}
						}

					}
					myCountCursor.moveToNext();
				} else {
					txtFooterCart.setVisibility(View.GONE);
				}
			} else {
				txtFooterCart.setVisibility(View.GONE);
			}
			txtFooterCart.setText(sNumberCount);
		} catch (Exception e) {
			Log.i(TAG, "绑定购物车数量到选项卡失败getCartCount()>>>>>" + e);
		}

	}

	/*
	 * 接收分类ID或名称
	 */
	private void GetBundle() {
		// Each missing extra throws on trim and is only logged; fields read before the failing one
		// keep their new values, and the title is set only when all three extras exist.
		try {

			// 接收分类ID或名称
			bundle = getIntent().getExtras();
			sTid = bundle.getString("tid").trim();
			sTname = bundle.getString("tname").trim();
			AGTarget = bundle.getString("AGTarget").trim();

			goodsList_title.setText(sTname); // 列表的标题

		} catch (Exception e) {
			Log.i(TAG, "获取分类自增id或分类名称失败：" + e);
		}
	}

	/**
	 * 初始化控件
	 */
	private void prepareView() {
		channelCart = (RelativeLayout) findViewById(R.id.channelCart);
		txtFooterCart = (TextView) findViewById(R.id.txtFooterCart);

		// 获取应用的全局变量
		mApp = ((PalmarStoreApplication) getApplication());

		mBar = getSupportActionBar();
		mBar.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.search_edittext_bg2));

		// 自定义标题
		LayoutInflater mInflater = LayoutInflater.from(this);
		// 获取自定义标题栏view
		View view = mInflater.inflate(R.layout.subpage_header, null);
		// 获取控件
		goodsList_title = (TextView) view.findViewById(R.id.txtHeader);

		// 设置自定义标题
		mBar.setCustomView(view);
		// 设置显示自定义标题
		mBar.setDisplayShowCustomEnabled(true);

		// 设置不显示标题文字
		mBar.setDisplayShowTitleEnabled(false);
		// 设置不显示LOGO
		mBar.setDisplayUseLogoEnabled(false);

		// A tap on the cart area opens CartActivity.
		channelCart.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GoodsListActivity.this,
						CartActivity.class);
				
				startActivity(intent);
			}
		});

		// Tab events are matched by the tab text, so changing these labels also means changing the
		// comparisons in onTabSelected and onTabReselected.
		getSupportActionBar().setNavigationMode(
				ActionBar.NAVIGATION_MODE_TABS);

		tabPrice = getSupportActionBar().newTab();
		tabPrice.setText("价格");
		tabPrice.setIcon(R.drawable.arrow_up);
		tabPrice.setTabListener(this);
		mBar.addTab(tabPrice);

		tabShop = getSupportActionBar().newTab();

		tabShop.setText("销量");
		tabShop.setTabListener(this);
		mBar.addTab(tabShop);

		tabNew = getSupportActionBar().newTab();

		tabNew.setText("新品");
		tabNew.setTabListener(this);
		mBar.addTab(tabNew);

		listview = (NoScrollGridView) findViewById(R.id.listview);
		// Footer pulls on this view call onFooterRefresh; no header listener is set.
		mPullRefreshListView = (PullToRefreshView) findViewById(R.id.pull_goods_list);
        mPullRefreshListView.setOnFooterRefreshListener(this);
        
		listview.setOnItemClickListener(new GoodListOnItemClickListener());

	}

	/**
	 * 加载更多数据
	 */
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// After a 1000 ms delay, moves to the next page and starts a fetch.
		// onFooterRefreshComplete runs as soon as init returns, which only starts a thread, so the
		// footer indicator stops before the rows arrive.
		mPullRefreshListView.postDelayed(new Runnable() {
			@Override
			public void run() {

				// For example, 1 becomes 2; TypeAsynTask reads this field when it fetches.
				iPageIndex++; // 翻页数赋值

				init();

				mPullRefreshListView.onFooterRefreshComplete();
			}
		}, 1000);
	}

	// 创建选项菜单
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Supply app icons when base theme
		boolean light = SampleList.THEME == R.style.Theme_Sherlock_Light;

		// 搜索
		menu.add("搜索")
				.setIcon(
						light ? R.drawable.ic_search_inverse
								: R.drawable.abs__ic_search)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

		// 扫码
		menu.add("扫码")
				.setIcon(
						light ? R.drawable.scan_img1
								: R.drawable.scan_img)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		
		// The home item reuses the scan icons; each item's title is also the key
		// onOptionsItemSelected matches on.
		menu.add("首页")
				.setIcon(
						light ? R.drawable.scan_img1
								: R.drawable.scan_img)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return true;
	}

	// 菜单选择事件
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Items are told apart by their title strings, which must match the ones added in
		// onCreateOptionsMenu.
		if (item.getTitle().toString().equals("搜索")) {
			Intent intent = new Intent(this, SearchBActivity.class);

			startActivity(intent);
		} else if (item.getTitle().toString().equals("扫码")) {
			Intent intent = new Intent();
			intent.setClass(this, CaptureActivity.class);
			// Request code 1 is the one onActivityResult handles.
			startActivityForResult(intent, 1);

		}
		else if (item.getTitle().toString().equals("首页")) {
			Intent intent = new Intent();
			intent.setClass(this, HomeActivity.class);
			startActivity(intent);

		}

		return true;
	}

	
	
	/**
	 * A 13-character code is looked up as a barcode in the background. Otherwise the text after
	 * the last "=" is the goods code: "...?sn=P1001" gives "P1001", which opens the details page
	 * because it starts with "P". With no "=", lastIndexOf returns -1 and the whole string is
	 * used.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {

		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {

				sCode = intent.getStringExtra("RESULT");
				Log.i(TAG, "===sCode===" + sCode);
				if (!"".equals(sCode.trim())) {
					if (sCode.trim().length() == 13) {
						GetIdAsynTask asynTask = new GetIdAsynTask(); // 根据条码获取商品id
						asynTask.execute();

					} else {
						Log.i(TAG, "===sCode2===");

						Intent intentResult;

						// 实例化数据bundle
						bundle = new Bundle();

						int lastEqualIndex = sCode.lastIndexOf("=");
						String sGoodsSn = sCode.substring(lastEqualIndex + 1);
						if (sGoodsSn.startsWith("P")) {

							// 实例化Intent
							intentResult = new Intent(this,
									GoodsInfoFragmentActivity.class);

							bundle.putString("goods_sn", sGoodsSn);// 扫码结果[即商品的编码]
							bundle.putString("goods_name", "扫描结果");
							bundle.putString("bId", "");

							// 将信息信封添加到intent信件中去
							intentResult.putExtras(bundle);

							// 启动activity
							startActivity(intentResult);

						} else {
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
	 * 页面跳转到商品详细页面
	 */
	private void JumpIntent() {
		// Uses sProductId written by GetIdAsynTask; an empty value or the literal "anyType{}"
		// counts as no product and shows a toast instead.
		Intent intentResult;

		if (!"".equals(sProductId.trim())
				&& !"anyType{}".equals(sProductId.trim())) {

			// 实例化Intent
			intentResult = new Intent(this, GoodsInfoFragmentActivity.class);

			// 实例化数据bundle
			bundle = new Bundle();
			bundle.putString("goods_sn", sProductId.trim());// 扫码结果[即商品的编码]
			bundle.putString("goods_name", "扫描结果");
			bundle.putString("bId", "");

			// 将信息信封添加到intent信件中去
			intentResult.putExtras(bundle);

			// 启动activity
			startActivity(intentResult);

		} else {
			AssistantUtil.ShowToast2(this, "对不起，没有该商品信息", 500);
		}

	}

	/*
	 * 选项卡被选中时，按所选方式重新排序并加载第一页
	 */
	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {

		// Price sort state: selecting the tab sorts by order "2"; with flag "0" it also sets
		// flag "1" and a down arrow. Reselecting it sets flag "0", order "4" and an up arrow.
		if ("价格".equals(tab.getText())) {
			sOrderBy = "2";
			if ("0".equals(flag)) {
				flag = "1";
				tabPrice.setIcon(R.drawable.arrow_down);
			}

			// Starting again from page 1 so the new sort order replaces the old rows.
			iPageIndex = 1; // 翻页数赋值
			// 每次加载前，清空数据集，采用最新数据集
			if (listGoods != null) {
				listGoods = null;
				myAdapter = new myListViewAdapter(listGoods);
				myAdapter.notifyDataSetChanged(); // 数据集变化后,通知adapter
			}

			init();

		} else if ("销量".equals(tab.getText())) {
			// Sales order is "1", the same as the field's initial value.
			sOrderBy = "1";
			iPageIndex = 1; // 翻页数赋值

			// 每次加载前，清空数据集，采用最新数据集
			if (listGoods != null) {
				listGoods = null;
				myAdapter = new myListViewAdapter(listGoods);
				myAdapter.notifyDataSetChanged(); // 数据集变化后,通知adapter
			}

			init();

		} else if ("新品".equals(tab.getText())) {
			// New-arrivals order is "3".
			sOrderBy = "3";
			iPageIndex = 1; // 翻页数赋值

			// 每次加载前，清空数据集，采用最新数据集
			if (listGoods != null) {
				listGoods = null;
				myAdapter = new myListViewAdapter(listGoods);
				myAdapter.notifyDataSetChanged(); // 数据集变化后,通知adapter
			}

			init();
		}

	}

	/**
	 * Nothing to undo here: the next selection sets its own order and reloads.
	 */
	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {

	}

	/*
	 * 已选中的选项卡再次被点击时，价格选项卡切换为升序，并重新加载第一页
	 */
	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
				
		// Every reselected tab reloads page 1; only the price tab also changes the order, to "4",
		// and flips its arrow back up.
		if ("价格".equals(tab.getText())) {
			 flag = "0";
			 sOrderBy = "4";
			 tabPrice.setIcon(R.drawable.arrow_up);

		}
		
		iPageIndex = 1; // 翻页数赋值

		// 每次加载前，清空数据集，采用最新数据集
		if (listGoods != null) {
			listGoods = null;
			myAdapter = new myListViewAdapter(listGoods);
			myAdapter.notifyDataSetChanged(); // 数据集变化后,通知adapter
		}

		init();

	}

	// handler
	private void init() {
		// 采用新线程
		Runnable runnable = new Runnable() {
			// The worker thread only sends message 9, so the fetch starts on a later turn of the
			// main thread via mHandler, and the network call itself runs in TypeAsynTask.
			@Override
			public void run() {
				try {

					// 实例化信息,设置信息编号为9,表示加载商品列表
					Message m = new Message();
					m.what = 9;

					mHandler.sendMessage(m); // 发送信息给UI主线程

				} catch (Exception e) {
					Log.e("分类商品列表init", e.toString());
				}
			}
		};

		// A new thread is started on each call, so repeated tab taps or footer pulls can start
		// overlapping fetches.
		new Thread(runnable).start();

	}

	/**
	 * Keeps the index of the last visible cell, e.g. first 3 plus 6 visible gives 8.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// 计算最后可见条目的索引
		lastItemIndex = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		int itemsLastIndex = myAdapter.getCount() - 1; // 数据集最后一项的索引
		int lastIndex = itemsLastIndex + 1;

	}

	/** 初始化ListView的adapter */
	private void initializeAdapter() {
		// 用来实例化每一个完整条目的布局文件
		List<Goods> goods = new ArrayList<Goods>();

		// Copies min(iPageSize, iDataCount) rows: a page of 4 rows with iPageSize 9 copies 4.
		int pageSizeNow = iPageSize; // 每页数目

		if (iPageSize > iDataCount) {// 如果每页数目大于当前数据数目，则赋值当前数目
			pageSizeNow = iDataCount;
		}

		try {
			Goods item;
			for (int i = 0; i < pageSizeNow; i++) {
				item = new Goods();
				// Each field is trimmed into a new Goods; a null field throws, the exception is
				// logged, and myAdapter keeps its earlier value.
				item.setId(listGoods.get(i).id.trim());
				item.setProductName(listGoods.get(i).productName.trim());
				item.setCover(listGoods.get(i).cover.trim());
				item.setMarketPrice(new Double(listGoods.get(i).marketPrice
						.doubleValue()));
				item.setSellPrice(new Double(listGoods.get(i).sellPrice
						.doubleValue()));
				item.setStock(new Integer(listGoods.get(i).stock));
				item.setAddDateTime(listGoods.get(i).addDateTime.trim());
				item.setBrandId(listGoods.get(i).brandId.trim());

				// Totals come from the first row of page 1 and are later compared with iPageIndex
				// to spot the last page.
				if (i == 0) { // 第一次加载时，总页数和总条目才赋值
					iTotal = Integer.valueOf(listGoods.get(i).total.trim());
					iTotalPage = Integer
							.valueOf(listGoods.get(i).totalPage.trim());
				}
				goods.add(item);
			}
			Log.i("测试数据", "==========");

			myAdapter = new myListViewAdapter(goods);
		} catch (Exception e) {
			Log.e("分类商品列表initializeAdapter:", e.toString());
		}

	}

	/** 加载更多数据 */
	private void loadMoreData() {
		// Appends all iDataCount rows of the newly fetched page straight into the list held by the
		// current adapter; if one row throws, the rows before it stay appended.
		try {

			Goods item;
			for (int i = 0; i < iDataCount; i++) {
				item = new Goods();
				item.setId(listGoods.get(i).id.trim());
				item.setProductName(listGoods.get(i).productName.trim());
				item.setCover(listGoods.get(i).cover.trim());
				item.setMarketPrice(new Double(listGoods.get(i).marketPrice
						.doubleValue()));
				item.setSellPrice(new Double(listGoods.get(i).sellPrice
						.doubleValue()));
				item.setStock(new Integer(listGoods.get(i).stock));
				item.setAddDateTime(listGoods.get(i).addDateTime.trim());
				item.setBrandId(listGoods.get(i).brandId.trim());

				myAdapter.goodsItems.add(item);
			}

		} catch (Exception e) {
			Log.e("分类商品列表loadMoreData:", e.toString());
		}
	}

	// 用来初始化ListView中的数据
	private void setListView() {
		// Builds the adapter from page 1 before attaching it, so the grid is shown with the fresh
		// list and this activity as scroll listener.
		initializeAdapter();
		listview.setAdapter(myAdapter);
		listview.setOnScrollListener(this);
	}

	/*
	 * 处理返回键
	 */
	@Override
	public void onBackPressed() {

		// The back key goes through backMethod so the activity-group marker is set before
		// finishing.
		backMethod();
	}

	public void backMethod() {

		// Clears the application's brand list before leaving.
		mApp.setListBrand(null);


		// Source "ba" marks the home group and "4" marks the type group; other values finish
		// without setting any marker.
		if ("ba".equals(AGTarget)) {

			HomeActivityGroup.actTarget = "ba"; // 在哪个标签的activity发起了查看商品详请事件
			
		} else if ("4".equals(AGTarget)) {

			TypeActivityGroup.actTarget = "4"; // 在哪个标签的activity发起了查看商品详请事件
		}

		finish();

	}

	@Override
	protected void onDestroy() {
		// 解除注册这个接收广播的服务
		unregisterReceiver(cartBroadcastReceiver);
		// The receiver registered in onCreate is unregistered before the base class tears down.
		super.onDestroy();
	}

	// 购物车广播接收器子类
	class CartBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			Log.i(TAG, "===CartBroadcastReceiver====");

			// Runs on the main thread, so it can update the badge views directly.
			getCartCount();

		}

	}

	// 异步任务，获取商品的id
	class GetIdAsynTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			// Result codes: "0" means the code was empty, "1" means a lookup ran, "9" means it
			// threw.
			String sResult = "0";
			try {

				GetGoodsForSN getGoodsForSN = new GetGoodsForSN();

				if (!"".equals(sCode.trim())) {
					// Written on the background thread and read by JumpIntent after onPostExecute
					// hands control back to the main thread.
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
			// A "1" opens details only if JumpIntent finds a usable id; otherwise it shows its own
			// toast.
			if ("1".equals(result)) {

				JumpIntent(); // 页面跳转到商品详细页面

			}

			if ("0".equals(result)) { // 当前网络不佳
				AssistantUtil.ShowToast2(GoodsListActivity.this,
						"当前网络不佳，请稍后再试", Toast.LENGTH_SHORT);
			} else if ("9".equals(result)) { // 数据异常
				AssistantUtil.ShowToast2(GoodsListActivity.this,
						"数据异常，请联系我们", Toast.LENGTH_SHORT);
			}

		}

	}

	// 异步任务，初始化分类下的商品列表
	class TypeAsynTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			// sResult stays "0" even when the fetch succeeds; onPostExecute decides by whether
			// listGoods holds rows.
			String sResult = "0";
			try {

				GetGoodsForTid getGoods = new GetGoodsForTid();

				// The last fetch argument is false unless the source marker is "0" or "4".
				if (!"0".equals(AGTarget) && !"4".equals(AGTarget)) {
					listGoods = getGoods.getGoodsListForCid(sTid, sWhere,
							sOrderBy, iPageIndex + "", iPageSize + "", null,
							false);

				} else {
					listGoods = getGoods.getGoodsListForCid(sTid, sWhere,
							sOrderBy, iPageIndex + "", iPageSize + "", null,
							true); // 来源标志为"0"或"4"时，flag=true
				}
				
				

			} catch (Exception e) {
				sResult = "9";
				System.out.println("TypeAsynTask>>>>>" + e);
			}
			return sResult;

		}

		@Override
		protected void onPostExecute(String result) {
			String sFlag = "";

			// A failed fetch ("9") leaves the previous page in listGoods, so it is not appended.
			if (!"9".equals(result) && listGoods != null && listGoods.size() > 0) {
				// Page 1 rebuilds the adapter; later pages are appended through mHandler messages.
				iDataCount = listGoods.size();

				if (iPageIndex == 1) {

					setListView();

				} else {

					// Reaching iTotalPage sends message 2 instead of 1; both append the page the
					// same way.
					if (iPageIndex == iTotalPage) { // 最后一页

						Message m = new Message();
						m.what = 2;

						mHandler.sendMessage(m); // 发送信息给UI主线程

					} else {

						// 实例化信息,设置信息编号为1
						Message m = new Message();
						m.what = 1;

						mHandler.sendMessage(m); // 发送信息给UI主线程

					}

				}
				sFlag = "1";

			} else {
				// Without rows, the task's own code decides: "0" for an empty result, "9" for an
				// error.
				sFlag = result;
			}

			if ("0".equals(sFlag)) {

				// An empty result shows the search toast when a search is set, or the
				// empty-category toast only on page 1; an empty later page shows nothing.
				if (!"".equals(sWhere)) {// 搜索

					AssistantUtil.ShowToast2(GoodsListActivity.this,
							"没有您搜索的商品，请换个关键词试试", 500);

				} else if (iPageIndex == 1) {
					AssistantUtil.ShowToast2(GoodsListActivity.this,
							"该分类下暂无产品", 500);
				}

			} else if ("9".equals(sFlag)) {
				AssistantUtil.ShowToast2(GoodsListActivity.this,
						"数据加载异常，请联系我们！", 500);
			}
		}

	}

	/**
	 * ListView Item点击事件
	 */
	public class GoodListOnItemClickListener implements AdapterView.OnItemClickListener {
		/**
		 * Reads the row's text views: the sn view holds the goods id set in getView, so goods_sn
		 * carries that id to the details page.
		 */
		@Override
		public void onItemClick(AdapterView<?> adapter, View v, int position,
				long id) {
			try {

				// 获取商品编码
				txtGoods_list_name = (TextView) v
						.findViewById(R.id.txtGoods_list_name);
				txtGoods_list_sn = (TextView) v
						.findViewById(R.id.txtGoods_list_sn);
				txtGoods_list_bId = (TextView) v
						.findViewById(R.id.txtGoods_list_bId);

				String sGoodsName = txtGoods_list_name.getText().toString()
						.trim(); // 商品名称
				String sGoodsSN = txtGoods_list_sn.getText().toString().trim(); // 商品编码
				String bId = txtGoods_list_bId.getText().toString().trim(); // 品牌id

				// 实例化数据bundle
				if (!"".equals(sGoodsSN)) {

					Intent intent;
					// 实例化Intent
					intent = new Intent(GoodsListActivity.this,
							GoodsInfoFragmentActivity.class);

					bundle = new Bundle();
					bundle.putString("goods_sn", sGoodsSN);// 点击的商品编码
					bundle.putString("goods_name", sGoodsName);
					bundle.putString("bId", bId);

					// 将信息信封添加到intent信件中去
					intent.putExtras(bundle);

					// 启动activity
					startActivity(intent);

					// After the details page starts, the cart database and count cursor are
					// closed; getCartCount opens new ones on the next broadcast.
					goodsCartService.dbClose();
					myCountCursor.close();
				}

			}

			catch (Exception e) {
				// Failures while reading the row or starting the page are only logged.
				Log.i(TAG, "加载完毕");
			}
		}
	}

	/**
	 * Holds the list by reference, so rows that loadMoreData appends to goodsItems appear after
	 * notifyDataSetChanged.
	 */
	class myListViewAdapter extends BaseAdapter { // 定义适配器

		List<Goods> goodsItems; // 集合

		public myListViewAdapter(List<Goods> goodsListItem) {
			// 传递集合参数
			goodsItems = goodsListItem;
		}

		

		/**
		 * A null list counts as zero rows, which lets the tab handlers install an empty adapter.
		 */
		@Override
		public int getCount() {
			// 返回列表数
			return goodsItems == null ? 0 : goodsItems.size();
			
		}

		@Override
		public Object getItem(int position) { // 选中项时调用的方法
			return goodsItems.get(position);
		}

		@Override
		public long getItemId(int position) { // adapter的位置再重复一次
			return position;
		}

		/**
		 * 用来生成每一行Item数据内容的方法
		 */
		@Override
		public View getView(int position, View view, ViewGroup parent) {

			// 创建要绑定的数据的引用
			if (view == null) {
				// Inflates only when no view can be reused; a recycled cell has every field
				// overwritten below.
				view = getLayoutInflater().inflate(R.layout.goods_list_item,
						null);
			}

			// 以下为赋值
			// img路径

			String sId = goodsItems.get(position).getId().trim(); // 商品id
			String sAddTime = goodsItems.get(position).getAddDateTime().trim();
			
			imgGoods_list_image = (ImageView) view
					.findViewById(R.id.imgGoods_list_image);
			
			
			// An empty cover name or "goods_img.jpg" means no own image, so the bundled
			// placeholder drawable is shown.
			String sGoodsImg = goodsItems.get(position).getCover().trim();

			String url = "";
			if (!"".equals(sGoodsImg)
					&& !"goods_img.jpg".equals(sGoodsImg)) { // 不等于""
																	// 且 不等于
																	// goods_img.jpg

				url = AssistantUtil.GetGoodsImgUrl(sAddTime, sId, sGoodsImg);

			} else {
				url = "goods_img.jpg";
			}

			// 设置图片
			if ("".equals(sGoodsImg)
					|| "goods_img.jpg".equals(sGoodsImg)
					|| "".equals(url)) { // 等于""
											// 或 等于
											// goods_img.jpg
				imgGoods_list_image.setImageResource(R.drawable.goods_img);

			} else {
				// Otherwise the image is loaded from the URL that GetGoodsImgUrl builds from the
				// add time, id and file name.
				AssistantUtil.AddImage(sGoodsImg, url, imgGoods_list_image);
			}

			String sGoodsName = goodsItems.get(position).getProductName();
			txtGoods_list_name = (TextView) view
					.findViewById(R.id.txtGoods_list_name);
			// For example, a 20-character name shows its first 13 characters followed by "...".
			if (sGoodsName.length() > 13) { // 超过13个字符，取前13个字符
				sGoodsName = sGoodsName.substring(0, 13) + "...";
			}
			
			txtGoods_list_name.setText(sGoodsName);

			// 编码
			txtGoods_list_sn = (TextView) view
					.findViewById(R.id.txtGoods_list_sn);
			// This hidden field holds the goods id, which the click listener reads back as the
			// code.
			txtGoods_list_sn.setText(goodsItems.get(position).getId());

			// 品牌id
			txtGoods_list_bId = (TextView) view
					.findViewById(R.id.txtGoods_list_bId);
			txtGoods_list_bId.setText(goodsItems.get(position).getBrandId());

			txtGoods_list_shop_price = (TextView) view
					.findViewById(R.id.txtGoods_list_shop_price);
			// The sell price is shown with Double.toString, so 12.5 appears as "￥12.5".
			txtGoods_list_shop_price.setText("￥"
					+ goodsItems.get(position).getSellPrice().toString());

			// 库存
			txtGoods_list_stock_number = (TextView) view
					.findViewById(R.id.txtGoods_list_stock_number);

			// Any stock above zero shows the in-stock string, while zero or less shows the
			// out-of-stock string.
			if (goodsItems.get(position).getStock() > 0) {
				txtGoods_list_stock_number
						.setText(R.string.goods_info_stock);
			} else {
				txtGoods_list_stock_number
						.setText(R.string.goods_info_stock_no);
			}

			return view;
		}
	}
}
