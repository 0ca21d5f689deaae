/*
 * Shows the goods behind one rolling advert: the advert's image URL, title and SQL where-clause
 * arrive either from the application object or from intent extras, chosen by
 * HomeActivityGroup.pushRollBool. init then shows the locally stored advert image and runs
 * TypeAsynTask, which looks up the goods list in the application's map keyed by advert title and
 * fetches it with the where-clause only on a miss. When the task finishes, the list is copied into
 * GridViewAdapter for the grid, and tapping a row opens GoodsInfoFragmentActivity with details
 * read back from that row's text views.
 */
package com.cyneria.wimart.activity;

import com.cyneria.wimart.util.AppConstant;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyneria.wimart.R;
import com.cyneria.wimart.activityGroup.HomeActivityGroup;
import com.cyneria.wimart.application.PalmarStoreApplication;
import com.cyneria.wimart.logic.GetGoodsForTid;
import com.cyneria.wimart.model.Advert;
import com.cyneria.wimart.model.Goods;
import com.cyneria.wimart.util.AssistantUtil;
import com.cyneria.wimart.util.DownFiles;
import com.cyneria.wimart.widget.NoScrollGridView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RollGoodsActivity extends Activity {
	private static String TAG = "滚动广告商品>>>>>";
	// 控件
	private NoScrollGridView mgv_goods;
	/**
	 * These row views are scratch references, reassigned to whichever row getView or onItemClick
	 * last touched.
	 */
	private TextView txt_name;
	private TextView txt_id;
	private TextView txt_m_price;
	private TextView txt_f_price;
	private TextView txt_ad_title;
	private TextView txt_bId;

	private TextView txtHeader;
	private TextView btnBack;
	private ImageView img_cover;
	private ImageView img_ad;
	private Dialog progressDialog;
	// 数据
	private List<Advert> listAdvert = null;
	private List<Goods> listGoods = null;
	/**
	 * Taken from PalmarStoreApplication: maps advert title to its goods list, so reopening the
	 * same advert skips the fetch.
	 */
	private HashMap<String, List<Goods>> mMapAdvert = null;
	private String title;
	private String news;
	private PalmarStoreApplication mApp;

	private GridViewAdapter myAdapter = null;
	Bundle bundle = null;
	private String sAdUrl = "";
	private String sAdTitle = "";
	private String sSqlWhere = "";
	private String sTitle = "";
	// 图片路径
	private String sImgUrl = AppConstant.AD_IMAGE_DEFAULT_URL;

	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.roll_goods);
		AssistantUtil.AddActivityList(this);
		AssistantUtil.chkNetWorkState(this);
		// 实例化
		if (HomeActivityGroup.pushRollBool) {
			// mApp must be assigned before GetBundle and prepareView, both of which read it.
			mApp = (PalmarStoreApplication) getApplicationContext();
		} else {
			mApp = (PalmarStoreApplication) getApplication();
		}
		// 获取Bundle对象
		GetBundle();
		prepareView();
		init();
	}

	// 获取Bundle对象
	private void GetBundle() {
		try {
			// True means the advert values were stored on the application; otherwise they come
			// from the extras ad_url, ad_title and sql_where. The flag is then cleared, but if an
			// exception such as a missing extra occurs first, it is only logged, the flag stays
			// set and unread fields stay empty.
			if (HomeActivityGroup.pushRollBool) {
				sAdUrl = mApp.getsAdUrl();
				sAdTitle = mApp.getsAdTitle();
				sSqlWhere = mApp.getsSqlWhere();
			} else {
				bundle = this.getIntent().getExtras();
				// 获取广告地址，广告文字描述，where，
				sAdUrl = bundle.getString("ad_url").trim();
				sAdTitle = bundle.getString("ad_title").trim();
				sSqlWhere = bundle.getString("sql_where").trim();

			}

			HomeActivityGroup.pushRollBool = false;
		} catch (Exception ex) {
			Log.i(TAG, "获取传递值失败：" + ex);
		}

	}

	private void prepareView() {
		txtHeader = (TextView) findViewById(R.id.txtHeader);
		btnBack = (TextView) findViewById(R.id.btnBack);
		img_ad = (ImageView) findViewById(R.id.img_ad);
		// 控件
		mgv_goods = (NoScrollGridView) findViewById(R.id.mgv_goods);
		// Titles over 8 characters are cut to 8 plus "...": a 12-character title shows its first 8
		// and the ellipsis, while 8 or fewer show whole.
		if (sAdTitle.length() > 8) {
			sTitle = sAdTitle.substring(0, 8) + "...";
			txtHeader.setText(sTitle);
		} else {
			txtHeader.setText(sAdTitle);
		}
		mApp.setCurTabId(0);
		mApp.setTabsBool(true);
		txtHeader.setPadding(25, 0, 25, 0);
		btnBack.setOnClickListener(new btnBackListener());
	}

	/**
	 * The lifecycle overrides below only log to stdout; onResume just defers to the superclass.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.out.println("=====onDestroy========");
	}

	@Override
	protected void onPause() {
		super.onPause();
		System.out.println("=====onPause========");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		System.out.println("=====onRestart========");
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
		System.out.println("=====onStart========");
	}

	@Override
	protected void onStop() {
		super.onStop();
		System.out.println("=====onStop========");
	}

	private void init() {
		String sImgUrl = sAdUrl.trim();
		Log.i(TAG, "sImgUrl:" + sImgUrl);
		// The advert image is shown only if DownFiles.compare reports a local copy; otherwise a
		// bundled placeholder is used, and a read failure leaves the view unchanged.
		boolean isExists = DownFiles.compare(sImgUrl);
		if (isExists) {
			try {
				byte[] data = DownFiles.readImage(sImgUrl);
				Bitmap bitmap = BitmapFactory
						.decodeByteArray(data, 0, data.length);
				img_ad.setImageBitmap(bitmap);
			} catch (IOException e) {
				e.printStackTrace();
				Log.e("异步加载数据错误：", e.toString());
			}
		} else {
			img_ad.setImageResource(R.drawable.goods_img1);
		}
		// 获取数据
		TypeAsynTask asynTask = new TypeAsynTask();
		asynTask.execute();
		// The dialog is created right after execute; onPostExecute runs later on this same main
		// thread, so progressDialog is already set when it is dismissed.
		progressDialog = AssistantUtil.ShowMyDialog(RollGoodsActivity.this);
	}

	private void initializeAdapterAll() {
		List<Goods> listGoodsInfo = new ArrayList<Goods>();
		// Copies each goods with its string fields trimmed; a null string field would throw here
		// and stop the grid from being built.
		for (int i = 0; i < listGoods.size(); i++) {
			Goods goods = new Goods();
			goods.setId(listGoods.get(i).id.trim());
			goods.setProductName(listGoods.get(i).productName.trim());
			goods.setCover(listGoods.get(i).cover.trim());
			goods.setMarketPrice(new Double(listGoods.get(i).marketPrice));
			goods.setSellPrice(new Double(listGoods.get(i).sellPrice));
			goods.setAddDateTime(listGoods.get(i).addDateTime.trim());
			goods.setBrandId(listGoods.get(i).brandId.trim());
			listGoodsInfo.add(goods);
		}
		myAdapter = new GridViewAdapter(listGoodsInfo);
	}

	private void setListView() {
		this.initializeAdapterAll();
		mgv_goods.setAdapter(myAdapter);
		mgv_goods.setOnItemClickListener(new ItemClickListener());
	}

	@Override 
	public void onBackPressed() {
		this.backMethod();
	}

	// 按钮返回键
	public void backMethod() {
		// Both the hardware back key and the header back button just finish this activity.
		this.finish();
	}

	class TypeAsynTask extends AsyncTask<Void, Void, String> {
		protected String doInBackground(Void... arg0) {
			String sResult = "0";
			GetGoodsForTid getGoods = new GetGoodsForTid();
			mMapAdvert = mApp.getGoodsInfos();
			try {
				// On a miss the list is fetched by sSqlWhere, stored under the advert title and
				// the map written back; a hit reuses the stored list. Return codes are "2"
				// fetched, "0" cache hit and "9" exception, but onPostExecute does not use them.
				if (mMapAdvert.get(sAdTitle) == null) {
					System.out.println("TypeAsynTask>>>>>5");
					listGoods = getGoods.getGoodsForSql(sSqlWhere, null);
					mMapAdvert.put(sAdTitle, listGoods);
					// 保存到Application中
					mApp.setGoodsInfos(mMapAdvert);
					sResult = "2";
				} else
					listGoods = mMapAdvert.get(sAdTitle);
			} catch (Exception ex) {
				sResult = "9";
				System.out.println("TypeAsynTask>>>>>" + ex);
			}
			return sResult;
		}

		protected void onPostExecute(String result) {
			progressDialog.dismiss();
			String sFlag = "0";
			// Success is judged only by a non-empty list, so an empty result and a failed fetch
			// both show the poor-network toast.
			if (listGoods != null && listGoods.size() > 0) {
				setListView();
				sFlag = "1";
			}
			if ("0".equals(sFlag)) {
				AssistantUtil.ShowToast2(RollGoodsActivity.this,
						"网络不佳，请稍候再试", Toast.LENGTH_SHORT);
			}
		}
	}

	class GridViewAdapter extends BaseAdapter {
		List<Goods> goodsItems;

		public GridViewAdapter(List<Goods> goodsListItem) {
			goodsItems = goodsListItem;
		}

		public int getCount() {
			return goodsItems.size();
		}

		public Object getItem(int item) {
			// Returns the position itself rather than the Goods; the click handler reads the row
			// views instead.
			return item;
		}

		public long getItemId(int id) {
			return id;
		}

		public View getView(int index, View view, ViewGroup parent) {
			// Recycles the row view when one is given; every child lookup below still runs on each
			// call because no holder is kept.
			if (view == null) {
				view = getLayoutInflater().inflate(R.layout.roll_goods_item,
						null);
			}

			// 商品ID
			String sId = goodsItems.get(index).getId().trim();
			String sAddTime = goodsItems.get(index).getAddDateTime().trim();
			// 商品图片
			img_cover = (ImageView) view.findViewById(R.id.img_cover);
			String sGoodsImg = goodsItems.get(index).getCover().trim();
			String url = "";
			// An empty cover or the default name goes straight to the bundled drawable; otherwise
			// a URL is built from add time, id and cover and loaded through
			// AssistantUtil.AddImage, unless that URL also comes back as the default name.
			if ("".equals(sGoodsImg) || "goods_img.jpg".equals(sGoodsImg)) {
				url = "goods_img.jpg";
			} else {
				url = AssistantUtil.GetGoodsImgUrl(sAddTime, sId, sGoodsImg);
			}
			if (!("".equals(sGoodsImg) || "goods_img.jpg".equals(sGoodsImg) || "goods_img.jpg".equals(url))) {
				AssistantUtil.AddImage(sGoodsImg, url, img_cover);
			} else {
				img_cover.setImageDrawable(getResources().getDrawable(
						R.drawable.goods_img));
			}
			// 商品名称
			String sGoodsName = goodsItems.get(index).getProductName();
			txt_name = (TextView) view.findViewById(R.id.txt_name);
			// Names longer than 10 characters become their first 8 plus "...": an 11-character
			// name shows 8 characters and the ellipsis, while a 10-character name is kept whole.
			if (sGoodsName.length() > 10) {
				sGoodsName = sGoodsName.substring(0, 8) + "...";
			}
			txt_name.setText(sGoodsName);
			// bId
			txt_bId = (TextView) view.findViewById(R.id.txt_bId);
			// The brand id is placed in a row view so onItemClick can read it back from the tapped
			// row.
			txt_bId.setText(goodsItems.get(index).brandId.toString());
			// 优惠价格
			txt_f_price = (TextView) view.findViewById(R.id.txt_favorable_price);
			txt_f_price.setText("优随享价：￥" + goodsItems.get(index).sellPrice);
			// 市场价格
			txt_m_price = (TextView) view.findViewById(R.id.txt_market_price);
			String sMarket = "市场价：￥" + goodsItems.get(index).marketPrice;
			SpannableString ss = new SpannableString(sMarket);
			StrikethroughSpan strikeThrough = new StrikethroughSpan();
			// Strikes through the whole market-price line, label included.
			ss.setSpan(strikeThrough, 0, sMarket.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			txt_m_price.setText(ss);
			// 商品编号
			txt_id = (TextView) view.findViewById(R.id.txt_id);
			txt_id.setText(goodsItems.get(index).getId());
			return view;
		}
	}

	// 商品号，商品名称，bId
	class ItemClickListener implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> adapterView, View view,
				int position, long id) {
			// Reads the details back from the tapped row's text views, so goods_name carries the
			// display name, truncated when it was long.
			txt_name = (TextView) view.findViewById(R.id.txt_name);
			txt_id = (TextView) view.findViewById(R.id.txt_id);
			txt_bId = (TextView) view.findViewById(R.id.txt_bId);
			String sGoodsName = txt_name.getText().toString().trim();
			String sGoodsSN = txt_id.getText().toString().trim();
			String bId = txt_bId.getText().toString().trim();
			// A row with an empty id opens nothing.
			if (!"".equals(sGoodsSN)) {
				Intent intent = new Intent(RollGoodsActivity.this,
						GoodsInfoFragmentActivity.class);
				Bundle bundle = new Bundle();
				// 传递商品号goods_sn
				bundle.putString("goods_sn", sGoodsSN);
				bundle.putString("goods_name", sGoodsName);
				bundle.putString("bId", bId);
				// target is always "rg" for launches from this screen.
				bundle.putString("target", "rg");
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}
	}

	// 返回
	class btnBackListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			backMethod();
		}
	}
}
