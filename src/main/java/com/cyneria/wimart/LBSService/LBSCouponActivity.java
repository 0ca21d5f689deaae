/*
 * Lists coupon stores near the user. initBundle reads a distance list, the address and an area
 * from the launch extras and loads that area's store rows through LBSActivity.getStoreInfoArr.
 * prepareView then binds the rows to a ListView, pairing each with the distance at the same index.
 * Tapping a row opens SingleCouponsActivity with the row's id, name and address. initBundle must
 * run before prepareView because the adapter reads couponData and distance.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.cyneria.wimart.activity.R;
import com.cyneria.wimart.util.AssistantUtil;

import java.util.ArrayList;

public class LBSCouponActivity extends Activity
{
	private static final String TAG = "LBSCouponActivity"; //调试工具
	private ListView mList;
	private ActionBar mBar;
	private Intent intent;
	private Bundle bundle;
	/**
	 * Store rows for the chosen area: column 0 is sent as id, 1 as name and 4 as address. It must
	 * be non-null before the list is drawn, since getCount reads its length.
	 */
	private String[][] couponData = null;
	private ArrayList<String> distance;
	private String address = "";
	private String district = "";
	
	@SuppressLint("InlinedApi")
	protected void onCreate(Bundle savedInstanceState)
	{
		// Requested before super.onCreate and setContentView, since a window feature has to be set
		// before any content is added.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);  //去掉标题
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lbs_coupon_view);
		/* 將各Activity加入至Activity堆疊陣列中，方便一次將所有與系統相關之Activity結束*/
        AssistantUtil.AddActivityList(this);
        // 判断是否手机网络是否已打开
        AssistantUtil.chkNetWorkState(LBSCouponActivity.this);
        /* 获取传过来的参数 */
        initBundle();
        prepareView();
	}
	
	@SuppressWarnings("unchecked")
	private void initBundle()
	{
		bundle = this.getIntent().getExtras();
		//将当前的坐标与地址传过来
		distance = bundle.getStringArrayList("couponPoint");
		address = bundle.getString("address");
		district = bundle.getString("area");
		// Rows are looked up by the "area" extra, so the "couponPoint" distances must follow the
		// same order as the rows this returns.
		couponData = LBSActivity.getStoreInfoArr(district);
	}
	
	private void prepareView()
	{
		mList = (ListView)findViewById(R.id.coupon_point_List);
		LinearLayout layout = (LinearLayout)findViewById(R.id.coupon_bg_layout);
		//当前地址
		TextView addressTx = (TextView)findViewById(R.id.lbs_MyLocationInfo);
		addressTx.setText(address);
		BaseAdapter mAdapter = new BaseAdapter()
		{
			public int getCount()
			{
				return couponData.length;
			}

			public Object getItem(int arg0)
			{
				return arg0;
			}

			public long getItemId(int arg0)
			{
				return arg0;
			}

			// Recycles convertView when given and refills the name, address and distance labels
			// for this position.
			public View getView(int position, View convertView, ViewGroup parent)
			{
				if (convertView == null)
					convertView = getLayoutInflater().inflate(R.layout.lbs_coupon_item, null);

				TextView storeName = (TextView)convertView.findViewById(R.id.lbs_couponNa);
				TextView storeAddr = (TextView)convertView.findViewById(R.id.lbs_couponAddr);
				TextView storeDis = (TextView)convertView.findViewById(R.id.lbs_coupon_distance);
				
				storeName.setText(couponData[position][1]);
				storeAddr.setText(couponData[position][4]);
				// The distance is matched to the row by position only; the list needs at least
				// couponData.length entries, or get(position) throws.
				storeDis.setText(distance.get(position));
				
				return convertView;
			}
		};

		mList.setAdapter(mAdapter);
		//绑定点击事件
		mList.setOnItemClickListener(new CouponInfoOnClickListener());
	}
	//优惠券 列表点击监听
	public class CouponInfoOnClickListener implements AdapterView.OnItemClickListener
	{

		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// Reuses the activity's intent and bundle fields for each tap; the previous values are
			// simply replaced.
			intent = new Intent(LBSCouponActivity.this,SingleCouponsActivity.class);
			bundle = new Bundle();
			bundle.putString("name", couponData[position][1]);
			bundle.putString("address", couponData[position][4]);
			// Column 0 goes out as "id" so SingleCouponsActivity gets a key for the store beside
			// its display name and address.
			bundle.putString("id", couponData[position][0]);
			intent.putExtras(bundle);
			startActivity(intent);

		}

	}
}
