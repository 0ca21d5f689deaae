/*
 * Fetches the goods that match a where-clause passed in the intent on a background task, then
 * shows them in a grid eight at a time and adds the next eight each time the user stops scrolling
 * at the bottom. onCreate reads the extras, binds the views, starts TypeAsynTask and shows a
 * progress dialog. onPostExecute records the full list size and builds the adapter with the first
 * page. AutoLoadListener then posts loadMoreData, which copies the next slice of listGoods into
 * that same adapter, so listGoods, dataSize, myAdapter and progressDialog are shared across these
 * steps. Tapping a cell, the back button or the back key swaps HomeActivityGroup's content for the
 * detail or home screen.
 */
package com.cyneria.wimart.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cyneria.wimart.activityGroup.HomeActivityGroup;
import com.cyneria.wimart.logic.GetGoodsForTid;
import com.cyneria.wimart.model.Goods;
import com.cyneria.wimart.util.AssistantUtil;

import java.util.ArrayList;
import java.util.List;

public class FavorableGoodsActivity extends Activity {
	private static String TAG = "每周优惠>>>>>";
	private TextView txtHeader, btnBack;
	private Button loadMoreButton;
	private Dialog progressDialog;
	
	private View loadMoreView = null;
	private GridViewAdapter myAdapter=null;
	private ProgressBar loadProgress=null;

	/**
	 * Built as a field on the main thread, so the delayed load-more runnable runs on the UI
	 * thread, where the adapter may be changed.
	 */
	private final Handler handler = new Handler();			//处理程序
	private int lastItemIndex = 0;
	private int visibleItemCount;
	/**
	 * Set from listGoods.size() only when the fetch returns a non-empty list; otherwise it stays
	 * 0.
	 */
	private int dataSize = 0;		//列表的元素总数
	/**
	 * Used both as the length of the first page and as the number of items each scroll-to-bottom
	 * appends.
	 */
	private int pageSize = 8;		//每次读取数据条数
	
	private GridView mgv_goods;
	private List<Goods> listGoods = null;
	private TextView txt_name;
	private TextView txt_m_price;
	private TextView txt_f_price;
	private ImageView img_cover;
	private TextView txt_id;

	/**
	 * First holds the incoming extras, then is replaced by the outgoing bundle when a cell is
	 * tapped.
	 */
	Bundle bundle = null;
	/**
	 * Passed to the fetch and forwarded unchanged to the detail screen, so that screen receives
	 * the same filter.
	 */
	private String sSqlWhere = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favorable_goods);
		
		AssistantUtil.AddActivityList(this);
		AssistantUtil.chkNetWorkState(this);
		
		// GetBundle must run before init because the task reads sSqlWhere, and prepareView must
		// run before it because setListView uses mgv_goods.
		GetBundle();
		prepareView();
		init();
	}
	
	private void GetBundle() {
		try {
			bundle = this.getIntent().getExtras();
			// With no extras or no "sql_where" key, trim() on the null value throws; the catch
			// only logs it, and the fetch runs with sSqlWhere left as "".
			sSqlWhere = bundle.getString("sql_where").trim();
		} catch (Exception e) {
			Log.i(TAG, "获取传递值失败：" + e);
		}
	}
	
	private void prepareView() {
		txtHeader = (TextView) findViewById(R.id.txtHeader);
		btnBack = (TextView) findViewById(R.id.btnBack);
		mgv_goods = (GridView) findViewById(R.id.mgv_goods);

		txtHeader.setText(R.string.category_favorable);
		btnBack.setOnClickListener(new btnBackListener());
	}	
	
	private void init() {
		TypeAsynTask asynTask=new TypeAsynTask();
		asynTask.execute();
		// Shown after execute(), but onPostExecute is delivered on this same main thread only
		// after onCreate returns, so progressDialog is already set when it is dismissed there. The
		// dialog is built on getParent(), the activity hosting this one.
		progressDialog = AssistantUtil.ShowMyDialog(this.getParent());
	}

	/**
	 * Copies the first min(pageSize, dataSize) goods into fresh Goods objects with trimmed
	 * strings; for example, dataSize 5 gives 5 items and dataSize 20 gives 8.
	 */
	private void initializeAdapter() {
		List<Goods> goods = new ArrayList<Goods>();
		//当前页加载数据
		int endNum=pageSize;
		if(pageSize > dataSize)
			endNum=dataSize;
		for (int i = 0; i <endNum; i++) {
			Goods item = new Goods();
			item.setId(listGoods.get(i).id.trim());
			item.setProductName(listGoods.get(i).productName.trim());
			item.setCover(listGoods.get(i).cover.trim());
			item.setMarketPrice(new Double(listGoods.get(i).marketPrice));
			item.setSellPrice(new Double(listGoods.get(i).sellPrice));
			item.setAddDateTime(listGoods.get(i).addDateTime.trim());

			goods.add(item);
		}
		
		myAdapter = new GridViewAdapter(goods);
	}

	/**
	 * Appends the next slice, starting at the adapter's current count. With dataSize 20: count 8
	 * gives 16 < 20, so items 8 to 15 are added; count 16 gives 24, not < 20, so the else branch
	 * adds items 16 to 19. When pageSize + count equals dataSize, the else branch adds the same
	 * remaining items. The caller must call notifyDataSetChanged afterwards.
	 */
	private void loadMoreData() {
		int count = myAdapter.getCount();
		//每次读取pageSize条数据，判断数据是否大于pageSize条
		if (pageSize+count < dataSize) {
			//是
			for (int i = count; i < pageSize+count; i++) {
				Goods item = new Goods();
				item.setId(listGoods.get(i).id.trim());
				item.setProductName(listGoods.get(i).productName.trim());
				item.setCover(listGoods.get(i).cover.trim());
				item.setMarketPrice(new Double(listGoods.get(i).marketPrice));
				item.setSellPrice(new Double(listGoods.get(i).sellPrice));
				item.setAddDateTime(listGoods.get(i).addDateTime.trim());
				myAdapter.goodsItems.add(item);
			}
		} else {
			//否
			for (int i = count; i < dataSize; i++) {
				Goods item = new Goods();
				item.setId(listGoods.get(i).id.trim());
				item.setProductName(listGoods.get(i).productName.trim());
				item.setCover(listGoods.get(i).cover.trim());
				item.setMarketPrice(new Double(listGoods.get(i).marketPrice));
				item.setSellPrice(new Double(listGoods.get(i).sellPrice));
				item.setAddDateTime(listGoods.get(i).addDateTime.trim());
				myAdapter.goodsItems.add(item);
			}
		}
	}

	/**
	 * The adapter is created here, after dataSize is known, and every later page is appended to
	 * its goodsItems list.
	 */
	private void setListView() {
		initializeAdapter();
		mgv_goods.setAdapter(myAdapter);
		mgv_goods.setOnScrollListener(new AutoLoadListener(callBack));
		
		mgv_goods.setOnItemClickListener(new ItemClickListener());
	}
	
	/**
	 * Shows its text as a short toast; each AutoLoadListener stores it as mCallback.
	 */
	AutoLoadCallBack callBack = new AutoLoadCallBack() {
		@Override
		public void execute(String txt) {
			AssistantUtil.ShowToast2(FavorableGoodsActivity.this, txt, Toast.LENGTH_SHORT);
		}
	};

	public interface AutoLoadCallBack {
		public void execute(String str);
	}

	/**
	 * goodsItems is the live list that loadMoreData appends to. getItem and getItemId both return
	 * the position itself.
	 */
	class GridViewAdapter extends BaseAdapter {
		List<Goods> goodsItems;

		public GridViewAdapter(List<Goods> goodsListItem) {
			goodsItems = goodsListItem;	
		}

		@Override
		public int getCount() {
			return goodsItems.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}


		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			// The recycled view is reused and only inflated when null; every child is looked up
			// and set again on each call, so a reused cell never keeps another item's data.
			if (view == null) {
				view = getLayoutInflater().inflate(R.layout.favorable_goods_item, null);
			}
			
			String sId = goodsItems.get(position).getId().trim();
			String sAddTime = goodsItems.get(position).getAddDateTime().trim();
			img_cover = (ImageView) view.findViewById(R.id.img_cover);
			String sGoodsImg = goodsItems.get(position).getCover().trim();  
			String url = "";
			//拼接图片路径
			if(!"".equals(sGoodsImg) && !"goods_img.jpg".equals(sGoodsImg)){
				url = AssistantUtil.GetGoodsImgUrl(sAddTime, sId, sGoodsImg);
			}else{
				url = "goods_img.jpg";
			}
			// The bundled drawable is used for an empty or placeholder cover name, and also when
			// the built URL comes back as the placeholder name; otherwise AssistantUtil.AddImage
			// loads the picture into the cell.
			if("".equals(sGoodsImg) || "goods_img.jpg".equals(sGoodsImg) || "goods_img.jpg".equals(url)){
				img_cover.setImageDrawable(getResources().getDrawable(R.drawable.goods_img));
			}else{
				AssistantUtil.AddImage(sGoodsImg,url,img_cover);
			}
			
			String sGoodsName = goodsItems.get(position).getProductName();
        	txt_name = (TextView) view.findViewById(R.id.txt_name);
        	// Names longer than 10 characters are cut to their first 10, so a 14-character name
        	// shows only its first 10.
        	if(sGoodsName.length() > 10){
        		sGoodsName = sGoodsName.substring(0, 10);
        	}
        	txt_name.setText(sGoodsName);
        	
			txt_f_price = (TextView) view.findViewById(R.id.txt_favorable_price);
			txt_f_price.setText("优惠价：￥" + goodsItems.get(position).sellPrice);
			
			txt_m_price = (TextView) view.findViewById(R.id.txt_market_price);
			String sMarket = "市场价：￥" + goodsItems.get(position).marketPrice;
			SpannableString ss = new SpannableString(sMarket);
			StrikethroughSpan strikeThrough = new StrikethroughSpan();
			// The strike-through spans the whole market-price string from index 0 to its length;
			// EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge unstruck.
			ss.setSpan(strikeThrough, 0, sMarket.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			txt_m_price.setText(ss);
        	
			// ItemClickListener reads the id written here back from the tapped cell to choose
			// which goods to open.
			txt_id = (TextView) view.findViewById(R.id.txt_id);
			txt_id.setText(goodsItems.get(position).getId());

			return view;
		}
	}

	/**
	 * Acts only when scrolling stops. lastVisiblePosition and lastVisiblePositionY remember the
	 * last bottom hit that triggered a load, so stopping again at the same bottom does not load
	 * twice.
	 */
	class AutoLoadListener implements AbsListView.OnScrollListener {
		private AutoLoadCallBack mCallback;			
		
		private int lastVisiblePosition = 0,						
				lastVisiblePositionY = 0;						
		
		public AutoLoadListener(AutoLoadCallBack callback) {
			mCallback = callback;
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			
			switch (scrollState) {
	            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:			// 当不滚动时
	            	int pageNum = view.getLastVisiblePosition() + 1;
	            	pageNum = pageNum % pageSize;
	            	int pageCount = 0;
	            	if(pageNum > 0 && view.getLastVisiblePosition() > pageSize){
	            		pageCount = (view.getLastVisiblePosition() + 1) / pageSize + 1;
	            	}
	            	
	            	// 判断是否 滚到最后一行
	                 if (view.getLastVisiblePosition() == (view.getCount() - 1)){
	                	 // Takes the on-screen y of the last child, which must differ from the
	                	 // remembered y for the bottom hit to count as new.
	                	 View v = view.getChildAt(view.getChildCount() - 1);
	                    int[] location = new int[2];
	                    v.getLocationOnScreen(location);
	                    int y = location[1];

	                    // A new bottom hit is recorded and the method returns before the reset
	                    // below. Any other case falls through to the reset, so the next bottom hit
	                    // counts as new again.
	                    if (view.getLastVisiblePosition() != lastVisiblePosition 
	                    		&& lastVisiblePositionY != y) {
	                        // 第一次拖至底部
	                    	if (myAdapter.getCount() < dataSize) {
	                    		progressDialog = AssistantUtil.ShowMyDialog(FavorableGoodsActivity.this.getParent());
	            				// After 1000 ms the runnable appends the next page, tells the grid
	            				// to refresh and dismisses the dialog stored in the shared field.
	            				handler.postDelayed(new Runnable() {
	            					@Override
	            					public void run() {
	            						loadMoreData();
	            						myAdapter.notifyDataSetChanged();
	            						progressDialog.dismiss();
	            					}
	            				}, 1000);
	            				
	            			}
	                             
	                             
	                             lastVisiblePosition = view.getLastVisiblePosition();
	                             lastVisiblePositionY = y;
	                             return;
	                         } else if (view.getLastVisiblePosition() == lastVisiblePosition) {
	                             // 第二次拖至底部
	                         }
	                     }
	                     // Clears the remembered bottom hit whenever the idle position is not a
	                     // new bottom.
	                     lastVisiblePosition = 0;
	                     lastVisiblePositionY = 0;
	                     break;
	            }
		}
	}
	
	/**
	 * Takes the name and id from the tapped cell's text views rather than from the adapter; a cell
	 * with an empty id does nothing.
	 */
	class ItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {  
        	txt_name = (TextView) v.findViewById(R.id.txt_name);
			txt_id = (TextView) v.findViewById(R.id.txt_id);
			
			String sGoodsName = txt_name.getText().toString().trim();
        	String sGoodsSN = txt_id.getText().toString().trim();
		
			if(!"".equals(sGoodsSN)
					){
				// The detail screen is started inside HomeActivityGroup.group's
				// LocalActivityManager under the id "GoodsInfoActivity", and its decor view
				// becomes the group's content. It therefore replaces this screen inside the group
				// window; "actGroupName" tells it which screen it came from.
				Intent intent = new Intent(FavorableGoodsActivity.this, GoodsInfoFragmentActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				bundle = new Bundle();
				bundle.putString("goods_sn", sGoodsSN);
				bundle.putString("goods_name", sGoodsName);
				bundle.putString("sql_where", sSqlWhere);
				bundle.putString("actGroupName", "FavorableGoods");
				intent.putExtras(bundle);
				
				Window w = HomeActivityGroup.group.getLocalActivityManager().startActivity(
						"GoodsInfoActivity", intent);
				View view = w.getDecorView();
				HomeActivityGroup.group.setContentView(view);
			}
        }
	}
	
	class btnBackListener implements View.OnClickListener {
		public void onClick(View v) {
			backMethod();
		}
	}
	
	/**
	 * The back key and the back button both go through backMethod instead of finishing this
	 * activity.
	 */
	@Override
	public void onBackPressed() {
		backMethod();
	}

	/**
	 * Restores the home screen by starting HomeActivity under the id "HomeActivity" in the group
	 * and setting its decor view as the group's content.
	 */
	public void backMethod() {
		Intent intent = new Intent(FavorableGoodsActivity.this,
				HomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Window w = HomeActivityGroup.group.getLocalActivityManager().startActivity("HomeActivity",intent);
		View view = w.getDecorView();
		HomeActivityGroup.group.setContentView(view);
	}
	
	/**
	 * Returns "0" when the fetch completes and "9" when it throws. listGoods is assigned on the
	 * background thread and read in onPostExecute.
	 */
	class TypeAsynTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			String sResult = "0";
			try {
				GetGoodsForTid getGoods = new GetGoodsForTid();
				listGoods = getGoods.getGoodsForSql(sSqlWhere, null);
			} catch (Exception e) {
				sResult = "9";
				System.out.println("TypeAsynTask>>>>>" + e);
			}

			return sResult;
		}

		@Override
		protected void onPostExecute(String result) {
			progressDialog.dismiss();
			String state="0";
			// A non-empty list overrides the task result with "1" and fills the grid. Otherwise
			// "0" (no data) shows a toast and finishes, and "9" shows an error toast while the
			// screen stays open.
			if(listGoods != null && listGoods.size()>0){
				dataSize = listGoods.size();
				setListView();
				state="1";
			}
			else{
				state=result;
			}
			if("0".equals(state)){
				AssistantUtil.ShowToast2(FavorableGoodsActivity.this, "没有获取到数据",Toast.LENGTH_SHORT);
				finish();
			}
			else if("9".equals(state)){
				AssistantUtil.ShowToast2(FavorableGoodsActivity.this,"数据加载异常，请联系我们",Toast.LENGTH_SHORT);
			}
		}
	}
	
}
