/*
 * Shows the root product categories as a child screen inside TypeActivityGroup. TypeAsynTask loads
 * the root list once with GetRootType.init("0", null) and keeps it on the application object;
 * later visits reuse that copy. Tapping a row starts TypeTwoActivity inside the group's
 * LocalActivityManager and swaps the group's content to it, so the second level replaces this list
 * in the same tab. Each row's subtitle comes from a string-array resource matched to the row's
 * position.
 */
package com.cyneria.wimart.activity;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyneria.wimart.R;
import com.cyneria.wimart.activityGroup.TypeActivityGroup;
import com.cyneria.wimart.application.PalmarStoreApplication;
import com.cyneria.wimart.logic.GetRootType;
import com.cyneria.wimart.model.GoodsType;
import com.cyneria.wimart.util.AssistantUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 产品分类页面
 * 
 */
public class TypeActivity extends ListActivity {

	private Dialog progressDialog;
	private TextView txtHeader = null;
	private TextView btnBack= null;

	private TextView txtTypeName = null;
	private TextView txtTid= null;

	private TypeAdapter listAdapter = null;

    private String[] subTypeList;
	@SuppressWarnings("unused")
	private ArrayList<HashMap<String, String>> list = null;

	private List<GoodsType> listRootType = null;
	private Bundle bundle = null;
	private List<String> urlArray = null;
	private int textNum=0;
	
	private PalmarStoreApplication mApp;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.type);
		AssistantUtil.AddActivityList(this);
		AssistantUtil.chkNetWorkState(this);
		
		// The application object is needed before init, since the background task reads and writes
		// its cached root list.
		mApp = (PalmarStoreApplication) getApplication();
		
		prepareView();
		init();
	}

	private void init() {
		TypeAsynTask asynTask = new TypeAsynTask();
		asynTask.execute();
		// The parent activity is passed unconditionally, so this screen is expected to run as a
		// child of an activity group.
		progressDialog = AssistantUtil.ShowMyDialog(getParent());
	}

	private void prepareView() {
		txtHeader = (TextView) findViewById(R.id.txtHeader);
		btnBack = (TextView)findViewById(R.id.btnBack);
		txtHeader.setText(R.string.category_type);
		// subTypeList is indexed by row position in getView. It needs at least as many entries as
		// there are root categories, or drawing a row throws ArrayIndexOutOfBoundsException.
		subTypeList=this.getResources().getStringArray(R.array.subTypeItem);  
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				backMethod();
			}
		});
	}

	private void setListView() {
		listAdapter = new TypeAdapter(listRootType);
		setListAdapter(listAdapter);
		// The adapter is new, so setListAdapter already binds the current list; this extra notify
		// forces a redraw.
		listAdapter.notifyDataSetChanged();
	}

	protected void onListItemClick(ListView l, View v, int position, long id) {
		txtTypeName = (TextView) v.findViewById(R.id.txtRootType);
		txtTid = (TextView) v.findViewById(R.id.txtRootTypeID);

		String sTname = txtTypeName.getText().toString().trim();
		String sTid = txtTid.getText().toString().trim();

		if (!"".equals(sTid)) {
			// With FLAG_ACTIVITY_CLEAR_TOP, the LocalActivityManager destroys any existing
			// "TypeTwoActivity" under that id and creates a new one. Each tap therefore reloads
			// the second level with the new tid and tname.
			Intent intent = new Intent(this, TypeTwoActivity.class)
			.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			bundle = new Bundle();
			bundle.putString("tid", sTid);
			bundle.putString("tname", sTname);
			intent.putExtras(bundle);
			Window w = TypeActivityGroup.group.getLocalActivityManager()
					.startActivity("TypeTwoActivity", intent);
			// The child's decor view becomes the group's content, replacing this list on screen
			// without starting a separate window.
			View view = w.getDecorView();
			TypeActivityGroup.group.setContentView(view);
			// Records tab state on the application object after switching the group's content.
			mApp.setCurTabId(0);
			mApp.setTabsBool(true);
		}
	}

	public void onBackPressed() {
		backMethod();
	}

	public void backMethod(){
		finish();				
	}
	// 自定义ListAdapter
	class TypeAdapter extends BaseAdapter {
		private List<GoodsType> listRootList;

		public TypeAdapter(List<GoodsType> listRootType) {
			this.listRootList = listRootType;
		}

		/**
		 * The count is read from the activity's listRootType field while rows read listRootList;
		 * setListView passes the same list to both.
		 */
		public int getCount() {
			return listRootType.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null)
				convertView = getLayoutInflater().inflate(R.layout.type_item,
						null);

			txtTypeName = (TextView) convertView
					.findViewById(R.id.txtRootType);
			txtTid = (TextView) convertView.findViewById(R.id.txtRootTypeID);
			
			TextView subTypeName = (TextView) convertView.findViewById(R.id.subTypeId);
			ImageView img = (ImageView) convertView.findViewById(R.id.imgType);

			String downUrl = "";
			String typeName = listRootList.get(position).getCategoryName().trim();
			String sAddTime = listRootList.get(position).getAddDateTime().trim();
			String typeId = listRootList.get(position).getId().toString()
					.trim();
			String typeUrl = listRootList.get(position).getTypeUrl().trim();
			
			
			txtTypeName.setText(typeName);
			// Subtitles are matched by position, not by category id. The first root category
			// always gets the first array entry, whatever its id.
			subTypeName.setText(subTypeList[position].toString());
			txtTid.setText(typeId);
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
				if(mApp.getListRootType()==null){
					listRootType = getRootType.init("0",null);
					mApp.setListRootType(listRootType);
					System.out.println("======TypeAsynTask1========");
				}else{
					listRootType = mApp.getListRootType();
					System.out.println("======TypeAsynTask2========");
				}
				
			} catch (Exception e) {
				sResult = "9";
				System.out.println("TypeAsynTask>>>>>" + e);
			}
			return sResult;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			// urlArray is reset to an empty list on each load.
			urlArray = new ArrayList<String>();
			// A null list from a failed fetch leaves the list unbound, with no message shown.
			if (listRootType != null) {
				setListView();
			}
		}
	}
}
