/*
 * Lists the logged-in user's delivery addresses in pages and lets the user open, create or delete
 * one. onCreate binds the header, adds a load-more footer and calls init, which starts
 * TypeAsynTask only for a complete stored login. The task fetches every address into the shared
 * list field in the background. onPostExecute then sets dataSize and builds the adapter from the
 * first page. The load-more button and deletes both work on list and on the adapter's items, whose
 * positions match because the adapter copies list in order from index 0. A result code of 20 with
 * save_result "1" or "11" starts a fresh fetch.
 */
package com.cyneria.wimart.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cyneria.wimart.logic.GetOrderAddressForUid;
import com.cyneria.wimart.model.CheckUser;
import com.cyneria.wimart.model.OrderAddress;
import com.cyneria.wimart.util.AssistantUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 收货地址列表
 *
 */
public class AddressListActivity extends ListActivity  implements
		AbsListView.OnScrollListener {
	private static String TAG = "收货地址列表AddressListActivity>>>>>>>";

	private TextView btnBack;

	private TextView txtHeader;
	
	private TextView address_id;
	
	private TextView address_name;
	
	private TextView address_phone;
	
	private TextView area_id;
	
	private TextView address_area;
	
	private TextView address_address;
	
	private TextView btn_new_address;
	
	private TextView txt_no_address;

	/**
	 * Holds every address fetched for the user. The adapter holds trimmed copies of a prefix of
	 * it, and dataSize mirrors its size.
	 */
	private List<OrderAddress> list = null;

	Bundle bundle = null;

	private String sUserID = "";

	private CheckUser  checkUser = null;

	// 显示列表
	private ListView listView = null;

	// 加载更多的按钮View
	private View loadMoreView = null;

	/**
	 * Created in initializeAdapter; the scroll listener is set only after that, in setListView.
	 */
	private myListViewAdapter myAdapter = null;

	// 进度条按钮
	private ProgressBar loadProgress = null;

	// 加载更多的按钮
	private Button loadMoreButton = null;

	// 显示加载activity
	private Dialog progressDialog;
	

	// 主线程Handler 对象
	private final Handler handler = new Handler();

	// listview 最后的索引
	private int lastItemIndex = 0;
	private int visibleItemCount;

	private Button ibn_del_address;
	// 加载数据list 长度
	private int dataSize = 0;

	// 页面加载记录数量
	private int pageSize = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.address_list);
		AssistantUtil.AddActivityList(this);
		AssistantUtil.chkNetWorkState(this);
		// prepare view
		prepareView();
		// 加载更多按钮
		prepareLoadView();
		init();
	}

	// initialize header
	private void prepareView() {
		txtHeader = (TextView) findViewById(R.id.txtHeader);
		btnBack = (TextView) findViewById(R.id.btnBack);
		txt_no_address= (TextView) findViewById(R.id.txt_no_address);
		btn_new_address= (TextView) findViewById(R.id.btn_new_address);
		ibn_del_address = (Button) findViewById(R.id.ibn_del_address);
		btn_new_address.setOnClickListener(new ibnNewAddressOnClickListener());
		txtHeader.setText(R.string.category_address);
		btnBack.setOnClickListener(new btnBackListener());
	}

	private void prepareLoadView() {
		loadMoreView = getLayoutInflater().inflate(
				R.layout.goods_btn_loadmore, null);
		loadMoreButton = (Button) loadMoreView
				.findViewById(R.id.loadMoreButton);
		// Shows the loading label, then after one second on the main thread appends the next page,
		// refreshes the list and restores the button label.
		loadMoreButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				loadMoreButton.setText(R.string.type_goods_loadmore);
				handler.postDelayed(new Runnable() {
					public void run() {
						loadMoreData();
						myAdapter.notifyDataSetChanged();
						loadMoreButton.setText(R.string.address_btn_loadmore);
					}
				}, 1000);
			}
		});

		listView = (ListView) findViewById(android.R.id.list);
		// The footer is added before any adapter is set, and it counts as one extra row in
		// totalItemCount.
		listView.addFooterView(loadMoreView);
	}
	
	private void init(){
		checkUser = AssistantUtil.checkLogin(this);
		// The fetch starts only if username, password and id are all non-empty. Otherwise the list
		// stays empty and the no-address text is never changed.
		if (!"".equals(checkUser.username) && !"".equals(checkUser.password) && !"".equals(checkUser.id)) {
			sUserID = checkUser.id;
			TypeAsynTask asynTask = new TypeAsynTask();
			asynTask.execute();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes are not checked, so a result from either launch of AddressNewActivity
		// counts. init fetches the whole list again and rebuilds the adapter from its first page.
		if (20 == resultCode) {
			String sResult=data.getExtras().getString("save_result");
			if("1".equals(sResult)||"11".equals(sResult)){
				if (myAdapter != null) {
					myAdapter.notifyDataSetChanged();
				}
				init();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.visibleItemCount = visibleItemCount;
		lastItemIndex = firstVisibleItem + visibleItemCount - 1;
		// With 23 addresses, the list reaches 24 rows (23 plus the footer) once every address is
		// loaded, and then the footer is removed. While fewer are loaded, it stays.
		if (totalItemCount == (dataSize + 1)) {
			listView.removeFooterView(loadMoreView);
		}

	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		int itemsLastIndex = this.myAdapter.getCount() - 1; // 数据集最后一项的索引
		int lastIndex = itemsLastIndex + 1; // 加上底部的loadMoreView项

	}

	private void initializeAdapter() {

		// 初始化 goods
		List<OrderAddress> goods = new ArrayList<OrderAddress>();
		// The first page is min(pageSize, dataSize): 10 rows for 23 addresses, 4 rows for 4.
		int firstPageSize = pageSize;
		if (pageSize > dataSize) {
			firstPageSize = dataSize;
		}
		// 给 OrderAddress 里面的 内容 赋值
		for (int i = 0; i < firstPageSize; i++) {
			OrderAddress item = new OrderAddress();
			item.setId(list.get(i).id);
			item.setConsignee(list.get(i).consignee.trim());
			item.setConsigneeAddress(list.get(i).consigneeAddress.trim());
			item.setConsigneePhone(list.get(i).consigneePhone.trim());
			// Text fields are trimmed, and the literal "anyType{}" is stripped from the area, so
			// that value shows as blank.
			item.setArea(list.get(i).area.replace("anyType{}", ""));
			item.setDisId(list.get(i).disId.trim());
			goods.add(item);			
		}
		myAdapter = new myListViewAdapter(goods);
	}

	private void loadMoreData() {
		int count = myAdapter.getCount();
		// For example, with 23 addresses, a count of 10 gives 20 < 23, so rows 10–19 are added. A
		// count of 20 gives 30 ≥ 23, so the else branch adds rows 20–22.
		if ((count + pageSize) < dataSize) {
			for (int i = count; i < (count + pageSize); i++) {
				OrderAddress item = new OrderAddress();
				item.setId(list.get(i).id);
				item.setConsignee(list.get(i).consignee.trim());
				item.setConsigneeAddress(list.get(i).consigneeAddress.trim());
				item.setConsigneePhone(list.get(i).consigneePhone.trim());
				item.setArea(list.get(i).area.replace("anyType{}", ""));
				item.setDisId(list.get(i).disId.trim());
				myAdapter.items.add(item);
			}
		} else {
			for (int i = count; i < dataSize; i++) {
				OrderAddress item = new OrderAddress();
				item.setId(list.get(i).id);
				item.setConsignee(list.get(i).consignee.trim());
				item.setConsigneeAddress(list.get(i).consigneeAddress.trim());
				item.setConsigneePhone(list.get(i).consigneePhone.trim());
				item.setArea(list.get(i).area.replace("anyType{}", ""));
				item.setDisId(list.get(i).disId.trim());
				myAdapter.items.add(item);
			}
		}
	}

	/** 通过用户ID 获取收货地址 */
	private void setListData() {
		try {
			GetOrderAddressForUid getEntity = new GetOrderAddressForUid();
			if (!"".equals(sUserID.trim())) {
				// This runs on the background thread. Any exception is logged, and list keeps its
				// previous value.
				list = getEntity.init(sUserID, null);
			}
		} catch (Exception e) {
			Log.e(TAG, "setListData()>>>>>" + e);
		}

	}

	/** 设置收货地址列表 */
	private void setListView() {
		this.initializeAdapter();
		listView.setAdapter(myAdapter);
		listView.setOnScrollListener(this);

	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Reads the values back from the clicked row's views, which getView filled, including the
		// id and district id fields.
		address_id = (TextView) v.findViewById(R.id.address_id);
		address_name = (TextView) v.findViewById(R.id.address_name);
		address_phone = (TextView) v.findViewById(R.id.address_phone);
		area_id = (TextView) v.findViewById(R.id.area_id);
		address_area = (TextView) v.findViewById(R.id.address_area);
		address_address = (TextView) v.findViewById(R.id.address_address);
		
		String sId = address_id.getText().toString().trim();
		String sName = address_name.getText().toString().trim();
		String sPhone = address_phone.getText().toString().trim();
		String sAreaId = area_id.getText().toString().trim();
		String sArea = address_area.getText().toString().trim();
		String sAddress = address_address.getText().toString().trim();
		// A row with an empty id opens nothing. Otherwise its fields go to AddressNewActivity in a
		// bundle under request code 1.
		if(!"".equals(sId)){
		    Intent intent = new Intent(this, AddressNewActivity.class);
		    bundle = new Bundle();
		    bundle.putString("address_id", sId);
		    bundle.putString("address_name", sName);
		    bundle.putString("address_phone", sPhone);
		    bundle.putString("area_id", sAreaId);
		    bundle.putString("address_area", sArea);
		    bundle.putString("address_address", sAddress);
			intent.putExtras(bundle);
			startActivityForResult(intent, 1);
		}
	}


	/**
	 * 监听android的返回btn
	 * 
	 */

	class btnBackListener implements View.OnClickListener {

		public void onClick(View v) {
			AddressListActivity.this.finish();
		}

	}
	
	// 自定义back事件
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			return true;
		} else
			return false;
	}

	class TypeAsynTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... arg0) {
			String sResult = "0";
			try {
				setListData();
			} catch (Exception e) {
				sResult = "9";
				System.out.println("TypeAsynTask>>>>" + e);
			}
			return sResult;
		}
		
		@Override
		protected void onPostExecute(String result) {
			String sResult = "0";
			// The result from doInBackground is not read. An empty or null list shows the
			// no-address text and leaves any existing adapter in place.
			if (null != list && list.size() > 0) {
					dataSize = list.size();
					setListView();
					sResult="1";
					txt_no_address.setVisibility(View.GONE);
			} 
			if ("0".equals(sResult)) {
				txt_no_address.setVisibility(View.VISIBLE);
			}else if("9".equals(sResult)){
				AssistantUtil.ShowToast2(AddressListActivity.this, "数据加载异常，请联系我们", Toast.LENGTH_SHORT);
			}
		}

	}
	
	/**
	 * 创建地址 监听OnClickListener类
	 *
	 */
	
	class ibnNewAddressOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View arg0) {
			Intent intent = new Intent(AddressListActivity.this, AddressNewActivity.class);
			// Launches with no extras and request code 1, so its result is handled by
			// onActivityResult like an edit.
			startActivityForResult(intent, 1);
		}

	}

	class myListViewAdapter extends BaseAdapter {

		List<OrderAddress> items;

		public myListViewAdapter(List<OrderAddress> goodsListItem) {
			items = goodsListItem;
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

		public View getView(int position, View view, ViewGroup parent) {

			if (view == null) {
				view = getLayoutInflater().inflate(R.layout.address_list_item,
						null);
			}
			// The row position is captured for the delete dialog, which runs later; it indexes
			// both items and list.
			final int index = position;

			// Views are assigned to the activity's fields rather than to locals, so each call
			// overwrites the references left by the previous row.
			address_id = (TextView) view.findViewById(R.id.address_id);
			address_id.setText(items.get(position).getId());
			
			address_name = (TextView) view.findViewById(R.id.address_name);
			address_name.setText(items.get(position).getConsignee());
			
			address_area = (TextView) view.findViewById(R.id.address_area);
			address_area.setText(items.get(position).getArea());
			
			area_id = (TextView) view.findViewById(R.id.area_id);
			area_id.setText(items.get(position).getDisId());

			
			address_address = (TextView) view.findViewById(R.id.address_address);
			address_address.setText(items.get(position).getConsigneeAddress());
			
			address_phone = (TextView) view.findViewById(R.id.address_phone);
			address_phone.setText(items.get(position).getConsigneePhone());

			ibn_del_address = (Button) view.findViewById(R.id.ibn_del_address);
			ibn_del_address.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					new AlertDialog.Builder(AddressListActivity.this)
							.setTitle("删除提示")
							.setMessage("您确定要删除该收货地址吗？")
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
												int which) {

										}
									})
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int which) {

											try {
												String sResult = "0";
												// Only a delAddress result of "1" counts as success.
												// Any other string shows the failure toast, and a
												// thrown exception shows the error toast.
												String _id = items.get(index)
														.getId().trim();
												GetOrderAddressForUid getAddress = new GetOrderAddressForUid();
												// If either id is empty, sResult stays "0" and the
												// failure toast is shown.
												if(!"".equals(_id)&&!"".equals(sUserID)){
												 sResult = getAddress.delAddress(
														_id, sUserID, null);
												}
												if ("1".equals(sResult)) {
													// Removes the entry from the adapter and from the
													// fetched list, which paging reads; nothing is refetched.
													items.remove(index);
													list.remove(index);
													dataSize = list.size();
													notifyDataSetChanged();
													AssistantUtil.ShowToast2(AddressListActivity.this, "删除收货地址成功", Toast.LENGTH_SHORT);
												} else {
													AssistantUtil.ShowToast2(AddressListActivity.this, "删除收货地址失败，请稍后再试", Toast.LENGTH_SHORT);
												}
											} catch (Exception e) {
												AssistantUtil.ShowToast2(AddressListActivity.this, "删除错误，请联系我们", Toast.LENGTH_SHORT);
												System.out.println("删除收货地址失败>>>>>>>" + e);
											}
										}
									}).show();
				}
			});
			
			// Keeping the delete button unfocusable leaves the row itself clickable, so
			// onListItemClick still fires for taps outside the button.
			ibn_del_address.setFocusable(false);
			ibn_del_address.setFocusableInTouchMode(false);
			return view;

		}

	}

}
