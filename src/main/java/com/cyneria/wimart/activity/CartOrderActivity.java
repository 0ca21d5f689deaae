/*
 * Shows the order confirmation screen. It reads the totals and an optional chosen address from the
 * intent, loads cart rows from the local GoodsCartService on a background task, and lists them.
 * Tapping the address line replaces this screen with the address picker. Submitting creates the
 * order on the server and then sends each cart row as an order detail; the local cart is emptied
 * only when every detail succeeds. Whichever task opens the GoodsCartService first keeps it in a
 * shared field, and onDestroy closes it.
 */
package com.cyneria.wimart.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyneria.wimart.logic.SaveCartOrder;
import com.cyneria.wimart.model.Cart;
import com.cyneria.wimart.service.GoodsCartService;
import com.cyneria.wimart.util.AppConstant;
import com.cyneria.wimart.util.AssistantUtil;
import com.cyneria.wimart.widget.BorderImageView;

import java.util.List;

/**
 * 确认订单：购物车中已勾选的商品、合计、运费和收货地址，提交后生成订单
 */
public class CartOrderActivity extends Activity {
	private static String TAG = "确认订单CartOrderActivity>>>>>";
	/**
	 * Created by init and by each submit click, and dismissed in the matching onPostExecute.
	 */
	private Dialog progressDialog;

	private TextView txtHeader;
	private TextView btnBack;
	private ListView lst_order_goods;
	private TextView txt_order_number;	// 商品数量
	private TextView txt_order_total;	// 商品总计
	private TextView txt_order_freight;	// 运费
	private TextView txt_order_address;	// 收货地址
	private EditText edt_order_remark;	// 备注
	private Button btn_order_submit;	// 提交订单
	private BorderImageView myorder_info_img = null;
	private TextView myorder_info_name, myorder_info_sn, myorder_info_bId,
			myorder_info_number;

	private Bundle bundle = null;
	/**
	 * Totals arrive as display strings and go to SaveCartOrder unchanged; "0" remains if the
	 * intent lacks them.
	 */
	private String sTotal = "0";
	private String sNumber = "0";
	private String freightTotal = "0";
	/**
	 * Empty means no address has been chosen yet; both prepareView and the submit listener test
	 * for this.
	 */
	private String sAddressId = "";
	private String sAddressName = "";
	private String sAddressTelephone = "";
	private String sAddressArea = "";
	private String sAddressAreaId = "";
	private String sAddress = "";
	private String sRemark = "";

	private GoodsCartService goodsCartService = null;
	private List<Cart> listOrder = null;
	private myListViewAdapter myAdapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.cart_order);

		AssistantUtil.AddActivityList(this);
		AssistantUtil.chkNetWorkState(this);

		// GetBundle must run before prepareView, which prints the values GetBundle reads.
		GetBundle();
		prepareView();
		init();
	}

	/**
	 * 获取购物车或收货地址页面传递的数据
	 */
	private void GetBundle() {
		try {
			bundle = this.getIntent().getExtras();
			// Keys are read in order, and a missing one makes getString return null, so trim
			// throws inside the try. The fields after it keep their defaults; for example, a
			// missing "number" leaves sNumber and freightTotal at "0".
			sTotal = bundle.getString("total").trim();
			sNumber = bundle.getString("number").trim();
			freightTotal = bundle.getString("freightTotal").trim();
			// 选择收货地址后才有以下数据
			if (bundle.getString("address_id") != null) {
				// Once address_id is present the other five keys are expected too; a missing one
				// stops reading and leaves the later fields empty.
				sAddressId = bundle.getString("address_id").trim();
				sAddressName = bundle.getString("address_name").trim();
				sAddressTelephone = bundle.getString("address_telephone").trim();
				sAddressArea = bundle.getString("address_area").trim();
				sAddressAreaId = bundle.getString("address_areaid").trim();
				sAddress = bundle.getString("address_address").trim();
			}
		} catch (Exception ex) {
			Log.i(TAG, "获取订单数据失败：" + ex);
		}
	}

	private void prepareView() {
		txtHeader = (TextView) findViewById(R.id.txtHeader);
		btnBack = (TextView) findViewById(R.id.btnBack);
		lst_order_goods = (ListView) findViewById(R.id.lst_order_goods);
		txt_order_number = (TextView) findViewById(R.id.txt_order_number);
		txt_order_total = (TextView) findViewById(R.id.txt_order_total);
		txt_order_freight = (TextView) findViewById(R.id.txt_order_freight);
		txt_order_address = (TextView) findViewById(R.id.txt_order_address);
		edt_order_remark = (EditText) findViewById(R.id.edt_order_remark);
		btn_order_submit = (Button) findViewById(R.id.btn_order_submit);

		txtHeader.setText("确认订单");
		txt_order_number.setText(sNumber + "件");
		txt_order_total.setText("￥" + sTotal);
		txt_order_freight.setText("￥" + freightTotal);
		// With an address, the line shows name, phone, area in full-width brackets, then the
		// street address.
		if (!"".equals(sAddressId)) {
			txt_order_address.setText(sAddressName + " " + sAddressTelephone
					+ " " + "（" + sAddressArea + "）" + " " + sAddress);
		} else {
			txt_order_address.setText("请选择收货地址");
		}

		btnBack.setOnClickListener(new btnBackListener());
		txt_order_address.setOnClickListener(new txtAddressOnClickListener());
		btn_order_submit.setOnClickListener(new btnSubmitOnClickListener());
	}

	/**
	 * 读取已勾选的商品
	 */
	private void init() {
		// The dialog is shown after execute, yet onPostExecute cannot dismiss it first. Both run
		// on the main thread, and the post-execute step waits in the queue until this method
		// returns.
		TypeAsynTask asynTask = new TypeAsynTask();
		asynTask.execute();
		progressDialog = AssistantUtil.ShowMyDialog(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes only a service that one of the tasks has already created.
		if (goodsCartService != null) {
			goodsCartService.dbClose();
			goodsCartService = null;
		}
	}

	/**
	 * Result codes: "1" means rows were found, "0" means the cart is empty (the list stays blank
	 * and no message is shown), and "9" means an exception was logged.
	 */
	class TypeAsynTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			String sResult = "0";
			try {
				// The service is created off the main thread and kept in the field for
				// SubmitAsynTask and onDestroy.
				goodsCartService = new GoodsCartService(CartOrderActivity.this);
				listOrder = goodsCartService.selCartListAll();
				if (listOrder.size() > 0) {
					sResult = "1";
				}
			} catch (Exception e) {
				sResult = "9";
				Log.e(TAG, "TypeAsynTask>>>>>" + e);
			}
			return sResult;
		}

		@Override
		protected void onPostExecute(String result) {
			progressDialog.dismiss();
			if ("1".equals(result)) {
				myAdapter = new myListViewAdapter(listOrder);
				lst_order_goods.setAdapter(myAdapter);
				// AssistantUtil sizes the list from its rows once the adapter is set.
				AssistantUtil.setListViewHeightBasedOnChildren(lst_order_goods);
			} else if ("9".equals(result)) {
				AssistantUtil.ShowToast2(CartOrderActivity.this, "数据加载异常，请联系我们", 0);
			}
		}
	}

	/**
	 * 订单商品适配器
	 */
	class myListViewAdapter extends BaseAdapter {
		/**
		 * Holds the task's list itself, not a copy.
		 */
		List<Cart> items;

		public myListViewAdapter(List<Cart> listItem) {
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
			// A row view is reused when the ListView supplies one. Its child views are looked up
			// again each time and stored in the activity's fields.
			if (view == null) {
				view = getLayoutInflater().inflate(R.layout.order_info_item, null);
			}
			myorder_info_img = (BorderImageView) view.findViewById(R.id.myorder_info_img);
			myorder_info_name = (TextView) view.findViewById(R.id.myorder_info_name);
			myorder_info_sn = (TextView) view.findViewById(R.id.myorder_info_sn);
			myorder_info_bId = (TextView) view.findViewById(R.id.myorder_info_bId);
			myorder_info_number = (TextView) view.findViewById(R.id.myorder_info_number);

			String sId = items.get(position).getGoods_sn().trim();
			String sAddTime = items.get(position).getAdd_date_time().trim();
			String sImgUrl = items.get(position).getImage().trim();
			// An empty image name, or the default name goods_img.jpg, uses the bundled
			// placeholder. Any other name is loaded from a URL that AssistantUtil builds from the
			// add time, the SN and the file name.
			if ("".equals(sImgUrl) || "goods_img.jpg".equals(sImgUrl)) {
				myorder_info_img.setImageDrawable(getResources().getDrawable(R.drawable.goods_img));
			} else {
				AssistantUtil.AddImage(sImgUrl, AssistantUtil.GetGoodsImgUrl(sAddTime, sId, sImgUrl),
						myorder_info_img);
			}
			String sGoodsName = items.get(position).getGoods_name().trim();
			// Names longer than 26 characters keep their first 26 plus an ellipsis, so a
			// 30-character name shows 26 characters followed by "...".
			if (sGoodsName.length() > 26) {
				sGoodsName = sGoodsName.substring(0, 26) + "...";
			}
			myorder_info_name.setText(sGoodsName);
			myorder_info_sn.setText(sId);
			// The bId column is always left blank in this list.
			myorder_info_bId.setText("");
			myorder_info_number.setText("数量：" + items.get(position).getBuy_number().trim());
			return view;
		}
	}

	// 返回
	class btnBackListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			finish();
		}
	}

	/**
	 * 选择收货地址
	 */
	class txtAddressOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// CartOrderAddressActivity starts this screen again with the chosen address.
			Intent intent = new Intent(CartOrderActivity.this, CartOrderAddressActivity.class);
			// The totals travel to the address screen so they can come back together with the
			// chosen address. Finishing here leaves only the reopened copy of this screen.
			intent.putExtra("total", sTotal);
			intent.putExtra("number", sNumber);
			intent.putExtra("freightTotal", freightTotal);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * 提交订单
	 */
	class btnSubmitOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Without an address, submitting stops here with a prompt and makes no server call.
			if ("".equals(sAddressId)) {
				AssistantUtil.ShowToast2(CartOrderActivity.this, "请选择收货地址", Toast.LENGTH_SHORT);
				return;
			}
			// The remark is read on the main thread before the task starts, because the background
			// step must not touch the EditText.
			sRemark = edt_order_remark.getText().toString().trim();
			SubmitAsynTask asynTask = new SubmitAsynTask();
			asynTask.execute();
			progressDialog = AssistantUtil.ShowMyDialog(CartOrderActivity.this);
		}
	}

	/**
	 * 先下主单，再逐个提交订单中的商品；有商品提交失败时删除该订单，购物车不变
	 */
	class SubmitAsynTask extends AsyncTask<Void, Void, String> {
		/**
		 * Result codes: "1" means the order and all details were saved and the cart cleared; "2"
		 * means a detail failed and the order was deleted; "0" means the server returned no usable
		 * order id; "9" means any exception occurred.
		 */
		@Override
		protected String doInBackground(Void... params) {
			String sResult = "0";
			try {
				String sMemberId = AssistantUtil.checkLogin(CartOrderActivity.this).id;
				SaveCartOrder saveCartOrder = new SaveCartOrder();
				String sOrderId = saveCartOrder.init(sTotal, freightTotal, sNumber, sRemark,
						sMemberId, sAddressAreaId, sAddressName, sAddressTelephone, sAddress, null);
				// An empty string, the literal "anyType{}" or "0" all mean no order was created,
				// and sResult stays at "0".
				if (!"".equals(sOrderId) && !"anyType{}".equals(sOrderId) && !"0".equals(sOrderId)) {
					// The load task may not have created the service yet, or may have failed
					// before doing so.
					if (goodsCartService == null) {
						goodsCartService = new GoodsCartService(CartOrderActivity.this);
					}
					// The cart is read again here instead of reusing listOrder, so the details
					// match the current database rows.
					List<Cart> listCart = goodsCartService.selCartListAll();
					boolean bDetails = true;
					// Details are saved one at a time, and only "1" counts as success; the first
					// failure ends the loop. An empty cart leaves bDetails true, so the order
					// counts as submitted.
					for (int i = 0; i < listCart.size(); i++) {
						String sDetail = saveCartOrder.saveOrderDetails(sOrderId,
								listCart.get(i).getGoods_sn().trim(),
								listCart.get(i).getBuy_number().trim(), null);
						if (!"1".equals(sDetail)) {
							bDetails = false;
							break;
						}
					}
					if (bDetails) {
						goodsCartService.deleteCartAll();// 删除已下单的商品
						sResult = "1";
					} else {
						// Removes the half-built order on the server. The cart rows stay, so the
						// user can try again.
						saveCartOrder.delFailCartOrder(sOrderId, null);
						sResult = "2";
					}
				}
			} catch (Exception e) {
				sResult = "9";
				Log.e(TAG, "SubmitAsynTask>>>>>" + e);
			}
			return sResult;
		}

		@Override
		protected void onPostExecute(String result) {
			progressDialog.dismiss();
			if ("1".equals(result)) {
				// 更新购物车数量
				sendBroadcast(new Intent(AppConstant.ACTION_CARTCOUNT));
				AssistantUtil.ShowToast2(CartOrderActivity.this, "订单提交成功", Toast.LENGTH_SHORT);
				Intent intent = new Intent(CartOrderActivity.this, OrderListActivity.class);
				intent.putExtra("type", "1");
				startActivity(intent);
				// Finishing removes this screen, so back does not return to an order that was
				// already submitted.
				finish();
			} else if ("9".equals(result)) {
				AssistantUtil.ShowToast2(CartOrderActivity.this, "订单提交异常，请联系我们", Toast.LENGTH_SHORT);
			} else {
				AssistantUtil.ShowToast2(CartOrderActivity.this, "订单提交失败，请稍后再试", Toast.LENGTH_SHORT);
			}
		}
	}
}
