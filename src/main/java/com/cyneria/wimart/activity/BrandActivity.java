/*
 * Shows a grid of brands and opens a goods list for the tapped brand. onCreate builds the views
 * and starts BrandAsynTask. The task first fetches advert entry "6" to get a query string, then
 * loads brands with it, or reuses the list cached on the PalmarStoreApplication, so only the first
 * successful visit queries brands. onPostExecute runs on the UI thread, closes the progress dialog
 * and binds myListViewAdapter. Each grid cell carries its brand id and name in text views, and the
 * click handler reads them back from the cell to build the GoodsListActivity extras.
 */
package com.cyneria.wimart.activity;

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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cyneria.wimart.application.PalmarStoreApplication;
import com.cyneria.wimart.logic.GetAdvert;
import com.cyneria.wimart.logic.GetGoodsForTid;
import com.cyneria.wimart.model.Advert;
import com.cyneria.wimart.model.Brands;
import com.cyneria.wimart.util.AssistantUtil;
import com.cyneria.wimart.widget.NoScrollGridView;

import java.util.List;

public class BrandActivity extends Activity {
	private PalmarStoreApplication mApp;
	private Bundle bundle;
	private TextView txtHeader = null;
	private TextView backBtn = null;
	private NoScrollGridView listView = null;
	private ImageView imgBrand;
	/**
	 * Shared by getView and the click listener, which each overwrite these fields with the views
	 * of the cell they are handling, so the fields only hold the last cell touched.
	 */
	public TextView textbrandId;
	public TextView brandName;
	private String strbrandId;
	private List<Advert> listAdvert = null;
	private List<Brands> listBrand = null;
	private myListViewAdapter myAdapter = null;
	private ProgressBar loadProgress = null;
	private Dialog progressDialog;
	private final Handler handler = new Handler();
	private ImageView scan;
	private ImageView search;
	private LinearLayout brand_layout;
	private static String TAG = "品牌选购>>>>>";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		/** 去除标题栏 */
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.brand_list);
		AssistantUtil.AddActivityList(this);
		AssistantUtil.chkNetWorkState(this);
		prepareView();
		init();
	}

	private void init() {
		// The task starts before the dialog is created, but onPostExecute can only run on the UI
		// thread after init returns, so progressDialog is already set when it is dismissed.
		BrandAsynTask brandTask = new BrandAsynTask();
		brandTask.execute();

		progressDialog = AssistantUtil.ShowMyDialog(this);
	}

	private void prepareView() {
		txtHeader = (TextView) this.findViewById(R.id.txtHeader);
		backBtn = (TextView) this.findViewById(R.id.btnBack);
		listView = (NoScrollGridView) this.findViewById(R.id.brand);
		brand_layout = (LinearLayout) this.findViewById(R.id.brand_layout);
		mApp = (PalmarStoreApplication) this.getApplication();
		// These writes change state on the application object that other screens share, and this
		// screen sets them every time it is created.
		mApp.setCurTabId(0);
		mApp.setTabsBool(true);
		txtHeader.setText("品牌特购");
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				backMethod();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				textbrandId = (TextView) view.findViewById(R.id.brandId);
				brandName = (TextView) view.findViewById(R.id.brandName);
				// The id and name come from the tapped cell's text views, which getView fills, not
				// from listBrand, so a cell must bind both fields for the tap to pass correct
				// extras.
				String sTid = textbrandId.getText().toString().trim();
				String sTname = brandName.getText().toString().trim();

				Intent intent = new Intent(BrandActivity.this,GoodsListActivity.class);
				bundle = new Bundle();
				bundle.putString("tid", sTid);
				bundle.putString("tname", sTname);
				// "tid" and "tname" identify the brand, while "AGTarget" always carries the fixed
				// value "ba" to GoodsListActivity.
				bundle.putString("AGTarget", "ba");
				intent.putExtras(bundle);
				startActivity(intent);

			}
		});
	}

	/**
	 * 异步加载品牌数据
	 */
	class BrandAsynTask extends AsyncTask<Void, Void, String> {

		// 开启一个线程进行数据的加载，不会影响当前Activity的操作
		@Override
		protected String doInBackground(Void... params) {
			String sResult = "0";
			GetAdvert getAdvert;
			try {
				getAdvert = new GetAdvert();
				listAdvert = getAdvert.init("", "6", "", null); // 6：为品牌的编号
				// This throws if the advert list is empty or its query text is null. The catch
				// then returns "9" and listBrand keeps its earlier value.
				String sSqlWhere = listAdvert.get(0).getExeSql().trim();

				GetGoodsForTid getBrands = new GetGoodsForTid();
				// The advert query above runs on every visit, so the cached list is only reached
				// after that query succeeds. The first successful load stores the list for later
				// visits.
				if (mApp.getListBrand() == null) {
					// 获取首页品牌
					Log.i(TAG, "====Brand1=======");
					listBrand = getBrands.GetGoodBrandForSql(sSqlWhere, null);
					mApp.setListBrand(listBrand);
				} else {
					// 加载缓存品牌
					Log.i(TAG, "====Brand2=======");
					listBrand = mApp.getListBrand();
				}
			} catch (Exception e) {
				sResult = "9";
				System.out.println("TypeAsynTask>>>>>" + e);
			}
			// "9" when the load failed; onPostExecute then shows the error message.
			return sResult;
		}

		@Override
		protected void onPostExecute(String result) {
			progressDialog.dismiss();
			try {
				// 适配器
				if (listBrand != null) {
					myAdapter = new myListViewAdapter(listBrand);
					listView.setAdapter(myAdapter);
					myAdapter.notifyDataSetChanged();
					brand_layout.setVisibility(View.VISIBLE);
				} else if ("9".equals(result)) {
					AssistantUtil.ShowToast2(BrandActivity.this, "数据加载异常，请联系我们", Toast.LENGTH_SHORT);
				}
			} catch (Exception ex) {
				Log.i(TAG, "品牌更新失败");
			}
		}
	}

	class myListViewAdapter extends BaseAdapter {
		private List<Brands> brandsItems = null;

		public myListViewAdapter(List<Brands> brandsListItem) {
			this.brandsItems = brandsListItem;
		}

		@Override
		public int getCount() {
			return brandsItems.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the Brands object.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			String url = "";
			
			if (view == null) {
				view = getLayoutInflater().inflate(R.layout.brand_list_item,null);
			}

			String brandId = brandsItems.get(position).getId().trim();
			String strimgBrand = brandsItems.get(position).getLogoPath().trim();
			String nameBrand = brandsItems.get(position).getBrandName().trim();
			String sAddTime = brandsItems.get(position).getAddDateTime().trim();

			imgBrand = (ImageView) view.findViewById(R.id.imgBrand);
			textbrandId = (TextView) view.findViewById(R.id.brandId);
			brandName = (TextView) view.findViewById(R.id.brandName);

			// An empty logo path or "goods_img.png" keeps the raw value as the url. Any other
			// value is combined with the add time and brand id by GetBrandsImgUrl.
			if ("".equals(strimgBrand) || "goods_img.png".equals(strimgBrand))
				url = strimgBrand;
			else
				url = AssistantUtil.GetBrandsImgUrl(sAddTime, brandId,	strimgBrand);// 组合品牌图片地址
			
			if ("".equals(strimgBrand) || "goods_img.png".equals(strimgBrand)|| "".equals(url)) {
				imgBrand.setImageResource(R.drawable.goods_img);
			} else {
				// The placeholder is set in both branches, so a recycled cell drops the previous
				// brand's logo before AddImage is asked for the new one.
				imgBrand.setImageResource(R.drawable.goods_img);
				AssistantUtil.AddImage(strimgBrand,url, imgBrand);
			}
			textbrandId.setText(brandId);
			brandName.setText(nameBrand);
			return view;
		}

	}

	// 返回键事件
	@Override
	public void onBackPressed() {
		backMethod();
	}

	public void backMethod() {
		finish();
	}
}
