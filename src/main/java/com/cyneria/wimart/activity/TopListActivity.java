/*
 * Shows the best-selling category list under the header "畅销Top10" and opens a goods list when a
 * row is tapped. onCreate sets up the screen, and init starts TopTenAsynTask. That task takes the
 * list cached on the application object, or fetches it once with getProductCategoriesForHOT("4",
 * null) and caches it. onPostExecute then binds it through TopListAdapter. listGoods_top is
 * written by the background task and read only after onPostExecute runs on the UI thread. Row taps
 * read the id and name back from the row's views and pass them on to GoodsListActivity.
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
import com.cyneria.wimart.logic.GetGoodsForTid;
import com.cyneria.wimart.model.GoodsType;
import com.cyneria.wimart.model.Types;
import com.cyneria.wimart.util.AssistantUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 畅销Top10页面
 * 
 */
public class TopListActivity extends ListActivity {

	private static final String TAG = "TypeTwoActivity";
	private static String sTid = "";
	private static String sTname = "";

	private Dialog progressDialog;
	private TextView txtHeader = null;
	private TextView btnback;

	private TextView txtTname = null;
	private TextView txtTid = null;

	private TopListAdapter listAdapter = null;

	@SuppressWarnings("unused")
	private ArrayList<HashMap<String, String>> list = null;

	private List<Types> listGoods_top = null;
	
	private HashMap<String, List<GoodsType>> mMapList = null;
	private Bundle bundle = null;
	private PalmarStoreApplication mApp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this call comes before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.type_two);
		AssistantUtil.AddActivityList(this);
		AssistantUtil.chkNetWorkState(this);

		prepareView();		
		init();
	}

	private void prepareView() {
		txtHeader = (TextView) findViewById(R.id.txtHeader);
		btnback = (TextView) findViewById(R.id.btnBack);
		// mApp is set here, before init starts the task, because doInBackground reads the cache
		// through it.
		mApp = (PalmarStoreApplication)getApplication();
		txtHeader.setText("畅销Top10");
		btnback.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				backMethod();
			}
		});
	}

	private void init() {
		TopTenAsynTask asynTask = new TopTenAsynTask();
		asynTask.execute();
		// progressDialog is assigned after execute, but onPostExecute is posted to the main thread
		// and cannot run until onCreate returns, so the field is set before the task dismisses it.
		progressDialog = AssistantUtil.ShowMyDialog(this);
	}

	private void setListView() {
		listAdapter = new TopListAdapter(listGoods_top);
		setListAdapter(listAdapter);
	}

	/**
	 * Builds and shows a cancellable dialog and stores it in progressDialog; its cancel listener
	 * does nothing, so cancelling only closes the dialog.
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
	 * The tid comes from the hidden id TextView that getView filled, not from the list. A row
	 * whose id text is empty after trimming starts nothing.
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
			// AGTarget "4" is passed along with tid and tname; TypeTwoActivity sends the same
			// value.
			bundle.putString("AGTarget", "4");
			intent.putExtras(bundle);
			startActivity(intent);

		}
	}

	public void onBackPressed() {
		backMethod();
	}

	public void backMethod(){
		finish();				
	}
	 // 自定义ListAdapter
	class TopListAdapter extends BaseAdapter {
		private List<Types> listGoods_top;

		public TopListAdapter(List<Types> listGoods_top) {
			this.listGoods_top = listGoods_top;
		}

		public int getCount() {
			return listGoods_top.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			// Only a null convertView is inflated; a recycled row is reused and all its fields are
			// overwritten below.
			if (convertView == null)
				convertView = getLayoutInflater().inflate(
						R.layout.type_two_item, null);

			// These assignments write the activity's fields; onListItemClick reassigns them from
			// the clicked row before reading them.
			txtTname = (TextView) convertView
					.findViewById(R.id.txtTypeTwo);
			txtTid = (TextView) convertView
					.findViewById(R.id.txtTypeTwoID);

			ImageView img = (ImageView) convertView.findViewById(R.id.imgTypeTwo);

			// Each Types field read here must be non-null, or the trim or toString call throws a
			// NullPointerException while drawing the row.
			String typeId = listGoods_top.get(position).getId().toString()
					.trim();
			String typeName = listGoods_top.get(position).getCategoryName()
					.trim();
			String typeUrl = listGoods_top.get(position).getUrlPath().trim();
			String sAddTime = listGoods_top.get(position).getAddDateTime().trim();
			
			txtTname.setText(typeName);
			txtTid.setText(typeId);
			
			String downUrl = "";
			// A remote URL is built only for a real image name. An empty name or the placeholder
			// "goods_img.png" leaves downUrl "", and the bundled goods_img drawable is used
			// instead.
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
	class TopTenAsynTask extends AsyncTask<Void, Void, String> {

		
		@Override
		protected String doInBackground(Void... params) {
			// "0" marks success and "9" marks an exception; onPostExecute checks for "9".
			String sResult = "0";
			try {
				GetGoodsForTid getGoods = new GetGoodsForTid();
				// The application object keeps the list across screens, so only the first visit
				// hits the server. If the fetch returns null, the cache stays null and the next
				// visit fetches again.
				if (mApp.getListGoods_top() == null) {
					listGoods_top = getGoods.getProductCategoriesForHOT("4", null);
					mApp.setListGoods_top(listGoods_top);
				} else {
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
			progressDialog.dismiss();
			// A non-null list is shown even if the result is "9". The error toast appears only
			// when the list is null and the fetch threw. A null list with result "0" leaves the
			// screen empty with no message.
			if(listGoods_top!=null){
				setListView();
			} else if ("9".equals(result)) {
										Toast.makeText(TopListActivity.this,
												"数据加载异常，请联系我们！", Toast.LENGTH_SHORT).show();
									}
		}
	}
}
