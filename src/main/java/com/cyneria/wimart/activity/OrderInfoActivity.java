/*
 * Shows one order's details and the goods in it. onCreate reads the order fields from the
 * launching Intent's extras and fills the header text views. It then starts TypeAsynTask, which
 * fetches the goods list for the order id off the UI thread into listOrder. onPostExecute binds
 * that list to the ListView through myListViewAdapter, or shows a toast chosen by the result code.
 * Tapping a row reads the product id, name and bId back from that row's text views and opens
 * GoodsInfoFragmentActivity, while Back, from the header button or the key, finishes the activity.
 */
package com.cyneria.wimart.activity;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyneria.wimart.logic.GetGoodsListForOid;
import com.cyneria.wimart.model.OrderOfGoods;
import com.cyneria.wimart.util.AssistantUtil;
import com.cyneria.wimart.widget.BorderImageView;

import java.util.List;

/**
 * 订单中的商品
 */
public class OrderInfoActivity extends ListActivity implements AbsListView.OnScrollListener {
	private static String TAG = "订单中的商品OrderInfoActivity>>>>>";

	private TextView txtHeader, btnBack;

	private ListView listView = null;
	/**
	 * These row widgets are fields shared by getView and onListItemClick; each call reassigns them
	 * to the views of the row it is handling, so they only ever point at the last row touched.
	 */
	private BorderImageView myorder_info_img = null;
	private TextView myorder_info_name, myorder_info_sn, myorder_info_bId,
			myorder_info_number;

	private TextView txtMyOrderInfoID, txtMyOrderInfoTotal,
			txtMyOrderInfoState, txtMyOrderInfoTime, txtMyOrderInfoPay,
			txtMyOrderInfoDistribution, txtMyOrderInfoConsignee,
			txtMyOrderInfoPhone, txtMyOrderInfoAddress;

	private Bundle bundle = null;

	/**
	 * The order fields default to empty so a missing extra leaves its view blank; an empty
	 * sOrderID is what the background task treats as a failed read.
	 */
	private String sOrderID = "";
	private String sOrderTotal = "";
	private String sOrderState = "";
	private String sOrderAddTime = "";
	private String sOrderPay = "";
	private String sOrderDistribution = "";
	private String sArea = "";
	private String sOrderConsignee = "";
	private String sOrderPhone = "";
	private String sOrderAddress = "";

	private List<OrderOfGoods> listOrder = null;
	private myListViewAdapter myAdapter = null;

	private Dialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.order_info);

		AssistantUtil.AddActivityList(this);
		AssistantUtil.chkNetWorkState(this);

		GetBundle();
		prepareView();
		// An empty order id skips filling the header, but init still runs so the task can report
		// result 2 and return to the order list.
		if (!"".equals(sOrderID)) {
			setViewValue();
		}
		init();
	}

	private void GetBundle() {
		// Each getString result is trimmed, so a missing key throws; the catch then stops reading,
		// the fields before the failing key keep what was read and the rest keep their empty
		// defaults.
		try {
			bundle = this.getIntent().getExtras();
			sOrderID = bundle.getString("order_id").trim();
			sOrderTotal = bundle.getString("order_total").trim();
			sOrderState = bundle.getString("order_state").trim();
			sOrderAddTime = bundle.getString("order_addtime").trim();
			sOrderPay = bundle.getString("order_pay").trim();
			sOrderDistribution = bundle.getString("order_distribution").trim();
			sArea = bundle.getString("order_area").trim();
			sOrderConsignee = bundle.getString("order_consignee").trim();
			sOrderPhone = bundle.getString("order_telphone").trim();
			sOrderAddress = bundle.getString("order_address").trim();

		} catch (Exception e) {
			Log.i(TAG, "OrderInfoActivity获取订单号失败：" + e);
		}
	}

	private void prepareView() {
		// 头部信息
		txtHeader = (TextView) findViewById(R.id.txtHeader);
		btnBack = (TextView) findViewById(R.id.btnBack);

		txtMyOrderInfoID = (TextView) findViewById(R.id.txtMyOrderInfoID);
		txtMyOrderInfoTotal = (TextView) findViewById(R.id.txtMyOrderInfoTotal);
		txtMyOrderInfoState = (TextView) findViewById(R.id.txtMyOrderInfoState);
		txtMyOrderInfoTime = (TextView) findViewById(R.id.txtMyOrderInfoTime);
		txtMyOrderInfoPay = (TextView) findViewById(R.id.txtMyOrderInfoPay);
		txtMyOrderInfoDistribution = (TextView) findViewById(R.id.txtMyOrderInfoDistribution);
		txtMyOrderInfoConsignee = (TextView) findViewById(R.id.txtMyOrderInfoConsignee);
		txtMyOrderInfoPhone = (TextView) findViewById(R.id.txtMyOrderInfoPhone);
		txtMyOrderInfoAddress = (TextView) findViewById(R.id.txtMyOrderInfoAddress);

		// 订单列表
		listView = (ListView) findViewById(android.R.id.list);

		txtHeader.setText(R.string.category_myorder_info);

		// 设置监听器
		btnBack.setOnClickListener(new btnBackListener());
	}

	/**
	 * 给各个控件赋于相应的值
	 */
	private void setViewValue() {
		try {
			txtMyOrderInfoID.setText(sOrderID);
			txtMyOrderInfoTotal.setText(sOrderTotal);
			
			//订单状态
			sOrderState = "<font color=\"#FF0084\">"+sOrderState+"</font>";
			txtMyOrderInfoState.setText(Html.fromHtml(sOrderState));
			
			txtMyOrderInfoTime.setText(sOrderAddTime);
			txtMyOrderInfoPay.setText(sOrderPay);
			txtMyOrderInfoDistribution.setText(sOrderDistribution);
			txtMyOrderInfoConsignee.setText(sOrderConsignee);
			txtMyOrderInfoPhone.setText(sOrderPhone);
			// The area goes in full-width parentheses before the address, e.g. area A and address
			// B show as （A）B.
			txtMyOrderInfoAddress.setText("（" + sArea + "）" + sOrderAddress);

		} catch (Exception e) {
			Log.i(TAG, "给订单信息控件赋值错误：" + e);
		}
	}

	private void init() {
		TypeAsynTask asynTask = new TypeAsynTask();
		asynTask.execute();

		// This dialog is dismissed in TypeAsynTask.onPostExecute whatever the result.
		progressDialog = AssistantUtil.ShowMyDialog(this);
	}

	private void setListData(String sOid) {
		try {
			// Runs on the background thread; a failure is logged here and never reaches
			// doInBackground's catch, so the task returns 0 and listOrder keeps its previous
			// value.
			listOrder = new GetGoodsListForOid().init(sOid, null);
		} catch (Exception e) {
			Log.i(TAG, "OrderInfo-setListData()>>>>>" + e);
		}
	}

	/**
	 * 初始化Adapter
	 */
	private void initializeAdapter() {
		// Only a non-empty list gets a new adapter; otherwise myAdapter keeps its previous value.
		if (listOrder != null && listOrder.size() > 0) {
			myAdapter = new myListViewAdapter(listOrder);
		}
	}

	/**
	 * 设置列表
	 */
	private void setListView() {
		initializeAdapter();
		listView.setAdapter(myAdapter);
		// Called after setAdapter so the helper works with the new rows.
		AssistantUtil.setListViewHeightBasedOnChildren(listView);
		listView.setOnScrollListener(this);
	}

	/**
	 * 订单商品适配器
	 */
	class myListViewAdapter extends BaseAdapter {
		List<OrderOfGoods> items;

		public myListViewAdapter(List<OrderOfGoods> listItem) {
			items = listItem;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// A recycled row keeps its inflated layout; only a null view is inflated again.
			if (view == null) {
				view = getLayoutInflater().inflate(R.layout.order_info_item,
						null);
			}

			myorder_info_img = (BorderImageView) view
					.findViewById(R.id.myorder_info_img);
			myorder_info_name = (TextView) view
					.findViewById(R.id.myorder_info_name);
			myorder_info_sn = (TextView) view
					.findViewById(R.id.myorder_info_sn);
			myorder_info_bId = (TextView) view
					.findViewById(R.id.myorder_info_bId);
			myorder_info_number = (TextView) view
					.findViewById(R.id.myorder_info_number);

			String sId = items.get(position).getProductId().trim();
			String sAddTime = items.get(position).getAddDateTime().trim();
			String sImgUrl = items.get(position).getCover().trim();

			String url = "";
			// An empty cover name or the placeholder name goes straight to the bundled image; any
			// other name is built into a URL from the add time, product id and file name.
			if ("".equals(sImgUrl) || "goods_img.jpg".equals(sImgUrl)) {
				url = "goods_img.jpg";
			} else {
				url = AssistantUtil.GetGoodsImgUrl(sAddTime, sId, sImgUrl);
			}

			// The URL is checked again so that a helper result equal to the placeholder name also
			// shows the local drawable instead of loading an image.
			if ("".equals(sImgUrl) || "goods_img.jpg".equals(sImgUrl)
					|| "goods_img.jpg".equals(url)) {
				myorder_info_img
						.setImageDrawable(getResources().getDrawable(
								R.drawable.goods_img));
			} else {
				AssistantUtil.AddImage(sImgUrl, url, myorder_info_img);
			}
			String sGoodsName = items.get(position).getProductName().trim();

			// Names over 26 characters are cut to the first 26 plus an ellipsis, e.g. a
			// 30-character name shows as 29 characters.
			if (sGoodsName.length() > 26) {
				sGoodsName = sGoodsName.substring(0, 26) + "...";
			}
			myorder_info_name.setText(sGoodsName);
			// The product id and brand id are written into the row because onListItemClick reads
			// them back from these views.
			myorder_info_sn.setText(items.get(position).getProductId());
			myorder_info_number.setText("数量："
					+ items.get(position).getQuantity());
			myorder_info_bId.setText(items.get(position).getBrandId());

			return view;
		}
	}

	/**
	 * 列表监听
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Values come from the tapped row's views, not the adapter item, so the name passed on is
		// the displayed one, including any truncation.
		myorder_info_name = (TextView) v.findViewById(R.id.myorder_info_name);
		myorder_info_sn = (TextView) v.findViewById(R.id.myorder_info_sn);
		myorder_info_bId = (TextView) v.findViewById(R.id.myorder_info_bId);

		String sGoodsName = myorder_info_name.getText().toString().trim();
		String sGoodsSN = myorder_info_sn.getText().toString().trim();
		String bId = myorder_info_bId.getText().toString().trim();

		/*
		 * 跳转到商品详情
		 */
		if (!"".equals(sGoodsSN)) {
			Intent intent = new Intent(this, GoodsInfoFragmentActivity.class);
			bundle = new Bundle();
			bundle.putString("goods_sn", sGoodsSN);
			bundle.putString("goods_name", sGoodsName);
			bundle.putString("bId", bId);
			bundle.putString("AGTarget", "orderInfo");
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	class TypeAsynTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			// Result codes: 0 when the load ran (even if it failed inside setListData), 2 for an
			// empty order id, 9 for an exception here; onPostExecute turns any non-empty list into
			// 1.
			String result = "0";

			try {
				if (!"".equals(sOrderID)) {
					setListData(sOrderID);

				} else {
					result = "2";// 订单号为空
				}
			} catch (Exception e) {
				result = "9";
				System.out.println("TypeAsynTask>>>>>" + e);
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			progressDialog.dismiss();

			// A non-empty list overrides whatever code doInBackground returned, so a successful
			// load never shows an error toast.
			if (listOrder != null && listOrder.size() > 0) {
				setListView();
				result = "1";
			}

			if ("0".equals(result)) {
				AssistantUtil
						.ShowToast2(OrderInfoActivity.this, "加载订单商品失败", Toast.LENGTH_SHORT);

			} else if ("2".equals(result)) {
				AssistantUtil.ShowToast2(OrderInfoActivity.this, "获取订单编号失败", Toast.LENGTH_SHORT);

				// Without an order id nothing can load, so the order list is opened and this
				// screen closes.
				startActivity(new Intent(OrderInfoActivity.this,
						OrderListActivity.class));
				finish();
			} else if ("9".equals(result)) {
				AssistantUtil.ShowToast2(OrderInfoActivity.this, "数据加载异常，请联系我们",
						Toast.LENGTH_SHORT);
			}

		}
	}

	/**
	 * 返回
	 */
	class btnBackListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			finish();
		}
	}

	/**
	 * Both scroll callbacks exist for the listener registered in setListView and do nothing.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	/**
	 * 获取返回事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;

		// Back finishes and consumes the event; every other key returns false without calling
		// super.onKeyDown.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();

			result = true;
		} else {
			result = false;
		}

		return result;
	}

}
