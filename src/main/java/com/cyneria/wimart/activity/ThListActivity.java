/*
 * Shows the goods list of the "精品特惠专区" section. onCreate shows a progress dialog and runs
 * TypeAsynTask, which loads adverts, caches them on PalmarStoreApplication and takes the SQL
 * condition of the sixth advert. JPTeHuiAsynTask then fetches goods for that condition, caches
 * them on the application and binds myListViewAdapter. The dialog is dismissed by whichever task
 * ends the chain. A row tap reads the goods id, name and brand id back from the row's text views
 * and opens GoodsInfoFragmentActivity. Back clears the application's brand list and finishes.
 */
package com.cyneria.wimart.activity;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyneria.wimart.application.PalmarStoreApplication;
import com.cyneria.wimart.logic.GetAdvert;
import com.cyneria.wimart.logic.GetGoodsForTid;
import com.cyneria.wimart.model.Advert;
import com.cyneria.wimart.model.Goods;
import com.cyneria.wimart.util.AssistantUtil;
import com.cyneria.wimart.widget.BorderImageView;

import java.util.List;

/**
 * 商品列表
 * 
 * **/
public class ThListActivity extends ListActivity {

	private static String TAG = "货柜下的商品列表GoodsListActivity>>>>>";
	
	public static String childType_sTid = ""; //二级类目的id
	public static String childType_sTname = ""; //二级类目的name
	public static String AGTarget = ""; //广告图片对应的目标
	
	private TextView goodsList_title;
	private PalmarStoreApplication mApp;
	private Dialog progressDialog;
	
	//标题
	private TextView txtHeader = null;
	
	//广告代码实体集合
	private List<Advert> listAdvert = null;
	
	//商品列表元素ID
	private BorderImageView imgGoods_list_image = null;
	private TextView txtGoods_list_name = null;
	private TextView txtGoods_list_sn = null;
	private TextView txtGoods_list_bId = null;
	private TextView txtGoods_list_shop_price = null;
	private TextView txtGoods_list_stock_number = null;
	//商品实体集合
	private List<Goods> listGoods = null;
	
	Bundle bundle = null;
	private String sWhere = "";
	private ListView listView = null;
	private myListViewAdapter myAdapter = null;
	//要执行的SQL语句，从广告类目中取得
	private String sSqlWhereJp = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.th_list);
		
		AssistantUtil.AddActivityList(this);
		AssistantUtil.chkNetWorkState(this);
		
		prepareView();
		
		//加载数据
		TypeAsynTask mTask = new TypeAsynTask();
		mTask.execute();
		
		// The dialog is assigned after execute, but onPostExecute is posted to the UI thread and
		// runs only after onCreate returns, so it finds progressDialog set.
		progressDialog = AssistantUtil.ShowMyDialog(this);
	}
	
	private void prepareView() {
		// goodsList_title and txtHeader refer to the same header view.
		goodsList_title = (TextView)findViewById(R.id.txtHeader);
		mApp = (PalmarStoreApplication) getApplication();
		
		txtHeader = (TextView) findViewById(R.id.txtHeader);
		txtHeader.setText("精品特惠专区");
		/*取得listview对象*/
		listView = (ListView) findViewById(android.R.id.list);
	}

	//绑定商品列表适配器
	private void setListView() {
		
		myAdapter = new myListViewAdapter(listGoods);
		listView.setAdapter(myAdapter);
	}

	//LIST绑定事件响应
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Values come from the tapped row's text views, not from listGoods; the sn view holds the
		// goods id set in getView. A row with an empty sn opens nothing, and an exception here is
		// only logged.
		try {
			txtGoods_list_name = (TextView)v.findViewById(R.id.txtGoods_list_name);
			txtGoods_list_sn = (TextView)v.findViewById(R.id.txtGoods_list_sn);
			txtGoods_list_bId = (TextView)v.findViewById(R.id.txtGoods_list_bId);
			
			String sGoodsName = txtGoods_list_name.getText().toString().trim();
			String sGoodsSN = txtGoods_list_sn.getText().toString().trim();
			String bId = txtGoods_list_bId.getText().toString().trim();
			
			if (!"".equals(sGoodsSN)){
				
				Intent intent = new Intent(this, GoodsInfoFragmentActivity.class);
				bundle = new Bundle();
				bundle.putString("goods_sn", sGoodsSN);
				bundle.putString("goods_name", sGoodsName);
				bundle.putString("bId", bId);
				intent.putExtras(bundle);
				startActivity(intent);
				
			}
		} catch (Exception e) {
			Log.i(TAG, "加载完毕");
		}
	}
	
	//监听系统返回键的点击事件
	public void onBackPressed() {
			this.backMethod();
	}

	//功能：返回方法操作
	public void backMethod() {
			// Clears the brand list cached on the application before closing, so the next screen
			// does not see it.
			mApp.setListBrand(null);
			this.finish();
	}
	
	//精品特惠 获取数据
	class JPTeHuiAsynTask extends AsyncTask<Void, Void, String>{

		@Override
		protected String doInBackground(Void... params) {
			String sResult = "";
			try {
				sResult = "0";
				
				GetGoodsForTid getGoods = new GetGoodsForTid();
				// listGoods starts null in every new instance, so this branch always fetches and
				// overwrites the application's cached list. The cache is reused only if this
				// instance already holds a list.
				if(listGoods == null){
					listGoods = getGoods.getGoodsForSql(sSqlWhereJp, null);
					mApp.setListGoods(listGoods);
				}else{
					listGoods = mApp.getListGoods();
				}
				Log.i("JPTeHuiAsynTask", "============="+sSqlWhereJp.trim());
				
			} catch (Exception e) {
				sResult = "9";
				System.out.println("TopTenAsynTask>>>>>"+e);
			}
			return sResult;
		}
		
		protected void onPostExecute(String result) {
			progressDialog.dismiss();
			// The adapter is bound only for a non-empty list, which keeps getCount from meeting a
			// null list.
			if(listGoods != null && listGoods.size() >0){
				setListView();
			}
			// "0" is the success code here; the no-results toast appears only when sWhere is
			// non-empty.
			if(result.equals("0")){
				if (!"".equals(sWhere)){
					AssistantUtil.ShowToast2(ThListActivity.this, "没有您搜索的商品，请换个关键词试试", 500);
				}
			}else if(result.equals("9")){
				AssistantUtil.ShowToast2(ThListActivity.this, "数据加载异常，请联系我们！", 500);
			}
		}
	}
	
	//查询类型信息
	class TypeAsynTask extends AsyncTask<Void, Void, String>{
		
		@Override
		protected String doInBackground(Void... params) {
			// " " means success with no toast. Six or more adverts keep " " and start the goods
			// task. Five or fewer with no exception turn into "0" and show the poor-network toast.
			// An exception gives "9".
			String sResult = " ";
			try {
				
				GetAdvert getAdvert = new GetAdvert();
				if(mApp.getListAdvert() == null){
					// The arguments are passed as they stand; the result is cached on the
					// application, so later screens skip this fetch.
					listAdvert = getAdvert.init("8", "", "2,3,4,5,6,7,8,9", null);
					mApp.setListAdvert(listAdvert);
				}else{
					listAdvert = mApp.getListAdvert();
				}
			} catch (Exception e) {
				sResult = "9";
				System.out.println("TypeAsynTask>>>>>"+e);
			}
			
			return sResult;
		}
		
		protected void onPostExecute(String result) {
			// At least six adverts are needed, because the query condition is read from index 5.
			if (listAdvert!=null && listAdvert.size()>5){
				//动态传入执行SQL：条件
				sSqlWhereJp = listAdvert.get(5).getExeSql().trim();
				
				JPTeHuiAsynTask mJPTeHuiTask = new JPTeHuiAsynTask();
				mJPTeHuiTask.execute();
				
			}else{
				 // Dismissed here because JPTeHuiAsynTask, which would otherwise dismiss it, is
				 // not started on this path.
				 progressDialog.dismiss();
				 if (!"9".equals(result)) result = "0";
			}
			
			if (result.equals("0")){
				AssistantUtil.ShowToast2(ThListActivity.this, "网络不佳，部分数据未加载完成", Toast.LENGTH_SHORT);
			}else if (result.equals("9")){
				AssistantUtil.ShowToast2(ThListActivity.this, "数据加载异常，请联系我们", Toast.LENGTH_SHORT);
			} 

			
		}
	}
	
	//商品列表适配器
	class myListViewAdapter extends BaseAdapter{
		
		List<Goods> goodsItems;
		
		public myListViewAdapter(List<Goods> goodsListItem) {
			goodsItems = goodsListItem;
		}

		@Override
		public int getCount() {
			return goodsItems.size();
		}

		@Override
		public Object getItem(int position) {
			return goodsItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			
			// Recycled row views are reused and only inflated when Android passes none.
			if(view == null){
				view = getLayoutInflater().inflate(R.layout.goods_list_item, null);
			}
			
			//商品ID与注册时间
			String sId = goodsItems.get(position).getId().trim();
			String sAddTime = goodsItems.get(position).getAddDateTime().trim();
			imgGoods_list_image = (BorderImageView)view.findViewById(R.id.imgGoods_list_image);
			
			//商品图片
			String sGoodsImg = goodsItems.get(position).getCover().trim();
			
			String url = "";
			// An empty cover or "goods_img.jpg" uses the built-in drawable. Otherwise the URL is
			// built from the add time, id and file name, and an empty URL also falls back to the
			// drawable.
			if("".equals(sGoodsImg) || "goods_img.jpg".equals(sGoodsImg)){
				url = "goods_img.jpg";
			}else{
				url = AssistantUtil.GetGoodsImgUrl(sAddTime, sId, sGoodsImg);				
			}

			if (!"".equals(sGoodsImg) && !"goods_img.jpg".equals(sGoodsImg) && !"".equals(url)){
				AssistantUtil.AddImage(sGoodsImg, url, imgGoods_list_image);
			}else{
				imgGoods_list_image.setImageResource(R.drawable.goods_img);
			}
			
			String sGoodsName = goodsItems.get(position).getProductName();
			txtGoods_list_name = (TextView)view.findViewById(R.id.txtGoods_list_name);
			// Names longer than 26 characters are cut. For example, a 30-character name shows its
			// first 26 characters followed by "...".
			if (sGoodsName.length()>26){
				sGoodsName = sGoodsName.substring(0, 26)+"...";
			}
			txtGoods_list_name.setText(sGoodsName);
			
			txtGoods_list_sn = (TextView)view.findViewById(R.id.txtGoods_list_sn);
			// The sn view receives the goods id; onListItemClick sends this value on as
			// "goods_sn".
			txtGoods_list_sn.setText(goodsItems.get(position).getId());
			
			txtGoods_list_bId = (TextView)view.findViewById(R.id.txtGoods_list_bId);
			txtGoods_list_bId.setText(goodsItems.get(position).getBrandId());
			
			txtGoods_list_shop_price = (TextView)view.findViewById(R.id.txtGoods_list_shop_price);
			txtGoods_list_shop_price.setText("￥"+goodsItems.get(position).getSellPrice().toString());
					
			txtGoods_list_stock_number = (TextView)view.findViewById(R.id.txtGoods_list_stock_number);
			// Any stock above zero shows the in-stock text; zero or negative shows out of stock.
			if(goodsItems.get(position).getStock()>0){
				//有货
				txtGoods_list_stock_number.setText(R.string.goods_info_stock);
			}else{
				//没有货
				txtGoods_list_stock_number.setText(R.string.goods_info_stock_no);
			}
			
			return view;
		}
		
	}
}
