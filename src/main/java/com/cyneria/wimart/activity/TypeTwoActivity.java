/*
 * Shows the second-level categories under the tid and tname received from its intent, and opens a
 * goods list for a tapped row. TypeAsynTask looks the tid up in a map held on the application
 * object. It calls GetRootType.init(tid, null) only on a miss and stores the result under that
 * tid, so each category is fetched once per app process. onPostExecute binds the list or, when
 * none came back, tells the user the category has no products. Back starts HomeActivity and
 * finishes this screen.
 */
package com.cyneria.wimart.activity;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyneria.wimart.R;
import com.cyneria.wimart.application.PalmarStoreApplication;
import com.cyneria.wimart.logic.GetRootType;
import com.cyneria.wimart.model.GoodsType;
import com.cyneria.wimart.util.AssistantUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 产品分类2级页面
 * 
 */
public class TypeTwoActivity extends ListActivity {

	private static final String TAG = "TypeTwoActivity";
	/**
	 * These are static, so all instances share them. Each onCreate overwrites them from its own
	 * intent, and the background task reads sTid when it runs.
	 */
	private static String sTid = "";
	private static String sTname = "";

	private Dialog progressDialog;
	private TextView txtHeader = null;
	private TextView btnback;

	private TextView txtTname = null;
	private TextView txtTid = null;

	private TypeAdapter listAdapter = null;

	@SuppressWarnings("unused")
	private ArrayList<HashMap<String, String>> list = null;

	private List<GoodsType> listTwoType = null;
	private HashMap<String, List<GoodsType>> mMapList = null;
	private Bundle bundle = null;
	private PalmarStoreApplication mApp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.type_two);
		AssistantUtil.AddActivityList(this);
		AssistantUtil.chkNetWorkState(this);
		// The intent must carry non-null "tid" and "tname" extras; a missing bundle or key throws
		// a NullPointerException here.
		bundle = this.getIntent().getExtras();
		sTid = bundle.getString("tid").trim();
		sTname = bundle.getString("tname").trim();

		prepareView();
		// An empty tid skips the load entirely: no task and no dialog, leaving only the header
		// with sTname.
		if (!"".equals(sTid)) {
			init();
		}
	}

	private void prepareView() {
		txtHeader = (TextView) findViewById(R.id.txtHeader);
		btnback = (TextView) findViewById(R.id.btnBack);
		mApp = (PalmarStoreApplication)getApplication();
		txtHeader.setText(sTname);
		btnback.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				backMethod();
			}
		});
	}

	private void init() {
		TypeAsynTask asynTask = new TypeAsynTask();
		asynTask.execute();
		// inside TypeActivityGroup the dialog needs the group's window
		progressDialog = AssistantUtil.ShowMyDialog(isChild() ? getParent() : this);
	}

	private void setListView() {
		listAdapter = new TypeAdapter(listTwoType);
		setListAdapter(listAdapter);
	}

	/**
	 * Builds, shows and stores a cancellable dialog; its cancel listener is empty, so cancelling
	 * has no effect on a running task.
	 */
	protected Dialog showMyDialog(Context context) {
		progressDialog = new Dialog(context, R.style.theme_dialog_alert);
		progressDialog.setContentView(R.layout.window_layout);
		progressDialog.setCancelable(true);
		progressDialog
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
					}
				});
		progressDialog.show();
		return progressDialog;
	}

	/**
	 * Row taps read the id and name back from the hidden TextViews that getView filled. An empty
	 * id starts nothing.
	 */
	protected void onListItemClick(ListView l, View v, int position, long id) {
		txtTname = (TextView) v.findViewById(R.id.txtTypeTwo);
		txtTid = (TextView) v.findViewById(R.id.txtTypeTwoID);

		String sTwoTname = txtTname.getText().toString().trim();
		String sTwoTid = txtTid.getText().toString().trim();
		Log.i("sTwoTid", "==>>>>>>>>>>" + sTwoTid);
		if (!"".equals(sTwoTid)) {
			Intent intent = new Intent(this, GoodsListActivity.class);
			bundle = new Bundle();
			bundle.putString("tid", sTwoTid);
			bundle.putString("tname", sTwoTname);
			bundle.putString("AGTarget", "4");
			intent.putExtras(bundle);
			startActivity(intent);

		}
	}

	public void onBackPressed() {
		backMethod();
	}

	public void backMethod(){
		// Back always opens HomeActivity before finishing, instead of returning to whatever screen
		// was below.
		Intent intent = new Intent(this, HomeActivity.class);
		startActivity(intent);
		finish();				
	}
	 // 自定义ListAdapter
	class TypeAdapter extends BaseAdapter {
		private List<GoodsType> listTwoTypeList;

		public TypeAdapter(List<GoodsType> listTwoType) {
			this.listTwoTypeList = listTwoType;
		}

		public int getCount() {
			// The count comes from the activity's listTwoType field, and setListView hands that
			// same list to the adapter as listTwoTypeList.
			return listTwoType.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null)
				convertView = getLayoutInflater().inflate(
						R.layout.type_two_item, null);

			txtTname = (TextView) convertView
					.findViewById(R.id.txtTypeTwo);
			txtTid = (TextView) convertView
					.findViewById(R.id.txtTypeTwoID);

			ImageView img = (ImageView) convertView.findViewById(R.id.imgTypeTwo);

			// Each GoodsType field read here must be non-null, or trim or toString throws while
			// the row is drawn.
			String typeId = listTwoTypeList.get(position).getId().toString()
					.trim();
			String typeName = listTwoTypeList.get(position).getCategoryName()
					.trim();
			String typeUrl = listTwoTypeList.get(position).getTypeUrl().trim();
			String sAddTime = listTwoTypeList.get(position).getAddDateTime().trim();
			
			txtTname.setText(typeName);
			txtTid.setText(typeId);
			
			String downUrl = "";
			// Only a non-empty name other than the placeholder "goods_img.png" is turned into a
			// remote URL; otherwise the row shows the bundled goods_img drawable.
			if(!"".equals(typeUrl) && !"goods_img.png".equals(typeUrl)){
				downUrl = AssistantUtil.GetBrandsImgUrl(sAddTime,typeId, typeUrl);
			}
			

			if (!"".equals(typeUrl) && !"goods_img.png".equals(typeUrl) && !"".equals(downUrl)) {
				AssistantUtil.AddImage(typeUrl, downUrl, img);				
			} else {
				img.setImageResource(R.drawable.goods_img);
			}
			
			return convertView;
		}
	}
	 // 获取列表数据的异步任务类
	class TypeAsynTask extends AsyncTask<Void, Void, String> {
		
		
		@Override
		protected String doInBackground(Void... params) {
			String sResult = "0";
			try {
				GetRootType getRootType = new GetRootType();
				// The map is shared app-wide and keyed by tid. Example: the first visit to tid
				// "12" fetches and stores the list under "12", and a later visit reads it back
				// with no network call. A null result is stored too, but the next visit reads it
				// as a miss and fetches again.
				mMapList = mApp.getmMap();
				// 缓存中没有该分类时从服务端加载并写入缓存
				if (mMapList == null || mMapList.get(sTid) == null) {
					if (mMapList == null) {
						mMapList = new HashMap<String, List<GoodsType>>();
					}
					listTwoType = getRootType
							.init(sTid, null);
					mMapList.put(sTid, listTwoType);
					// Writing the map back is needed when it was just created; otherwise the
					// application keeps no reference to it.
					mApp.setmMap(mMapList);
				} else {
					listTwoType = mMapList.get(sTid);
					System.out.println("doInBackground()111------");
				}
				
				
			} catch (Exception e) {
				sResult = "9";
				System.out.println("doInBackground()------" + e);
			}
			return sResult;
		}

		@Override
		protected void onPostExecute(String result) {
			progressDialog.dismiss();
			String sState;
			// sState depends only on whether a list came back; the result string from
			// doInBackground is not read. Example: a fetch that throws leaves listTwoType null, so
			// sState is "0" and the "no products" toast is shown.
			if(listTwoType!=null){
				setListView();
			    sState = "1";
			} else {
				sState = "0";
			}
			if ("0".equals(sState)) {
				Toast.makeText(TypeTwoActivity.this,"该分类下没有产品，请选择其他类型",Toast.LENGTH_LONG).show();
			}
			 else if ("9".equals(sState)) {
				Toast.makeText(TypeTwoActivity.this, "数据加载异常，请联系我们！",Toast.LENGTH_SHORT).show();
			}
		}
	}
}
