/*
 * Shows the stores near the user. initBundle reads a distance list, the address and an area from
 * the launch extras and loads that area's store rows through LBSActivity.getStoreInfoArr.
 * prepareView binds the rows to a ListView, pairing row n with distance n. A tap opens
 * OneStoreInfoActivity with the row's id, name and address, and the back label just finishes.
 * initBundle must run before prepareView, because the adapter and address label read its fields.
 */
package com.cyneria.wimart.LBSService;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cyneria.wimart.activity.R;
import com.cyneria.wimart.util.AssistantUtil;

import java.util.ArrayList;

public class LBSStoreInfoActivity extends Activity
{
	private static final String TAG = "LBSCouponActivity"; //调试工具
	private ListView mList;
	private Intent intent;
	private Bundle bundle;
	/**
	 * Store rows from getStoreInfoArr for the "area" extra; column 0 is the id, 1 the shown name
	 * and 4 the shown address.
	 */
	private String[][] storeData = null ;
	/**
	 * Distances from the "storePoint" extra, read by the same index as storeData; a shorter list
	 * makes getView throw for the rows past its end.
	 */
	private ArrayList<String> distance;
	private String address = "";
	private String district = "";
	private TextView txtHeader;
	private TextView btnBack;

	@SuppressLint("InlinedApi")
	protected void onCreate(Bundle savedInstanceState)
	{
		// Must precede setContentView, which is why it runs even before super.onCreate.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);  //去掉标题
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lbs_store_info_view);
		/* 將各Activity加入至Activity堆疊陣列中，方便一次將所有與系統相關之Activity結束*/
        AssistantUtil.AddActivityList(this);
        // 判断是否手机网络是否已打开
        AssistantUtil.chkNetWorkState(LBSStoreInfoActivity.this);
        /* 获取传过来的参数 */
        initBundle();
        prepareView();
	}
	
	@SuppressWarnings("unchecked")
	private void initBundle()
	{
		bundle = this.getIntent().getExtras();
		//将当前的坐标与地址传过来
		distance = bundle.getStringArrayList("storePoint");
		address = bundle.getString("address");
		district = bundle.getString("area");
		// If the area finds no rows the list stays empty; a null result would make getCount throw
		// when the list is drawn.
		storeData = LBSActivity.getStoreInfoArr(district);
	}
	
	private void prepareView()
	{
		txtHeader = (TextView) findViewById(R.id.txtHeader);
		btnBack = (TextView) findViewById(R.id.btnBack);
		
		txtHeader.setText("身边商铺");
		btnBack.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// Finishes without setting a result, so a caller waiting for one gets
				// RESULT_CANCELED by default.
				LBSStoreInfoActivity.this.finish();
			}});
		mList = (ListView)findViewById(R.id.store_point_List);
		
		//当前地址
		TextView addressTx = (TextView)findViewById(R.id.lbs_MyLocationInfo);
		addressTx.setText(address);
		BaseAdapter mAdapter = new BaseAdapter()
		{
			public int getCount()
			{
				return storeData.length;
			}

			public Object getItem(int arg0)
			{
				return arg0;
			}

			public long getItemId(int arg0)
			{
				return arg0;
			}

			public View getView(int position, View convertView, ViewGroup parent)
			{
				// Inflates a row only when none is recycled; every label is rewritten below, so
				// reused rows show the new position's data.
				if (convertView == null)
					convertView = getLayoutInflater().inflate(R.layout.lbs_store_info_item, null);

				TextView storeName = (TextView)convertView.findViewById(R.id.storeName);
				TextView storeAddr = (TextView)convertView.findViewById(R.id.storeAddr);
				TextView storeDis = (TextView)convertView.findViewById(R.id.storeDistance);
				
				storeName.setText(storeData[position][1]);
				storeAddr.setText(storeData[position][4]);
				// Example: at position 2 the row shows storeData[2][1], storeData[2][4] and
				// distance.get(2).
				storeDis.setText(distance.get(position));
				return convertView;
			}
		};

		mList.setAdapter(mAdapter);
		//绑定点击事件
		mList.setOnItemClickListener(new NearlyStoreOnClickListener());
	}
	public class NearlyStoreOnClickListener implements AdapterView.OnItemClickListener
	{
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// The activity's intent and bundle fields are replaced on each tap, so no extras carry
			// over from an earlier selection.
			intent = new Intent(LBSStoreInfoActivity.this,OneStoreInfoActivity.class);
			bundle = new Bundle();
			bundle.putString("name", storeData[position][1]);
			bundle.putString("address", storeData[position][4]);
			bundle.putString("id", storeData[position][0]);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}
}
