/*
 * Splash screen that starts a Baidu location fix and, one second later, checks the network and app
 * version before loading product categories. Once the root categories arrive, it stores them on
 * PalmarStoreApplication, opens HomeActivity and finishes. Second-level categories are then
 * fetched one root at a time by a chain of SubTypeAsynTask runs, and the last run hands the
 * completed map to the application. It also builds the per-category show/hide list from the
 * comma-separated "custom" string in the "wimart_login_info" preferences. Location results are
 * kept in public static fields rather than on the instance.
 */
package com.cyneria.wimart.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.InstrumentedActivity;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.cyneria.wimart.R;
import com.cyneria.wimart.application.PalmarStoreApplication;
import com.cyneria.wimart.logic.GetRootType;
import com.cyneria.wimart.logic.UpdateApkVersion;
import com.cyneria.wimart.model.GoodsType;
import com.cyneria.wimart.model.TypeCustom;
import com.cyneria.wimart.util.AssistantUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 欢迎初始化框架
 *
 */
public class WiMartActivity extends InstrumentedActivity {
	private static final String TAG = "WiMartActivity";
	public List<GoodsType> listRootType = null;
	private List<GoodsType> listTwoType = null;
	
	/**
	 * Index of the root category whose subcategories are being fetched. Only
	 * SubTypeAsynTask.onPostExecute advances it, which keeps the fetches strictly one after
	 * another.
	 */
	private int subTypeNum=0;
	/**
	 * Set to the number of root categories; the sub-type chain stops when subTypeNum reaches it.
	 */
	private int subTypeLength=0;
	private TextView txt_test;
	private List<String> mList;
	private PalmarStoreApplication mApp;
	private HashMap<String, List<GoodsType>> mMap;	 
	private RelativeLayout rlt_welcome;
	private Intent intent;
	private SharedPreferences settings ;
	private LocationClient mLocationClient = null;
	private BDLocationListener myListener = new MyLocationListener();
	public static double myLocLat = 0;//纬度
	public static double myLocLon = 0;//经度
	public static float accuracy = 0;//精度
	public static float direction = 0;//方向
	public static String city = "";//定位城市
	public static String area = "";//定位区县
	public static String addr = "";//定位
	public static String streetStr = "";//街道
	public static String province = "";//省份
	private List<TypeCustom> listType = null;//自定义类
	private int[] typeDrawableList = new int[]{
			R.drawable.home_juice,
			R.drawable.home_home,
			R.drawable.home_house,
			R.drawable.home_nurse,
			R.drawable.home_dian,
			R.drawable.home_mother,
			R.drawable.home_local,
			R.drawable.home_wine};
	private String[] typename = null;
	private String[] typeId = new String[]{"100","41","50","59","64","69","74","86"};
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);//去除title
		// The map manager is created on the application object, and the location client is taken
		// from it, before super.onCreate. requestWindowFeature above must run before
		// setContentView.
		mApp = (PalmarStoreApplication) this.getApplication();
		mApp.mBMapManager = new BMapManager(getApplication());
		mLocationClient = mApp.mLocationClient;
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.main);
		AssistantUtil.AddActivityList(this);
		prepareView();
		getMyLocInfo();
		Handler handler = new Handler();
		// The network and version checks start one second after onCreate, on the main thread,
		// while the location request is already running.
		handler.postDelayed(new splashhandler(), 1000L);// 1 秒后执行
	}

	private void prepareView() {
		typename = getResources().getStringArray(R.array.typename);
		settings = getSharedPreferences("wimart_login_info", Context.MODE_PRIVATE);// 读写方式)
		rlt_welcome = (RelativeLayout)findViewById(R.id.rlt_welcome);
		txt_test = (TextView)findViewById(R.id.txt_test);
	    mList = new ArrayList<String>();
		mMap = new HashMap<String, List<GoodsType>>();
	}
	/**
	 * 获取设备当前位置信息
	 */
	private void getMyLocInfo() {
		mLocationClient.registerLocationListener(myListener);// 注册监听函数
		setLocationOption();//获取定位方式
		txt_test.setText("正在获取您的位置信息...");
		mLocationClient.start();
	}
	//设置定位方式
	public void setLocationOption(){
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);//打开gps
		option.setAddrType("all");//返回的定位结果包含地址信息
		option.setCoorType("bd09ll");//返回的定位结果是百度经纬度,默认值gcj02
		option.disableCache(true);//禁止启用缓存定位
		// A 5000 ms scan span makes the client report repeatedly; onReceiveLocation stops it after
		// the first non-null result.
		option.setScanSpan(5000);//设置发起定位请求的间隔时间为5000ms
		option.setPriority(1);//设置定位优先级
		mLocationClient.setLocOption(option);
	}
	
	/*检测软件版本更新*/
	public boolean checkSoftUpdate() {
		UpdateApkVersion manager = new UpdateApkVersion(this);
		// When an update is reported, category loading is not started here and the splash stays on
		// screen. Only the no-update path reaches initInfo().
		if (manager.checkUpdate()) {//检测更新
			return true;
		}else{
			initInfo();
		}
		
		return false;
	}
	
	/**
	 * 获取分类信息
	 */
	public void initInfo() {
		TypeAsynTask asynTask = new TypeAsynTask();
		asynTask.execute();
		txt_test.setText("加载数据...");
	}
	
	public void getSubTypeInfo() {
		SubTypeAsynTask subTypeTask = new SubTypeAsynTask();
		subTypeTask.execute();
	}
	
	/**
	 * 获取设备当前GPS定位信息
	 */
	public class MyLocationListener implements BDLocationListener {
	    @Override
		public void onReceiveLocation(BDLocation loc) {
			if (loc == null) {
				// A null result is passed on as code 62, so the user sees the "定位无效" toast
				// followed by the failure toast.
				myLocException(62);//处理错误异常: no result is no fix (type 62)
				AssistantUtil.ShowToast2(WiMartActivity.this,"获取位置信息失败,请稍候尝试。",1000);
			} else{
				myLocLat = loc.getLatitude();
				myLocLon = loc.getLongitude();
				if (loc.hasRadius()) { accuracy = loc.getRadius();} // 判断是否有定位精度
				direction = loc.getDerect();// 得到方向
				city = loc.getCity();//城市
				area = loc.getDistrict();//区县
				addr = loc.getAddrStr();//地址
				province = loc.getProvince();//省份
				streetStr = loc.getStreet();//街道
				try {
					Thread.sleep(100);
					// The client is stopped even when the address is missing. The coordinates and
					// other fields read above stay in the static fields either way.
					mLocationClient.stop();
					
					if(addr != null){
						txt_test.setText("您当前位置:"+city+area+streetStr);
					}else{
						AssistantUtil.ShowToast2(WiMartActivity.this,"获取位置信息失败,请稍候尝试。",1000);
					}
					
				} 
				catch (Exception e) { e.printStackTrace(); }
			}
			
		}
		private void myLocException(int locType){//处理错误异常
			switch (locType) {
				case 62://定位错误（无法获取任何定位依据，请检查GPS和网络状态,是否插入内存卡、是否赋予应用定位权限等）
					AssistantUtil.ShowToast2(WiMartActivity.this,"定位无效，请稍候再试。",500);  
					break;
				case 63:////网络错误（可能因为网络不稳定或其他原因）
					AssistantUtil.ShowToast2(WiMartActivity.this,"网络异常，服务器请求失败。",500);  
					break;
				//68	网络连接失败时，查找本地离线定位时对应的返回结果 （针对网络定位模式）
				case 68:
					break;
				default:
					// Codes other than 62, 63 and 68 stop location updates; 68 leaves the client
					// running.
					mLocationClient.stop();
					break;
			}
		}
		@Override
		public void onReceivePoi(BDLocation poiLocation) {}
	}
		
	class SubTypeAsynTask extends AsyncTask<Void, Void, String> {
		@Override
        protected String doInBackground(Void... params) {
			// Reads mList at the current index from the background thread. This holds together
			// because mList is fully filled before the first task starts and subTypeNum only
			// changes in onPostExecute.
			String sTid = mList.get(subTypeNum);
			GetRootType getRootType = new GetRootType();
			listTwoType = getRootType.init(sTid,null);//获取二级分类目录
		    return null;
		}

		@Override
        protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Example: with three root ids, the tasks run for indexes 0, 1 and 2. After the third,
			// subTypeNum is 3, equal to subTypeLength, so the finished map goes to the application
			// and no further task starts.
			mMap.put(mList.get(subTypeNum), listTwoType);
            subTypeNum++;
            listTwoType = null;
    		if(subTypeNum < subTypeLength){
    			getSubTypeInfo();
    		}else{
    			mApp.setmMap(mMap);
    		}
		 }
	}
	
	class TypeAsynTask extends AsyncTask<Void, Void, String> {
		@Override
        protected String doInBackground(Void... params) { 
            String sResult = "0";
            try {
            	GetRootType getRootType = new GetRootType();
            	// Passing "0" fetches the top-level categories. If init throws, listRootType stays
            	// as it was (null on first load). onPostExecute tests listRootType, not the result
            	// string, so it does nothing and the splash stays up.
            	listRootType = getRootType.init("0",null);
            } catch (Exception e) {
            	sResult = "9";
                System.out.println("TypeAsynTask>>>>>"+e);
            }
            return sResult;
		 }
		@Override
        protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(listRootType != null){
				mApp.setListRootType(listRootType);
				subTypeLength = listRootType.size();
				// HomeActivity starts and this activity finishes before the subcategory chain
				// begins; the chain keeps running afterwards because nothing cancels the tasks. If
				// the list is empty, the loop below never runs, so no sub-type task starts and no
				// map reaches the application.
				intent = new Intent(WiMartActivity.this, HomeActivity.class);
				startActivity(intent);
				finish();
    			for(int i=0;i<listRootType.size();i++)
    			{
    				mList.add(listRootType.get(i).getId().toString().trim());
    				if (i == (listRootType.size()-1)) {
    					Log.i(TAG, "======" + mList);
    					getSubTypeInfo();
    				}
    			}
    			
    			/*自定义分类*/
    			String custom = settings.getString("custom","");
    			System.out.println("自定义字符数组"+custom);
    			try {
					listType = new ArrayList<TypeCustom>();
					String customflage = "";
					// On first run every category is shown: each gets flag "1", and the saved
					// string for three categories is "1,1,1".
					if(custom.equals("")){
						for(int j=0;j<listRootType.size();j++){
							TypeCustom item = new TypeCustom();
							item.setId(listRootType.get(j).getId());
							item.setCategoryName(listRootType.get(j).getCategoryName());
							item.setTypeUrl(listRootType.get(j).getTypeUrl());
							item.setAddDateTime(listRootType.get(j).getAddDateTime());
							// typeDrawableList has 8 entries; a ninth root type throws, is caught
							// below, and the custom list is never set.
							item.setImg(typeDrawableList[j]);
							item.setFlage("1");
							if(j==0) customflage = "1";
							else customflage += ",1";
							listType.add(item);
						}
						mApp.setListCustomType(listType);
						System.out.println("自定义字符数组1"+customflage);
						SharedPreferences.Editor editor = settings.edit();
						editor.putString("custom",customflage);
						editor.commit();
					}else{
						// Saved flags are matched to categories by position.
						String[] customflages = custom.split(",");
						System.out.println("自定义字符数组1"+customflages.length);
						for(int j=0;j<listRootType.size();j++){
							TypeCustom item = new TypeCustom();
							item.setId(listRootType.get(j).getId());
							item.setCategoryName(listRootType.get(j).getCategoryName());
							item.setTypeUrl(listRootType.get(j).getTypeUrl());
							item.setAddDateTime(listRootType.get(j).getAddDateTime());
							item.setImg(typeDrawableList[j]);
							// a category added since the flags were saved is shown, as on the first run
							String flag = j < customflages.length ? customflages[j] : "1";
							System.out.println("自定义字符数组2"+flag);
							item.setFlage(flag);
							listType.add(item);
						}
						mApp.setListCustomType(listType);
					}
				} catch (Exception e) {
					Log.e("分类商品列表initializeAdapter:", e.toString());
				}
			}
		 }
	}
	
	class splashhandler implements Runnable {
		public void run() {
			txt_test.setText("检测是否开启网络");
			// With no connection, only the network prompt is shown and nothing further is loaded
			// from here.
			if(AssistantUtil.isConnect(WiMartActivity.this))
			{
				txt_test.setText("检测软件版本");
				checkSoftUpdate();
			}else
			{
				AssistantUtil.NetWorkStatus(WiMartActivity.this);//当前网络不可用，请设置网络
			}
		}
	}
	
	//按返回键直接退出程序
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {//退出键
        	// Back ends the whole process at once, so pending location and category work is
        	// dropped and HomeActivity is never reached.
        	System.exit(0);
        }
        return super.onKeyDown(keyCode, event);
    }
	
}
