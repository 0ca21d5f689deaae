/*
 * Runs a form screen for entering a new delivery address or editing an existing one, chosen in
 * onCreate by whether an address id arrived in the intent extras. The area is picked through three
 * chained spinners: AreaAsynTask loads provinces, then cities and then counties in the background.
 * sAreaType tells it which level to load and sAreaId gives the parent id. Each selection listener
 * sets these two fields and calls init again, so each level's load starts from the selection above
 * it. The save button checks the inputs and runs SaveNewAddressAsynTask, which sends a create or
 * update request and finishes with result code 20 on success.
 */
package com.cyneria.wimart.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.cyneria.wimart.R;
import com.cyneria.wimart.logic.GetAreaForId;
import com.cyneria.wimart.logic.GetOrderAddressForUid;
import com.cyneria.wimart.model.Area;
import com.cyneria.wimart.model.CheckUser;
import com.cyneria.wimart.util.AssistantUtil;

import java.util.ArrayList;
import java.util.List;

public class AddressNewActivity extends Activity {
	private static String TAG = "新建收货地址AddressNewActivity>>>>>>>";
	// 头部标题及返回按钮
	private TextView txtHeader;
	private TextView btnBack;
	// 输入框
	private EditText edtCartOrderConsignee;
	private EditText edtCartOrderTelphone;
	private EditText edtCartOrderAddress;
	private Button btnSaveAddress;
	private Button btnUpdAddress;
	// 下拉选项列表
	private ArrayAdapter proAdapter = null;
	private ArrayAdapter cityAdapter = null;
	private ArrayAdapter countyAdapter = null;
	/**
	 * Id of the most recently selected area. It is the parent id for the next level's fetch, and
	 * its final value is the area id that gets saved.
	 */
	private String sAreaId = "";
	/**
	 * Level of the next area fetch: "0" for provinces, "1" for the cities of sAreaId, "2" for its
	 * counties.
	 */
	private String sAreaType = "0";
	private String sCounty;
	private Bundle bundle = null;
	// 登录用户信息
	private String sUserID = "";
	private String sNewAddressId = "";// 新建联系方式ID
	// 接收修改地址数据
	String sAddressId = "";
	String sName = "";
	String sPhone = "";
	String sArea = "";
	String sAddress = "";
	// 显示等待页面
	private Dialog progressDialog;

	private CheckUser checkUser = null;
	private Spinner spr_province;
	private Spinner spr_city;
	private Spinner spr_county;
	private EditText edt_area;
	private List<Area> list = null;
	private List<Area> listCity = null;
	private List<Area> listCounty = null;
	private String sProvince;
	private String sCity;
	// 提交的收货地址信息
	private String id = "";
	private String user_id = "";
	private String name = "";
	private String telphone = "";
	private String address = "";
	/**
	 * Set to "1" once setValue has matched a county, so that later county selections no longer
	 * call setValue.
	 */
	private String sFlag = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.address_new);
		// 添加Activity到堆栈
		AssistantUtil.AddActivityList(this);
		// 检查当前网络
		AssistantUtil.chkNetWorkState(this);
		// 获取intent过来的值
		GetBundle();
		// 自定义方法，取得界面元素
		prepareView();
		// 检查页面状态是否登录
		CheckLogin();
		// 初始化数据
		init();

		// In edit mode only the update button is shown; otherwise only the save button is shown,
		// with the phone prefilled from sSim when that is non-empty.
		if (!"".equals(sAddressId.trim())) {

			btnUpdAddress.setVisibility(View.VISIBLE);
		} else {
			if (!"".equals(sSim)) {
				edtCartOrderTelphone.setText(sSim);
			}

			btnSaveAddress.setVisibility(View.VISIBLE);
		}
	}

	private void prepareView() {
		txtHeader = (TextView) findViewById(R.id.txtHeader);
		btnBack = (TextView) findViewById(R.id.btnBack);
		edtCartOrderConsignee = (EditText) findViewById(R.id.edtCartOrderConsignee);
		edtCartOrderTelphone = (EditText) findViewById(R.id.edtCartOrderTelphone);
		edtCartOrderAddress = (EditText) findViewById(R.id.edtCartOrderAddress);
		btnSaveAddress = (Button) findViewById(R.id.btnSaveAddress);
		btnUpdAddress = (Button) findViewById(R.id.btnUpdAddress);
		edt_area = (EditText) findViewById(R.id.edt_area);
		spr_province = (Spinner) findViewById(R.id.spr_province);
		// 新建地址按钮
		btnSaveAddress.setOnClickListener(new btnSaveAddressOnClickListener());
		// 修改地址按钮
		btnUpdAddress.setOnClickListener(new btnSaveAddressOnClickListener());
		// 加头部元素绑定
		txtHeader.setText(R.string.category_address_new);
		// 返回按钮
		btnBack.setOnClickListener(new btnBackListener());
	}

	private void GetBundle() {
		try {
			bundle = this.getIntent().getExtras();
			// Keys are read in order. Missing extras, or a missing key, throws before the
			// remaining fields are assigned; the exception is caught and those fields keep their
			// empty defaults, so the screen opens in new-address mode.
			sAddressId = bundle.getString("address_id").trim();
			sName = bundle.getString("address_name").trim();
			sPhone = bundle.getString("address_phone").trim();
			sAreaId = bundle.getString("area_id").trim();
			sArea = bundle.getString("address_area").trim();
			sAddress = bundle.getString("address_address").trim();

		} catch (Exception e) {
			Log.i(TAG, "获取购物车结算数据失败>>>>" + e);
		}

	}

	private void CheckLogin() {
		// 初始化登录信息
		checkUser = AssistantUtil.checkLogin(this);
		// sUserID is set only when username, password and id are all non-empty. Otherwise it stays
		// "" and the save task sends no request, which reports result "0".
		if ((!"".equals(checkUser.username) && !"".equals(checkUser.password))
				&& !"".equals(checkUser.id)) {
			// 进入登陆状态
			sUserID = checkUser.id;

		}
	}

	private void setValue() {
		edtCartOrderConsignee.setText(sName);
		edtCartOrderTelphone.setText(sPhone);
		edtCartOrderAddress.setText(sAddress);

		// sArea is expected as "province city county" joined by single spaces. Index 0 is matched
		// against provinces, 1 against cities and 2 against counties; a missing part matches
		// nothing. If a name appears twice, the last match wins.
		String[] sAreaArray = sArea.split(" ");
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				if (sAreaArray[0].trim().equals(list.get(i).areaName.trim())) {
					spr_province.setSelection(i);
				}
			}

		}

		if (listCity != null && sAreaArray.length > 1) {
			for (int i = 0; i < listCity.size(); i++) {
				if (sAreaArray[1].trim().equals(listCity.get(i).areaName.trim())) {
					spr_city.setSelection(i);
				}
			}

		}

		if (listCounty != null && sAreaArray.length > 2) {
			for (int i = 0; i < listCounty.size(); i++) {
				if (sAreaArray[2].trim().equals(listCounty.get(i).areaName.trim())) {
					spr_county.setSelection(i);
					// Marks the prefill as done; see setCountyList.
					sFlag = "1";
				}
			}

		}

	}

	/**
	 * "" while no wait dialog is open; otherwise the level that opened the dialog. Levels 1 and 2
	 * open a dialog only when progress is empty, so one chain of loads shares a single dialog.
	 */
	private String progress = "";
	private String sSim = "";

	private void init() {
		AreaAsynTask asynTask = new AreaAsynTask();
		asynTask.execute();
		// The task is started first, but its onPostExecute runs later on this same UI thread, so
		// progressDialog is assigned before it is read there. A province load always opens a
		// dialog.
		if (sAreaType == "0") {
			progressDialog = AssistantUtil.ShowMyDialog(AddressNewActivity.this);
			progress = "0";

		} else if ((sAreaType == "1") && "".equals(progress)) {
			progressDialog = AssistantUtil.ShowMyDialog(AddressNewActivity.this);
			progress = "1";

		} else if ((sAreaType == "2") && "".equals(progress)) {
			progressDialog = AssistantUtil.ShowMyDialog(AddressNewActivity.this);
			progress = "2";
		}
	}

	private void setProvinceList() {

		select(spr_province, proAdapter, list);
		spr_province.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View v, int i, long id) {
				sProvince = spr_province.getSelectedItem().toString();
				// Position i indexes list because the adapter was built from that same list in
				// select.
				sAreaId = list.get(i).getAreaId().trim();
				sAreaType = "1";
				// The city spinner is looked up only here, so spr_city stays null until a province
				// is selected. The "11" branch in onPostExecute binds cities to it.
				spr_city = (Spinner) findViewById(R.id.spr_city);
				init();

				// A fresh city listener is registered on each province selection and replaces the
				// earlier one.
				spr_city.setOnItemSelectedListener(new OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent, View v, int i, long id) {
						sCity = spr_city.getSelectedItem().toString();
						sAreaId = listCity.get(i).getAreaId().trim();
						sAreaType = "2";
						spr_county = (Spinner) findViewById(R.id.spr_county);
						init();

					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
						// DO Nothing
					}
				});

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				// DO Nothing
			}
		});

	}

	private void setCountyList() {

		select(spr_county, countyAdapter, listCounty);
		spr_county.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View v, int i, long id) {
				sCounty = spr_county.getSelectedItem().toString().trim();
				// The county's id becomes the final sAreaId that the save task sends.
				sAreaId = listCounty.get(i).getAreaId().trim();
				// Only in edit mode, and only until sFlag is set, the stored name, phone, address
				// and area are written back into the form.
				if (!"".equals(sAddressId.trim()) && "".equals(sFlag)) {
					setValue();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				// DO Nothing
			}
		});

	}

	private void select(Spinner spin, ArrayAdapter adapter, List<Area> listArea) {
		// ArrayAdapter labels each Area with toString(), which is also what the listeners read
		// through getSelectedItem().
		adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, listArea);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spin.setAdapter(adapter);
	}

	// 地址异步获取类
	class AreaAsynTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			// "0" means the fetch returned no rows for the current level.
			String sResult = "0";
			try {

				GetAreaForId getArea = new GetAreaForId();
				// 如果是省地址
				if ("0".equals(sAreaType)) {
					list = getArea.init(sAreaId, sAreaType, null);
				}
				// 如果是城市地址
				else if (("1".equals(sAreaType)) && !"".equals(sAreaId)) {
					listCity = getArea.init(sAreaId, sAreaType, null);
				}
				// 如果是区地址
				else if ("2".equals(sAreaType) && !"".equals(sAreaId)) {
					listCounty = getArea.init(sAreaId, sAreaType, null);
				}

				// Success is tied to the level just fetched. For example, level "1" with three
				// cities gives "11", while an empty or null city list leaves "0".
				if ((list != null) && (list.size() > 0) && "0".equals(sAreaType)) {
					sResult = "1"; // 获取省数据成功
				}

				if ((listCity != null) && (listCity.size() > 0) && "1".equals(sAreaType)) {
					sResult = "11"; // 获取城市数据成功
				}

				if ((listCounty != null) && (listCounty.size() > 0) && "2".equals(sAreaType)) {
					sResult = "12"; // 获取区县数据成功
				}

			} catch (Exception ex) {
				sResult = "9";// 获取数据异常
				Log.e(TAG, "AreaAsynTask>>>>>" + ex);
			}

			return sResult;
		}

		@Override
		protected void onPostExecute(String result) {
			// 县数据加载后，或省、市数据没有加载到时（不再往下加载），关闭等待页面
			if (("2".equals(sAreaType.trim()) || "0".equals(result) || "9".equals(result)) && !"".equals(progress)) {
				progressDialog.dismiss();
				progress = "";
			}
			if ("1".equals(result)) {
				setProvinceList();

			} else if ("11".equals(result)) {// 重新绑定城市列表
				select(spr_city, cityAdapter, listCity);
			} else if ("12".equals(result)) {// 重新绑定县列表
				setCountyList();

			}

			else if ("0".equals(result)) {

				if ("0".equals(sAreaType)) {
					AssistantUtil.ShowToast2(AddressNewActivity.this, "没有省份数据", Toast.LENGTH_SHORT);
				} else if ("1".equals(sAreaType)) {
					AssistantUtil.ShowToast2(AddressNewActivity.this, "没有城市数据", Toast.LENGTH_SHORT);
				} else if ("2".equals(sAreaType)) {
					// 没有区县数据时用城市作为唯一选项
					if (listCounty != null) {
						listCounty = null;
					}
					// With no counties, the city itself becomes the single county option, using
					// the current sAreaId (the city's id) and sCity.
					listCounty = new ArrayList<Area>();
					Area area = new Area();
					area.areaId = sAreaId.trim();
					area.areaName = sCity.trim();
					listCounty.add(area);

					// This binding uses select alone, so no county listener is added and sAreaId
					// keeps the city id set when the city was selected.
					select(spr_county, countyAdapter, listCounty);
				}

			} else if ("9".equals(result)) {
				// 获取数据异常
				AssistantUtil.ShowToast2(AddressNewActivity.this, "获取数据异常，请联系我们", Toast.LENGTH_SHORT);
			}

		}
	}

	// 新增、修改地址异步访问类
	class SaveNewAddressAsynTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			String sResult = "0";
			try {

				GetOrderAddressForUid getAddress = new GetOrderAddressForUid();
				// 添加新地址
				if ("".equals(sAddressId.trim())) {

					// The request is sent only when the user id, all form fields and sAreaId are
					// non-empty.
					if (!"".equals(user_id) && !"".equals(name) && !"".equals(address) && !"".equals(telphone)
							&& !"".equals(sAreaId)) {
						sNewAddressId = getAddress.saveAddress(user_id, sAreaId, name, address, telphone, null);
					}
					// Any non-empty returned id counts as success.
					if ((sNewAddressId != null) && !sNewAddressId.equals("")) {
						sResult = "1";// 新增地址成功
					}
				}
				// 修改地址
				else {
					if (!"".equals(user_id) && !"".equals(name) && !"".equals(address) && !"".equals(telphone)
							&& !"".equals(sAreaId)) {
						// The update call's return value goes into sNewAddressId and is checked
						// the same way as for a new address.
						sNewAddressId = getAddress.updAddress(sAddressId, user_id, sAreaId, name, address, telphone,
								null);
					}
					if ((sNewAddressId != null) && !sNewAddressId.equals("")) {
						sResult = "11";// 修改地址成功
					}
				}
			} catch (Exception ex) {
				sResult = "9";// 获取数据异常
				Log.e(TAG, "SaveNewAddressAsynTask>>>>>" + ex);
			}

			return sResult;
		}

		@Override
		protected void onPostExecute(String result) {
			// 关闭加载对话框
			progressDialog.dismiss();
			if ("1".equals(result)) {
				// 返回保存结果
				Intent data = new Intent();
				data.putExtra("save_result", result);
				// 结果代号
				setResult(20, data);
				finish();
				AssistantUtil.ShowToast2(AddressNewActivity.this, "新增收货地址成功", Toast.LENGTH_SHORT);
			} else if ("11".equals(result)) {
				// 返回保存结果
				Intent data = new Intent();
				data.putExtra("save_result", result);
				// 结果代号
				setResult(20, data);
				finish();
				AssistantUtil.ShowToast2(AddressNewActivity.this, "修改收货地址成功", Toast.LENGTH_SHORT);
			} else if ("0".equals(result)) {
				if ("".equals(sAddressId.trim())) {
					AssistantUtil.ShowToast2(AddressNewActivity.this, "新增收货地址失败，请稍后再试", Toast.LENGTH_SHORT);
				} else {
					AssistantUtil.ShowToast2(AddressNewActivity.this, "修改收货地址失败，请稍后再试", Toast.LENGTH_SHORT);
				}

			} else if ("9".equals(result)) {
				// 保存异常
				AssistantUtil.ShowToast2(AddressNewActivity.this, "新增收货地址异常，请联系我们", Toast.LENGTH_SHORT);
			}

		}
	}

	// 头部栏回退监听类
	class btnBackListener implements OnClickListener {
		@Override
		public void onClick(View view) {
			finish();
		}
	}

	// 新建地址监听类
	class btnSaveAddressOnClickListener implements OnClickListener {
		@Override
		public void onClick(View view) {
			// 获取收货地址信息
			user_id = sUserID;
			name = edtCartOrderConsignee.getText().toString().trim();
			telphone = edtCartOrderTelphone.getText().toString().trim();
			address = edtCartOrderAddress.getText().toString().trim();
			// Checks run in order: name at least 2 characters, phone at least 7, address
			// non-empty. The first failure shows a toast, focuses that field and sends no request;
			// for example, phone "13456" fails the second check.
			if (("".equals(name)) || name.length() < 2) {
				AssistantUtil.ShowToast2(AddressNewActivity.this, "姓名不能为空或不能少于2个字符", Toast.LENGTH_SHORT);
				edtCartOrderConsignee.requestFocus();
			} else if (("".equals(telphone)) || telphone.length() < 7) {
				AssistantUtil.ShowToast2(AddressNewActivity.this, "联系方式不能为空或请输入正确的联系方式长度", Toast.LENGTH_SHORT);
				edtCartOrderTelphone.requestFocus();
			} else if (("".equals(address))) {
				AssistantUtil.ShowToast2(AddressNewActivity.this, "详细收货地址不能为空", Toast.LENGTH_SHORT);
				edtCartOrderAddress.requestFocus();
			} else {
				SaveNewAddressAsynTask asynTask = new SaveNewAddressAsynTask();
				asynTask.execute();

				progressDialog = AssistantUtil.ShowMyDialog(AddressNewActivity.this);
			}
		}

	}

	// 返回键被监听，并执行操作
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Back finishes without setting a result. Any other key returns false and is not consumed
		// here.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			flag = true;
		}
		return flag;
	}
}
