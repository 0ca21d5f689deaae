/*
 * Shows one product's detail page. It fetches the product record, its image list and a list of
 * recommended goods in background tasks, then fills the text views, an image pager and a
 * recommendation gallery. The user can change the quantity, add the product to the cart, or
 * collect it. Fetched lists are kept on the application object and reused while set; they are
 * cleared when the user leaves through the cart dialog or opens a recommended product. Each image
 * is downloaded into a static cache keyed by URL, and the pager is built once the count of
 * finished downloads equals the image count.
 */
package com.cyneria.wimart.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyneria.wimart.activity.CartActivity;
import com.cyneria.wimart.activity.R;
import com.cyneria.wimart.activity.Xiang;
import com.cyneria.wimart.application.PalmarStoreApplication;
import com.cyneria.wimart.logic.GetCollectionForUid;
import com.cyneria.wimart.logic.GetGoodsForSN;
import com.cyneria.wimart.logic.GetGoodsForTid;
import com.cyneria.wimart.logic.GetGoodsImgForSN;
import com.cyneria.wimart.model.CheckUser;
import com.cyneria.wimart.model.Goods;
import com.cyneria.wimart.model.GoodsImage;
import com.cyneria.wimart.service.GoodsCartService;
import com.cyneria.wimart.util.AssistantUtil;
import com.cyneria.wimart.util.DownNet;
import com.cyneria.wimart.widget.CustomGallery;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GoodsInfoFragment extends Fragment {
	private static final String TAG = "GoodsInfoFragment";
	private Context mContext;
	private PalmarStoreApplication mApp;
	/**
	 * Image records of the current product. prepareView seeds this from the application object,
	 * and setImageData fetches it only while it is still null.
	 */
	private List<GoodsImage> listImages = null;
	/**
	 * listGoods holds the product records, of which only index 0 is displayed. listCaiGoods holds
	 * the recommended goods shown in the gallery.
	 */
	private List<Goods> listGoods = null, listCaiGoods = null;
	private Intent intent;
	private GoodsCartService goodsCartService;
	private GoodsDesicFragment mGoodsDesic;

	private TextView txt_product_id, txt_product_name, txt_cover,
			txt_product_addtime;
	private TextView txt_sell, txt_market, txt_stock, viewPagerImgTx;
	private EditText edt_number;
	private ImageView vpImg;
	private ImageButton ibn_add_number, ibn_del_number;
	private Button btn_add_cart, btn_collect;
	private ViewPager viewPager;
	private CustomGallery cai_img = null;
	private TextView goods_info_gallery_name, goods_info_gallery_sn,
			goods_info_gallery_bid;
	private ImageView img_goods_info_gallery_cai;
	private AlertDialog.Builder builder;
	private Dialog progressDialog;
	/**
	 * Both are set by setGoodsInfo and checked by the quantity buttons and the add-to-cart button.
	 * They stay 0 until the product loads, so pressing add-to-cart earlier shows the out-of-stock
	 * toast.
	 */
	private int iStockNumber = 0, iMaxNum = 0;
	/**
	 * An empty sSn stops onActivityCreated from loading anything. sUserID is set only when the
	 * collect button is pressed by a logged-in user.
	 */
	private String sUserID = "", sSn = "", sName = "",
			bId = "", aGTarget = "";
	/**
	 * Static, so one cache is shared by every instance of this fragment. Keys are image URLs plus
	 * one fixed key for the default bitmap. It is emptied when a recommended product is opened.
	 */
	public static HashMap<String, Bitmap> imagesCache = new HashMap<String, Bitmap>();
	private Bundle bundle;
	private CheckUser checkUser = null;
	/**
	 * Image URLs in the same order as listImages. initViewPager looks bitmaps up in imagesCache by
	 * these strings.
	 */
	private List<String> imgUrlList;
	/**
	 * Counts finished LoadImageTask runs, failed ones included. It is reset to 0 after the pager
	 * is built.
	 */
	private int urlIndex = 0;
	private List<View> advPics = null;
	private Bitmap defaultBitmap = null;

	/**
	 * 获取外部传入的信息
	 * 
	 * @param sSn
	 * @param sName
	 * @param bId
	 */
	public void initGoodInfo(String sSn, String sName, String bId) {
		this.sSn = sSn;
		this.sName = sName;
		this.bId = bId;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept for building dialogs and intents inside the tasks and listeners.
		mContext = activity;
		goodsCartService = new GoodsCartService(activity);
		mApp = (PalmarStoreApplication) getActivity().getApplication();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.goods_info, container, false);
		// Shown on pages whose download left no cache entry, and as the single page when the
		// product has no images.
		defaultBitmap = BitmapFactory
				.decodeResource(getResources(), R.drawable.goods_img);
		imagesCache.put("roll_ad_image_default", defaultBitmap);
		prepareView(view);

		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Only the fragment's own references are dropped. The application-level copies remain, so
		// a reattached fragment picks them up again in prepareView.
		listGoods = null;
		listCaiGoods = null;
		listImages = null;
	}

	/**
	 * Binds the views and copies any lists cached on the application object into the fields. A
	 * non-null field makes setImageData, setListData and CaiAsynTask reuse it instead of fetching.
	 */
	private void prepareView(View view) {
		cai_img = (CustomGallery) view.findViewById(R.id.cai_img);
		txt_product_id = (TextView) view.findViewById(R.id.txt_product_id);
		txt_product_name = (TextView) view.findViewById(R.id.txt_product_name);
		txt_sell = (TextView) view.findViewById(R.id.txt_sell);
		txt_market = (TextView) view.findViewById(R.id.txt_market);
		txt_stock = (TextView) view.findViewById(R.id.txt_stock);
		txt_cover = (TextView) view.findViewById(R.id.txt_cover);
		txt_product_addtime = (TextView) view
				.findViewById(R.id.txt_product_addtime);
		builder = new AlertDialog.Builder(getActivity());
		edt_number = (EditText) view.findViewById(R.id.edt_number);
		ibn_add_number = (ImageButton) view.findViewById(R.id.ibn_add_number);
		ibn_del_number = (ImageButton) view.findViewById(R.id.ibn_del_number);
		btn_add_cart = (Button) view.findViewById(R.id.btn_add_cart);
		btn_collect = (Button) view.findViewById(R.id.btn_collect);
		mApp = (PalmarStoreApplication) getActivity().getApplication();
		mGoodsDesic = new GoodsDesicFragment();
		if (mApp.getGoodsInfoArr() != null) {
			listGoods = mApp.getGoodsInfoArr();
		}
		if (mApp.getGoodsInfoImg() != null) {
			listImages = mApp.getGoodsInfoImg();
		}
		if (mApp.getGoodsInfoCai() != null) {
			listCaiGoods = mApp.getGoodsInfoCai();
		}

		viewPager = (ViewPager) view.findViewById(R.id.vp);
		viewPagerImgTx = (TextView) view.findViewById(R.id.imgIndex);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.i(TAG, "======onActivityCreated========");
		// Listeners are attached here because prepareView has already bound the views by this
		// point.
		ibn_add_number.setOnClickListener(new ibnAddNumberOnClickListener());
		ibn_del_number.setOnClickListener(new ibnDelNumberOnClickListener());
		btn_add_cart.setOnClickListener(new btnShopOnClickListener());
		btn_collect.setOnClickListener(new btnCollectOnClickListener());
		if (!"".equals(sSn)) {
			init();
		}
	}

	/**
	 * Starts the image-and-info task and the recommendation task. The progress dialog is assigned
	 * after both execute calls, but onPostExecute runs later on the main thread, so the dialog is
	 * already set when ImageAsynTask dismisses it.
	 */
	private void init() {
		ImageAsynTask asynTask = new ImageAsynTask(); // 获取图片和文字
		asynTask.execute();
		CaiAsynTask caiAsynTask = new CaiAsynTask(); // 获取推荐
		caiAsynTask.execute();
		progressDialog = AssistantUtil.ShowMyDialog(mContext);
	}

	/**
	 * setImageData<br>
	 * 处理商品信息中的商品图片数据
	 */
	private List<GoodsImage> setImageData() {
		// Runs on the background thread. When no image list is held, it fetches one with
		// GetGoodsImgForSN and stores it on the application object; otherwise it re-reads the
		// application copy. Any exception is logged and the current field value is returned.
		List<GoodsImage> list = null;
		try {
			GetGoodsImgForSN getGoods = new GetGoodsImgForSN();
			if (listImages == null) {
				listImages = getGoods.init(sSn, null);
				mApp.setGoodsInfoImg(listImages);
			} else {
				listImages = mApp.getGoodsInfoImg();
			}
			if (listImages != null) {
				list = listImages;
			}
		} catch (Exception e) {
			Log.i(TAG, "setImageData()>>>>>" + e);
			list = listImages;
		}
		return list;
	}
	/**
	 * getGoodsBitmap<br>
	 * 构造图片地址，生成bitmap缓存
	 */
	public void getGoodsBitmap() {
		// Each URL is built from a record's trimmed add time, product id and file name.
		imgUrlList = new ArrayList<String>();
		for (int i = 0; i < listImages.size(); i++) {
			String url = AssistantUtil.GetGoodsImgUrl(listImages.get(i)
					.getAddDateTime().trim(), listImages.get(i).getProductId()
					.trim(), listImages.get(i).getFileName().trim());
			imgUrlList.add(url);
		}
		// One download task is started per URL. Each completion raises urlIndex, and the
		// completion that makes it equal the image count builds the pager.
		for (int i = 0; i < imgUrlList.size(); i++) {
			LoadImageTask task = new LoadImageTask();
			task.execute(imgUrlList.get(i));
		}
	}

	/**
	 * 获取图片的bitmap后加载到ViewPager中
	 */
	private void initViewPager() {
		// Pages follow URL order. A URL with no cached bitmap, such as a failed download, shows
		// the default bitmap.
		advPics = new ArrayList<View>();
		for (int i = 0; i < imgUrlList.size(); i++) {
			vpImg = new ImageView(getActivity());
			Bitmap bitmap = imagesCache
					.get(imgUrlList.get(i).toString());
			if (bitmap == null) {
				vpImg.setImageBitmap(defaultBitmap);
			} else {
				vpImg.setImageBitmap(bitmap);
			}
			advPics.add(vpImg);
		}
		initViewPagerAdapter();
		// Resetting the counter lets a later batch of downloads, for example after opening a
		// recommended product, count again from zero.
		urlIndex = 0;
	}

	/**
	 * 设置ViewPager适配器并关闭进度框
	 */
	private void initViewPagerAdapter() {
		// The page change listener keeps the "n/total" index label in step with the pager. This
		// method also dismisses the progress dialog.
		MyViewPagerAdapter mAdapter = new MyViewPagerAdapter(advPics);
		viewPager.setAdapter(mAdapter);
		viewPager.setCurrentItem(0);
		viewPager.getAdapter().notifyDataSetChanged();
		viewPager.setOnPageChangeListener(new MyPageChangeListener());
		progressDialog.dismiss();
	}

	/**
	 * 处理商品信息
	 */
	private List<Goods> setListData() {
		// Follows the same reuse-or-fetch pattern as setImageData, using GetGoodsForSN for the
		// product records.
		List<Goods> list = null;
		try {
			GetGoodsForSN getGoodsForSN = new GetGoodsForSN();
			if (listGoods == null) {
				listGoods = getGoodsForSN.init(sSn, null);
				mApp.setGoodsInfoArr(listGoods);
			} else {
				listGoods = mApp.getGoodsInfoArr();
			}
			if (listGoods != null) {
				list = listGoods;
			}
		} catch (Exception e) {

			Log.i(TAG, "GoodsInfo-setListData()>>>>>" + e);
			list = listGoods;
		}
		return list;
	}

	/**
	 * 显示商品信息
	 */
	private void setGoodsInfo() {
		// The whole method is wrapped in a try, so a missing field on the record stops filling the
		// views part way and is only logged.
		try {
			if (listGoods != null && listGoods.size() > 0) {
				txt_cover.setText(listGoods.get(0).cover.trim());
				txt_product_id.setText(listGoods.get(0).id.trim());
				String sGoodsName = listGoods.get(0).productName.trim();
				txt_product_name.setText(sGoodsName);
				// The "￥" prefix added here is stripped again in AddCart before the price is
				// parsed.
				txt_sell.setText("￥" + listGoods.get(0).sellPrice.toString().trim());
				txt_product_addtime
						.setText(listGoods.get(0).addDateTime.toString().trim());
				SpannableString ss = new SpannableString("￥"
						+ listGoods.get(0).marketPrice.toString().trim());
				// The strikethrough spans the whole string, currency sign included, to mark the
				// market price as the old price.
				ss.setSpan(new StrikethroughSpan(), 0, ss.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				txt_market.setText(ss);
				// Only the first goods entry is shown. Purchases are capped at 99 per order; for
				// example, stock 150 gives iMaxNum 99 and stock 5 gives 5. With stock of 0 or
				// less both are 0, also after a recommended product was loaded in place.
				if (listGoods.get(0).stock > 0) {
					txt_stock.setText(R.string.goods_info_stock);
					try {
						iStockNumber = listGoods.get(0).stock; // 获取库存数量
						if (iStockNumber > 99) {
							iMaxNum = 99;
						} else {
							iMaxNum = iStockNumber;
						}
					} catch (Exception e) {
						iStockNumber = 0;
						iMaxNum = 0;
						Log.i(TAG, "库存量转换整型出错："
								+ listGoods.get(0).stock);
					}
				} else {
					txt_stock.setText(R.string.goods_info_stock_no);
					iStockNumber = 0;
					iMaxNum = 0;
				}
			} else {
				// With no record, placeholder text is shown, and iStockNumber and iMaxNum keep
				// whatever values they had.
				txt_product_id.setText("0");
				txt_product_name.setText(R.string.goods_info_hint);
				txt_sell.setText(R.string.goods_info_hint);
				txt_market.setText(R.string.goods_info_hint);
				txt_stock.setText(R.string.goods_info_hint);
			}
		} catch (Exception e) {
			Log.i(TAG, "setGoodsInfo()>>>>>" + e);
		}
	}

	/**
	 * 加入购物车
	 */
	private void AddCart() {
		// Works from the text currently shown in the views rather than from the Goods record. When
		// the cart already holds this serial, only the quantity is updated; otherwise a new row is
		// inserted with the computed subtotal. A parse failure anywhere is caught and only logged.
		String sImgUrl = "goods_img.jpg";
		String sCount = "0";
		Double dAllPrice = 0.00;
		try {
			// The cover text becomes the image name only when it is non-empty and not the literal
			// "anyType{}". Otherwise the default "goods_img.jpg" is kept.
			if (!"".equals(txt_cover.getText().toString().trim())
					&& !"anyType{}".equals(txt_cover.getText().toString().trim())) {
				sImgUrl = txt_cover.getText().toString().trim();
			}
			String strSN = txt_product_id.getText().toString().trim();
			String strName = txt_product_name.getText().toString().trim();
			// The "￥" is replaced by a space and trimmed away, so "￥12.50" becomes "12.50" for
			// Double.valueOf.
			String sShopPrice = txt_sell.getText().toString().trim().replace('￥', ' ').trim();
			String sAddTime = txt_product_addtime.getText().toString().trim();
			int iShopNum = Integer.valueOf(edt_number.getText().toString()
					.trim());
			Double dSubtotal = Double.valueOf(sShopPrice) * iShopNum;
			// "#.00" always gives two decimals and drops a zero integer part. For example, price
			// 12.5 × 3 gives "37.50", and 0.5 × 1 gives ".50".
			DecimalFormat df = new DecimalFormat("#.00");
			String sSubtotal = df.format(dSubtotal).trim();
			Cursor selSnCursor = goodsCartService.selGoodsForSN(strSN);
			if (selSnCursor != null) {
				// If the cursor returns several rows, the first column of the last row wins. With
				// no rows, or a null cursor, sCount stays "0" and an insert follows.
				while (selSnCursor.moveToNext()) {
					sCount = selSnCursor.getString(0);
				}
				selSnCursor.close();
			}
			long iFlag = 0;
			if (Integer.parseInt(sCount.trim()) > 0) {
				iFlag = goodsCartService.updGoodsForSN(strSN, iShopNum);
			} else {
				iFlag = goodsCartService.insertCart(sImgUrl, strSN, strName,
						sShopPrice, iShopNum, sSubtotal, sAddTime, "true");
			}
			// Both dialog buttons clear the four application-level caches, so the next detail page
			// fetches fresh data. "Go to cart" then opens CartActivity, and "continue shopping"
			// broadcasts the refresh action. Both finish this activity.
			if (iFlag == 1) {
				Log.i("", String.valueOf(iFlag));
				builder.setTitle("添加成功！")
						.setMessage("该商品已成功加入购物车")
						.setNegativeButton("去购物车",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										mApp.setGoodsDescribe(null);
										mApp.setGoodsInfoArr(null);
										mApp.setGoodsInfoCai(null);
										mApp.setGoodsInfoImg(null);
										intent = new Intent(mContext,
												CartActivity.class);
										startActivity(intent);
										getActivity().finish();
									}
								})
						.setPositiveButton("继续购物",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										// 返回首页时更新商品数据源
										mApp.setGoodsDescribe(null);
										mApp.setGoodsInfoArr(null);
										mApp.setGoodsInfoCai(null);
										mApp.setGoodsInfoImg(null);
										getActivity().finish();
										Intent intent = new Intent(
												"com.cyneria.wimart.footerActivity.action.refresh");
										getActivity().sendBroadcast(intent);
									}
								}).show();
				// 更新购物车数量
				updateShopCart();
			} else {
				AssistantUtil.ShowToast2(getActivity(),
						"加入购物车失败，请稍候再试", Toast.LENGTH_SHORT);
			}
		} catch (Exception e) {
			Log.e(TAG, "类型或商品小计计算错误：" + e);
		}
	}

	/**
	 * 更新购物车
	 */
	private void updateShopCart() {
		// Carries no extras. The receiver of this action must work out the count itself.
		Intent intent = new Intent(
				"com.cyneria.wimart.footerActivity.action.cartCount");
		getActivity().sendBroadcast(intent);
	}

	private void setCaiGallery() {
		// An IllegalArgumentException from setAdapter is only logged, and the item click listener
		// is still installed.
		try {
			cai_img.setAdapter(new CaiImageAdapter(listCaiGoods));
		} catch (IllegalArgumentException e) {
			Log.i(TAG, "setGallery()>>>>>" + e);
		}
		cai_img.setOnItemClickListener(new CustomGallery.IOnItemClickListener() {
			public void onItemClick(int position) {
				try {
					// Tapping a recommendation reloads this same fragment with that product. The
					// serial, name and brand are replaced, every cache is cleared so init fetches
					// fresh data, a goodsInfo broadcast carries the new serial as "sSnId", and the
					// header title is updated.
					sName = listCaiGoods.get(position).getProductName().trim();
					sSn = listCaiGoods.get(position).getId().trim();
					bId = listCaiGoods.get(position).getBrandId().trim();
					if (!"".equals(sSn)) {
						// 更新商品描述数据
						mApp.setGoodsDescribe(null);
						mApp.setGoodsInfoArr(null);
						mApp.setGoodsInfoCai(null);
						mApp.setGoodsInfoImg(null);
						listGoods = null;
						listImages = null;
						listCaiGoods = null;
						imagesCache.clear();
						init();
						Intent intent = new Intent(
								"com.cyneria.wimart.footerActivity.action.goodsInfo");
						Bundle bundle = new Bundle();
						bundle.putString("sSnId", sSn);
						intent.putExtras(bundle);
						getActivity().sendBroadcast(intent);
						TextView txtHeader = (TextView) getActivity()
								.findViewById(R.id.txtHeader);
						// Long names are cut to eight characters plus "...". For example, a
						// ten-character name shows its first eight characters followed by "...".
						if (sName.length() > 8) {
							txtHeader.setText(sName.substring(0, 8) + "...");
						} else {
							txtHeader.setText(sName);
						}
					}
				} catch (Exception e) {
					Log.i(TAG, "精品特惠异常");
				}
			}
		});
	}

	// 商品一、推荐
	class CaiImageAdapter extends BaseAdapter {
		private List<Goods> goodsItems;
		public CaiImageAdapter(List<Goods> listItem) {
			goodsItems = listItem;
		}
		public int getCount() {
			return goodsItems.size();
		}
		public Object getItem(int position) {
			return position;
		}
		public long getItemId(int position) {
			return position;
		}
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			String url = "";
			
			if (convertView == null) {

				convertView = getActivity().getLayoutInflater().inflate(
						R.layout.goods_info_gallery_cai, null);
			}
	
			img_goods_info_gallery_cai = (ImageView) convertView
					.findViewById(R.id.img_goods_info_gallery_cai);
			goods_info_gallery_sn = (TextView) convertView
					.findViewById(R.id.goods_info_gallery_sn);
			goods_info_gallery_bid = (TextView) convertView
					.findViewById(R.id.goods_info_gallery_bId);
			goods_info_gallery_name = (TextView) convertView
					.findViewById(R.id.goods_info_gallery_name);
			String sGoodsImg = goodsItems.get(position).getCover().trim();
			// An empty cover or the default name uses the bundled drawable. Otherwise the URL is
			// built from the first seven characters of the add time, the id and the cover name.
			if("".equals(sGoodsImg) || "goods_img.jpg".equals(sGoodsImg)){
				url = "goods_img.jpg";
			}else {
				String sId = goodsItems.get(position).getId().trim();
				url = AssistantUtil.GetGoodsImgUrl(goodsItems.get(position)
						.getAddDateTime().trim().substring(0, 7), sId, sGoodsImg);
			}
			if (!"".equals(sGoodsImg) && !"goods_img.jpg".equals(sGoodsImg) && !"".equals(url)) {
				AssistantUtil.AddImage(sGoodsImg, url, img_goods_info_gallery_cai);
			}else{
				img_goods_info_gallery_cai.setImageDrawable(getResources().getDrawable(R.drawable.goods_img));
			}
			goods_info_gallery_sn.setText(goodsItems.get(position).getId()
					.toString());
			goods_info_gallery_name.setText(goodsItems.get(position)
					.getProductName().toString().trim());
			goods_info_gallery_bid.setText(goodsItems.get(position)
					.getBrandId().toString().trim());
			return convertView;
		}
	}

	/**
	 * 异步获取商品图片及商品信息
	 */
	class ImageAsynTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			String sResult = "0";
			try {
				//获取商品介绍
				setImageData();
				setListData();
			} catch (Exception e) {
				sResult = "9";
				Log.e(TAG, "ImageAsynTask>>>>>" + e);
			}
			return sResult;
		}
		@Override
		protected void onPostExecute(String result) {
			progressDialog.dismiss();
			if (listImages != null && listImages.size() > 0) {
				getGoodsBitmap();
			} else {
				result = "2";
			}
			if (listGoods != null) {
				setGoodsInfo();
			} else {
				result = "3";
			}

			// With no images, a single default-bitmap page is appended to advPics and the adapter
			// is set right away, since no download will call initViewPager.
			if ("2".equals(result)) {
				vpImg = new ImageView(getActivity());
				vpImg.setImageBitmap(defaultBitmap);
				if (advPics == null) {
					advPics = new ArrayList<View>();
				}
				advPics.add(vpImg);
				initViewPagerAdapter();
			} else if ("3".equals(result)) {
				AssistantUtil.ShowToast2(getActivity(),
						"获取商品信息失败，请稍后再试", Toast.LENGTH_SHORT);
			} else if ("9".equals(result)) {
				AssistantUtil.ShowToast2(getActivity(),
						"数据加载异常，请联系我们", Toast.LENGTH_SHORT);
			}
			// A missing product or a load error closes the activity after the toast.
			if ("3".equals(result) || "9".equals(result)) {
				getActivity().finish();
			}
		}
	}

	/**
	 * 異步獲取商品推薦
	 * 
	 */
	class CaiAsynTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			String sResult = "0";
			String sWhere = "";
			// The search term is at most six characters; for example, a ten-character name uses
			// only its first six.
			if(sName.length() <= 6){
				sWhere = sName;
			} else{
				sWhere = sName.substring(0, 6);
			}
			try {
				GetGoodsForTid getGoods = new GetGoodsForTid();
				if (listCaiGoods == null) {
					listCaiGoods = getGoods.getLikeGoods("10", sWhere, bId,
							null);

					if (listCaiGoods == null) {
						listCaiGoods = getGoods.getGoodsListForCid(bId, "", "", "1", "10", null, false);
						mApp.setGoodsInfoCai(listCaiGoods);
					} else {
						mApp.setGoodsInfoCai(listCaiGoods);
					}
				} else {
					listCaiGoods = mApp.getGoodsInfoCai();
				}
				Log.i("猜你喜欢", listCaiGoods.toString());
			} catch (Exception e) {
				sResult = "9";
				System.out.println("TopTenAsynTask>>>>>" + e);
			}
			return sResult;
		}

		@Override
		protected void onPostExecute(String result) {
			// The gallery is filled only when a list was obtained. The returned code is not
			// examined.
			if (listCaiGoods != null) {
				setCaiGallery();
			}

		}

	}

	/**
	 * CollectAsynTask <br>
	 * 用来实现异步收藏商品
	 * 
	 */
	class CollectAsynTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			String sResult = "0";

			try {
				GetCollectionForUid getCollect = new GetCollectionForUid();
				if (!"".equals(sSn.trim()) && !"".equals(sUserID.trim())) {
					sResult = getCollect.saveCollection(sSn, sUserID, null);
				}
			} catch (Exception e) {
				sResult = "9";
				Log.i(TAG, "CollectAsynTask>>>>>" + e);
			}
			return sResult;
		}

		@Override
		protected void onPostExecute(String result) {
			progressDialog.dismiss();
			if ("1".equals(result)) {
				AssistantUtil.ShowToast2(getActivity(),
						"收藏商品成功", Toast.LENGTH_SHORT);
			} else if ("2".equals(result)) {
				AssistantUtil.ShowToast2(getActivity(),
						"您已经收藏过该商品", Toast.LENGTH_SHORT);
			} else if ("0".equals(result)) {
				AssistantUtil.ShowToast2(getActivity(),
						"收藏商品失败，请稍后再试", Toast.LENGTH_SHORT);
			} else if ("9".equals(result)) {
				AssistantUtil.ShowToast2(getActivity(),
						"数据异常，请联系我们", Toast.LENGTH_SHORT);
			}
		}
	}

	/**
	 * LoadImageTask <br>
	 * 根据相应地址异步加载图片
	 */
	class LoadImageTask extends AsyncTask<String, Void, Bitmap> {

		/**
		 * Downloads only URLs with no cache entry and stores the decoded bitmap under its URL. On
		 * failure it logs and returns null, leaving no entry, so initViewPager falls back to the
		 * default bitmap for that page.
		 */
		@Override
		protected Bitmap doInBackground(String... params) {
			Bitmap bitmap = null;
			try {
				String url = params[0];
				Log.i(TAG, "LoadImageTask:" + url);
				DownNet net = new DownNet();
				if (imagesCache.get(url) == null) {// 只下载未缓存的图片
					if (defaultBitmap != imagesCache.get(url)) {
						byte[] data = net.downloadResource(getActivity(), url);
						bitmap = BitmapFactory.decodeByteArray(data, 0,
								data.length);
						imagesCache.put(url, bitmap);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("LoadImageTask异步下载图片报错：", e.toString());
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// Counted even when the download failed, so the last completion builds the pager
			// whatever the outcome.
			urlIndex++;
			try {
				if (urlIndex == listImages.size()) {
					initViewPager();
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 商品图片ViewPager适配器
	 */
	public class MyViewPagerAdapter extends PagerAdapter {
		/**
		 * Inside this adapter, listImages means the page views, not the outer class's image
		 * records.
		 */
		private List<View> listImages = null;

		public MyViewPagerAdapter(List<View> advPics) {
			listImages = advPics;
		}

		@Override
		public int getCount() {
			return listImages.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			View view = listImages.get(position);
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					intent = new Intent(mContext, Xiang.class);
					startActivity(intent);
				}
			});
			((ViewPager) container).addView(listImages.get(position), 0);
			// Each instantiation resets the label to the first page, for example "1/3" for three
			// pages.
			viewPagerImgTx.setText("1/" + listImages.size());
			return listImages.get(position);

		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(listImages.get(position));
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}
	}

	/**
	 * [pageChangeListener 图片Index改变 Listener]
	 */
	public class MyPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {

			// The label uses the outer image-record list and a one-based index; for example,
			// position 1 of 3 records shows "2/3".
			viewPagerImgTx.setText((position + 1) + "/" + listImages.size());
		}

	}

	/** 添加商品数量，界面添加按钮监听器 */
	private class ibnAddNumberOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			try {
				String sNumber = edt_number.getText().toString().trim();//单个商品数量
				if (!"".equals(sNumber)) {
					int iNumber = Integer.valueOf(sNumber);
					if (iNumber < iMaxNum) {
						iNumber = iNumber + 1;
						edt_number.setText(String.valueOf(iNumber));
					} else {
						AssistantUtil.ShowToast2(getActivity(),
								"对不起，该商品只能购买" + iMaxNum + "件", Toast.LENGTH_SHORT);
					}
				}
			} catch (Exception e) {
				edt_number.setText("1");
				Log.e(TAG, "加上数量错误：" + e);
			}
		}
	}

	/** 减少商品数量，界面减少按钮监听器 */
	private class ibnDelNumberOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			try {
				String sNumber = edt_number.getText().toString().trim();
				if (!"".equals(sNumber)) {
					int iNumber = Integer.valueOf(sNumber);
					if (iNumber > 1) {
						iNumber = iNumber - 1;
						edt_number.setText(String.valueOf(iNumber));
					}
				}
			} catch (Exception e) {
				edt_number.setText("1");
				Log.i(TAG, "减掉数量错误：" + e);
			}
		}
	}

	/** 加入购物车，界面加入购物车按钮监听器 */
	private class btnShopOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (iStockNumber > 0) {// 有库存
				String sNumber = edt_number.getText().toString().trim();
				if (!"".equals(sNumber) && !"0".equals(sNumber)) {
					try {
						int iNumber = Integer.valueOf(sNumber);
						if (iNumber <= iMaxNum) {
							AddCart();
						} else {
							edt_number
									.setText(iMaxNum + "");
							edt_number.requestFocus();
							AssistantUtil.ShowToast2(getActivity(),
									"对不起，该商品只能购买" + iMaxNum
											+ "件", Toast.LENGTH_SHORT);
						}
					} catch (Exception e) {
						edt_number.setText("1");
						edt_number.requestFocus();
						AssistantUtil.ShowToast2(getActivity(),
								"请输入正确的数量", Toast.LENGTH_SHORT);
						Log.e(TAG, "输入的数量错误：" + e);
					}
				} else {
					edt_number.setText("1");
					edt_number.requestFocus();
					AssistantUtil.ShowToast2(getActivity(),
							"对不起，数量必须大于0", Toast.LENGTH_SHORT);
				}
			} else {
				AssistantUtil.ShowToast2(getActivity(),
						"对不起，该商品暂无现货", Toast.LENGTH_SHORT);
			}
		}
	}

	/** 收藏商品，界面收藏按钮监听器 */
	private class btnCollectOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			checkUser = AssistantUtil.checkLogin(getActivity());
			if (!"".equals(checkUser.username)
					&& !"".equals(checkUser.password)
					&& !"".equals(checkUser.id)) {
				sUserID = checkUser.id;
				CollectAsynTask asynTask = new CollectAsynTask();
				asynTask.execute();
				progressDialog = AssistantUtil.ShowMyDialog(getActivity());
			} else {
				AssistantUtil.ShowToast2(getActivity(),
						"您必须登录后才能收藏商品", 500);
			}
		}
	}
}
