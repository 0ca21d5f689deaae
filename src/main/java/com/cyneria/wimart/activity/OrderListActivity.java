/*
 * Shows the logged-in user's orders in a list under action bar tabs. When the "type" extra is "1"
 * there are three order-state tabs; otherwise there are two date-range tabs. Selecting a tab runs
 * init, which checks the login, bumps loadCount and starts TypeAsynTask to fetch listOrder; a
 * non-empty result then chains OrderInfoAsynTask runs that fill mMap with goods per order, and
 * setListView builds myListViewAdapter at the end. Row binding reads mMap to fill each row's goods
 * gallery through GoodsImageAdapter, and tapping a row sends its displayed text to
 * OrderInfoActivity. The tasks share listOrder, orderIdIndex, orderID and orderInfoList with the
 * UI thread, and loadCount marks which load is current.
 */
package com.cyneria.wimart.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.cyneria.wimart.LBSService.SampleList;
import com.cyneria.wimart.logic.GetGoodsListForOid;
import com.cyneria.wimart.logic.GetOrderForWhere;
import com.cyneria.wimart.model.CheckUser;
import com.cyneria.wimart.model.OrderList;
import com.cyneria.wimart.model.OrderOfGoods;
import com.cyneria.wimart.util.AssistantUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @description : 我的订单
 *
 */
public class OrderListActivity extends SherlockActivity implements AbsListView.OnScrollListener,ActionBar.TabListener{
	/**
	 * Used only as the Log tag.
	 */
	private static String TAG = "我的订单列表OrderListActivity>>>>>";
	/**
	 * Each ORDERSTATUS value equals the text of one state tab and is compared with every order's
	 * trimmed orderStateName to filter rows in the goods-order mode.
	 */
	private final static String ORDERSTATUS1 = "订单受理";
	private final static String ORDERSTATUS2 = "受理成功";
	private final static String ORDERSTATUS3 = "交易完成";

	private ActionBar mBar;
	private ActionBar.Tab nearlyOrder;//近一个月
	private ActionBar.Tab monthLastOrder;//一个月前
	private ActionBar.Tab orderAcceptance;//商品订单
	private ActionBar.Tab acceptSucess;
	private ActionBar.Tab sucessOrder;
	
	private TextView txtHeader;
	
	private Dialog progressDialog;
	
	private TextView txtMyOrderID;
	private TextView txtMyOrderTotal;
	private TextView txtMyOrderState;
	private TextView txtMyOrderAddTime;
	private TextView txtMyOrderPay;
	private TextView txtMyOrderDistribution;
	private TextView txtMyOrderArea;
	private TextView txtMyOrderConsignee;
	private TextView txtMyOrderTelphone;
	private TextView txtMyOrderAddress;
	private Gallery gry_order_img;
	private LinearLayout ordermess;
	
	private LinearLayout lytMyOrderList;
	private LinearLayout lytMyOrderListNo;
	private Button handleBtn;//受理中
	private Button hasReceingOrdersBtn;//已受理
	private Button sucessOfOrdersBtn;//交易成功
	private LinearLayout myOrderLayout;
	private Button ibnOrderNow;
	private Button ibnOrderAgo;
	private LinearLayout queryOrderLayout;
	/**
	 * Written on a background thread by setListData. It stays null before the first load and after
	 * onTabSelected clears it; every displayed row is copied from it.
	 */
	private List<OrderList> listOrder =null;
	public  List<OrderOfGoods> arraylist;
	/**
	 * Holds the launching extras at first, then is replaced by the outgoing bundle on each row
	 * click.
	 */
	Bundle bundle = null;
	private String sUserID = "";
	/**
	 * Passed to GetOrderForWhere as "1" or "2". Only the date tabs change it, so in the
	 * goods-order mode it stays "1".
	 */
	private String sWhere = "1";
	private CheckUser checkUser = null;

	private TextView btnBack;//退出
	private ImageView imgInto;//购物中心
	private ListView listView = null;//列表
	private View loadMoreView = null;//自定义加载更多
	private Button loadMoreButton = null;//加载更多
	private myListViewAdapter myAdapter = null;//自定义适配器
	private final Handler handler = new Handler();
	private int visibleItemCount;//当前一页显示多少条记录
	private int lastItemIndex = 0;//当前可见的item的位置
	/**
	 * Size of listOrder after the last load, or 0 when the load was empty. It bounds paging and
	 * drives the footer test in onScroll.
	 */
	private int dataSize = 0;//数据集的大小
	private int pageSize = 10;//每次需要加载数据的大小
	private HashMap<String,List<OrderOfGoods>> mMapOrder = new HashMap<String,List<OrderOfGoods>>();
	
	/**
	 * ID of the order whose goods are being fetched. It is set on the background thread and read
	 * in onPostExecute as the mMap key.
	 */
	private String orderID = "";//外循环订单编号
	/**
	 * Result of the latest goods fetch. onPostExecute sets it back to null after storing it, so
	 * the next order's failure shows as null rather than as the previous order's goods.
	 */
	private List<OrderOfGoods> orderInfoList = null;
	private Gallery mGallery;
	/**
	 * Goods per trimmed order ID. Entries from earlier loads stay until the same ID is stored
	 * again.
	 */
	private HashMap<String,List<OrderOfGoods>> mMap = new HashMap<String,List<OrderOfGoods>>();
	/**
	 * Index into listOrder of the next order whose goods are fetched.
	 */
	private int orderIdIndex = 0;
	private int loadCount = 0;//每次加载加一，之前加载的任务结果被丢弃
	private ImageView order_info_gallery;
	
	/**
	 * Read from the "type" extra; "1" selects the order-state tabs and disables paging.
	 */
	private String orderType = "";
	/**
	 * State text the goods-order rows must match; set by the state tabs.
	 */
	private String condition = ORDERSTATUS1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme must be applied before super.onCreate and setContentView, or the views inflate
		// with the default theme.
		setTheme(SampleList.THEME);//Used for theme switching in samples
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_list);
		AssistantUtil.AddActivityList(this);
		AssistantUtil.chkNetWorkState(this);
		// Must run before prepareView, which chooses the tab set from orderType.
		getBundleData();
		prepareView();
		// Adding the first tab selects it, so the first load starts inside prepareView. Its
		// onPostExecute runs later on the UI thread, after this call has set listView.
		prepareLoadView();
	}

	private void getBundleData() {
		bundle = getIntent().getExtras();
		// The launching intent must carry a "type" string. With no extras, or with the key
		// missing, this line throws a NullPointerException.
		orderType = bundle.getString("type").toString();
	}

	private void prepareView() {
		mBar = getSupportActionBar();
		mBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.search_edittext_bg2));
		final View headerView = LayoutInflater.from(this).inflate(R.layout.subpage_header, null);
		txtHeader = (TextView)headerView.findViewById(R.id.txtHeader);
		txtHeader.setText("订单查询");
		mBar.setCustomView(headerView);
		mBar.setDisplayShowCustomEnabled(true);
		mBar.setDisplayShowTitleEnabled(false);
		mBar.setDisplayUseLogoEnabled(false);

		// Tab navigation is set before any tab is added, so the first added tab is selected and
		// fires onTabSelected.
		getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		// The tab texts are also the keys that onTabSelected compares, so a renamed tab must be
		// renamed in both places.
		if("1".equals(orderType)){//商品订单
			orderAcceptance = getSupportActionBar().newTab();
			orderAcceptance.setText("订单受理");
			orderAcceptance.setTabListener(this);
			mBar.addTab(orderAcceptance);
			
			acceptSucess = getSupportActionBar().newTab();
			acceptSucess.setText("受理成功");
			acceptSucess.setTabListener(this);
			mBar.addTab(acceptSucess);
			
			sucessOrder = getSupportActionBar().newTab();
			sucessOrder.setText("交易完成");
			sucessOrder.setTabListener(this);
			mBar.addTab(sucessOrder);
		}else{
			nearlyOrder = getSupportActionBar().newTab();
			nearlyOrder.setText("近一个月");
			nearlyOrder.setTabListener(this);
			mBar.addTab(nearlyOrder);
			
			monthLastOrder = getSupportActionBar().newTab();
			monthLastOrder.setText("一个月前");
			monthLastOrder.setTabListener(this);
			mBar.addTab(monthLastOrder);
		}
	}

	/**
	 * Tabs are told apart by their text alone. The date tabs set sWhere to "1" for the last month
	 * and "2" for earlier orders.
	 */
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		if("1".equals(orderType)){//商品订单
			if("订单受理".equals(tab.getText())){
				condition = ORDERSTATUS1;
				// Only the first state tab reloads from the network. The other two re-filter the
				// listOrder and mMap data already loaded, so they show no goods images until that
				// first load has finished.
				init();
			}else if("受理成功".equals(tab.getText())){
				condition = ORDERSTATUS2;
				setListView();
			}else if("交易完成".equals(tab.getText())){
				condition = ORDERSTATUS3;
				setListView();
			}
		}else{
			if("近一个月".equals(tab.getText())){
				sWhere = "1";
				// Clearing listOrder first means a failed reload does not leave the previous
				// range's orders in place for onPostExecute to reuse. The adapter is still null
				// while the first load runs.
				if(listOrder!=null){
					listOrder = null;
					if(myAdapter!=null){
						myAdapter.notifyDataSetChanged();
					}
				}
				init();
			}else if("一个月前".equals(tab.getText())){
				sWhere = "2";
				if(listOrder!=null){
					listOrder = null;
					if(myAdapter!=null){
						myAdapter.notifyDataSetChanged();
					}
				}
				init();
			}
		}
	}
	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}
	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The branch is empty and no items are added; returning true still lets the menu be
		// created.
		if (SampleList.THEME == R.style.Theme_Sherlock_Light) {
		}
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The home button closes the activity. Every item is reported as handled.
		case android.R.id.home:
			finish();
			break;
		}
		return true;
	}
	private void prepareLoadView(){
		loadMoreView = getLayoutInflater().inflate(R.layout.goods_btn_loadmore,null);
		loadMoreButton = (Button)loadMoreView.findViewById(R.id.loadMoreButton);
		// A click shows the loading text, then appends the next page after one second.
		loadMoreButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				loadMoreButton.setText(R.string.type_goods_loadmore);
				// The handler was created on the main thread, so the runnable can touch the
				// adapter and views. It dereferences myAdapter, so this path relies on setListView
				// having run.
				handler.postDelayed(new Runnable() {
					public void run() {
						loadMoreData();
						myAdapter.notifyDataSetChanged();
						loadMoreButton.setText(R.string.type_btn_loadmore);
					}
				}, 1000);
			}
		});
		listView = (ListView)findViewById(android.R.id.list);
		// The footer is added before any adapter is set, because older ListView versions reject
		// addFooterView after setAdapter. onScroll removes it, and nothing here adds it back.
		listView.addFooterView(loadMoreView);
		listView.setOnItemClickListener(new OrderInfoItemClickListener());
	}
	private void init(){
		//First we check if user already logged or his token info exists
		checkUser = AssistantUtil.checkLogin(this);
		// An empty username, password or id counts as not logged in. finish only ends the activity
		// once this call returns, so no load starts on this path.
		if("".equals(checkUser.username)||"".equals(checkUser.password)||"".equals(checkUser.id)){//Not logged
			AssistantUtil.ShowToast2(this,"您必须登录后才能查看订单",500);
			finish();//Finish activity
		}else{
			sUserID = checkUser.id;
			Log.i("    ", sUserID);
			
			// The increment must come before the task is constructed, because the task copies
			// loadCount into its own load field when created.
			loadCount = loadCount+1;
			TypeAsynTask asynTask=new TypeAsynTask();
			asynTask.execute();
			
			// The dialog stays open across the whole chain of OrderInfoAsynTask runs. It is
			// dismissed after the last order's goods have loaded, or at once when there are no orders
			// or an order's goods fail to load. A load still running is dropped with its dialog.
			if(progressDialog!=null){
				progressDialog.dismiss();
			}
			// The dialog is created after execute, but onPostExecute also runs on this UI thread
			// later, so the dialog exists by the time it is dismissed.
			progressDialog = AssistantUtil.ShowMyDialog(this);
		}
	}
	public class OrderInfoItemClickListener implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// The values are read back from the tapped row's TextViews, not from the adapter item.
			// This also repoints the shared txtMyOrder fields at that row.
			txtMyOrderID = (TextView)view.findViewById(R.id.txtMyOrderID);
			txtMyOrderTotal = (TextView)view.findViewById(R.id.txtMyOrderTotal);
			txtMyOrderState = (TextView)view.findViewById(R.id.txtMyOrderState);
			txtMyOrderAddTime = (TextView)view.findViewById(R.id.txtMyOrderAddTime);
			txtMyOrderPay= (TextView)view.findViewById(R.id.txtMyOrderPay);
			txtMyOrderDistribution = (TextView)view.findViewById(R.id.txtMyOrderDistribution);
			txtMyOrderArea = (TextView)view.findViewById(R.id.txtMyOrderArea);
			txtMyOrderConsignee = (TextView)view.findViewById(R.id.txtMyOrderConsignee);
			txtMyOrderTelphone = (TextView)view.findViewById(R.id.txtMyOrderTelphone);
			txtMyOrderAddress = (TextView)view.findViewById(R.id.txtMyOrderAddress);
			String sOrderID = txtMyOrderID.getText().toString().trim();
			String sOrderTotal=txtMyOrderTotal.getText().toString().trim();
			String sOrderState=txtMyOrderState.getText().toString().trim();
			String sOrderAddTime=txtMyOrderAddTime.getText().toString().trim();
			String sOrderPay=txtMyOrderPay.getText().toString().trim();
			String sOrderDistribution  =txtMyOrderDistribution.getText().toString().trim();
			String sArea=txtMyOrderArea.getText().toString().trim();
			String sOrderConsignee=txtMyOrderConsignee.getText().toString().trim();
			String sOrderTelphone=txtMyOrderTelphone.getText().toString().trim();
			String sOrderAddress=txtMyOrderAddress.getText().toString().trim();
			// A row with an empty ID opens nothing.
			if(!"".equals(sOrderID)){
				Intent intent = new Intent(OrderListActivity.this, OrderInfoActivity.class);
				bundle=new Bundle();
				bundle.putString("order_id", sOrderID);
				bundle.putString("order_total", sOrderTotal);
				bundle.putString("order_state", sOrderState);
				bundle.putString("order_addtime", sOrderAddTime);
				bundle.putString("order_pay", sOrderPay);
				bundle.putString("order_distribution", sOrderDistribution);
				bundle.putString("order_area", sArea);
				bundle.putString("order_consignee", sOrderConsignee);
				bundle.putString("order_telphone", sOrderTelphone);
				bundle.putString("order_address", sOrderAddress);
				intent.putExtras(bundle);
				OrderListActivity.this.startActivity(intent);
			}
		}
	}
	/**
	 * Loads the order list for sUserID and sWhere off the UI thread. A non-empty result then
	 * starts loading goods per order; an empty one is shown as an empty list, and a failed query
	 * also shows the error. The result of a load that init has since replaced is dropped.
	 */
	class TypeAsynTask extends AsyncTask<Void, Void, String> {
		/**
		 * Equals loadCount right after init's increment; onPostExecute compares it with the
		 * current loadCount.
		 */
		int load = loadCount;
		
		@Override
		protected String doInBackground(Void... params) {
			// "0" means the query returned a list. "9" means it threw or produced null.
			String sResult = "0";
			try {
				// If the query throws, setListData logs the error and listOrder keeps its previous
				// value. The "订单受理" tab does not clear that value before reloading.
				setListData(sUserID,sWhere);
				if(listOrder==null){
					sResult = "9";
				}
			} catch (Exception e) {
				sResult = "9";
				System.out.println("TypeAsynTask>>>>>" + e);
			}
			return sResult;
		}

		@Override
		protected void onPostExecute(String result) {
			if(load!=loadCount){
				return;
			}
			String sRes = "0";
			// dataSize is taken from the full list, before any state filtering.
			if(listOrder !=null&&listOrder.size()>0){
				dataSize = listOrder.size();
				sRes = "1";
				
				orderIdIndex = 0;
				getOrderInfoList();
			}else{
				progressDialog.dismiss();
				dataSize = 0;
				setListView();
			}
			// This reduces to result equal to "9", which shows the error toast after the empty
			// list is built.
			if(!"0".equals(result)&&"9".equals(result)){
				AssistantUtil.ShowToast2(OrderListActivity.this,"数据加载异常，请联系我们",Toast.LENGTH_SHORT);
			}
		}
	}
	
	/**
	 * Loads the goods of one order, listOrder[orderIdIndex], per run. Each successful run starts
	 * the next, so the orders are fetched one after another, never in parallel. A chain whose load
	 * init has since replaced stops.
	 */
	class OrderInfoAsynTask extends AsyncTask<Void, Void, String> {
		int load = loadCount;
		
		@Override
		protected String doInBackground(Void... params) {
			String sResult = "0";
			try {
				// Reads listOrder and orderIdIndex on the background thread. Each run starts from
				// the previous run's onPostExecute, so the UI thread changes them only between
				// runs.
				orderID = listOrder.get(orderIdIndex).getId().toString().trim();
				if(!"".equals(orderID)){
					setGalleryData(orderID);
				}else{
					sResult = "2";
				}
			} catch (Exception e) {
				sResult = "9";
				System.out.println("TypeAsynTask>>>>>" + e);
			}
			return sResult;
		}
		
		@Override
		protected void onPostExecute(String result) {
			if(load!=loadCount){
				return;
			}
			String sRes = "0";
			// When an order returns no goods, the chain stops at that order. The dialog is closed
			// and the list is built with the goods loaded so far.
			if(orderInfoList !=null&&orderInfoList.size()>0){
				mMap.put(orderID, orderInfoList);
				orderIdIndex = orderIdIndex+1;
				orderInfoList = null;
				sRes = "1";
				//订单商品列表信息
				if(orderIdIndex<listOrder.size()){
					getOrderInfoList();
				}else{
					progressDialog.dismiss();
					setListView();
					orderIdIndex = 0;
				}
			}else{
				progressDialog.dismiss();
				setListView();
			}
			// Only sRes picks the toast. After goods were stored it is "1" and no toast shows; an
			// order without goods leaves it "0" and shows the load-failure toast.
			if("0".equals(sRes)){
				AssistantUtil.ShowToast2(OrderListActivity.this,"加载商品信息失败",Toast.LENGTH_SHORT);
			}else if("2".equals(sRes)){
				AssistantUtil.ShowToast2(OrderListActivity.this,"获取商品信息失败",Toast.LENGTH_SHORT);
				startActivity(new Intent(OrderListActivity.this, OrderListActivity.class));
				finish();
			}else if("9".equals(sRes)){
				AssistantUtil.ShowToast2(OrderListActivity.this,"数据加载异常，请联系我们",Toast.LENGTH_SHORT);
			}
		}
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.visibleItemCount = visibleItemCount;
		// Example: with the first visible item at 4 and 6 items visible, lastItemIndex is 9.
		lastItemIndex = firstVisibleItem + visibleItemCount - 1;
		// totalItemCount counts the footer row, so dataSize + 1 means every order is in the
		// adapter. Example: with 25 orders fully paged there are 26 items. The goods-order mode
		// removes the footer regardless, since its filtered list can be shorter than dataSize and
		// is never paged.
		if (totalItemCount == dataSize+1) {//数据已经全部加载完，隐藏加载更多所在布局(即底部一个按钮布局)
			listView.removeFooterView(loadMoreView);
		}else{
			if("1".equals(orderType)){//商品订单
				listView.removeFooterView(loadMoreView);
			}
		}
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		int itemsLastIndex= myAdapter.getCount()-1;    //数据集最后一项的索引   
		int lastIndex = itemsLastIndex+1;   
	}
	/**
	 * Builds the first page from at most min(pageSize, dataSize) orders. With 25 orders that is
	 * indices 0 to 9. The state tabs do not page, so they filter all dataSize orders.
	 */
	private void initializeAdapter() {
		List<OrderList> orderInfo = new ArrayList<OrderList>();
		int firstPageSize = pageSize;
		// The goods-order mode copies every order, because its rows are filtered by state and it
		// never pages.
		if(pageSize>dataSize||"1".equals(orderType)){
			firstPageSize = dataSize;
		}
		for (int i = 0; i < firstPageSize; i++) {
				OrderList item = new OrderList();
				item.setId(listOrder.get(i).id.trim());
				item.setDiscountPrice(listOrder.get(i).discountPrice.trim());
				if("1".equals(orderType)){//商品订单
					if(condition.equals(listOrder.get(i).orderStateName.trim().toString())){
						item.setOrderStateName(listOrder.get(i).orderStateName.trim());
					}else{
						// Orders whose state differs from condition are skipped, so the adapter
						// can hold fewer rows than firstPageSize.
						continue;
					}
				}else{
					item.setOrderStateName(listOrder.get(i).orderStateName.trim());
				}
				item.setAddDateTime(listOrder.get(i).addDateTime.trim());
				item.setPayTypeName(listOrder.get(i).payTypeName.trim());
				item.setDistribution(listOrder.get(i).distribution.trim());
				item.setArea(listOrder.get(i).area.trim());
				item.setConsignee(listOrder.get(i).consignee.trim());
				item.setConsigneePhone(listOrder.get(i).consigneePhone.trim());
				item.setAddress(listOrder.get(i).address.trim());
				orderInfo.add(item);
		}
		myAdapter = new myListViewAdapter(orderInfo);
		myAdapter.notifyDataSetChanged();
		
	}
	private void loadMoreData() {
		// The row count is used as the next listOrder index. That only lines up when rows match
		// the leading orders one to one, as in the date mode.
		int count = myAdapter.getCount();
		// Example with 25 orders: at count 10, 20 < 25 adds orders 10 to 19. At count 20, 30 is
		// not below 25, so the else branch adds orders 20 to 24.
		if (count + pageSize < dataSize) {
			for (int i = count; i < pageSize + count; i++) {
					OrderList item = new OrderList();
					item.setId(listOrder.get(i).id.trim());
					item.setDiscountPrice(listOrder.get(i).discountPrice.trim());
					if("1".equals(orderType)){//商品订单
						if(condition.equals(listOrder.get(i).orderStateName.trim().toString())){
							item.setOrderStateName(listOrder.get(i).orderStateName.trim());
						}else{
							continue;
						}
					}else{
						item.setOrderStateName(listOrder.get(i).orderStateName.trim());
					}
					item.setAddDateTime(listOrder.get(i).addDateTime.trim());
					item.setPayTypeName(listOrder.get(i).payTypeName.trim());
					item.setDistribution(listOrder.get(i).distribution.trim());
					item.setArea(listOrder.get(i).area.trim());
					item.setConsignee(listOrder.get(i).consignee.trim());
					item.setConsigneePhone(listOrder.get(i).consigneePhone.trim());
					item.setAddress(listOrder.get(i).address.trim());
					myAdapter.addItem(item);
			}
		} else {
			// Copies the remaining orders up to dataSize, so the last page can be shorter than
			// pageSize.
			for (int i = count; i < dataSize; i++) {
					OrderList item = new OrderList();
					item.setId(listOrder.get(i).id.trim());
					item.setDiscountPrice(listOrder.get(i).discountPrice.trim());
					if("1".equals(orderType)){//商品订单
						if(condition.equals(listOrder.get(i).orderStateName.trim().toString())){
							item.setOrderStateName(listOrder.get(i).orderStateName.trim());
						}else{
							continue;
						}
					}else{
						item.setOrderStateName(listOrder.get(i).orderStateName.trim());
					}
					item.setAddDateTime(listOrder.get(i).addDateTime.trim());
					item.setPayTypeName(listOrder.get(i).payTypeName.trim());
					item.setDistribution(listOrder.get(i).distribution.trim());
					item.setArea(listOrder.get(i).area.trim());
					item.setConsignee(listOrder.get(i).consignee.trim());
					item.setConsigneePhone(listOrder.get(i).consigneePhone.trim());
					item.setAddress(listOrder.get(i).address.trim());
					myAdapter.addItem(item);
			}
		}
	}
	
	private void setDataGallery(String sOrderId,Gallery orderInfoGallery) {
		orderID = sOrderId;
		Log.i(TAG, "setGallery=========="+sOrderId);
		mGallery = orderInfoGallery;
	}
	public void setGallery(){
		try {
			mGallery.setAdapter(new GoodsImageAdapter(orderInfoList));
			new GoodsImageAdapter(orderInfoList).notifyDataSetChanged();
       } catch(IllegalArgumentException e) {
    	   Log.i(TAG,"setGallery()>>>>>"+e);
       }
	}
	private void setListData(String sUserID,String sWhere){
		try {
			// Runs on TypeAsynTask's background thread. On an exception the error is only logged
			// and listOrder is left as it was.
			listOrder = new GetOrderForWhere().init(sUserID,sWhere,null);
		} catch (Exception e) {
			System.out.println("setListData()>>>>>" + e);
		}
	}

	//订单商品信息
	public void getOrderInfoList(){
		// Each call starts one new task, which records the loadCount current at that moment.
		OrderInfoAsynTask asynTask = new OrderInfoAsynTask();
		asynTask.execute();
	}
	public void setGalleryData(String sOrderId) {
		try {
			// Runs on the background thread. On an exception orderInfoList keeps its prior value,
			// null after the last reset, so a failed fetch looks the same as an order with no
			// goods.
			orderInfoList = new GetGoodsListForOid().init(sOrderId,null);
			Log.i(TAG, "========txtMyOrderID2=========="+sOrderId+":"+orderInfoList);
		} catch (Exception e) {
			Log.i(TAG, "OrderInfo-setListData()>>>>>" + e);
		}
	}
	//订单商品信息
	public class GoodsImageAdapter extends BaseAdapter {
		List<OrderOfGoods> goodsItems = null;
		public GoodsImageAdapter(List<OrderOfGoods> listItem) {
			goodsItems = listItem;
		}
		public int getCount() {
			// A null list gives zero items, so an order missing from mMap shows an empty gallery.
			return goodsItems==null?0:goodsItems.size();
		}
		public Object getItem(int position) {
			return position;
		}
		public long getItemId(int position) {
			return position;
		}
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				convertView = getLayoutInflater().inflate(R.layout.order_info_gallery, null);
		    }
	        // Recycled views keep their layout, so only the ImageView is looked up again; the
	        // shared order_info_gallery field ends up pointing at the last bound image.
	        order_info_gallery = (ImageView) convertView.findViewById(R.id.order_info_gallery);
	        //获取商品数据
			String sId=goodsItems.get(position).getProductId().trim();
			String sAddTime=goodsItems.get(position).getAddDateTime().trim();
			String sGoodsImg=goodsItems.get(position).getCover().trim();
			String sPicUrl="";
			// An empty cover or the placeholder name uses the bundled image. Otherwise the image
			// URL is built from the add time, the product ID and the cover file name.
			if("".equals(sGoodsImg)||"goods_img.png".equals(sGoodsImg)){
				sPicUrl="goods_img.png";
			}else{
				sPicUrl=AssistantUtil.GetGoodsImgUrl(sAddTime, sId, sGoodsImg);
			}
			
			// The third test also routes to the bundled drawable when the built URL equals the
			// placeholder name.
			if("".equals(sGoodsImg)||"goods_img.png".equals(sGoodsImg)||"goods_img.png".equals(sPicUrl)){
				order_info_gallery.setImageDrawable(getResources().getDrawable(R.drawable.goods_img));
			}else{
				AssistantUtil.AddImage(sGoodsImg, sPicUrl, order_info_gallery);
			}
			Log.i(TAG, "===Gallery11111====="+sPicUrl);
			return convertView;
		}
	}
	
	private void setListView() {
		// The adapter is rebuilt from scratch, so any rows added by paging are dropped and the
		// list restarts at its first page.
		initializeAdapter();
		listView.setAdapter(myAdapter);
		// The scroll listener is set only after an adapter exists, because onScrollStateChanged
		// dereferences myAdapter.
		listView.setOnScrollListener(this);
	}
	@Override
	public void onBackPressed() {
		// Closes the activity directly.
		finish();
	}

	class myListViewAdapter extends BaseAdapter {
		/**
		 * The list passed in is kept as is, and addItem appends to it.
		 */
		List<OrderList> items;
		public myListViewAdapter(List<OrderList> listItem) {
			items = listItem;
		}
		public int getCount() {
			return items.size();
		}
		public Object getItem(int position) {
			return items.get(position);
		}
		public long getItemId(int position) {
			return position;
		}
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				convertView = getLayoutInflater().inflate(R.layout.order_list_item1, null);
		    }
			String sState = items.get(position).getOrderStateName().trim();
			// The state name is wrapped in a font tag with color #FF0084; Html.fromHtml below
			// renders it in that color.
			sState = "<font color=\"#FF0084\">"+sState+"</font>";
			String sTotal= items.get(position).getDiscountPrice().trim();
			
	        // Every bind repoints the activity-wide txtMyOrder fields at this row's views, so
	        // after binding they refer to the last row bound.
	        txtMyOrderID = (TextView)convertView.findViewById(R.id.txtMyOrderID);
	        txtMyOrderTotal = (TextView)convertView.findViewById(R.id.txtMyOrderTotal);
	        txtMyOrderState = (TextView)convertView.findViewById(R.id.txtMyOrderState);
	        txtMyOrderAddTime = (TextView)convertView.findViewById(R.id.txtMyOrderAddTime);
	        txtMyOrderPay= (TextView)convertView.findViewById(R.id.txtMyOrderPay);
	        txtMyOrderDistribution = (TextView)convertView.findViewById(R.id.txtMyOrderDistribution);
	        txtMyOrderArea = (TextView)convertView.findViewById(R.id.txtMyOrderArea);
	        txtMyOrderConsignee = (TextView)convertView.findViewById(R.id.txtMyOrderConsignee);
	        txtMyOrderTelphone = (TextView)convertView.findViewById(R.id.txtMyOrderTelphone);
	        txtMyOrderAddress = (TextView)convertView.findViewById(R.id.txtMyOrderAddress);
	        gry_order_img = (Gallery)convertView.findViewById(R.id.gry_order_img);
	        ordermess=(LinearLayout) convertView.findViewById(R.id.ordermess);
	        txtMyOrderID.setText(items.get(position).getId().trim());
	        // The discount price is shown with a "￥" prefix.
	        txtMyOrderTotal.setText("￥"+sTotal);
	        txtMyOrderAddTime.setText(items.get(position).getAddDateTime().trim());
	        txtMyOrderPay.setText(items.get(position).getPayTypeName().trim());
	        txtMyOrderDistribution.setText(items.get(position).getDistribution().trim());
	        txtMyOrderArea.setText(items.get(position).getArea().trim());
	        txtMyOrderConsignee.setText(items.get(position).getConsignee().trim());
	        txtMyOrderTelphone.setText(items.get(position).getConsigneePhone().trim());
	        txtMyOrderAddress.setText(items.get(position).getAddress().trim());
	        txtMyOrderState.setText(Html.fromHtml(sState));
	        
			arraylist =mMapOrder.get(items.get(position).getId().trim());
			// Goods come from mMap, which OrderInfoAsynTask fills per order ID; an order not loaded
			// yet shows no images. The row's gallery is rebuilt on every bind.
			List<OrderOfGoods>  orderInfoList=mMap.get(items.get(position).getId().trim());
			GoodsImageAdapter galleryAdapter =new GoodsImageAdapter(orderInfoList);
			gry_order_img.setAdapter(galleryAdapter);
			galleryAdapter.notifyDataSetChanged();
	        
			return convertView;
		}
		public void addItem(OrderList item) { 
			items.add(item); 
		}
	}
}
