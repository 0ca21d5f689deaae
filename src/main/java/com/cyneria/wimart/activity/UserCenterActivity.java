/*
 * Shows the member center: a fixed six-row menu whose rows open the order, favourites, address and
 * settings screens, plus the signed-in user's name and avatar. onCreate builds the views and the
 * menu once. onResume refreshes the user header every time the screen returns, so a login made on
 * LoginActivity appears when the user comes back. Logging out blanks the saved credentials in the
 * "wimart_login_info" preferences and hands over to LoginActivity.
 */
package com.cyneria.wimart.activity;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyneria.wimart.R;
import com.cyneria.wimart.model.CheckUser;
import com.cyneria.wimart.util.AssistantUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 会员中心
 *
 */
public class UserCenterActivity extends ListActivity {
	private static String TAG = "会员中心UserCenterActivity>>>>>";
	private TextView txtHeader = null;
	private TextView txtCenterUid;
	private ImageView imgUserFace;
	
	private static final String MYORDERS = "1";
	private static final String QUERYOFORDERS = "2";
	private ArrayList<HashMap<String,String>> myList = null;
	private myListViewAdapter adapter = null;//自定义的数据适配器
	private int[] sModuleImg;
	private ImageView imgIcon;
	private TextView txt_item_title;
	private SharedPreferences settings = null;
	private CheckUser checkUser = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);//去除title
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_center);
		AssistantUtil.AddActivityList(this);
		AssistantUtil.chkNetWorkState(this);//网络状态监控
		prepareView();
		setListData();
	}
	/*初始化*/
	private void prepareView() {
		// If the stored username or password is empty, LoginActivity is started. This activity is
		// not finished and goes on building its views, so it sits beneath the login screen and
		// init() refreshes it on return.
		checkUser = AssistantUtil.checkLogin(this);//判断登录状态
		if("".equals(checkUser.username)||"".equals(checkUser.password)){//跳转到登录页面
			Intent intent = new Intent(this,LoginActivity.class);
			startActivity(intent);
		}
		txtHeader = (TextView)findViewById(R.id.txtHeader);
		txtCenterUid = (TextView)findViewById(R.id.txtCenterUid);
		imgUserFace = (ImageView)findViewById(R.id.imgUserFace);
		txtHeader.setText(R.string.category_user_center);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		init();
	}
	/*初始化
	 *用户信息
	 * */
	public void init() {
		// Re-reads the login state on every resume instead of reusing the value from
		// prepareView(), so a login made on another screen is picked up.
		checkUser = AssistantUtil.checkLogin(this);//判断登录状态
		String imgUrl = "";
		if("".equals(checkUser.avatar)||"user_pic.jpg".equals(checkUser.avatar)){
			imgUrl = checkUser.avatar;//头像地址;
		}else{
			imgUrl = checkUser.avatar;//头像地址;
		}
		try {
			// With no login the header keeps whatever it showed before; the return is inside the
			// try, so nothing below runs.
			if("".equals(checkUser.username)||"".equals(checkUser.password)){//未登录
				return;
			}
			txtCenterUid.setText(checkUser.username);
			// An empty avatar or the default name "user_pic.jpg" falls back to the bundled
			// user_pic drawable with rounded corners. Any other value is loaded through
			// AssistantUtil.AddImage into imgUserFace.
			if("".equals(imgUrl)||"user_pic.jpg".equals(imgUrl)){
				imgUserFace.setImageBitmap(AssistantUtil.ImgRoundCorner(this,R.drawable.user_pic,30));
			}else{
				AssistantUtil.AddImage(checkUser.avatar,imgUrl,imgUserFace);
			}
			
		} catch (Exception e) {
			System.out.println("会员中心init()："+e);
		}
		
	}
	/*设置数据*/
	private void setListData() {
		myList= new ArrayList<HashMap<String,String>>();
		// getView reads icons by the same position as the labels in sModule and myList, so adding
		// or reordering a row means changing both arrays together.
		sModuleImg = new int[]{R.drawable.center_order_state,R.drawable.about_icon3,R.drawable.center_colloct,
			R.drawable.center_address,R.drawable.center_msg,R.drawable.center_more,};
		String[] sModule = {"订单状态","全部订单","我的收藏","地址管理","站内消息","更多"};
		for (int i = 0; i < sModule.length; i++){
			HashMap<String,String> map = new HashMap<String,String>();
			map.put("item",sModule[i].toString().trim());
			myList.add(map);
		}
		adapter = new myListViewAdapter(myList);
		setListAdapter(adapter);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Positions follow the row order built in setListData. Rows 0 and 1 both open
		// OrderListActivity and differ only in the "type" extra: "1" for order state, "2" for all
		// orders. Row 4 only shows a toast.
		if(position ==0){
			Intent intent = new Intent(this,OrderListActivity.class);
			Bundle mBundle = new Bundle();
			mBundle.putString("type",MYORDERS);
			intent.putExtras(mBundle);
			startActivity(intent);
		}else if(position ==1){
			Intent intent = new Intent(this,OrderListActivity.class);
			Bundle mBundle = new Bundle();
			mBundle.putString("type",QUERYOFORDERS);
			intent.putExtras(mBundle);
			startActivity(intent);
		}else if(position ==2){ 
			Intent intent = new Intent(this,CollectionListActivity.class);
			startActivity(intent);
		}else if(position ==3){ 
			Intent intent = new Intent(this,AddressListActivity.class);
			startActivity(intent);
		}else if(position ==4){ 
			AssistantUtil.ShowToast2(this,"暂无消息",500);
		}else if(position ==5){ 
			Intent intent = new Intent(this,MoreActivity.class);
			startActivity(intent);
		}
	}
	
	/*自定义的listview适配器目录
	 * */
	class myListViewAdapter extends BaseAdapter{
		ArrayList<HashMap<String, String>> listText; 
		public myListViewAdapter(ArrayList<HashMap<String, String>> items){
			listText = items;
		}
		@Override
		public int getCount() {
			return listText.size();
		}
		@Override
		public Object getItem(int position) {
			return listText.get(position);
		}
		@Override  
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			// Reuses the recycled row view when one is supplied and inflates user_center_item only
			// when it is null. The icon and title are reset on every call, so a recycled row never
			// keeps an old label.
			if (view == null){
				view = getLayoutInflater().inflate(R.layout.user_center_item, null);
			}
			imgIcon = (ImageView) view.findViewById(R.id.imgIcon);
			imgIcon.setImageResource(sModuleImg[position]);
			imgIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
			txt_item_title = (TextView) view.findViewById(R.id.txt_item_title);
			txt_item_title.setText(listText.get(position).get("item").toString());
			return view;
		}
			
	}
	
	/**
	 * 用户中心按钮触发事件
	 */
	public void btnExit(View v){
		new AlertDialog.Builder(this)
		.setTitle("注销提示")
		.setMessage("您确定要退出帐号吗？")
		.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(
							DialogInterface dialog,
							int which) {
					}
				})
		.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(
							DialogInterface dialog,
							int which) {
						// Blanks the stored id and password and sets both state flags to "0".
						// commit() writes synchronously, so the cleared values are saved before
						// LoginActivity starts.
						settings = getSharedPreferences("wimart_login_info", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = settings.edit();
					    editor.putString("id","");
						editor.putString("password","");
						editor.putString("state","0");
						editor.putString("login_state","0");
						editor.commit();
						Intent intent = new Intent(UserCenterActivity.this,LoginActivity.class);
						startActivity(intent);
						finish();
					}
				}).show();
	}

	@Override
	public void onBackPressed() {
			// super.onBackPressed() is not called, so Back opens HomeActivity on top instead of
			// finishing this screen.
			Intent intent = new Intent(this,HomeActivity.class);
			startActivity(intent);
	}

}
