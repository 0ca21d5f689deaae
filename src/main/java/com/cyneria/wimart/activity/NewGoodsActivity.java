/*
 * Shows a grid of new goods, taken from the list cached on the application object or, when that
 * cache is empty, fetched as one page from the server on a background task and then cached. The
 * adapter starts with at most iPageSize items copied from that list. When scrolling stops at the
 * bottom, the scroll listener appends the next page from the same in-memory list after a
 * one-second delay behind a progress dialog. listGoods, dataSize, myAdapter and progressDialog are
 * shared by these steps, and dataSize and listGoods must be set before setListView runs. Tapping a
 * cell reads its hidden id, name and brand id and opens the goods detail screen.
 */
package com.cyneria.wimart.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyneria.wimart.application.PalmarStoreApplication;
import com.cyneria.wimart.logic.GetGoodsForTid;
import com.cyneria.wimart.model.Goods;
import com.cyneria.wimart.util.AssistantUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 新品上柜
 */
@SuppressLint("UseValueOf")
public class NewGoodsActivity extends Activity {
	private static String TAG = "新品上柜>>>>>";
	
	/**
	 * These view fields are reassigned for every cell in getView and again in onItemClick, so they
	 * only ever point at the last cell bound or clicked.
	 */
	private TextView txtHeader;
	private ImageView img_cover;
	private TextView txt_price;
	private TextView txt_name;
	private TextView txt_id,txt_bId;
	private LinearLayout new_layoutId;

    private PalmarStoreApplication mApp;
	private TextView backBtn;
	private GridView mgv_goods;
	private List<Goods> listGoods = null;	
	private GridViewAdapter myAdapter = null;
    private final Handler handler = new Handler();
	private int lastItemIndex = 0;     //当前最后项的下标
	private int dataSize = 0;
	//计算得到当前屏幕显示的项目数
	private int visibleItemCount;
	/**
	 * Sent as the page number of the single server request; nothing here changes it from 1.
	 */
	private int iPageIndex = 1;
	/**
	 * Used both as the server page size and as the number of items added to the grid per local
	 * page.
	 */
	private int iPageSize = 18;  //每页显示的个数
	private String Bid = "";    //品牌ID
	
    /**
     * Assigned in init and in the scroll listener; dismissed by onPostExecute and by the delayed
     * load-more runnable respectively.
     */
    private Dialog progressDialog;
	
    /**
     * Shows the given text as a short toast; AutoLoadListener uses it to report that nothing more
     * can load.
     */
    AutoLoadCallBack callBack = new AutoLoadCallBack() {
    	@Override
    	public void execute(String url) {
    		AssistantUtil.ShowToast2(NewGoodsActivity.this, url,Toast.LENGTH_SHORT);		
    	}
    };
    
    
	public interface AutoLoadCallBack {
        public void execute(String url);
    }

    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	// Must come before setContentView, because Android rejects window features requested after
    	// content is added.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_goods);
		
		AssistantUtil.AddActivityList(this);
		AssistantUtil.chkNetWorkState(this);
		
		// Must run before init, which uses mApp and new_layoutId set here.
		prepareView();
		init();
    }
	
    
    private void prepareView() {
    	txtHeader = (TextView) findViewById(R.id.txtHeader);
    	mgv_goods = (GridView) this.findViewById(R.id.mgv_goods);
        backBtn = (TextView) this.findViewById(R.id.btnBack);
        new_layoutId = (LinearLayout) this.findViewById(R.id.new_layoutId);
        mApp = (PalmarStoreApplication) this.getApplication();    		
        mApp.setCurTabId(0);  
    	mApp.setTabsBool(true);
    	
        this.backBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {            	
            	backMethod();
            }
        });    
        txtHeader.setText("新品上柜");
	}
    
    private void init() {
    	listGoods = mApp.getNewGoods();
		// A null or empty cache starts the fetch; an empty but non-null list is never re-fetched,
		// because doInBackground only requests when listGoods is null, so the task then reports
		// "0" and the screen closes.
		if (listGoods == null || listGoods.size() == 0) {
			//如果没有数据就向服务器请求数据
			TypeAsynTask asynTask = new TypeAsynTask();
			asynTask.execute();
			// The dialog is assigned after execute, but onPostExecute runs later on this same main
			// thread, so the field is set before it is dismissed.
			progressDialog = AssistantUtil.ShowMyDialog(NewGoodsActivity.this);
		}
		else {
			// The grid container is shown only once data is in hand, here or in onPostExecute.
			new_layoutId.setVisibility(View.VISIBLE);
			dataSize = listGoods.size();
			setListView();
			Log.i(TAG, "==NewlistGoods====" + listGoods);
		}
	}
    
    
    //GridView适配器
    @SuppressLint("UseValueOf")
  	private void initializeAdapter() {
      	List<Goods> goods = new ArrayList<Goods>();
  		// First page is the smaller of iPageSize and dataSize, e.g. 18 against 7 goods gives 7
  		// cells.
  		int firstPageSize = iPageSize;
  		if (iPageSize > dataSize) {
  			firstPageSize = dataSize;
  		}   			
  		for (int i=0; i<firstPageSize; i++) {
  			// Each item is copied with trimmed strings, so the adapter list is separate from
  			// listGoods; the string fields must not be null or trim throws.
  			Goods item = new Goods();
			item.setId(listGoods.get(i).id.trim());
			item.setProductName(listGoods.get(i).productName.trim());
			item.setCover(listGoods.get(i).cover.trim());
			item.setMarketPrice(new Double(listGoods.get(i).marketPrice));
			item.setSellPrice(new Double(listGoods.get(i).sellPrice));
			item.setStock(new Integer(listGoods.get(i).stock));
			item.setAddDateTime(listGoods.get(i).addDateTime.trim());
			item.setBrandId(listGoods.get(i).brandId.trim());
  			goods.add(item);
  		}
  		myAdapter = new GridViewAdapter(goods);
    }
    
    
    //加载更多数据
    private void loadMoreData() {
    	// The count of cells already shown is the start index of the next page. With dataSize 40:
    	// count 18 gives 36 < 40, so indices 18 to 35 are added; count 36 gives 54, so the else
    	// branch adds 36 to 39.
    	int count = myAdapter.getCount();
		if ( iPageSize+count < dataSize) {
			for (int i=count; i<(iPageSize+count); i++) {
				Goods item = new Goods();				
				item.setId(listGoods.get(i).id.trim());
				item.setProductName(listGoods.get(i).productName.trim());
				item.setCover(listGoods.get(i).cover.trim());
				item.setMarketPrice(new Double(listGoods.get(i).marketPrice));
				item.setSellPrice(new Double(listGoods.get(i).sellPrice));
				item.setStock(new Integer(listGoods.get(i).stock));
				item.setAddDateTime(listGoods.get(i).addDateTime.trim());
				item.setBrandId(listGoods.get(i).brandId.trim());
				myAdapter.goodsItems.add(item);
			}
		}
		else {
	    	for (int i=count; i<dataSize; i++) {
	    		Goods item = new Goods();
	    		item.setId(listGoods.get(i).id.trim());
				item.setProductName(listGoods.get(i).productName.trim());
				item.setCover(listGoods.get(i).cover.trim());
				item.setMarketPrice(new Double(listGoods.get(i).marketPrice));
				item.setSellPrice(new Double(listGoods.get(i).sellPrice));
				item.setStock(new Integer(listGoods.get(i).stock));
				item.setAddDateTime(listGoods.get(i).addDateTime.trim());
				item.setBrandId(listGoods.get(i).brandId.trim());
				myAdapter.goodsItems.add(item);
			}
		}
    }
    
    
    //显示GridView列表
    private void setListView() {
        //创建GridView适配器
		initializeAdapter();
		//在GridView中显示适配器的内容
		mgv_goods.setAdapter(myAdapter);
        //刷新适配器
		myAdapter.notifyDataSetChanged();
		//滚动到底部时自动加载更多
		mgv_goods.setOnScrollListener(new AutoLoadListener(callBack));
		//监听商品项点击
		mgv_goods.setOnItemClickListener(new ItemClickListener());			
	}
    
    
    //监听GridView，自动加载更多
    class AutoLoadListener implements OnScrollListener {
    	
  		private AutoLoadCallBack mCallback;    		
  		public AutoLoadListener(AutoLoadCallBack callback) {
          mCallback = callback;
  		}
  		
  		/**
  		 * Position and screen y of the last cell from the previous stop at the bottom, used to
  		 * tell a first arrival from a repeated one.
  		 */
  		private int lastVisiblePosition = 0, lastVisiblePositionY = 0;
  		@Override
  		public void onScroll(AbsListView view, int firstVisibleItem,
  				int visibleItemCount, int totalItemCount) { 	
  			
  		}
  		
  		
  		@Override
  		public void onScrollStateChanged(AbsListView view, int scrollState) {
  			// Works only when scrolling comes to rest, not on every scroll frame.
  			if ( scrollState == OnScrollListener.SCROLL_STATE_IDLE ) {
  				int locationPage = (view.getLastVisiblePosition()+1)%iPageSize; //计算是否为等分页
  				if ( locationPage>0 && view.getLastVisiblePosition()>iPageSize) { 
  					int incomePages = (view.getLastVisiblePosition()+1) / iPageSize + 1; 
  				}

  				// True only when the last adapter item is on screen.
  				if ( view.getLastVisiblePosition() == (view.getCount() - 1) ) {   					
  					// The last child is the bottom cell; its absolute y is compared with the
  					// stored value.
  					View v = view.getChildAt( view.getChildCount() - 1 );  					
  					int[] location = new int[2];  					
  					v.getLocationOnScreen(location); //获取在屏幕上的绝对坐标  					
  					int y = location[1];  					
  					// Both position and y must differ from the stored ones to count as a first
  					// arrival; if only one differs, neither branch runs and the stored values are
  					// cleared below.
  					if ( view.getLastVisiblePosition() != lastVisiblePosition && lastVisiblePositionY != y ) {   							
  						//第一次拖至底部
  						if (myAdapter.getCount() < dataSize) {
							progressDialog = AssistantUtil.ShowMyDialog(NewGoodsActivity.this);
  							// The Handler was created on the main thread, so the runnable appends
  							// and refreshes the adapter there after 1000 ms.
  							handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                	loadMoreData();  //加载更多数据
                                	myAdapter.notifyDataSetChanged();    
                                	progressDialog.dismiss();									
                                }									
                            }, 1000); 
  						}				
  						lastVisiblePosition = view.getLastVisiblePosition();									
  						lastVisiblePositionY = y;									
  						// Returning skips the reset below, so the next stop at the same spot
  						// triggers the finished message.
  						return;
  					} else if ( view.getLastVisiblePosition() == lastVisiblePosition && lastVisiblePositionY == y ) {  						
  						//如果两次拖至底部
  						mCallback.execute( "已加载完毕" );
  					}
  				}
  				// After the finished message or any stop away from the bottom, the next arrival
  				// counts as first again.
  				lastVisiblePosition = 0;
  				lastVisiblePositionY = 0;
  			}
  		}
    }
    
    
    /**
     * goodsItems is the same list loadMoreData appends to directly before calling
     * notifyDataSetChanged.
     */
    class GridViewAdapter extends BaseAdapter {		        	 	
        List<Goods> goodsItems;        
        public GridViewAdapter(List<Goods> goodsListItem) {
        	goodsItems = goodsListItem;
        }
        
        //商品项数量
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
        
        //生成每个商品项的视图
        @Override
        public View getView(int position, View view, ViewGroup parent) {
        	if (view == null) {
                // A new cell is inflated only when no recycled view is passed in.
                view = getLayoutInflater().inflate(R.layout.news_goods_item, null);
            }       
        	img_cover = (ImageView) view.findViewById(R.id.img_cover);
        	txt_price = (TextView) view.findViewById(R.id.txt_price);
        	txt_name = (TextView) view.findViewById(R.id.txt_name);
            txt_id = (TextView) view.findViewById(R.id.txt_id);         
            txt_bId = (TextView) view.findViewById(R.id.txt_bId);
            
            String sId = goodsItems.get(position).getId().trim(); 
    		String sGoodsImg = goodsItems.get(position).getCover().trim();   
    		String sAddTime = goodsItems.get(position).getAddDateTime().trim(); 
    		System.out.println("============" + sGoodsImg);
    		String url = "";
    		// An empty cover or the placeholder file name keeps the placeholder; otherwise the
    		// image URL is built from add time, id and cover.
    		if ( "".equals(sGoodsImg) || "goods_img.png".equals(sGoodsImg) ) {
    			url = "goods_img.png";
    		}
    		else {
    			url = AssistantUtil.GetGoodsImgUrl(sAddTime, sId, sGoodsImg);
    		}
    		
    		// The bundled drawable is also used when the built URL equals the placeholder name.
    		if ( "".equals(sGoodsImg) || "goods_img.png".equals(sGoodsImg) 
    				|| "goods_img.png".equals(url) ) {
    			img_cover.setImageDrawable(getResources().getDrawable(R.drawable.goods_img));    			
    		}
    		else {
    			AssistantUtil.AddImage(sGoodsImg, url, img_cover);
    		}   		
    		String sGoodsPrice = goodsItems.get(position).getSellPrice().toString();
    		String sGoodsName = goodsItems.get(position).getProductName().toString();			
            txt_price.setText("￥"+sGoodsPrice);
            // Names longer than 8 characters are cut, e.g. a 10-character name shows its first 8
            // plus "...".
            if (sGoodsName.length()>8) {
        		sGoodsName = sGoodsName.substring(0, 8)+"...";
        	}
            txt_name.setText(sGoodsName.trim());
            // Id and brand id are written into hidden text views so ItemClickListener can read
            // them from the clicked cell.
            txt_id.setText(goodsItems.get(position).getId());  
            txt_bId.setText(goodsItems.get(position).getBrandId());  
            
            Log.i(TAG, ":"+url);
            return view;
        }
    }
    
    
    //异步获取查询列表数据
    class TypeAsynTask extends AsyncTask<Void, Void, String> {    	
		@Override
		protected String doInBackground(Void... arg0) {
			String sOrderBy = "3";
			// "0" is returned when no exception occurs, "9" when the request throws.
			String sResult = "0";
			try {
				GetGoodsForTid getGoods = new GetGoodsForTid();	
				//如果没有数据就向服务器请求数据
				if (listGoods == null) {
			    	
					// The fetched page is cached on the application so a later visit skips the
					// request.
					listGoods = getGoods.getGoodsListForCid("", "", sOrderBy, iPageIndex+"", iPageSize+"", null, true);		    	
			    	mApp.setNewGoods(listGoods);
				}
			} catch (Exception e) {				
				sResult = "9";
				System.out.println("TypeAsynTask>>>>>"+e);
			}
		    return sResult;
		}
		
		@Override
		protected void onPostExecute(String result) {			
			progressDialog.dismiss();	
			new_layoutId.setVisibility(View.VISIBLE);			
			String sFlag = result;
			// A null or empty result shows a message and closes the screen instead of showing an
			// empty grid; a failed request shows the error message.
			if (listGoods!=null && listGoods.size()>0) {
				// A non-empty list overrides the result code with "1", so neither message is
				// shown.
				dataSize = listGoods.size();
				sFlag = "1";
				setListView();			    	
			}
			if ( "0".equals(sFlag) ) {
				AssistantUtil.ShowToast2(NewGoodsActivity.this, "没有获取到数据",Toast.LENGTH_SHORT);
				finish();
			}
			else if ( "9".equals(sFlag) ) {
				AssistantUtil.ShowToast2(NewGoodsActivity.this, "数据加载异常，请联系我们",Toast.LENGTH_SHORT);
			}			
		}
    }
    
    
    //商品项点击，跳转到商品详情
    class ItemClickListener implements OnItemClickListener {
    	
      	 @Override
     	 public void onItemClick(AdapterView<?> parent, View v, int index, long id) {
      	 	
        	 // Values come from the clicked cell, so goods_name carries the truncated display
        	 // name, including any "...".
        	 txt_id = (TextView) v.findViewById(R.id.txt_id); 
        	 txt_name = (TextView) v.findViewById(R.id.txt_name);
        	 txt_bId = (TextView) v.findViewById(R.id.txt_bId);
        	 
        	 String sGoodsSN = txt_id.getText().toString().trim();
        	 String sGoodsName = txt_name.getText().toString().trim(); 
        	 String bId = txt_bId.getText().toString().trim();
        	 // A cell with an empty id opens nothing.
        	 if ( !("".equals(sGoodsSN)) ) {
        		 Intent intent = new Intent(NewGoodsActivity.this, GoodsInfoFragmentActivity.class);
        		 Bundle bundle = new Bundle();
        		 bundle.putString("goods_sn", sGoodsSN); //把ID传给下一个目标
        		 bundle.putString("goods_name", sGoodsName); //把商品名Name传给下一个目标
        		 bundle.putString("bId", bId); //把品牌ID传给下一个目标
        		 bundle.putString("target", "ng");
        		 intent.putExtras(bundle);        		 
          	     startActivity(intent);	
          	     
          	     mApp.setCurTabId(0);  
          	     mApp.setTabsBool(true);	
        	 }
      	 }
    }
    
    
    @Override
	public void onBackPressed() {
		// Back goes through backMethod, which only finishes this activity.
		backMethod();
	}
	
	//监听返回后事件
	public void backMethod() {
		this.finish();
	}


}
