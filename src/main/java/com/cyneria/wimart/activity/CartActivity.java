/*
 * Shows the locally stored shopping cart as a list, with a total for the selected lines, and lets
 * the user change quantities, tick lines, delete one line, clear the cart, move a line to
 * favourites and go on to checkout. onCreate binds the views, then init starts TypeAsynTask, which
 * reads a count cursor and the cart list from GoodsCartService in the background; its
 * onPostExecute fills the totals and list or shows the empty-cart tip. Row listeners and the
 * background tasks pass data through activity fields (strSN, sEdtNum, collectionSN, collectionID,
 * progressDialog, myCountCursor), so each field must be set before the task that reads it is
 * executed. A quantity change reloads through init, while a delete, a clear or a move to
 * favourites restarts the activity.
 */
package com.cyneria.wimart.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyneria.wimart.R;
import com.cyneria.wimart.logic.GetCollectionForUid;
import com.cyneria.wimart.logic.GetGoodsForSN;
import com.cyneria.wimart.model.Cart;
import com.cyneria.wimart.model.CheckUser;
import com.cyneria.wimart.service.GoodsCartService;
import com.cyneria.wimart.util.AppConstant;
import com.cyneria.wimart.util.AssistantUtil;
import com.cyneria.wimart.widget.BorderImageView;

import java.util.List;

/**
 * 购物车
 * 
 */
public class CartActivity extends ListActivity implements
		AbsListView.OnScrollListener {
	private static String TAG = "购物车CartActivity>>>>>>>";
	private TextView btnBack = null;
	private TextView txtHeader = null;// 头部
	private ListView listView = null;
	private Dialog progressDialog = null;// 进度对话框
	private LayoutInflater inflater;
	private Bundle bundle = null;
	private LinearLayout lytCartShopTip = null;// 购物车为空提示
	private LinearLayout lytCartTotal = null;// 合计
	private ScrollView lytCartGoodsInfo = null;
	private TextView txtCartTotalNumber = null;// 已选几件商品
	private TextView txtCartTotalShop = null;// 总计
	private Button ibnCartGoShop = null;// 去逛逛
	private TextView ibnCartPay = null;// 去结算
	private ImageView ibnCartClear = null;// 按钮_删除购物车
	private ImageView ibnCartDel = null;// 按钮_删除商品
	private TextView cart_goods_id = null;// ID
	private BorderImageView cart_goods_img = null;// 图片
	private TextView cart_goods_bId = null;// 品牌ID
	private TextView cart_goods_sn = null;// SN
	private TextView cart_goods_name = null;// 名称
	private TextView cart_goods_shop = null;// 价格
	private TextView cart_goods_number = null;// 数量
	private TextView cart_goods_subtotal = null;// 小计
	private CheckBox cart_checkGoods = null;// 是否选择
	private ImageView cartIn = null;// 移到收藏夹
	/**
	 * Filled by GetStockAsynTask with the server stock, capped at 99; its onPostExecute reads it
	 * again to pick the message for result code 2.
	 */
	private Integer iStockNumber = 0;// 产品库存数量
	private ImageView ibn_num_del = null;// 数量-
	private ImageView ibn_num_add = null;// 数量+
	private EditText edt_num = null;// 数量_手动改变
	private View updView = null;// 修改商品数量
	private myListViewAdapter myAdapter = null;// 适配器
	private List<Cart> listOrder = null;// 购物车列表
	/**
	 * Replaced by each cart load and by every checkbox change; setCount reads only its first row.
	 */
	private Cursor myCountCursor = null;// 游标
	/**
	 * A new instance is created by TypeAsynTask, GetStockAsynTask and ClearCartAsynTask, replacing
	 * the previous one; the adapter and its listeners always use whichever instance is current.
	 */
	private GoodsCartService goodsCartService = null;// 本地数据库
	private CheckUser checkUser = null;// 用户登录
	private String sUserID = "";// 用户ID
	private String sSn = "";
	/**
	 * SN of the line whose quantity is being changed. It must be set before
	 * GetStockAsynTask.execute, because doInBackground reads it.
	 */
	private String strSN = "";// 商品SN
	/**
	 * Requested quantity as text, set by the plus/minus buttons or the quantity dialog;
	 * GetStockAsynTask parses it and clamps it to stock.
	 */
	private String sEdtNum = "1";// 修改商品数量
	/**
	 * Total price of the selected lines as text, written by setCount and read by the checkout
	 * listener; it stays "" until the first setCount.
	 */
	private String sSubtotalCount = "";// 合计价格
	/**
	 * Selected item count as text from setCount, shown in the clear-cart confirmation and passed
	 * to checkout.
	 */
	private String sNumberCount = "0";// 合计数量
	private String sNum = "";// 商品数量
	/**
	 * Set by the favourites dialog just before CollectAsynTask runs. doInBackground sends the SN,
	 * and onPostExecute uses the ID to remove the line from the local cart.
	 */
	private String collectionSN = "";// 收藏商品SN
	private String collectionID = "";// 收藏商品ID

	/**
	 * Registered in onCreate and unregistered in onDestroy, so it only reloads the cart while this
	 * activity exists.
	 */
	private CartBroadcastReceiver cartBroadcastReceiver;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// prepareView must run before init, because the load task's onPostExecute writes to the
		// views that prepareView binds.
		super.onCreate(savedInstanceState);
		// 强制不包含标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 设置布局文件
		this.setContentView(R.layout.cart);
		// 添加Activity到堆栈
		AssistantUtil.AddActivityList(this);
		// 网络状态判断
		AssistantUtil.chkNetWorkState(this);
		// 准备视图
		this.prepareView();
		// 初始化
		this.init();

		// Another screen can send ACTION_CARTREFRESH to make this screen reload; the receiver just
		// calls init.
		cartBroadcastReceiver = new CartBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(AppConstant.ACTION_CARTREFRESH);
		this.registerReceiver(cartBroadcastReceiver, intentFilter);

	}

	/**
	 * 准备视图
	 */
	private void prepareView() {
		this.txtHeader = (TextView) findViewById(R.id.txtHeader);
		this.btnBack = (TextView) findViewById(R.id.btnBack);
		this.lytCartShopTip = (LinearLayout) findViewById(R.id.lytCartShopTip);
		this.lytCartTotal = (LinearLayout) findViewById(R.id.lytCartTotal);
		this.lytCartGoodsInfo = (ScrollView) findViewById(R.id.lytCartGoodsInfo);
		this.txtCartTotalNumber = (TextView) findViewById(R.id.txtCartTotalNumber);
		this.txtCartTotalShop = (TextView) findViewById(R.id.txtCartTotalShop);
		this.ibnCartGoShop = (Button) findViewById(R.id.ibnCartGoShop);
		this.ibnCartPay = (TextView) findViewById(R.id.ibnCartPay);
		this.ibnCartClear = (ImageView) findViewById(R.id.clearCart);

		this.ibnCartGoShop.setOnClickListener(new ibnGoShopOnClickListener());// 去逛逛
		this.ibnCartPay.setOnClickListener(new ibnCartPayOnClickListener());// 结算
		this.ibnCartClear.setOnClickListener(new ibnCartClearOnClickListener());// 清空购物车
		// ListActivity requires the list to use the id android.R.id.list; onListItemClick depends
		// on it.
		this.listView = (ListView) findViewById(android.R.id.list);
		this.txtHeader.setText(R.string.category_cart);// 设置标头
		// 返回按钮事件
		this.btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				CartActivity.this.onBackPressed();
			}
		});
	}

	/**
	 * 初始化
	 */
	private void init() {
		// The task is started before the dialog is stored, but onPostExecute runs on the main
		// thread after this method returns, so progressDialog is already set when it is dismissed.
		TypeAsynTask asynTask = new TypeAsynTask();
		asynTask.execute();
		this.progressDialog = AssistantUtil.ShowMyDialog(CartActivity.this);// 显示对话框
	}

	/**
	 * 去逛逛
	 */
	class ibnGoShopOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Leaves the cart by finishing, which returns to the screen below it on the stack.
			CartActivity.this.finish();
		}
	}

	/**
	 * 去结算
	 */
	class ibnCartPayOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The user counts as logged in only if username, password and id are all non-empty;
			// otherwise the login screen opens with return_url "cart".
			checkUser = AssistantUtil.checkLogin(CartActivity.this);
			if (!"".equals(checkUser.username) && !"".equals(checkUser.password) && !"".equals(checkUser.id)) {
				// 结算商品
				String sNumber = CartActivity.this.sNumberCount;// 选中商品的数量
				String sTotal = CartActivity.this.sSubtotalCount;// 选中的商品总计

				// Nothing happens if no total has been computed ("") or the selected total is "0".
				if (!"".equals(sTotal) && !"0".equals(sTotal)) {
					// 80 is the free-shipping threshold. For example, a total of "79.50" shows the
					// dialog and orders with freight "5.00", while "80" goes straight to the order
					// screen with freight "0.00".
					if (Float.parseFloat(sTotal) < 80.0) {
						// 不免运费
						new AlertDialog.Builder(CartActivity.this)
								.setTitle("每单满80元免运费")
								.setMessage("你的总额不足80元，是否还要继续购物？")
								.setNegativeButton("下订单", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										// 下订单
										Intent intent = new Intent(CartActivity.this, CartOrderActivity.class);
										intent.putExtra("number", sNumber);
										intent.putExtra("total", sTotal);
										intent.putExtra("freightTotal", "5.00");
										CartActivity.this.startActivity(intent);
									}
								}).setPositiveButton("再逛逛", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										CartActivity.this.finish();
									}
								}).show();
					} else {
						// 免运费
						Intent intent = new Intent(CartActivity.this, CartOrderActivity.class);
						intent.putExtra("number", sNumber);
						intent.putExtra("total", sTotal);
						intent.putExtra("freightTotal", "0.00");
						CartActivity.this.startActivity(intent);
					}
				}
			} else {
				Intent intent = new Intent(CartActivity.this, LoginActivity.class);
				intent.putExtra("return_url", "cart");
				CartActivity.this.startActivity(intent);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 设置参数
	 */
	private void setCount() {
		// Turns the count cursor into the two label texts. For example, a first row of ("3",
		// "45.00") gives "已选3件商品" and "￥45.00", and shows the total and goods panels.
		try {
			if (myCountCursor != null) {
				myCountCursor.moveToFirst();
				// Column 0 is read as the item count and column 1 as the subtotal, and only the
				// first row is used. With no line selected both are null and the totals are 0.
				this.sNumberCount = "0";
				this.sSubtotalCount = "0";
				// Both totals are reset to "0" first, so a cursor with no row, or a null subtotal,
				// shows zero and leaves the panel visibility as it is.
				if (!myCountCursor.isAfterLast() && myCountCursor.getString(1) != null) {
					if (!"".equals(myCountCursor.getString(0)) && myCountCursor.getString(0) != null) {
						this.sNumberCount = myCountCursor.getString(0);
					}
					if (!"".equals(myCountCursor.getString(1)) && myCountCursor.getString(1) != null) {
						this.sSubtotalCount = myCountCursor.getString(1);
					}
					myCountCursor.moveToNext();

					this.lytCartShopTip.setVisibility(View.GONE);// 购物车提示
					this.lytCartTotal.setVisibility(View.VISIBLE);// 价格
					this.lytCartGoodsInfo.setVisibility(View.VISIBLE);
				}
			} else {
				// If the cursor is null, only a toast is shown, and the labels below still show
				// the current field values.
				AssistantUtil.ShowToast2(CartActivity.this, "购物车没有商品，去逛逛吧", Toast.LENGTH_SHORT);
			}
			// 已选几件商品
			txtCartTotalNumber.setText("已选" + sNumberCount + "件商品");
			txtCartTotalShop.setText("￥" + sSubtotalCount);
		} catch (Exception e) {
			AssistantUtil.ShowToast2(CartActivity.this, "统计失败，请稍后再试", Toast.LENGTH_SHORT);
			System.out.println("setCount()>>>>>>>" + e);
		}
	}

	@Override
	protected void onDestroy() {
		// The receiver is unregistered before the database is closed, so a late refresh broadcast
		// cannot start a load on a closed service.
		super.onDestroy();
		unregisterReceiver(cartBroadcastReceiver);
		// 数据库销毁及关闭
		goodsCartService.dbClose();
		goodsCartService = null;
	}

	/**
	 * 设置适配器
	 */
	private void initializeAdapter() {
		// An empty or null list gives a null adapter, so the ListView shows no rows.
		if (listOrder != null && listOrder.size() > 0) {
			myAdapter = new myListViewAdapter(listOrder);
		} else {
			myAdapter = null;
		}
	}

	/**
	 * 设置ListView
	 */
	private void setListView() {
		try {
			// 设置适配器
			this.initializeAdapter();
			this.listView.setAdapter(myAdapter);
			// ListView高度计算
			AssistantUtil.setListViewHeightBasedOnChildren(listView);
			this.listView.setOnScrollListener(this);
			// Any exception in these steps ends in the code-3 toast and a log line.
			this.myAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			AssistantUtil.ShowToast2(CartActivity.this, "加载购物车失败，请稍后再试，错误代码：3", Toast.LENGTH_SHORT);
			Log.i(TAG, "setListView()>>>>>" + e);
		}
	}

	/**
	 * 累计购物车
	 */
	class TypeAsynTask extends AsyncTask<Void, Void, String> {
		/**
		 * Returns "1" when the cursor exists and the list has rows, "2" when the cursor is null or
		 * the list is empty, and "9" on any exception, including a null list from cartListAll.
		 */
		@Override
		protected String doInBackground(Void... params) {
			String sResult = "0";
			try {
				// Opens a fresh service for every load; listeners created later in getView use
				// this instance through the field.
				goodsCartService = new GoodsCartService(CartActivity.this);
				myCountCursor = goodsCartService.selCartCount();
				listOrder = goodsCartService.cartListAll();
				if (myCountCursor != null && listOrder.size() > 0) {
					sResult = "1";
				} else {
					sResult = "2";
				}
			} catch (Exception e) {
				sResult = "9";
				System.out.println("CartActivity:doInBackground()>>>>>" + e);
			}
			return sResult;
		}

		@Override
		protected void onPostExecute(String result) {
			// The dialog is dismissed before any branch, so it closes on success, on an empty cart
			// and on an error.
			CartActivity.this.progressDialog.dismiss();
			// Totals are filled before the list, then the cart panels and the clear button are
			// made visible.
			if (result == "1" && myCountCursor != null && listOrder.size() > 0) {
				CartActivity.this.setCount();
				CartActivity.this.setListView();

				CartActivity.this.lytCartShopTip.setVisibility(View.GONE);// 购物车提示
				CartActivity.this.lytCartTotal.setVisibility(View.VISIBLE);// 价格
				CartActivity.this.lytCartGoodsInfo.setVisibility(View.VISIBLE);
				CartActivity.this.ibnCartClear.setVisibility(View.VISIBLE);// 删除购物车按钮
			}
			// 判断错误代码
			if ("0".equals(result) || "2".equals(result)) {
				CartActivity.this.lytCartShopTip.setVisibility(View.VISIBLE);
				CartActivity.this.lytCartTotal.setVisibility(View.GONE);
				CartActivity.this.lytCartGoodsInfo.setVisibility(View.GONE);
				CartActivity.this.ibnCartClear.setVisibility(View.GONE);
			} else if ("9".equals(result)) {
				AssistantUtil.ShowToast2(CartActivity.this, "数据加载异常，请联系我们", Toast.LENGTH_SHORT);
			}
		}
	}

	/**
	 * Both scroll callbacks are empty; they exist only because the activity is registered as the
	 * list's scroll listener.
	 */
	@Override
	public void onScrollStateChanged(AbsListView arg0, int arg1) {

	}

	@Override
	public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {

	}

	/**
	 * 返回事件处理
	 */
	@Override
	public void onBackPressed() {
		this.finish();// 结束当前页面
	}

	/**
	 * 
	 * 修改数量
	 * 
	 */
	class GetStockAsynTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			String sResult = "0";
			Integer iBuyNum = 1;// 购买数量
			try {
				GetGoodsForSN getStock = new GetGoodsForSN();
				// The stock arrives as text, so a non-numeric reply throws and the task returns
				// "9".
				iStockNumber = Integer.valueOf(getStock.getProductStock(strSN, null));
				Log.i(TAG, "========GetStockAsynTask==============" + String.valueOf(iStockNumber));
				// 判断是否有库存
				if (iStockNumber > 0 && !"".equals(strSN.trim())) {
					// 判断库存数量
					if (iStockNumber > 99) {
						iStockNumber = 99;
					}
					// 获取商品数量
					try {
						// An empty or "0" entry keeps the default of 1, and text that is not an
						// integer also falls back to 1.
						if (!"".equals(sEdtNum.trim()) && !"0".equals(sEdtNum.trim())) {
							iBuyNum = Integer.valueOf(sEdtNum.trim());
						}
					} catch (NumberFormatException e) {
						iBuyNum = 1;
						System.out.println("输入的购买数量类型错误>>>>>" + e);
					}
					if (iBuyNum > iStockNumber) {
						iBuyNum = iStockNumber;
					}
					// The quantity is only written to the local database; the list is refreshed
					// afterwards by init in onPostExecute.
					goodsCartService = new GoodsCartService(CartActivity.this);// 更新本地数据库
					int resultLocal = goodsCartService.updCartNumberForSN(strSN, iBuyNum);// 修改数量
					if (resultLocal == 1) {
						sResult = "1";// 修改数量成功
					} else {
						sResult = "3";// 更新购物车失败
					}
				} else {
					sResult = "2";// 该商品已售完，请在购物车中删除
				}
			} catch (Exception e) {
				sResult = "9";// 数据加载异常
				System.out.println("GetStockAsynTask:doInBackground()>>>>>" + e);
			}
			return sResult;
		}

		@Override
		protected void onPostExecute(String result) {
			// On success the whole cart is reloaded through init, which shows a new progress
			// dialog, and ACTION_CARTCOUNT is broadcast.
			CartActivity.this.progressDialog.dismiss();
			if ("1".equals(result)) {
				// 修改数量成功
				CartActivity.this.init();
				CartActivity.this.updateShopCart();
				AssistantUtil.ShowToast2(CartActivity.this, "修改购买数量成功", Toast.LENGTH_SHORT);
			} else if ("0".equals(result) || "2".equals(result)) {
				if ("2".equals(result)) {
					// For code 2, stock of exactly 0 means sold out. Any other stock value, such
					// as a negative one or a positive one with a blank SN, gets the generic
					// message with code 2.
					if (iStockNumber == 0) {
						AssistantUtil.ShowToast2(CartActivity.this, "该商品已售完，请在购物车中删除", Toast.LENGTH_SHORT);
					} else {
						AssistantUtil.ShowToast2(CartActivity.this, "修改购买数量失败，错误代码:2", Toast.LENGTH_SHORT);
					}
				} else {
					AssistantUtil.ShowToast2(CartActivity.this, "修改购买数量失败，错误代码:0", Toast.LENGTH_SHORT);
				}
			} else if ("3".equals(result)) {
				// 更新购物车失败
				AssistantUtil.ShowToast2(CartActivity.this, "修改购买数量失败，错误代码:3", Toast.LENGTH_SHORT);
			} else if ("9".equals(result)) {
				// 数据加载异常
				AssistantUtil.ShowToast2(CartActivity.this, "数据加载异常，错误代码:9", Toast.LENGTH_SHORT);
			}

		}
	}

	/**
	 * 我的购物车列表
	 * 
	 */
	class myListViewAdapter extends BaseAdapter {
		/**
		 * Holds the same list object that the activity loaded; getItemId is simply the position.
		 */
		List<Cart> items = null;

		public myListViewAdapter(List<Cart> listItem) {
			items = listItem;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			final int index = position;
			if (view == null) {
				view = getLayoutInflater().inflate(R.layout.cart_item, null);
			}
			// 绑定页面元素
			cart_goods_img = (BorderImageView)view.findViewById(R.id.cart_goods_img);
			cart_goods_id = (TextView)view.findViewById(R.id.cart_goods_id);
			cart_goods_bId = (TextView)view.findViewById(R.id.cart_goods_bId);
			cart_goods_sn = (TextView)view.findViewById(R.id.cart_goods_sn);
			cart_goods_name = (TextView)view.findViewById(R.id.cart_goods_name);
			cart_goods_shop = (TextView)view.findViewById(R.id.cart_goods_shop);
			cart_goods_number = (TextView)view.findViewById(R.id.cart_goods_number);
			cart_goods_subtotal = (TextView)view.findViewById(R.id.cart_goods_subtotal);
			cart_checkGoods = (CheckBox)view.findViewById(R.id.cart_checkGoods);
			ibnCartDel = (ImageView)view.findViewById(R.id.ibnCartDel);
			cartIn = (ImageView)view.findViewById(R.id.cartIn);
			ibn_num_del = (ImageView)view.findViewById(R.id.ibn_num_del);
			ibn_num_add = (ImageView)view.findViewById(R.id.ibn_num_add);

			if (items.size() > 0 && items != null) {
				String sId = items.get(position).getGoods_sn().trim();// 商品SN
				String sAddTime = items.get(position).getAdd_date_time().trim();// 商品添加时间
				String sImgUrl = items.get(position).getImage().trim();// 图片地址
				String url = "";
				// An empty image name or "goods_img.jpg" uses the bundled drawable. Any other name
				// is turned into a URL from the add time, SN and image name, and the image is
				// loaded into the row.
				if ("".equals(sImgUrl) || "goods_img.jpg".equals(sImgUrl)) {
					url = "goods_img.jpg";
				} else {
					url = AssistantUtil.GetGoodsImgUrl(sAddTime, sId, sImgUrl);// 获取图片地址
				}
				// 设置图片
				if (!"goods_img.jpg".equals(sImgUrl) && !"".equals(url)) {
					AssistantUtil.AddImage(sImgUrl, url, cart_goods_img);
				} else {
					cart_goods_img.setImageDrawable(getResources().getDrawable(R.drawable.goods_img));
				}
				// 商品名称
				String sGoodsName = items.get(position).getGoods_name().trim();
				// Names are cut in two steps. A 30-character name first becomes 24 characters plus
				// "..." here, then the 20-character check below cuts it to its first 20
				// characters, trimmed, plus "...", so any name over 20 characters is shown that
				// way.
				if (sGoodsName.length() > 25) {
					sGoodsName = sGoodsName.substring(0, 24) + "...";
				}
				String sGoodsBID = "";// 品牌ID
				// sNum is an activity field, so it keeps only the quantity of the row drawn last.
				sNum = items.get(position).getBuy_number().trim();// 数量
				String sGoodsSN = items.get(position).getGoods_sn().trim();
				cart_goods_id.setText(items.get(position).getId().trim());
				cart_goods_sn.setText(sGoodsSN);
				// The brand ID is always set to empty text; onListItemClick reads it from here.
				cart_goods_bId.setText(sGoodsBID);
				// 名称
				if (sGoodsName.length() > 20) {
					sGoodsName = sGoodsName.substring(0, 20).trim() + "...";
				}
				cart_goods_name.setText(sGoodsName);// 名称
				cart_goods_number.setText(sNum);// 数量
				cart_goods_shop.setText("￥" + items.get(position).getShop_price().trim());// 价格
				cart_goods_subtotal.setText(items.get(position).getSubtotal().trim());// 合计
				// A line is ticked only when the stored status is exactly "true"; any other value
				// shows it unticked.
				String isSelectedStatus = goodsCartService.goodsIsSelected(sGoodsSN);
				if ("true".equals(isSelectedStatus)) {
					cart_checkGoods.setChecked(true);
				} else {
					cart_checkGoods.setChecked(false);
				}
				// 设置选择事件
				cart_checkGoods.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						String sSN = items.get(position).getGoods_sn().trim();
						if (isChecked) {
							goodsCartService.updateGoodsIsSelectedStatus(sSN, "true");// 设为选中
						} else {
							goodsCartService.updateGoodsIsSelectedStatus(sSN, "false");// 设为不选中
						}
						// 更新总价
						myCountCursor = goodsCartService.selCartCount();
						setCount();
					}
				});
				// 加数量
				ibn_num_add.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							String sNumber = items.get(position).getBuy_number().trim();// 获取购买数量
							if (!"".equals(sNumber)) {
								int iNumber = Integer.valueOf(sNumber);
								if (iNumber < 99) {
									iNumber = iNumber + 1;
									sEdtNum = String.valueOf(iNumber);
									strSN = items.get(index).getGoods_sn().trim();
									GetStockAsynTask asynTask = new GetStockAsynTask();
									asynTask.execute();
									progressDialog = AssistantUtil.ShowMyDialog(CartActivity.this);// 显示对话框
								} else {
									AssistantUtil.ShowToast2(CartActivity.this, "对不起，该商品只能购买99件", Toast.LENGTH_SHORT);
								}
							}
						} catch (Exception e) {
							edt_num.setText("1");
							Log.e(TAG, "加上数量错误：" + e);
						}
					}
				});
				// 减去一个
				ibn_num_del.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							String sNumber = items.get(position).getBuy_number().trim();// 获取购买数量
							if (!"".equals(sNumber)) {
								int iNumber = Integer.valueOf(sNumber);
								if (iNumber > 1) {
									iNumber = iNumber - 1;
									sEdtNum = String.valueOf(iNumber);
									strSN = items.get(index).getGoods_sn().trim();
									GetStockAsynTask asynTask = new GetStockAsynTask();
									asynTask.execute();
									progressDialog = AssistantUtil.ShowMyDialog(CartActivity.this);// 显示对话框

								}
							}
						} catch (Exception e) {
							cart_goods_number.setText("1");
							Log.e(TAG, "减掉数量错误：" + e);
						}
					}
				});
				// 手动修改数量
				cart_goods_number.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// updView is cleared by both dialog buttons, so the next tap inflates a
						// fresh layout instead of reusing one that already has a parent.
						if (updView == null) {
							updView = getLayoutInflater().inflate(R.layout.cart_number_update, null);
						}
						ibn_num_del = (ImageButton)updView.findViewById(R.id.ibn_num_del);
						ibn_num_add = (ImageButton)updView.findViewById(R.id.ibn_num_add);
						edt_num = (EditText)updView.findViewById(R.id.edt_num);
						edt_num.setText(items.get(index).getBuy_number().trim());// 数量
						// 加上一个
						ibn_num_add.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								try {
									// Reads the typed text; text that is not an integer is reset
									// to "1", and the 99 limit also applies here.
									String sNumber = edt_num.getText().toString().trim();// 获取购买数量
									if (!"".equals(sNumber)) {
										int iNumber = Integer.valueOf(sNumber);
										if (iNumber < 99) {
											iNumber = iNumber + 1;
											edt_num.setText(String.valueOf(iNumber));
										} else {
											AssistantUtil.ShowToast2(CartActivity.this, "对不起，该商品只能购买99件", Toast.LENGTH_SHORT);
										}
									}
								} catch (Exception e) {
									edt_num.setText("1");
									Log.e(TAG, "加上数量错误：" + e);
								}
							}
						});
						// 减去一个
						ibn_num_del.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								try {
									String sNumber = edt_num.getText().toString().trim();// 获取购买数量
									if (!"".equals(sNumber)) {
										int iNumber = Integer.valueOf(sNumber);
										if (iNumber > 1) {
											iNumber = iNumber - 1;
											edt_num.setText(String.valueOf(iNumber));
										}
									}
								} catch (Exception e) {
									edt_num.setText("1");
									Log.e(TAG, "减掉数量错误：" + e);
								}
							}
						});
						new AlertDialog.Builder(CartActivity.this).setTitle("请输入购买数量").setIcon(android.R.drawable.ic_dialog_info)
								.setView(updView)
								.setNegativeButton("取消", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										updView = null;
									}
								})
								.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									// The typed text goes into sEdtNum without a range check;
									// GetStockAsynTask clamps it against stock and falls back to 1
									// for empty, "0" or non-numeric input.
									public void onClick(DialogInterface dialog, int whichButton) {
										updView = null;
										sEdtNum = edt_num.getText().toString().trim();// 购买数量
										strSN = items.get(index).getGoods_sn().trim();
										GetStockAsynTask asynTask = new GetStockAsynTask();
										asynTask.execute();
										progressDialog = AssistantUtil.ShowMyDialog(CartActivity.this);// 显示对话框
									}
								}).show();
					}
				});
				// 删除购物车商品事件
				ibnCartDel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						new AlertDialog.Builder(CartActivity.this).setTitle("提示").setMessage("您确定要删除该商品吗？")
								.setNegativeButton("取消", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {

									}
								}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										int row = 0;
										try {
											// 删除商品
											String _id = items.get(index).getId().trim();// 获取ID
											// An empty id skips the delete and leaves row at 0,
											// which shows the failure toast.
											if (!"".equals(_id)) {
												row = goodsCartService.deleteCart(Integer.valueOf(_id));
											}
											// 删除操作
											if (row == 1) {
												AssistantUtil.ShowToast2(CartActivity.this, "删除商品成功", Toast.LENGTH_SHORT);
												Intent intent = new Intent(CartActivity.this, CartActivity.class);
												CartActivity.this.startActivity(intent);

												CartActivity.this.finish();
											} else {
												AssistantUtil.ShowToast2(CartActivity.this, "删除商品失败，请稍后再试", Toast.LENGTH_SHORT);
											}
										} catch (Exception e) {
											AssistantUtil.ShowToast2(CartActivity.this, "删除商品失败，请稍后再试", Toast.LENGTH_SHORT);
											System.out.println("删除购物车商品失败>>>>>>>" + e);
										}
									}
								}).show();
					}
				});
			}
			// 收藏商品
			cartIn.setOnClickListener(new ImageView.OnClickListener() {
				@Override
				public void onClick(View v) {
					checkUser = AssistantUtil.checkLogin(CartActivity.this);
					if (!"".equals(checkUser.username) && !"".equals(checkUser.password) && !"".equals(checkUser.id)) {
						sUserID = checkUser.id;
						new AlertDialog.Builder(CartActivity.this).setTitle("移动商品").setMessage("是否移动商品到收藏夹?").setNegativeButton("取消", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
						}).setPositiveButton("移动", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								CollectAsynTask asynTask = new CollectAsynTask();
								// The SN and ID are stored in fields before execute, because the
								// task and updateShop read the fields, not this row.
								collectionSN = items.get(position).getGoods_sn().trim();// 获取商品sn
								collectionID = items.get(position).getId().trim();// 获取ID
								asynTask.execute();
								progressDialog = AssistantUtil.ShowMyDialog(CartActivity.this);// 显示对话框
							}
						}).show();
					} else {
						AssistantUtil.ShowToast2(CartActivity.this, "您必须登录后才能收藏商品", 500);
					}
				}
			});
			return view;
		}
	}

	/**
	 * 收藏操作
	 * 
	 */
	class CollectAsynTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			String sResult = "0";
			try {
				GetCollectionForUid getCollect = new GetCollectionForUid();
				// 提交收藏商品
				if (!"".equals(collectionSN.trim()) && !"".equals(sUserID.trim())) {
					sResult = getCollect.saveCollection(collectionSN, sUserID, null);
				}
			} catch (Exception e) {
				sResult = "9";// 数据异常
				Log.i(TAG, "CollectAsynTask>>>>>" + e);
			}
			return sResult;
		}

		@Override
		protected void onPostExecute(String result) {
			CartActivity.this.progressDialog.dismiss();
			if ("1".equals(result)) {
				// 收藏成功
				AssistantUtil.ShowToast2(CartActivity.this, "收藏商品成功", Toast.LENGTH_SHORT);
				// Only a successful save removes the line from the local cart, so a duplicate or
				// failed save leaves the cart as it is.
				updateShop(collectionID);
			} else if ("2".equals(result)) {
				// 收藏失败，您已经收藏过该商品
				AssistantUtil.ShowToast2(CartActivity.this, "您已经收藏过该商品", Toast.LENGTH_SHORT);
			} else if ("0".equals(result)) {
				// 收藏失败
				AssistantUtil.ShowToast2(CartActivity.this, "收藏商品失败，请稍后再试", Toast.LENGTH_SHORT);
			} else if ("9".equals(result)) {
				// 数据异常
				AssistantUtil.ShowToast2(CartActivity.this, "数据异常，请联系我们", Toast.LENGTH_SHORT);
			}
		}

		/**
		 * Deletes the moved line by its local id and restarts the activity on success. An empty id
		 * leaves row at 0 and shows the update-failed toast.
		 */
		private void updateShop(String collectionID) {
			int row = 0;
			// 删除商品
			if (!"".equals(collectionID)) {
				row = goodsCartService.deleteCart(Integer.valueOf(collectionID));
			}
			// 删除操作
			if (row == 1) {
				Intent intent = new Intent(CartActivity.this, CartActivity.class);
				CartActivity.this.startActivity(intent);
				CartActivity.this.finish();
			} else {
				AssistantUtil.ShowToast2(CartActivity.this, "更新购物车失败，请稍后再试", Toast.LENGTH_SHORT);
			}
		}
	}

	/**
	 * 清空购物车
	 * 
	 */
	class ibnCartClearOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The message shows sNumberCount, which is the count computed by setCount.
			new AlertDialog.Builder(CartActivity.this).setTitle("删除商品").setMessage("您确定要删除购物车中的" + CartActivity.this.sNumberCount + "件商品吗？").setNegativeButton("保留", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			}).setPositiveButton("清空", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					ClearCartAsynTask asynTask = new ClearCartAsynTask();
					asynTask.execute();
					CartActivity.this.progressDialog = AssistantUtil.ShowMyDialog(CartActivity.this);// 显示对话框
				}
			}).show();
		}
	}

	/**
	 * 清空购物车
	 * 
	 */
	class ClearCartAsynTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			String sResult = "0";
			try {
				goodsCartService = new GoodsCartService(CartActivity.this);
				sResult = String.valueOf(goodsCartService.deleteCartAll());
			} catch (Exception e) {
				sResult = "9";
				System.out.println("CartActivity:ClearCartAsynTask------" + e);
			}
			return sResult;
		}

		@Override
		protected void onPostExecute(String result) {
			CartActivity.this.progressDialog.dismiss();
			if ("1".equals(result)) {
				AssistantUtil.ShowToast2(CartActivity.this, "删除成功，您可以继续购物", Toast.LENGTH_SHORT);
				// After a successful clear, ACTION_CARTCOUNT is broadcast and the activity
				// restarts, so the empty-cart state comes from a fresh load.
				CartActivity.this.myAdapter.notifyDataSetChanged();
				Intent intent = new Intent(AppConstant.ACTION_CARTCOUNT);
				CartActivity.this.sendBroadcast(intent);// 更新购物车数量
				Intent intent1 = new Intent(CartActivity.this, CartActivity.class);
				CartActivity.this.startActivity(intent1);
				CartActivity.this.finish();
			} else {
				// Any result other than "1" is rewritten to "0" before the checks below; for
				// example, "4" from deleteCartAll shows the plain failure toast.
				result = "0";
			}
			if ("0".equals(result)) {
				AssistantUtil.ShowToast2(CartActivity.this, "删除失败，请稍后再试", Toast.LENGTH_SHORT);
			} else if ("9".equals(result)) {
				AssistantUtil.ShowToast2(CartActivity.this, "删除异常，请联系我们", Toast.LENGTH_SHORT);
			}
		}
	}

	/*
	 * * 即时更新购物车数量
	 */
	private void updateShopCart() {
		// Broadcasts ACTION_CARTCOUNT after a quantity change; this activity itself only listens
		// for ACTION_CARTREFRESH.
		Intent intent = new Intent(AppConstant.ACTION_CARTCOUNT);
		sendBroadcast(intent);
	};

	/**
	 * ListView处理
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// 商品详情
		cart_goods_name = (TextView)v.findViewById(R.id.cart_goods_name);// 名称
		cart_goods_sn = (TextView)v.findViewById(R.id.cart_goods_sn);// sn
		String sGoodsName = cart_goods_name.getText().toString().trim();
		String sGoodsSN = cart_goods_sn.getText().toString().trim();
		String sBid = cart_goods_bId.getText().toString().trim();
		// The goods detail screen opens only when the row has a non-empty SN.
		if (!"".equals(sGoodsSN)) {
			Intent intent = new Intent(this, GoodsInfoFragmentActivity.class);
			bundle = new Bundle();
			bundle.putString("goods_sn", sGoodsSN);
			bundle.putString("goods_name", sGoodsName);
			bundle.putString("bId", sBid);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	class CartBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any ACTION_CARTREFRESH reloads the cart through init, which also shows the progress
			// dialog.
			CartActivity.this.init();
		}
	}
}
