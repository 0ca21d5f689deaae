/*
 * Shows a Baidu map centred on the user's position, draws nearby store or service markers with
 * distance labels, and lets the user switch city and district, search an address and keep a list
 * of saved addresses. The position comes from the launching intent's extras and from periodic
 * location updates; both paths run a one-time setup, gated by addrColBool, that fills the city and
 * district pickers, draws store markers and shows the address popup. Geocode requests from the
 * pickers, the search box and the saved list all end in MySearchListener.onGetAddrResult, and
 * searchBool decides which branch runs there. Store rows come from static arrays keyed by district
 * name, and saved addresses persist as one comma-joined preference string.
 */
package com.cyneria.wimart.LBSService;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.CursorAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MKMapViewListener;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.PopupClickListener;
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.cyneria.wimart.activity.R;
import com.cyneria.wimart.application.PalmarStoreApplication;
import com.cyneria.wimart.logic.GetLBSStoreInfo;
import com.cyneria.wimart.model.LBSStoreInfo;
import com.cyneria.wimart.util.AppConstant;
import com.cyneria.wimart.util.AssistantUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Activity behind the map screen. locData is the one position record read by the location overlay,
 * the store drawing and the service launches; the location listener, the geocode result handler
 * and the my-location button all rewrite it.
 */
@SuppressLint("CommitPrefEdits")
public class LBSActivity extends SherlockActivity implements SearchView.OnQueryTextListener,  SearchView.OnSuggestionListener, ActionBar.OnNavigationListener {

	/**
	 * Returns true without acting, because the list navigation built in selectCity registers its
	 * own anonymous listener instead of this one.
	 */
	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		
		return true;
	}

	private static final String TAG = "LBSActivity";
	/**
	 * Receives periodic location updates; its handler updates locData and may run the one-time
	 * address setup.
	 */
	public MyLocationListenner myListener = new MyLocationListenner();
	private MKMapViewListener mMapListener = null;

	/**
	 * Shared position in degrees. It is created in getBundle before any extra is read, so it
	 * exists even when the extras are missing.
	 */
	private LocationData locData = null;
	private locationOverlay myLocationOverlay = null;
	private PopupOverlay pop = null; // 弹出泡泡图层
	private MyLocationMapView mMapView = null; // 地图View
	private MapController mMapController = null;

	private SharedPreferences mShared = null;// 用于存储地址数据信息
	private MKSearch mMKSearch = null;
	private View viewCache = null;
	private PalmarStoreApplication app;
	private Button requestLocButton = null;
	private Button loc_service = null;

	/**
	 * Chooses which store list or activity the list menu item opens. It starts as ser_xianXia in
	 * prepareView and changes from the service dialog or from onActivityResult.
	 */
	private E_BUTTON_TYPE mServiceType;// 服务类型

	private Dialog serviceDialog = null;

	private AlertDialog.Builder addrBuilder = null;
	private Intent intent;
	private Bundle bundle;

	/**
	 * Address parts are filled from the intent extras and are then overwritten by the first
	 * location update that carries an address. district also changes from the district spinner,
	 * and it selects the store array everywhere.
	 */
	private String province = "";// 省份
	private String cityStr = "";// 城市
	private String district = "";// 区
	private String streetStr = "";// 街道
	private String address = "";

	/**
	 * Selects the branch in onGetAddrResult. False (set by search submit or a saved-address tap)
	 * recentres the location overlay on the result. True (set by the district spinner) shows the
	 * district's plain store markers at zoom 12.
	 */
	private boolean searchBool = true;
	/**
	 * One-shot gate for the address setup in getMyLocationInfo and in the location listener. The
	 * my-location button sets it again, and a failed getBundle clears it.
	 */
	private boolean addrColBool = true;
	/**
	 * False once the overlay list has been cleared and replaced by a search result or by district
	 * markers; the my-location button then re-adds the location overlay.
	 */
	private boolean isOverlay = true;// 判断overlayItem

	private enum E_BUTTON_TYPE {
		LOC, COMPASS, FOLLOW, ser_xianXia, ser_xianshang, ser_youhui,
	}
	
	private LinearLayout myLoc_lay;
	/**
	 * Set in onActivityResult and consumed once in onResume to draw distribution points.
	 */
	private boolean serPointIsShow = false;
	
	private String addressValue = "";
	private TextView myLocTx;
	
	private List<LBSStoreInfo> storeInfoList = null;
	private List<String> historyAddList ;
	private ArrayAdapter<String> mAdapter;
	protected int addIndex = 0;
	private SharedPreferences.Editor editor;
	private SuggestionsAdapter mSuggestionsAdapter;
	private Spinner spinner;
	/**
	 * Maps a city name to the resource id of its district string array. cityList fills it, and
	 * getEveryCityAreaInfo unboxes the id, so a city missing from it throws there.
	 */
	private HashMap<String,Integer> cityAndAreaList = new HashMap<String,Integer>();
	private ImageView imageBg;
	private TextView xianXiaTx,xianShangTx,youHuiTx,historyTx;
	/**
	 * Drawable resource used as the base image of each marker. It is set together with
	 * mServiceType, except that the service dialog's xianShang entry leaves it unchanged until
	 * onActivityResult runs.
	 */
	private int serviceItem = R.drawable.xianxia;
	private ActionBar mBar;
	
	private Dialog progressDialog;
	private GeoPoint popupPoint;
	private String[] cityList;
	/**
	 * Set to true just before the pickers are rebuilt, so each picker's initial selection callback
	 * skips its geocode once; only later user choices trigger one.
	 */
	private boolean selectCityBool;
	private boolean districtListBool;
	
	/**
	 * Coordinates from the intent extras. Location updates change only locData, so code that uses
	 * these two fields goes back to the launch position.
	 */
	private double myLocLat = 0 , myLocLon = 0;
	private float accuracy = 0 , direction = 0;
    
	@SuppressLint("InlinedApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);		
		// Must be requested before setContentView; it lets the action bar draw over the map.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		
		app = (PalmarStoreApplication) this.getApplication();
		// The map manager is stored on the application before setContentView inflates the layout
		// that holds the map view; initMKSearch later hands it to MKSearch.
		app.mBMapManager = new BMapManager(getApplication());
		mLocClient = app.mLocationClient;
		
		setContentView(R.layout.baidu_map);
		AssistantUtil.AddActivityList(this);
		AssistantUtil.chkNetWorkState(this);
		String titleLable = "定位功能";
		
		progressDialog = AssistantUtil.ShowMyDialog(this);

		setTitle(titleLable);
		
		// getBundle must run before prepareView, because prepareView writes into the locData that
		// getBundle creates.
		getBundle();
		prepareView();

		cityList();
		vlidateVersionInfo();
		ServiceFun();// 服务功能
		
	}

	/**
	 * Copies the position and address parts from the intent extras into the fields and into
	 * locData. With no extras, the first bundle read throws; the catch then disables the one-time
	 * setup and shows a toast, and myLocLat and myLocLon stay 0, which prepareView copies into
	 * locData. A missing string key gives null, so a null address makes getMyLocationInfo show its
	 * toast instead of running the setup.
	 */
	private void getBundle() {
		try {
            bundle = this.getIntent().getExtras();
            
            locData = new LocationData();
            
            //从bundle中取出数据
            myLocLat = bundle.getDouble("Latitude");
            myLocLon = bundle.getDouble("Longitude");
            accuracy = bundle.getFloat("accuracy");
            direction = bundle.getFloat("direction");
            
            cityStr = bundle.getString("city");
            district = bundle.getString("area");
            address = bundle.getString("address");
            streetStr = bundle.getString("street");
            province = bundle.getString("province");
            
            locData.accuracy = accuracy;
			locData.direction = direction;
            locData.latitude = myLocLat;
            locData.longitude = myLocLon;
            
		} catch (Exception e) {
			addrColBool = false;
			AssistantUtil.ShowToast2(this, "暂时无法获取您的位置信息，请稍候再试", Toast.LENGTH_SHORT); 
		}
	}
	/**
	 * On API levels above Honeycomb the info bar gets a fixed top padding that moves it down under
	 * the overlaid action bar; older levels get no padding. This is the only place that makes the
	 * bar visible.
	 */
	private void vlidateVersionInfo(){
		if(app.currentapiVersion > Build.VERSION_CODES.HONEYCOMB){
			myLoc_lay.setPadding(0, 102, 0, 0);
		}else{
			myLoc_lay.setPadding(0, 0, 0, 0);
		}
		myLoc_lay.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Binds the views, then builds the overlay, map, action bar, preferences, search and
	 * my-location button in that order. locData gets the intent coordinates before the overlay is
	 * created, because initOverlay hands locData to the overlay.
	 */
	private void prepareView() {
		myLoc_lay = (LinearLayout) findViewById(R.id.lbs_MyLocationInfo_Lay);
		requestLocButton = (Button) findViewById(R.id.myLoc);
		mMapView = (MyLocationMapView) findViewById(R.id.bmapsView);
		myLocTx = (TextView) findViewById(R.id.lbs_MyLocationInfo);
		mServiceType = E_BUTTON_TYPE.ser_xianXia;
		
		locData.latitude = myLocLat;
		locData.longitude = myLocLon;
		myLocationOverlay = new locationOverlay(mMapView);
		initMapView();
		initOverlay();
		initActionBar();
		
		initSharedPreferences();
		initMKSearch();
		initMyLoc();
		
	}


	/**
	 * Puts the location overlay in compass mode, gives it locData and appends it to the map's
	 * overlays. Callers that cleared the overlay list call this again to restore the overlay.
	 */
	@SuppressWarnings("deprecation")
	private void initOverlay() {
		myLocationOverlay.setLocationMode(MyLocationOverlay.LocationMode.COMPASS);
		myLocationOverlay.enableCompass();
		myLocationOverlay.setData(locData);
		mMapView.getOverlays().add(myLocationOverlay);
	}
	

	/**
	 * Builds the address popup at the given point. The popup text comes from the district and
	 * streetStr fields, not from addr, so callers set those fields first. addr only decides
	 * whether the texts are set, and it is the value the collection button offers to save.
	 */
	public void createPaopao(double latitude, double longitude, final String addr) {
		
		viewCache = getLayoutInflater().inflate(R.layout.lbs_myloc_custom_text_view, null);
		TextView popupText = (TextView) viewCache.findViewById(R.id.textcache);
		LinearLayout collectionAddr = (LinearLayout) viewCache.findViewById(R.id.collection_addr);
		
		PopupClickListener popListener = new PopupClickListener() {
			public void onClickedPopup(int index) {
				Log.v("click", "clickapoapo");
			}
		};
		collectionAddr.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {

				collectionDialog(addr);
			}
		});
		pop = new PopupOverlay(mMapView, popListener);
		// The popup is also handed to MyLocationMapView through its static field.
		MyLocationMapView.pop = pop;
		
		if (!"".equals(addr)) {
			popupText.setTextSize(16);
			
			popupText.setText(district + streetStr);
			myLocTx.setText(province + district + streetStr);
		}
		// Kept in popupPoint so that tapping the location overlay can reopen the popup at the same
		// point.
		popupPoint = new GeoPoint((int) (latitude * 1e6),
				(int) (longitude * 1e6));
		pop.showPopup(viewCache, popupPoint, 8);

	}
	
	/**
	 * Lets the user save addr or an edited version of it. The radio buttons only toggle which
	 * input is visible. On confirm, the edited text is used when the custom button is checked and
	 * addr otherwise. An empty value, or one already stored, shows the failure dialog and saves
	 * nothing; any other value is appended by storeAddrInfo.
	 */
	private void collectionDialog(String addr){
		// 收藏地址
		AlertDialog.Builder collectDialog = new AlertDialog.Builder(this);
		View dialog = getLayoutInflater().inflate(R.layout.lbs_collectionaddr_dialog, null);
		final TextView address_txt = (TextView)dialog.findViewById(R.id.lbs_default_addr);
		final EditText address_edit = (EditText)dialog.findViewById(R.id.addr_editText);
		RadioGroup mGroup = (RadioGroup)dialog.findViewById(R.id.radioGroup1);
		final RadioButton mDafault = (RadioButton)dialog.findViewById(R.id.default_addr);
		final  RadioButton mDefine = (RadioButton)dialog.findViewById(R.id.define_addr);
		final LinearLayout mDaLinear = (LinearLayout)dialog.findViewById(R.id.dafaultAddr_edit);
		final LinearLayout mDefineLinear = (LinearLayout)dialog.findViewById(R.id.addr_edit);
		
		address_txt.setText(addr);
		address_edit.setText(addr);
		addressValue = addr;
		collectDialog.setTitle("收藏地址")
		.setView(dialog)
		.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		}).setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(mDefine.isChecked()){
					addressValue = address_edit.getText().toString();
				}
				if("".equals(addressValue) || validateAddrIsExist(addressValue)){
					new AlertDialog.Builder(LBSActivity.this).setTitle("提示框").setMessage("添加失败,该地址已经存在.").setPositiveButton("确认", null ).create().show();
				}else{
					new AlertDialog.Builder(LBSActivity.this).setTitle("提示框").setMessage("添加成功").setPositiveButton("确认", null ).create().show();
					storeAddrInfo(addressValue);
				}
			}
		}).create().show();
		
		mGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId == mDafault.getId()){
					mDefineLinear.setVisibility(View.GONE);
					mDaLinear.setVisibility(View.VISIBLE);
				}else if(checkedId == mDefine.getId()){
					mDefineLinear.setVisibility(View.VISIBLE);
					mDaLinear.setVisibility(View.GONE);
				}
			}
		});
	}



	/**
	 * Wires the my-location button and applies the location options to the client.
	 */
	private void initMyLoc() {
		View.OnClickListener btnClickListener = new View.OnClickListener() {
			public void onClick(View v) {
				// Resets locData to the intent position and rearms the one-time setup.
				// requestLocation answers later through MyLocationListenner. By then, if address
				// is non-null, getMyLocationInfo below has already used up the gate with the
				// intent's address parts.
				addrColBool = true;
				locData.latitude = myLocLat;
				locData.longitude = myLocLon;
				requestLocClick();
				// The overlay list was replaced by search or district markers, so it is cleared
				// and the location overlay is put back.
				if (!isOverlay) {
					isOverlay = true;
					mMapView.getOverlays().clear();
					initOverlay();
				}
				getMyLocationInfo(myLocLat , myLocLon);
				refreshMapView();
			}
		};
		
		requestLocButton.setOnClickListener(btnClickListener);
		
		setLocOption();
	}
	private LocationClient mLocClient;

	private void refreshMapView() {
		mMapView.refresh();
	}

	/**
	 * Asks the client for a position and shows a toast; the result arrives through the location
	 * listener.
	 */
	public void requestLocClick() {
		mLocClient.requestLocation();
		Toast.makeText(this, "正在定位……", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Fills the action bar list navigation with the province's cities, with cityName moved to the
	 * front so it is the initial selection. Every selection rebuilds the district spinner, and any
	 * selection after the first also geocodes the city's first district. cityName must be
	 * non-null, and for the district lookup it must be a key of cityAndAreaList.
	 */
	private void selectCity(String cityName){
		cityList = getCityInfo();
		final String[] cityListTemp = this.getSelectAreaArray(cityName, cityList);
		ArrayAdapter<CharSequence> list = new ArrayAdapter<CharSequence>(this,
				com.actionbarsherlock.R.layout.sherlock_spinner_dropdown_item, cityListTemp);
		list.setDropDownViewResource(com.actionbarsherlock.R.layout.sherlock_spinner_dropdown_item);
		getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		
		getSupportActionBar().setListNavigationCallbacks(list, new ActionBar.OnNavigationListener() {
			public boolean onNavigationItemSelected(int itemPosition, long itemId) {
				if(selectCityBool){
					selectCityBool = false;
				}else{
					String[] districtList = getEveryCityAreaInfo(cityListTemp[itemPosition]);
					// searchBool is left as it was, so the branch taken for this result depends on
					// the last search source.
					mMKSearch.geocode(districtList[0], cityListTemp[itemPosition]);
				}
				areaSelected(cityListTemp[itemPosition]);
				return true;
			}
		});
		
	}

	/**
	 * Returns a copy with the entry equal to cityName swapped into index 0. For example, [A, B, C]
	 * with B: index 0 gets A, then at index 1 A is written and B moves to 0, giving [B, A, C].
	 * With no match the copy equals the input. tempList must be non-empty and cityName non-null.
	 */
	private String[] getSelectAreaArray(String cityName,String[] tempList){
		final String[] cityListTemp = new String[tempList.length];
		String temp = tempList[0];
		for (int i = 0; i < tempList.length; i++) {
			if(cityName.equals(tempList[i])){
				cityListTemp[i] = temp;
				cityListTemp[0] = tempList[i];
			}else{
				cityListTemp[i] = tempList[i];
			}
		}
		return cityListTemp;
	}
	private String[] getCityInfo(){
		return getResources().getStringArray(R.array.guizhou_province_item);
	}
	
	private String[] getEveryCityAreaInfo(String cityName){
		return getResources().getStringArray(cityAndAreaList.get(cityName));
	}
	/**
	 * Requests GPS, full address data and bd09ll coordinates with caching off, and a new position
	 * every 5000 ms. The listener therefore runs repeatedly, but the address setup there runs only
	 * while addrColBool is set.
	 */
	public void setLocOption() {
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setAddrType("all");// 返回的定位结果包含地址信息
		option.setCoorType("bd09ll");// 设置坐标类型
		option.disableCache(true);
		option.setScanSpan(5000);// 设置发起定位请求的间隔时间为5000ms
		option.setPriority(1);
		mLocClient.setLocOption(option);
	}
	/**
	 * setDisplayOptions replaces all display flags with custom-view only, so the title and home
	 * stay hidden and only the given view shows.
	 */
	private void initActionBarCustomView(View v){
		mBar.setCustomView(v);
		mBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		mBar.setDisplayShowTitleEnabled(false);
		mBar.setDisplayUseLogoEnabled(true);
		mBar.setDisplayShowHomeEnabled(false);
	}
	/**
	 * Puts a district spinner for cityName into the action bar. Here cityName is matched against
	 * district names, so the district order changes only if a district has the same name as the
	 * city. Any choice after the initial one stores the district, sets searchBool so the result
	 * shows that district's store markers, and geocodes the city plus the district.
	 */
	private void areaSelected(final String cityName){
		
		View cityView = this.getLayoutInflater().inflate(
				R.layout.lbs_area_text, null);
		this.initActionBarCustomView(cityView);
		String[] districtList = getEveryCityAreaInfo(cityName);
		final String[] districtListTemp = getSelectAreaArray(cityName, districtList);
		spinner = (Spinner) cityView
				.findViewById(R.id.area_item);
		ArrayAdapter<CharSequence> list = new ArrayAdapter<CharSequence>(this,
				com.actionbarsherlock.R.layout.sherlock_spinner_dropdown_item, districtListTemp);
		list.setDropDownViewResource(com.actionbarsherlock.R.layout.sherlock_spinner_dropdown_item);
		spinner.setAdapter(list);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
				if (districtListBool) {
					districtListBool = false;
				}else{
					searchBool = true;
					district = districtListTemp[position];
					mMKSearch.geocode(cityName + district, cityName);
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {}
		});
		
	}

	
	/**
	 * Results from every geocode call go to this one MySearchListener.
	 */
	private void initMKSearch() {
		mMKSearch = new MKSearch();
		mMKSearch.init(app.mBMapManager, new MySearchListener());
		
	}

	/**
	 * Sets zoom 14 with traffic and zoom controls. It also registers a listener whose map-load
	 * callback ends startup: that callback closes the progress dialog, requests a position and
	 * runs getMyLocationInfo with the intent coordinates.
	 */
	private void initMapView() {
		mMapController = mMapView.getController();
		
		mMapView.getController().enableClick(true);
		mMapView.setBuiltInZoomControls(true);
		mMapView.setTraffic(true);
		mMapView.getController().setZoom(14f);
		
		mMapListener = new MKMapViewListener(){

			@Override
			public void onClickMapPoi(MapPoi arg0) {
			}

			@Override
			public void onGetCurrentMap(Bitmap arg0) {
			}

			@Override
			public void onMapAnimationFinish() {
			}

			@Override
			public void onMapLoadFinish() {
				progressDialog.dismiss();
				requestLocClick();
				getMyLocationInfo(myLocLat , myLocLon);
			}

			@Override
			public void onMapMoveFinish() {
			}
			
		};
		mMapView.regMapViewListener(PalmarStoreApplication.getInstance().mBMapManager, mMapListener);
		refreshMapView();
	}

	/**
	 * One editor is kept for the whole life of the activity; storeAddrInfo and the delete handler
	 * both write through it and commit.
	 */
	private void initSharedPreferences() {
		mShared = getSharedPreferences(AppConstant.LBS_ADDR_INFO,
				Context.MODE_PRIVATE);
		editor = mShared.edit();
	}

	private void initActionBar(){
		mBar = getSupportActionBar();
		mBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.search_edittext_bg2));
		mBar.setDisplayShowTitleEnabled(false);
	}
	//服务项
		private void ServiceFun() {
			
			// Builds the transparent service dialog once. loc_service only shows it, and each
			// entry's handler dismisses it.
			View view = getLayoutInflater().inflate(R.layout.lbs_service_item_view,null);
			serviceDialog = new Dialog(LBSActivity.this);
			loc_service = (Button) findViewById(R.id.Loc_service);
			xianXiaTx = (TextView)view. findViewById(R.id.xianxia);
			xianShangTx = (TextView)view.findViewById(R.id.xianshang);
			youHuiTx = (TextView)view.findViewById(R.id.youhui);
			historyTx = (TextView)view.findViewById(R.id.history);
			imageBg = (ImageView)view.findViewById(R.id.service_bg);
			serviceDialog.setContentView(view);
			Window window = serviceDialog.getWindow();
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			LBSServiceSelectItem();// 点击选择服务项
			loc_service.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					serviceDialog.show();
					
				}
			});
		}

		// 点击选择服务项
		protected void LBSServiceSelectItem() {
			
			// The xianXia and youHui entries set the marker image and service type, clear the map
			// back to the location overlay, and draw the district's stores with distance labels.
			// serviceItem is set before nearlyStoreInfo because the marker drawing reads it.
			xianXiaTx.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					imageBg.setImageDrawable(getResources().getDrawable(R.drawable._1));
					serviceItem = R.drawable.xianxia;
					mServiceType = E_BUTTON_TYPE.ser_xianXia;
					myLocationData();
					nearlyStoreInfo(locData.latitude,locData.longitude);
					serviceDialog.dismiss();
				}
			});

			// Opens the distribution point list with the distances to the serviceCentre rows. It
			// keeps the current serviceItem and mServiceType, which onActivityResult changes when
			// that screen returns cancelled.
			xianShangTx.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					imageBg.setImageDrawable(getResources().getDrawable(R.drawable._4));
					ArrayList<String> distance = new ArrayList<String>();
					distance = getServiceCentreDistance(locData.latitude,locData.longitude,StoreTesting.serviceCentre);
					intent = new Intent(LBSActivity.this,DistributionPointActivity.class);
					bundle = new Bundle();
					bundle.putStringArrayList("servicePoint", distance);
					bundle.putString("address", cityStr + district + streetStr);
					intent.putExtras(bundle);

					startActivityForResult(intent, 0);
					serviceDialog.dismiss();
				}
			});

			youHuiTx.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					imageBg.setImageDrawable(getResources().getDrawable(R.drawable._2));
					serviceItem = R.drawable.youhui;
					mServiceType = E_BUTTON_TYPE.ser_youhui;
					myLocationData();
					nearlyStoreInfo(locData.latitude,locData.longitude);
					serviceDialog.dismiss();
				}
			});
			historyTx.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					imageBg.setImageDrawable(getResources().getDrawable(R.drawable._3));
					historyAddressList();
					serviceDialog.dismiss();
				}
			});
		}
		/**
		 * Appends addrValue to the comma-joined string under addKey, or starts the string when the
		 * key is absent. For example, stored A,B plus C gives A,B,C. commit writes synchronously.
		 */
		protected void storeAddrInfo(String addrValue) {
			String locAddTemp = "";
			
			if(mShared.getString("addKey", null) != null){
				locAddTemp = mShared.getString("addKey", null) +"," + addrValue ;
			}else{
				locAddTemp = addrValue ;
			}
			editor.putString("addKey",locAddTemp);
			editor.commit();
		}
		
		/**
		 * Returns true only when an entry of the split stored string equals locAddr exactly; if
		 * nothing is stored, it returns false.
		 */
		@SuppressLint("NewApi")
		private boolean validateAddrIsExist(String locAddr){
			String addrTemp =  mShared.getString("addKey", null);
			if(addrTemp != null){
				String[] addrArr = addrTemp.split(",");
				for (int i = 0; i < addrArr.length; i++) {
					if(addrArr[i].equals(locAddr)){
						return true;
					}
				}
			}else{
				return false;
			}
			return false;
		}

		@Override
		protected void onPause() {
			mMapView.onPause();
			super.onPause();
			Log.i(TAG, "==onPause==");
		}

		/**
		 * After a cancelled return from the distribution point screen, onActivityResult has
		 * already set serPointIsShow, since it runs before onResume. The map is then reset to the
		 * location overlay at zoom 13 and the distribution points are added. The flag is cleared
		 * first so that later resumes skip this.
		 */
		@Override
		protected void onResume() {
			mMapView.onResume();
			super.onResume();
			if(serPointIsShow){
				serPointIsShow = false;
				mMapView.getController().setZoom(13F);
				myLocationData();
				nearlyDistributPoint(locData.latitude, locData.longitude);
			}
		}

		@Override
		protected void onDestroy() {
			mMapView.destroy();
			super.onDestroy();
		}

		@Override
		protected void onSaveInstanceState(Bundle outState) {
			super.onSaveInstanceState(outState);
			mMapView.onSaveInstanceState(outState);
		}

		@Override
		protected void onRestoreInstanceState(Bundle savedInstanceState) {
			super.onRestoreInstanceState(savedInstanceState);
			mMapView.onRestoreInstanceState(savedInstanceState);
		}
		
	/**
	 * Handles each location update. Position and direction are copied into locData and the
	 * overlay; accuracy is copied only when the update has a radius, otherwise the previous value
	 * stays.
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null)
				return;
			
			locData.latitude = location.getLatitude();
			locData.longitude = location.getLongitude();
			if (location.hasRadius()) {
				locData.accuracy = location.getRadius();
			}
			locData.direction = location.getDerect();
			myLocationOverlay.setData(locData);

			// Address-dependent setup runs only on the first fix that carries an address after
			// addrColBool is set, not on every periodic fix. It comes before getMyLocationInfo,
			// which would otherwise use up addrColBool with the intent's address.
			if(location.getAddrStr() != null && addrColBool){
				addrColBool = false;
				selectCityBool = true;
				districtListBool = true;
				cityStr = location.getCity();
				province = location.getProvince();
				district = location.getDistrict();
				streetStr = location.getStreet();
				address = location.getAddrStr();
				selectCity(cityStr);
				nearlyStoreInfo(locData.latitude, locData.longitude);
				createPaopao(locData.latitude, locData.longitude, district + streetStr);
				
			}
			// Runs on every update, so the map recentres on the newest position, and the
			// null-address toast can repeat.
			getMyLocationInfo(locData.latitude, locData.longitude);
			refreshMapView();
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	/**
	 * Only the geocode result callback does any work; the other callbacks are empty.
	 */
	public class MySearchListener implements MKSearchListener {

		@Override
		public void onGetAddrResult(MKAddrInfo res, int error) {
			// A non-zero error leaves the map unchanged.
			if (error != 0) {
				String.format("错误号：%d", error);
				return;
			}
			// Search submit and saved-address taps land here. locData moves to the result,
			// converted from microdegrees (26580000 becomes 26.58), and the overlay list is
			// rebuilt around it. The current district's stores are then drawn with distances
			// measured from that point.
			if (!searchBool) {
				isOverlay = false;
				mMapView.getController().setZoom(14f);
				locData.latitude = res.geoPt.getLatitudeE6() / 1e6;
				locData.longitude = res.geoPt.getLongitudeE6() / 1e6;
				mMapView.getOverlays().clear();
				initOverlay();
				refreshMapView();
				nearlyStoreInfo(locData.latitude, locData.longitude);
			} else {
				mMapView.getController().setZoom(12f);
				storePointInfo(district);
				refreshMapView();
			}
			mMapView.getController().animateTo(res.geoPt);
		}

		@Override
		public void onGetBusDetailResult(MKBusLineResult arg0, int arg1) {
		}

		@Override
		public void onGetDrivingRouteResult(MKDrivingRouteResult arg0, int arg1) {
		}

		@Override
		public void onGetPoiDetailSearchResult(int arg0, int arg1) {
		}

		@Override
		public void onGetPoiResult(MKPoiResult arg0, int arg1, int arg2) {
		}

		@Override
		public void onGetShareUrlResult(MKShareUrlResult arg0, int arg1, int arg2) {
		}

		@Override
		public void onGetSuggestionResult(MKSuggestionResult arg0, int arg1) {
		}

		@Override
		public void onGetTransitRouteResult(MKTransitRouteResult arg0, int arg1) {
		}

		@Override
		public void onGetWalkingRouteResult(MKWalkingRouteResult arg0, int arg1) {
		}
	}

	//搜索
	@Override  
    public boolean onCreateOptionsMenu(Menu menu) {

		// Inverse icons are chosen when the theme constant equals the light Sherlock theme.
		boolean isLight = SampleList.THEME == com.actionbarsherlock.R.style.Theme_Sherlock_Light;
		
		SearchView searchView = new SearchView(getSupportActionBar().getThemedContext());
		searchView.setQueryHint("商户名, 地点等...");
		searchView.setOnQueryTextListener(this);
		searchView.setOnSuggestionListener(this);
		
		menu.add("搜索").setIcon(isLight ? R.drawable.ic_search_inverse : com.actionbarsherlock.R.drawable.abs__ic_search).setActionView(searchView).setShowAsAction(
						MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		
		// onOptionsItemSelected tells the items apart by title, so this title must match the one
		// checked there.
		menu.add("列表").setIcon(isLight ? R.drawable.ic_listview_inverse : R.drawable.ic_listview)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return true;
		
    }  
	@Override  
    public boolean onOptionsItemSelected(MenuItem item) {  
		if (item.getTitle().toString().equals("列表")) {
			// Zero latitude and longitude are treated as no position yet.
			if (0 != locData.latitude && 0 != locData.longitude) {
				selectedServiceItem();// 选择的哪一个服务项
			} else {
				AssistantUtil.ShowToast2(LBSActivity.this,"定位信息不存在，请先定位.", 500);
			}
		}
		return true;
    }
	
	/**
	 * Opens the screen for mServiceType with the list of formatted distances. The store and coupon
	 * screens also get the district. The distribution point screen is started for a result with
	 * request code 0, which onActivityResult checks.
	 */
	private void selectedServiceItem() {
		ArrayList<String> distance = new ArrayList<String>();
		// A district without store data has no store or coupon list to open.
		if (mServiceType != E_BUTTON_TYPE.ser_xianshang && getStoreInfoArr(district) == null) {
			AssistantUtil.ShowToast2(LBSActivity.this, "该区域无店铺信息，请重新选择.", 500);
			return;
		}
		switch (mServiceType) {
		case ser_xianXia:
			distance = getServiceCentreDistance(locData.latitude,locData.longitude,getStoreInfoArr(district));
			intent = new Intent(LBSActivity.this,LBSStoreInfoActivity.class);
			bundle = new Bundle();
			bundle.putStringArrayList("storePoint", distance);
			bundle.putString("address", cityStr + district + streetStr);
			bundle.putString("area", district);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case ser_xianshang:
			distance = getServiceCentreDistance(locData.latitude,locData.longitude,StoreTesting.serviceCentre);
			intent = new Intent(LBSActivity.this,DistributionPointActivity.class);
			bundle = new Bundle();
			bundle.putStringArrayList("servicePoint", distance);
			bundle.putString("address", cityStr + district + streetStr);
			intent.putExtras(bundle);
			startActivityForResult(intent, 0);
			break;
		case ser_youhui:
			distance = getServiceCentreDistance(locData.latitude,locData.longitude,getStoreInfoArr(district));
			intent = new Intent(LBSActivity.this, LBSCouponActivity.class);
			bundle = new Bundle();
			bundle.putStringArrayList("couponPoint", distance);
			bundle.putString("address", cityStr + district + streetStr);
			bundle.putString("area", district);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		}
	}
	
	/**
	 * Shows each cursor row's SUGGEST_COLUMN_TEXT_1 value in a one-line list item. bindView can
	 * cast the row straight to TextView because the root of simple_list_item_1 is a TextView.
	 */
	private class SuggestionsAdapter extends CursorAdapter {

		public SuggestionsAdapter(Context context, Cursor c) {
			super(context, c, 0);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			final TextView tv = (TextView)view;
			final int textIndex =
					cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1);
			tv.setText(cursor.getString(textIndex));
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			return LayoutInflater.from(context).inflate(
					android.R.layout.simple_list_item_1, parent, false);
		}
	}
	@Override
	public boolean onSuggestionSelect(int position) {

		return false;
	}
	@Override
	public boolean onSuggestionClick(int position) {
		
		final Cursor c = (Cursor) mSuggestionsAdapter.getItem(position);
		final String suggestion = c.getString(c.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1));
		return true;

	}
	/**
	 * Geocodes the query within the current city with searchBool false, so the result recentres on
	 * the place found. Returning false keeps the SearchView's default submit handling.
	 */
	@Override
	public boolean onQueryTextSubmit(String query) {
		searchBool = false;
		mMKSearch.geocode(query, cityStr);
		return false;
	}
	@Override
	public boolean onQueryTextChange(String newText) {
		
		return false;
	}

	/**
	 * Both launches of the distribution point screen use request code 0. A cancelled return
	 * switches the service to ser_xianshang and flags onResume to draw its points.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 0 && resultCode == RESULT_CANCELED) {
			serviceItem = R.drawable.xianshang;
			mServiceType = E_BUTTON_TYPE.ser_xianshang;
			serPointIsShow = true;
		}
	}
	/**
	 * @param latitude
	 *            我的当前纬度位置
	 * @param longitude
	 *            我的当前经度位置
	 */
	private void nearlyDistributPoint(double latitude, double longitude) {
		// Adds the serviceCentre rows as markers with distance labels without clearing existing
		// overlays; onResume clears them first through myLocationData.
		GeoPoint myLocation = getGeoPoint(latitude, longitude);
		String[][] storeInfoArr = StoreTesting.serviceCentre;
		// 覆盖物图片
		List<Drawable> drawableList = getBitmDrawable(storeInfoArr, myLocation);
		// 用给定的drawable建覆盖物
		NearlyStoreCustomView itemOverlay = new NearlyStoreCustomView(drawableList.get(0), mMapView,storeInfoArr, this, serviceItem);
		
		for (int i = 0; i < storeInfoArr.length; i++) {

			// Each row holds the longitude in column 2 and the latitude in column 3, and rows with
			// a zero coordinate get no marker. Columns 1 and 0 become the item's two text fields.
			double storeLat = Float.valueOf(storeInfoArr[i][3]);
			double storeLong = Float.valueOf(storeInfoArr[i][2]);
			getGeoPoint(storeLat, storeLong);
			if (0 != storeLat && 0 != storeLong) {
				GeoPoint storeLoc = getGeoPoint(storeLat, storeLong);
				OverlayItem item = new OverlayItem(storeLoc, storeInfoArr[i][1],storeInfoArr[i][0]);
				item.setMarker(drawableList.get(i));
				itemOverlay.addOverlay(item);
			}
		}
		mMapView.getOverlays().add(itemOverlay);
		refreshMapView();
	}
	/**
	 * Converts degrees to integer microdegrees, truncating toward zero: 26.5783412 becomes
	 * 26578341.
	 */
	private GeoPoint getGeoPoint(double latitude, double longitude) {
		return new GeoPoint((int) (latitude * 1e6),(int) (longitude * 1e6));
	}
	
	
	/**
	 * Returns one label per row with non-zero coordinates, in row order. Distances over 1000 m are
	 * shown as kilometres with one decimal and others as whole metres. For example, 2345.6 m gives
	 * 2.3km, 456.7 m gives 457m, and exactly 1000 m gives 1000m.
	 */
	@SuppressWarnings("unused")
	private ArrayList<String> getServiceCentreDistance(double latitude, double longitude,String[][] serviceCentre) {
		GeoPoint myLocation = getGeoPoint(latitude, longitude);
		DecimalFormat fnum = new DecimalFormat("##0.0");
		DecimalFormat fnum1 = new DecimalFormat("##0");
		ArrayList<String> disList = new ArrayList<String>();
		String[][] servicePoint = serviceCentre;
		
		for (int i = 0; i < servicePoint.length; i++) {
			double serLat = Float.valueOf(servicePoint[i][3]);
			double serLong = Float.valueOf(servicePoint[i][2]);
			getGeoPoint(serLat, serLong);
			if (0 != serLat && 0 != serLong) {
				GeoPoint serviceLoc = getGeoPoint(serLat, serLong);
				double distance = DistanceUtil.getDistance(myLocation,serviceLoc);
				if(distance > 1000){
					disList.add(fnum.format(distance / 1000) + "km");
				}else{
					disList.add(fnum1.format(distance) + "m");
				}
			}
		}
		return disList;
	}
	/**
	 * Clears every overlay, re-adds the location overlay and pans to locData; callers draw their
	 * markers after this.
	 */
	private void myLocationData(){
		mMapView.getOverlays().clear();
		initOverlay();
		animateToMyLoc(locData.latitude, locData.longitude);
		refreshMapView();
	}
	
	/**
	 * Shows the saved addresses from addKey in a single-choice list, or a notice when nothing is
	 * stored. historyAddList and mAdapter hold the rows on screen, and a delete edits that list
	 * and rewrites the preference from it.
	 */
	private void historyAddressList(){
		addrBuilder = new AlertDialog.Builder(this);
		View mView = this.getLayoutInflater().inflate(R.layout.lbs_history_addr, null);
		ImageView delete = (ImageView)mView.findViewById(R.id.lbs_delete);
		ListView mList = (ListView)mView.findViewById(R.id.lbs_addrManage_list);
		String addrTemp =  mShared.getString("addKey", null);
		if(addrTemp != null){
			String[] arrayList = addrTemp.split(",");
			historyAddList = new ArrayList<String>();
			for (int i = 0; i < arrayList.length; i++) {
				historyAddList.add(arrayList[i]);
			}
			mAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_list_item_single_choice,historyAddList);
			mList.setAdapter(mAdapter);
			mList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			
			addrBuilder.setView(mView).setPositiveButton("确认", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
				
			}).setNegativeButton("取消", null).create().show();
			mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					// Remembers the last tapped row for the delete button. Before any tap and after
					// a delete it is 0, so delete targets the first entry.
					addIndex = position;
					searchBool = false;
					// With searchBool false, the geocode result recentres the location overlay on
					// the chosen address, searched within the current city.
					mMKSearch.geocode(historyAddList.get(position), cityStr);
				}
				
				
			});
			delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(historyAddList.isEmpty()){
						return;
					}
					new AlertDialog.Builder(LBSActivity.this).setTitle("删除").setMessage("是否删除\n"+ historyAddList.get(addIndex)+"?").setNegativeButton("取消",null).setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// After the removal, the remaining rows are joined with commas and the
							// trailing comma is cut: [A, B] gives A,B, and then A,B. An empty list
							// stores null, which removes the key, so the next open shows the
							// notice.
							historyAddList.remove(addIndex);
							addIndex = 0;
							mAdapter.notifyDataSetChanged();
							if(historyAddList.size() != 0){
								Iterator<String> it = historyAddList.iterator();
								String addrStrTemp = "";
								while(it.hasNext()){
									addrStrTemp = addrStrTemp +it.next()+",";
								}
								editor.putString("addKey", addrStrTemp.substring(0, addrStrTemp.length() -1));
								editor.commit();
							}else{
								editor.putString("addKey", null);
								editor.commit();
							}
						}
					}).create().show();
				}
			});
		}else{
			historyAddressIsNull();
		}
		
	}
	
	/**
	 * Reuses the builder created in historyAddressList, so it may run only after that assignment.
	 */
	private void historyAddressIsNull(){
		addrBuilder.setTitle("地址管理").setMessage("无收藏地址信息，请添加...").setNegativeButton("退出", null).create().show();
	}

	/**
	 * Draws the stores of the current district field as markers labelled with their distance from
	 * the given point, on top of the existing overlays. An unknown district gives a toast and no
	 * markers. drawableList.get(0) needs at least one row with non-zero coordinates.
	 */
	public void nearlyStoreInfo(double latitude, double longitude) {
		GeoPoint myLocation = getGeoPoint(latitude, longitude);
		String[][] storeInfoArr = getStoreInfoArr(district);
		if (storeInfoArr != null) {
			// 覆盖物图片
			List<Drawable> drawableList = getBitmDrawable(storeInfoArr, myLocation);
			// 用给定的drawable建覆盖物
			NearlyStoreCustomView itemOverlay = new NearlyStoreCustomView(drawableList.get(0), mMapView, storeInfoArr,this,serviceItem);
			for (int i = 0; i < storeInfoArr.length; i++) {
				double storeLat = Float.valueOf(storeInfoArr[i][3]);
				double storeLong = Float.valueOf(storeInfoArr[i][2]);
				getGeoPoint(storeLat, storeLong);
				if (0 != storeLat && 0 != storeLong) {
					GeoPoint storeLoc = getGeoPoint(storeLat, storeLong);
					OverlayItem item = new OverlayItem(storeLoc,storeInfoArr[i][1], storeInfoArr[i][0]);
					item.setMarker(drawableList.get(i));
					itemOverlay.addOverlay(item);
				}
			}
			mMapView.getOverlays().add(itemOverlay);
			refreshMapView();
		}else{
			AssistantUtil.ShowToast2(this, "该区域无店铺信息，请重新选择.", Toast.LENGTH_SHORT);
			refreshMapView();
		}
	}
	

	/**
	 * Always recentres on the given point. The first call with a non-null address while
	 * addrColBool is set runs the setup from the intent's address parts: store markers and the
	 * popup at the intent coordinates, whatever point was passed, plus the city list. The two
	 * picker flags are set first so the pickers' initial selections skip their geocodes.
	 */
	private void getMyLocationInfo(double latitude,double longitude){
		setCenterMyLoc(latitude ,longitude);
		if(address != null && addrColBool){
			addrColBool = false;
			selectCityBool = true;
			districtListBool = true;
			nearlyStoreInfo(myLocLat, myLocLon);
			selectCity(cityStr);
			createPaopao(myLocLat, myLocLon, district + streetStr);
		}else if(address == null){
			AssistantUtil.ShowToast2(this, "暂时无法获取您的位置信息，请稍候再试", Toast.LENGTH_SHORT); 
		}
	}
	private void animateToMyLoc(double latitude,double longitude){
		mMapController.animateTo(new GeoPoint((int) (latitude * 1e6),
				(int) (longitude * 1e6)));
	}
	
	private void setCenterMyLoc(double latitude,double longitude){
	 mMapController.animateTo(new GeoPoint((int) (latitude * 1e6),
				(int) (longitude * 1e6)));
	}
	
	
	/**
	 * Computes the same distance labels as getServiceCentreDistance, logging each one, and turns
	 * them into marker images.
	 */
	private List<Drawable> getBitmDrawable(String[][] storeInfoArr,GeoPoint myLocation) {
		DecimalFormat fnum = new DecimalFormat("##0.0");
		DecimalFormat fnum1 = new DecimalFormat("##0");
		List<String> disList = new ArrayList<String>();
		for (int i = 0; i < storeInfoArr.length; i++) {
			double storeLat = Float.valueOf(storeInfoArr[i][3]);
			double storeLong = Float.valueOf(storeInfoArr[i][2]);
			getGeoPoint(storeLat, storeLong);
			if (0 !=storeLat && 0 !=storeLong) {
				GeoPoint storeLoc = getGeoPoint(storeLat, storeLong);
				double distance = DistanceUtil.getDistance(myLocation,storeLoc);
				// getDistance(p1, p2)表示两点间距离
				if(distance > 1000){
					Log.i(TAG, "getDistance:"+i+"="+fnum.format(distance/1000)+"km:"+storeInfoArr[i][1]);
					disList.add(fnum.format(distance / 1000) + "km");
				}else{
					Log.i(TAG, "getDistance:"+i+"="+fnum1.format(distance)+"m:"+storeInfoArr[i][1]);
					disList.add(fnum1.format(distance) + "m");
				}
			}
		}
		return getBitmapList(disList);
	}

	/**
	 * Draws one 144 by 144 marker per label. The serviceItem image is centred horizontally at the
	 * bottom, and the red label text starts at x 42 with the bottom edge as its baseline, at size
	 * 20 above Honeycomb and 16 otherwise.
	 */
	private List<Drawable> getBitmapList(List<String> disList) {

		List<Drawable> mList = new ArrayList<Drawable>();// drawable数组
		Bitmap bd;
		int width = 144;
		int height = 144;
		
		Resources res = getResources();
		for (int i = 0; i < disList.size(); i++) {
			// 底图bitmap资源图片
			Bitmap bmp = BitmapFactory.decodeResource(res, serviceItem);

			bd = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);// 创建一个空白位图
			Canvas canvas = new Canvas(bd);// 创建一个空的画布
			Paint paint = new Paint();// 创建画笔
			paint.setColor(Color.RED);

			if (app.currentapiVersion > Build.VERSION_CODES.HONEYCOMB) {
				paint.setTextSize(20);
			} else {
				paint.setTextSize(16);
			}

			paint.setAntiAlias(true);
			paint.setStrokeWidth(5);
			// 将底图画入空白位图的适当位置：使底图居中并在底端
			canvas.drawBitmap(bmp, ((width - bmp.getWidth())) / 2,
					(height - bmp.getHeight()), paint);
			// 将距离文字画入空白位图底端
			canvas.drawText(disList.get(i), 42, height, paint);

			// 使用该空白bitmap建立一个drawable对象
			mList.add(new BitmapDrawable(res, bd));
		}
		return mList;
	}
	
	/**
	 * Looks up the static store rows for one of four district names; any other name, null
	 * included, gives null. The map is rebuilt on each call.
	 */
	public static String[][] getStoreInfoArr(String areaName){
		HashMap<String,String[][]> mMap = new HashMap<String,String[][]>();
		String[][] storeInfoArr = null;
		try {
			mMap.put("南明区", StoreTesting.nanMingArea);
			mMap.put("云岩区", StoreTesting.yunYanArea);
			mMap.put("小河区", StoreTesting.xiaoHeArea);
			mMap.put("金阳新区", StoreTesting.jinYanArea);	
			storeInfoArr = mMap.get(areaName);
		} catch (Exception e) {}
		return storeInfoArr;
		
	}

	/**
	 * Replaces every overlay with plain serviceItem markers for the stores of the district field.
	 * A district without data leaves storeInfoArr null, so the length read throws and the catch
	 * clears the map and shows the toast; a malformed coordinate ends in the catch too. Either way
	 * isOverlay becomes false, so the my-location button restores the location overlay.
	 */
	protected void storePointInfo(String areaStr) {
		try {
			String[][] storeInfoArr = getStoreInfoArr(district);
			Drawable marker = getMarkerDrawable(serviceItem);
			NearlyStoreCustomView itemOverlay = new NearlyStoreCustomView(marker, mMapView,storeInfoArr, this, serviceItem);
			for (int i = 0; i < storeInfoArr.length; i++) {

				double storeLat = Float.valueOf(storeInfoArr[i][3]);
				double storeLong = Float.valueOf(storeInfoArr[i][2]);
				getGeoPoint(storeLat, storeLong);
				if (0 != storeLat && 0 != storeLong) {
					GeoPoint storeLoc = getGeoPoint(storeLat, storeLong);
					OverlayItem item = new OverlayItem(storeLoc,storeInfoArr[i][1], storeInfoArr[i][0]);
					itemOverlay.addOverlay(item);
				}
			}
			mMapView.getOverlays().clear();
			isOverlay = false;
			mMapView.getOverlays().add(itemOverlay);
			refreshMapView();
		} catch (Exception e) {
			mMapView.getOverlays().clear();
			isOverlay = false;
			AssistantUtil.ShowToast2(LBSActivity.this, "该区域无店铺信息，请重新选择.", 500);
		}
	}
	

	private Drawable getMarkerDrawable(int index){
		return getResources().getDrawable(index);
	}

	/**
	 * Starts LBSAsynTask, which fetches the store list off the main thread for the current
	 * province, city and district.
	 */
	public void init() {
		LBSAsynTask asynTask = new LBSAsynTask();
		asynTask.execute();
	}

	/**
	 * doInBackground stores the fetched list in storeInfoList. onPostExecute, on the main thread,
	 * shows the no-store toast when that field is still null.
	 */
	class LBSAsynTask extends AsyncTask<Void, Void, String> {
		
		@Override
		protected String doInBackground(Void... arg0) {
			String sResult = "0";
			try {
				GetLBSStoreInfo getLBSStoreInfo = new GetLBSStoreInfo();
				 storeInfoList = getLBSStoreInfo.init(province,cityStr,district,null);
				
			} catch (Exception e) {
				sResult="9";
				System.out.println("LBSAsynTask>>>>>"+e);
			}
			return sResult;
		}
	
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			String status = (null != storeInfoList) ? "1" : "0";
			if("0".equals(status)){
				Toast.makeText(LBSActivity.this, "该地区展示无连锁店信息", Toast.LENGTH_LONG).show();
			}else if("9".equals(status)){
				Toast.makeText(LBSActivity.this, "数据加载异常，请联系我们！", Toast.LENGTH_SHORT).show();
			}
		}
		
	}

	/**
	 * The keys must equal the city names in guizhou_province_item, because selectCity passes those
	 * names to getEveryCityAreaInfo.
	 */
	private void cityList(){
		cityAndAreaList.put("贵阳市", R.array.guiyang_city_item);
		cityAndAreaList.put("六盘水", R.array.lupanshui_city_item);
		cityAndAreaList.put("遵义", R.array.zhunyi_city_item);
		cityAndAreaList.put("安顺", R.array.anshun_city_item);
		cityAndAreaList.put("铜仁", R.array.tongren_city_item);
		cityAndAreaList.put("黔西南", R.array.qingxinan_city_item);
		cityAndAreaList.put("毕节", R.array.biji_city_item);
		cityAndAreaList.put("黔东南", R.array.qingdongnan_city_item);
		cityAndAreaList.put("黔南", R.array.qingnan_city_item);
	}
	/**
	 * Location overlay whose tap handler reopens the address popup.
	 */
	public class locationOverlay extends MyLocationOverlay {
		public locationOverlay(MapView mapView) {
			super(mapView);
		}

		/**
		 * Reopens the popup built by createPaopao. viewCache, popupPoint and pop are set only after
		 * that has run; until then a tap shows nothing.
		 */
		@Override
		protected boolean dispatchTap() {
			if (pop != null) {
				pop.showPopup(viewCache, popupPoint, 8);
			}
			// Returning true marks the tap as handled even when no popup exists yet.
			return true;
		}
	}
	@Override
	public void onBackPressed() {
		finish();
	}
}
