/*
 * Shows the list of distribution service points. On creation it reads a distance list and the
 * current address from the launching intent's extras, takes the point rows from
 * StoreTesting.serviceCentre, and binds each row plus the distance at the same index into a
 * ListView. Tapping a row opens MemberShipService with that row's column 1 as the "name" extra.
 * The back label finishes with RESULT_CANCELED. initBundle must run before prepareView because the
 * adapter and address label read what it stores.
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

/**
 * LBS 配送点服务块
 * 
 */
public class DistributionPointActivity extends Activity
{
	private static final String TAG = "DistributionPointActivity";
	private ListView mList;
	private Intent intent;
	private Bundle bundle;
	/**
	 * Service point rows, one array per point. Column 1 is shown as the name, column 4 after the
	 * address label and column 5 after the phone label; prepareView sets it from
	 * StoreTesting.serviceCentre.
	 */
	private String[][] serviceCentreData = null;
	/**
	 * Distance strings taken from the "servicePoint" extra, matched to serviceCentreData by index;
	 * it needs an entry for every row or getView throws at get(position).
	 */
	private ArrayList<String> distance;
	private String address = "";
	private TextView txtHeader;
	private TextView btnBack;

	@SuppressLint("InlinedApi")
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        /* 去標題*/
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // The no-title feature is requested just before this, because Android only accepts
        // requestFeature before content is set.
        setContentView(R.layout.lbs_service_point);
        /* 將各Activity加入至Activity堆疊陣列中，方便一次將所有與系統相關之Activity結束*/
        AssistantUtil.AddActivityList(this);
        // 判断是否手机网络是否已打开
        AssistantUtil.chkNetWorkState(DistributionPointActivity.this);
        /* 取得传过来数据 与将数据转入到变量中 */
        initBundle();
        prepareView();
    }
    
    @SuppressWarnings("unchecked")
	private void initBundle()
    {
    	// getExtras gives null when the intent carries none, so this screen expects to be started
    	// with both "servicePoint" and "address".
    	bundle = this.getIntent().getExtras();
    	/* 將坐标点与当前地址传过来 */
    	distance = bundle.getStringArrayList("servicePoint");
    	address = bundle.getString("address");
    }
    
	private void prepareView()
	{
		txtHeader = (TextView) findViewById(R.id.txtHeader);
		btnBack = (TextView) findViewById(R.id.btnBack);
		
		txtHeader.setText("配送中心服务站");
		btnBack.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				intent = getIntent();
	    	    // Hands the starting intent back as result data, so a caller using
	    	    // startActivityForResult receives RESULT_CANCELED.
	    	    setResult(Activity.RESULT_CANCELED, intent);  
				DistributionPointActivity.this.finish(); 
			}});
		mList = (ListView)findViewById(R.id.service_point_List);
		// The rows come from a static array and not from the extras; only the distances and
		// address change per launch.
		serviceCentreData = StoreTesting.serviceCentre;
		/* 当前地址 */
		TextView addressTx = (TextView) findViewById(R.id.lbs_MyLocationInfo);
		addressTx.setText(address);
		BaseAdapter mAdapter = new BaseAdapter()
		{
			public int getCount()
			{
				return serviceCentreData.length;
			}
			
			public Object getItem(int arg0)
			{
				return arg0;
			}

			public long getItemId(int arg0)
			{
				return arg0;
			}

			public View getView(final int position, View convertView,ViewGroup parent)
			{
				// Inflates only when no recycled row is offered; a reused row has all four labels
				// rewritten below, so no text from its previous position remains.
				if(convertView == null)
				convertView = getLayoutInflater().inflate(R.layout.lbs_service_point_item, null);
				TextView serPointName = (TextView)convertView.findViewById(R.id.service_pointNa);
				TextView serPointAddr = (TextView)convertView.findViewById(R.id.service_pointAddr);
				TextView serPointTel = (TextView)convertView.findViewById(R.id.servcie_pointTel);
				TextView serPointDis = (TextView)convertView.findViewById(R.id.ser_pointDistance);
				serPointName.setText(serviceCentreData[position][1]);
				serPointAddr.setText("地址:"+serviceCentreData[position][4]);
				serPointTel.setText("电话:"+serviceCentreData[position][5]);
				// Row n shows distance.get(n): the third point shows the third string of the
				// "servicePoint" list.
				serPointDis.setText(distance.get(position));
				return convertView;
			}
		};
		mList.setAdapter(mAdapter);
		mList.setOnItemClickListener(new ServicePointOnClickListener());
	}
	//配送点服务监听器
	public class ServicePointOnClickListener implements AdapterView.OnItemClickListener
	{
		public void onItemClick(AdapterView<?> adapter, View view, int position,long id)
		{
			// Reuses the activity's intent and bundle fields; MemberShipService shows the "name"
			// extra as its service point label.
			intent = new Intent(DistributionPointActivity.this,MemberShipService.class);
			bundle = new Bundle();
			bundle.putString("name", serviceCentreData[position][1]);//资料名称
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}
}
