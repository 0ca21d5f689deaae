/*
 * Shows the logged-in user's saved products as a paged list. onCreate builds the views, and if
 * checkLogin returns a non-empty username, password and id, it starts TypeAsynTask to fetch the
 * whole list in the background. onPostExecute then records dataSize and builds the adapter from
 * copies of the first page of at most pageSize items. The footer button appends the next page from
 * list into the adapter, and the footer is removed once the adapter holds every item. Row delete
 * and header clear call delCollection inside dialog handlers, then update list, the adapter's
 * items and dataSize together.
 */
package com.cyneria.wimart.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyneria.wimart.R;
import com.cyneria.wimart.logic.GetCollectionForUid;
import com.cyneria.wimart.model.CheckUser;
import com.cyneria.wimart.model.Collection;
import com.cyneria.wimart.util.AssistantUtil;
import com.cyneria.wimart.widget.BorderImageView;

import java.util.ArrayList;
import java.util.List;

/** 收藏 */
public class CollectionListActivity extends ListActivity implements OnScrollListener {

	/**
	 * Log tag; only the row delete handler's failure log uses it.
	 */
	private static String TAG = "商品收藏列表CollectionListActivity>>>>>";

	private TextView txtHeader, btnBack;
	private ImageView btn_collection_clean;// 清空收藏
	private Button ibn_del_collect;

	/**
	 * Reassigned by getView for each row it binds, so it holds the most recently bound row's image
	 * view rather than any fixed row.
	 */
	private BorderImageView img_collect = null;
	
	/**
	 * getView and onListItemClick both overwrite these, so they only ever refer to the last row
	 * touched.
	 */
	private TextView collect_product_bId, collect_product_name, collect_product_id, collect_sellprice;

	/**
	 * The full fetched list, written on the background thread by setListData. The adapter holds
	 * trimmed copies of its leading entries in the same order, so adapter position i and list
	 * index i name the same product, which the row delete relies on.
	 */
	private List<Collection> list = null;

	Bundle bundle = null;

	/**
	 * Stays empty unless init finds a logged-in user; both delete paths skip the server call when
	 * it is empty and so report failure.
	 */
	private String sUserID = "";
	
	private CheckUser checkUser = null;

	// 进度条
	private Dialog progressDialog;

	// ListView
	private ListView listView = null;
	/**
	 * Footer row holding the load-more button; onScroll removes it once every item is shown.
	 */
	private View loadMoreView = null;
	/**
	 * Built by initializeAdapter from the first page, or replaced by changeAdapterData after
	 * clearing; stays null if nothing was fetched.
	 */
	private myListViewAdapter myAdapter = null;
	// 进度条显示
	private ProgressBar loadProgress = null;
	private Button loadMoreButton;
	/**
	 * Created on the UI thread with the activity, so runnables posted to it run there, as
	 * notifyDataSetChanged requires.
	 */
	private final Handler handler = new Handler();
	// 当前最后一项的索引
	private int lastItemIndex = 0; 
	private int visibleItemCount;
	/**
	 * Number of collections fetched; set in onPostExecute, lowered by a delete and cleared by
	 * clearing all.
	 */
	private int dataSize = 0;
	/**
	 * Rows per step. With 23 collections, the adapter grows 10 → 20 → 23.
	 */
	private int pageSize = 10;// 每次加载十条数据

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, or the framework throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.collection_list);

		AssistantUtil.AddActivityList(this);
		AssistantUtil.chkNetWorkState(this);
		// Views must exist before init, because the task's onPostExecute uses listView and
		// btn_collection_clean. The footer is also added here, before setListView attaches any
		// adapter.
		this.prepareView();
		this.prepareLoadView();

		this.init();
	}

	private void prepareView() {
		// 标题
		txtHeader = (TextView) findViewById(R.id.txtHeader);
		btnBack = (TextView) findViewById(R.id.btnBack);
		btn_collection_clean = (ImageView) findViewById(R.id.btn_collection_clean);// 清空收藏
		ibn_del_collect = (Button) findViewById(R.id.ibn_del_collect);// 删除收藏

		btn_collection_clean.setOnClickListener(new ibnCleanAllOnClickListener());

		txtHeader.setText(R.string.category_collect);
		btnBack.setOnClickListener(new btnBackListener());
	}

	private void prepareLoadView() {
		this.loadMoreView = this.getLayoutInflater().inflate(R.layout.goods_btn_loadmore, null);
		this.loadMoreButton = (Button) loadMoreView.findViewById(R.id.loadMoreButton); // 查看更多
		// The label swaps to a loading text, then after 1000 ms the next page is copied in, the
		// list is refreshed, and the label is restored.
		this.loadMoreButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				loadMoreButton.setText(R.string.type_goods_loadmore);
				handler.postDelayed(new Runnable() {
					public void run() {
						loadMoreData();
						myAdapter.notifyDataSetChanged();
						loadMoreButton.setText(R.string.collect_btn_loadmore);
					}
				}, 1000);
			}
		});

		// ListActivity requires this id for its list view.
		this.listView = (ListView) this.findViewById(android.R.id.list);
		this.listView.addFooterView(loadMoreView);
	}

	/** 初始 */
	private void init() {
		// The task starts only when all three login fields are non-empty.
		this.checkUser = AssistantUtil.checkLogin(CollectionListActivity.this);

		if (!"".equals(this.checkUser.username) && !"".equals(this.checkUser.password) && !"".equals(this.checkUser.id)) {
			this.sUserID = checkUser.id;// 获取用户ID
			TypeAsynTask asynTask = new TypeAsynTask();
			asynTask.execute();
			// The dialog is assigned after execute(), but onPostExecute runs later on this same UI
			// thread, so the field is set before dismiss is called.
			this.progressDialog = AssistantUtil.ShowMyDialog(this);
		} else {
			// No task runs on this path, so list stays null and the clear button keeps its layout
			// visibility.
			AssistantUtil.ShowToast2(CollectionListActivity.this, "您必须登录后才能查看收藏", 500);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// totalItemCount includes the footer. When it equals dataSize + 1, every item is in the
		// adapter and the footer goes. For example, with dataSize 23 and all 23 rows loaded, the
		// total is 24. A first page that already holds everything drops the footer on the first
		// callback.
		this.visibleItemCount = visibleItemCount;
		lastItemIndex = firstVisibleItem + visibleItemCount - 1;
		if (totalItemCount == dataSize + 1)
			listView.removeFooterView(loadMoreView);
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		int itemsLastIndex = myAdapter.getCount() - 1; // 数据集最后一项的索引
		int lastIndex = itemsLastIndex + 1; // 加上底部的loadMoreView项
	}

	/**
	 * Copies the next page from list, starting at the adapter's current size. With count 10 and
	 * dataSize 23, 20 < 23, so indexes 10..19 are copied. With count 20, 30 ≥ 23, so the else
	 * branch copies 20..22. When count already equals dataSize, nothing is added. productId,
	 * productName and fileName must be non-null because they are trimmed.
	 */
	private void loadMoreData() {
		int count = myAdapter.getCount();
		if (pageSize + count < dataSize) {
			for (int i = count; i < pageSize + count; i++) {

				Collection item = new Collection();
				item.setProductId(list.get(i).productId.trim());
				item.setProductName(list.get(i).productName.trim());
				item.setFileName(list.get(i).fileName.trim());
				item.setSellPrice(list.get(i).sellPrice);
				item.setAddDateTime(list.get(i).addDateTime);
				item.setBrandId(list.get(i).brandId);

				myAdapter.items.add(item);
			}
		} else {
			for (int i = count; i < dataSize; i++) {

				Collection item = new Collection();
				item.setProductId(list.get(i).productId.trim());
				item.setProductName(list.get(i).productName.trim());
				item.setFileName(list.get(i).fileName.trim());
				item.setSellPrice(list.get(i).sellPrice);
				item.setAddDateTime(list.get(i).addDateTime);
				item.setBrandId(list.get(i).brandId);

				myAdapter.items.add(item);
			}
		}
	}

	// 设置list对象
	private void setListData() {
		// Runs on the background thread. Any exception is printed here, which leaves list as it
		// was (null on first load).
		try {
			GetCollectionForUid getCollect = new GetCollectionForUid();
			this.list = getCollect.init(this.sUserID, null);
		} catch (Exception ex) {
			System.out.println("Collection-setListData()>>>>>" + ex);
		}
	}

	/**
	 * 给adapter传递数据
	 * 
	 * @param list
	 */
	public void changeAdapterData(List<Collection> list) {
		// The parameter is not read. A single row whose productId is "0" is installed, and getView
		// hides that row, so the list shows as empty while still having an adapter.
		List<Collection> placeholderList = new ArrayList<Collection>();
		Collection placeholder = new Collection();
		placeholder.setBrandId("0");
		placeholder.setAddDateTime("0");
		placeholder.setFileName("0");
		placeholder.setProductId("0");
		placeholder.setProductName("0");
		placeholder.setSellPrice("0");
		placeholderList.add(placeholder);
		myAdapter = new myListViewAdapter(placeholderList);
		listView.setAdapter(myAdapter);
		myAdapter.notifyDataSetChanged();
	}

	/**
	 * 设置 ListView
	 */
	private void setListView() {
		// Runs only with a non-empty list, so the scroll listener and footer removal exist only
		// once data has arrived.
		if (list != null && list.size() > 0) {
			this.initializeAdapter();
			this.listView.setAdapter(this.myAdapter);
			listView.setOnScrollListener(this);
		}
	}

	/**
	 * 设置 Adapter
	 */
	private void initializeAdapter() {
		List<Collection> goods = new ArrayList<Collection>();
		// The first page is min(pageSize, dataSize): with dataSize 4, four items. This relies on
		// onPostExecute setting dataSize before setListView runs.
		int firstPageSize = this.pageSize;
		if (this.pageSize > dataSize) {
			firstPageSize = dataSize;
		}
		for (int i = 0; i < firstPageSize; i++) {

			// Each row is a new Collection with three trimmed strings, so later edits to items do
			// not touch the objects in list.
			Collection item = new Collection();
			item.setProductId(list.get(i).productId.trim());
			item.setProductName(list.get(i).productName.trim());
			item.setFileName(list.get(i).fileName.trim());
			item.setSellPrice(list.get(i).sellPrice);
			item.setAddDateTime(list.get(i).addDateTime);
			item.setBrandId(list.get(i).brandId);
			goods.add(item);
		}
		this.myAdapter = new myListViewAdapter(goods);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The product values are read back from the clicked row's text views, which getView filled
		// in.
		collect_product_name = (TextView) v.findViewById(R.id.collect_product_name);
		collect_product_id = (TextView) v.findViewById(R.id.collect_product_id);
		collect_product_bId = (TextView) v.findViewById(R.id.collect_product_bId);
		
		String sGoodsName = collect_product_name.getText().toString().trim();
		String sGoodsSN = collect_product_id.getText().toString().trim();
		String sBId = collect_product_bId.getText().toString().trim();

		// Rows with an empty product id do not navigate.
		if (!"".equals(sGoodsSN)) {
			Intent intent = new Intent(this, GoodsInfoFragmentActivity.class);
			bundle = new Bundle();
			// The detail screen receives the id, the name and the brand id under these three keys.
			bundle.putString("goods_sn", sGoodsSN);
			bundle.putString("goods_name", sGoodsName);
			bundle.putString("bId", sBId);// 传递 品牌ID
			intent.putExtras(bundle);
			// 进入商品详细的activity
			startActivity(intent);
		}

	}

	/**
	 * Called when the activity has detected the user's press of the back key.
	 */
	@Override
	public void onBackPressed() {
		// The back key and the header back button both route through backMethod, which only
		// finishes the activity.
		this.backMethod();
	}

	/**
	 * 重写手机返回键的方法
	 */
	public void backMethod() {
		finish();// 关闭当前窗口
	}

	/**
	 * 后台异步操作
	 */
	class TypeAsynTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			// "0" unless setListData throws, which sets "9".
			String sResult = "0";
			try {
				CollectionListActivity.this.setListData();
			} catch (Exception e) {
				sResult = "9";
				System.out.println("TypeAsynTask>>>>>" + e);
			}
			return sResult;
		}

		// 该方法运行在UI线程当中,并且运行在UI线程当中 可以对UI空间进行设置
		@Override
		protected void onPostExecute(String result) {
			// The progress dialog closes before the result is examined, on both branches.
			CollectionListActivity.this.progressDialog.dismiss();

			String sResult = "0";
			if (CollectionListActivity.this.list != null && CollectionListActivity.this.list.size() > 0) {
				CollectionListActivity.this.btn_collection_clean.setVisibility(View.VISIBLE);
				// dataSize must be set before setListView, because initializeAdapter sizes the
				// first page from it.
				CollectionListActivity.this.dataSize = CollectionListActivity.this.list.size();
				CollectionListActivity.this.setListView();
				sResult = "1";
			} else {
				sResult = "0";
				// An empty or null list hides the clear button and falls through to the "no
				// collections" toast.
				CollectionListActivity.this.btn_collection_clean.setVisibility(View.GONE);
				System.out.println("====onPostExecute======" + String.valueOf(list));
			}

			if ("0".equals(sResult)) {
				AssistantUtil.ShowToast2(CollectionListActivity.this, "您没有收藏的商品", Toast.LENGTH_SHORT);
			} else if ("9".equals(sResult)) {
				AssistantUtil.ShowToast2(CollectionListActivity.this, "数据加载异常，请联系我们", Toast.LENGTH_SHORT);
			}
		}
	}

	/**
	 * 返回按钮一
	 */
	class btnBackListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			CollectionListActivity.this.backMethod();
		}
	}

	/**
	 * 删除全部收藏
	 */
	class ibnCleanAllOnClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			// The negative button has an empty handler; choosing it only closes the dialog.
			new AlertDialog.Builder(CollectionListActivity.this).setTitle("清空提示").setMessage("您确定要清空所有收藏吗？").setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

					// The clear call runs synchronously inside the dialog handler. Only a return
					// of "1" counts as success. An empty sUserID skips the call, and "0" then
					// reports failure.
					String sResult = "0";
					GetCollectionForUid getCollect = new GetCollectionForUid();
					if (!"".equals(CollectionListActivity.this.sUserID)) {
						sResult = getCollect.delCollection("", CollectionListActivity.this.sUserID, "1", null);
					}

					if ("1".equals(sResult)) {
						
						// After a successful clear, list becomes null, dataSize 0, and the hidden
						// placeholder adapter replaces the old one.
						if (CollectionListActivity.this.list != null) {
							CollectionListActivity.this.list = null;
							CollectionListActivity.this.dataSize = 0;
							changeAdapterData(CollectionListActivity.this.list);
						}
						
						AssistantUtil.ShowToast2(CollectionListActivity.this, "清空商品收藏成功", Toast.LENGTH_SHORT);
					} else {
						AssistantUtil.ShowToast2(CollectionListActivity.this, "清空商品收藏失败，请稍后再试", Toast.LENGTH_SHORT);
					}
				}
			}).show();
		}
	}

	/**
	 * myListViewAdapter
	 */
	class myListViewAdapter extends BaseAdapter {
		/**
		 * The shown rows; loadMoreData appends here and the delete button removes from here
		 * and from list directly.
		 */
		List<Collection> items;

		public myListViewAdapter(List<Collection> goodsListItem) {
			// The adapter holds the caller's list object itself, so appends and removals made
			// through items change what it shows.
			this.items = goodsListItem;
		}

		public int getCount() {
			return items.size();
		}

		public Object getItem(int position) {
			return items.get(position);
		}

		public long getItemId(int position) {
			// The item id is just the position.
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Row views are reused, so every field below is rewritten on each bind.
			if (convertView == null) {
				convertView = CollectionListActivity.this.getLayoutInflater().inflate(R.layout.collection_list_item, null);
			}

			// This is the position at bind time, captured for the delete handler. Removing a row
			// and calling notifyDataSetChanged rebinds the visible rows with fresh indexes.
			final int index = position;
			String sId = this.items.get(position).getProductId().trim();

			RelativeLayout collection_layoutId = (RelativeLayout) convertView.findViewById(R.id.collection_layoutId);
			String sAddTime = this.items.get(position).getAddDateTime().trim();

			// The placeholder's id "0" collapses the row's layout, and none of its fields are
			// filled.
			if ("0".equals(sId)) {
				collection_layoutId.setVisibility(View.GONE);
			} else {
				collection_layoutId.setVisibility(View.VISIBLE);

				img_collect = (BorderImageView) convertView.findViewById(R.id.img_collect);
				String sGoodsImg = this.items.get(position).getFileName().trim();

				String url = "";
				// An empty file name or "goods_img.jpg" falls back to the bundled goods_img
				// drawable. Otherwise a URL is built from the add time, the id and the file name,
				// and it is used only if that URL is itself neither empty nor "goods_img.jpg".
				if (!"".equals(sGoodsImg) && !"goods_img.jpg".equals(sGoodsImg)) {
					url = AssistantUtil.GetGoodsImgUrl(sAddTime, sId, sGoodsImg);
				} else {
					url = "goods_img.jpg";
				}

				if (!"".equals(sGoodsImg) && !"goods_img.jpg".equals(sGoodsImg) && !"".equals(url) && !"goods_img.jpg".equals(url)) {
					AssistantUtil.AddImage(sGoodsImg, url, img_collect);
				} else {
					img_collect.setImageDrawable(CollectionListActivity.this.getResources().getDrawable(R.drawable.goods_img));
				}

				String sGoodsName = this.items.get(position).getProductName();
				collect_product_name = (TextView) convertView.findViewById(R.id.collect_product_name);
				// Names longer than 26 characters are cut: a 30-character name shows its first 26
				// characters plus "...".
				if (sGoodsName.length() > 26) {
					collect_product_name.setText(sGoodsName.substring(0, 26) + "...");
				} else {
					collect_product_name.setText(sGoodsName);
				}
				
				collect_product_id = (TextView) convertView.findViewById(R.id.collect_product_id);
				// The full, untrimmed id and the brand id are stored in the row so that
				// onListItemClick can read them back.
				collect_product_id.setText(this.items.get(position).getProductId());
				
				// 品牌ID
				collect_product_bId = (TextView) convertView.findViewById(R.id.collect_product_bId);
				collect_product_bId.setText(this.items.get(position).getBrandId());
				
				collect_sellprice = (TextView) convertView.findViewById(R.id.collect_sellprice);
				collect_sellprice.setText("￥" + this.items.get(position).getSellPrice().toString()); // ￥
																								// Rmb

				ibn_del_collect = (Button) convertView.findViewById(R.id.ibn_del_collect);
				// The listener is set again on every bind because the button belongs to a reused
				// row.
				ibn_del_collect.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						new AlertDialog.Builder(CollectionListActivity.this).setTitle("删除提示").setMessage("您确定要删除该商品收藏吗？").setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {

							}
						}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								try {
									String sResult = "0";
									String _id = items.get(index).getProductId().trim();
									GetCollectionForUid getCollect = new GetCollectionForUid();

									if (!"".equals(_id) && !"".equals(CollectionListActivity.this.sUserID)) {
										sResult = getCollect.delCollection(_id, CollectionListActivity.this.sUserID, "0", null);
									}

									// On success, the same index is removed from items and from
									// list, which keeps their positions aligned. dataSize then
									// drops so that load-more and the footer check see the new
									// count. Example: with 23 fetched and 10 shown, deleting index
									// 3 leaves 9 shown and 22 in total, and the next page copies
									// list[9..18].
									if ("1".equals(sResult)) {

										items.remove(index);
										list.remove(index);
										dataSize = list.size();
										myListViewAdapter.this.notifyDataSetChanged();

										AssistantUtil.ShowToast2(CollectionListActivity.this, "删除商品收藏成功", Toast.LENGTH_SHORT);
									} else {
										AssistantUtil.ShowToast2(CollectionListActivity.this, "删除商品收藏失败，请稍后再试！", Toast.LENGTH_SHORT);
									}
								} catch (Exception ex) {
									AssistantUtil.ShowToast2(CollectionListActivity.this, "删除错误，请联系我们！", Toast.LENGTH_SHORT);
									Log.i(TAG, "删除商品收藏失败>>>>>>>" + ex);
								}
							}
						}).show();
					}
				});

				// A focusable button inside a list row would take the row's click, so it is made
				// unfocusable and onListItemClick still fires.
				ibn_del_collect.setFocusable(false);
		         ibn_del_collect.setFocusableInTouchMode(false);
			}
			return convertView;
		}

	}


}
