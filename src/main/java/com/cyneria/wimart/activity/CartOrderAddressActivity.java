/*
 * Lets a logged-in user pick a delivery address during checkout and returns it to
 * CartOrderActivity. The order totals arrive as extras and are kept in fields. They are sent back
 * on every path that returns to CartOrderActivity: the back key, the back button and saving. After
 * a login check, GetAddressAsynTask fetches the user's addresses off the UI thread and builds one
 * RadioGroup with a button per address, each button's id set to its list index. Saving maps the
 * checked id back into listAddress. A successful add in AddressNewActivity triggers a fresh fetch.
 */
package com.cyneria.wimart.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.cyneria.wimart.logic.GetOrderAddressForUid;
import com.cyneria.wimart.model.CheckUser;
import com.cyneria.wimart.model.OrderAddress;
import com.cyneria.wimart.util.AssistantUtil;

import java.util.ArrayList;
import java.util.List;

public class CartOrderAddressActivity extends Activity {
	// 常量区

	private static String TAG = "收货人地址信息CartOrderAddressActivity>>>>>";
	// 变量定义
	private Dialog progressDialog;

	private TextView txtHeader;
	private TextView btnBack;
	private TextView txtNoOrderAddress;
	private LinearLayout lytRadioAddress;
	private RadioGroup rgpOrderAddress;
	/**
	 * Holds the RadioGroup built from the current list, and saving reads only its first entry. A
	 * reload replaces the whole list, so a group from an earlier fetch is not read.
	 */
	private List<RadioGroup> groups=new ArrayList<RadioGroup>();
	private Button btnSaveAddress;		//保存按钮
	private TextView btn_new_address;	//创建新收货人
	private Bundle bundle = null;
	/**
	 * These stay "0" for any total whose extra could not be read, because GetBundle stops at the
	 * first failure.
	 */
	private String sTotal = "0";
	private String sNumber = "0";
	private String freightTotal = "0";
	private String sUserID="";			//当前登录者ID
	private CheckUser checkUser = null;
	private List<OrderAddress> listAddress = null;
	
	private String id="";
	private String user_id="";
	private String area="";
	private String areaId="";
	private String name="";
	private String telphone="";
	private String address="";

	// 事件定义
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.cart_order_address);

		AssistantUtil.AddActivityList(this);
		AssistantUtil.chkNetWorkState(this);

		// 获取转递的数据
		GetBundle();
		// 控件加载
		prepareView();
		CheckLogin();
	}

	/**
	 * 控件加载
	 */
	private void prepareView() {
		// 获取界面上的控件
		txtHeader = (TextView) findViewById(R.id.txtHeader);
		btnBack = (TextView) findViewById(R.id.btnBack);
		txtNoOrderAddress = (TextView) findViewById(R.id.txtNoOrderAddress);
		lytRadioAddress = (LinearLayout) findViewById(R.id.lytRadioAddress);
		rgpOrderAddress = (RadioGroup) findViewById(R.id.rgpOrderAddress);
		btnSaveAddress = (Button) findViewById(R.id.btnSaveAddress);
		btn_new_address=(TextView) findViewById(R.id.btn_new_address);

		// 绑定数据
		//绑定保存地址按钮事件
		btnSaveAddress.setOnClickListener(new btnSaveAddressOnClickListener());
		//绑定创建新收货人按钮事件
		btn_new_address.setOnClickListener(new btnNewAddressOnClickListener());
		// 界面跳转
		txtHeader.setText(R.string.category_cart_order_address);
		btnBack.setOnClickListener(new btnBackListener());
	}

	/**
	 * 获取上一个Activity传递进来的数据
	 */
	private void GetBundle() {
		try {
			bundle = this.getIntent().getExtras();
			// A missing key makes trim throw, and the catch leaves that field and the later ones
			// at their defaults. For example, without "number", sTotal is read but sNumber and
			// freightTotal stay "0".
			sTotal = bundle.getString("total").trim();
			sNumber = bundle.getString("number").trim();
			freightTotal = bundle.getString("freightTotal").trim();
		} catch (Exception ex) {
			Log.i(TAG, "获取购物车结算数据失败：" + ex);
		}
	}

	/**
	 * 验证用户是否登录
	 */
	private void CheckLogin() {
		checkUser = AssistantUtil.checkLogin(CartOrderAddressActivity.this);
		// If any credential is empty, nothing is fetched and no dialog is shown, so the address
		// list, the empty-state text and the data the save button reads all stay as they were.
		if ("".equals(checkUser.username) || "".equals(checkUser.password)
				|| "".equals(checkUser.id)) {
			return;
		} else {
			sUserID=checkUser.id;//用户ID
			GetAddressAsynTask asynTask = new GetAddressAsynTask();
			asynTask.execute();
			// The dialog is created after execute, but onPostExecute runs on the UI thread after
			// this method returns, so the dialog exists when it is dismissed.
			progressDialog = AssistantUtil.ShowMyDialog(this);
		}
	}
	/**
	 * 添加收货人地址成功后重新加载数据，刷新界面
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 20 with save_result "1" triggers a reload. Any other code or save
		// result leaves the list as it is.
		if (20==resultCode) {
			String sResult="";
			sResult=data.getExtras().getString("save_result");//获取保存结果
			//保存成功
			if ("1".equals(sResult)) {

				//重新读取数据
				if (listAddress!=null) {
					// Clearing the list first means a failed refetch reports "9" instead of still
					// showing the old addresses.
					listAddress=null;
				}
				// The old group is taken off the layout and groups is replaced, so the rebuilt
				// group becomes the entry at index 0 that saving reads.
				lytRadioAddress.removeView(rgpOrderAddress);
				groups=new ArrayList<RadioGroup>();
				CheckLogin();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 获取收货人列表集合
	 */
	private void setListData() {
		try {
			GetOrderAddressForUid getEntity = new GetOrderAddressForUid();
			// An empty user id skips the query and leaves listAddress null, which the task reports
			// as a failure.
			if (!"".equals(sUserID.trim())) {
				listAddress = getEntity.init(sUserID, null);
			}
		} catch (Exception e) {
			// Exceptions stop here, so the task sees a failed fetch only as a null listAddress.
			Log.e(TAG, "setListData()>>>>>" + e);
		}
	}

	private void getRadioGroupAddress() {
		if (listAddress != null && listAddress.size() > 0) {
			txtNoOrderAddress.setVisibility(View.GONE);
			rgpOrderAddress=new RadioGroup(CartOrderAddressActivity.this);
			groups.add(rgpOrderAddress);
			for (int i = 0; i < listAddress.size(); i++) {
				RadioButton rdoAddress = new RadioButton(
						CartOrderAddressActivity.this);
				// Button ids equal list indices, so the checked id indexes listAddress directly.
				// With three addresses, checking the second gives id 1 and listAddress.get(1).
				rdoAddress.setId(i);
				rdoAddress.setLineSpacing(10, 1);
				rdoAddress.setTextColor(Color.BLACK);
				rdoAddress.setTextSize(16);
				// Each label shows the consignee, the phone, the area in full-width brackets, and
				// then the street address.
				rdoAddress.setText(listAddress.get(i).consignee + " "
						+ listAddress.get(i).consigneePhone + " " + "（"
						+ listAddress.get(i).area + "）" + " "
						+ listAddress.get(i).consigneeAddress);
				rgpOrderAddress.addView(rdoAddress);
			}
			lytRadioAddress.addView(rgpOrderAddress);
			rgpOrderAddress
					.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(RadioGroup group,
								int checkedId) {
						}
					});
		}
	}

	// 按实体键事件
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean returnValue = false;
		// The back key rebuilds the order screen with the same three totals, like the on-screen
		// back button. Other keys return false, which reports them as not handled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent=new Intent(CartOrderAddressActivity.this,
					CartOrderActivity.class);
			intent.putExtra("total", sTotal);
			intent.putExtra("number", sNumber);
			intent.putExtra("freightTotal", freightTotal);
			startActivity(intent);
			finish();
			returnValue = true;
		}
		return returnValue;
	}
	// 返回
	class btnBackListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(CartOrderAddressActivity.this,
					CartOrderActivity.class);
			intent.putExtra("total", sTotal);
			intent.putExtra("number", sNumber);
			intent.putExtra("freightTotal", freightTotal);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * * 异步加载数据
	 * */
	class GetAddressAsynTask extends AsyncTask<Void, Void, String> {
		protected String doInBackground(Void... params) {
			// "1" means addresses were found, "0" means none were found and "9" means the fetch
			// failed, which leaves listAddress null.
			String sResult = "0";
			try {
				setListData();
				if (listAddress == null) {
					sResult = "9";
				}

				if (listAddress != null && listAddress.size() > 0) {
					sResult = "1";
				}
			} catch (Exception e) {
				sResult = "9";
				Log.e(TAG, "GetAddressAsynTask>>>>>" + e);
			}
			return sResult;
		}

		@Override
		protected void onPostExecute(String result) {
			progressDialog.dismiss();
			if ("1".equals(result)) {
				getRadioGroupAddress();
			} else if ("0".equals(result)) {
				txtNoOrderAddress.setVisibility(View.VISIBLE);
			} else if ("9".equals(result)) {
				AssistantUtil.ShowToast2(CartOrderAddressActivity.this,
						"获取订单地址异常，请联系我们", Toast.LENGTH_SHORT);
			}
		}
	}

	/**
	 * 新增地址按钮
	 */
	class btnNewAddressOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(CartOrderAddressActivity.this,
					AddressNewActivity.class);
			// Request code 1 is not checked on return, because onActivityResult reacts only to the
			// result code and save_result.
			startActivityForResult(intent, 1);	//从添加地址成功的页面回传数据
		}

	}

	/**
	 * 保存地址按钮
	 */
	class btnSaveAddressOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// A value of -2 marks that no group was built. getCheckedRadioButtonId gives -1 when a
			// group exists but nothing is checked, and both values fail the check below and show
			// the prompt.
			int iChecked = -2;
			if (groups.size()>0) {
				iChecked = groups.get(0).getCheckedRadioButtonId();
			}
			if (iChecked > -1 && listAddress.size() > 0) {
				try {
					// If any of these fields is null, trim throws. The catch then shows a prompt
					// and returns, so the user stays here and no partial address is sent.
					id=listAddress.get(iChecked).id.trim();
					user_id=listAddress.get(iChecked).memberId.trim();
					name=listAddress.get(iChecked).consignee.trim();//姓名
					telphone=listAddress.get(iChecked).consigneePhone.trim();//联系电话
					areaId=listAddress.get(iChecked).disId.trim();//地区编号
					area=listAddress.get(iChecked).area.trim();//地区名称
					address=listAddress.get(iChecked).consigneeAddress.trim();//详细地址

				}catch(Exception ex) {
					//获取地址出错
					AssistantUtil.ShowToast2(CartOrderAddressActivity.this, "加载地址出错，请重新选择或填写新收货地址", Toast.LENGTH_SHORT);
					Log.e(TAG,"获取地址列表失败>>>>>>"+ex);
					return;
				}
				Intent intent = new Intent(CartOrderAddressActivity.this,
						CartOrderActivity.class);
				// The chosen address goes back together with the totals, so the order screen
				// receives both in one intent.
				intent.putExtra("address_id",id);
				intent.putExtra("address_user_id", user_id);
				intent.putExtra("address_name", name);
				intent.putExtra("address_telephone", telphone);
				intent.putExtra("address_area", area);
				intent.putExtra("address_areaid", areaId);
				intent.putExtra("address_address", address);
				intent.putExtra("total", sTotal);
				intent.putExtra("number", sNumber);
				intent.putExtra("freightTotal", freightTotal);
				startActivity(intent);
				finish();
			} else {
				AssistantUtil.ShowToast2(CartOrderAddressActivity.this, "请选择或新增一个收货",
						Toast.LENGTH_SHORT);
			}
		}
	}
}
