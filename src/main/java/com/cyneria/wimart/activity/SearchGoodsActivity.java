/*
 * Shows a paged product search result list under an action bar that holds a search box with
 * suggestions, three sort tabs and a cart badge. The search term arrives in the launching intent;
 * the tab, search-button and suggestion handlers set the sort code and page, then init posts to
 * mHandler, which starts TypeAsynTask to fetch one page. Page 1 rebuilds the adapter through
 * setListView and initializeAdapter, and later pages requested by the footer button are appended
 * by loadMoreData. Typed text of two or more characters runs SearResultAsynTask to refill the
 * suggestion drop-down, and a broadcast keeps the cart count current.
 */
package com.cyneria.wimart.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.ActionBar.Tab;
import com.actionbarsherlock.app.ActionBar.TabListener;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.cyneria.wimart.LBSService.SampleList;
import com.cyneria.wimart.R;
import com.cyneria.wimart.application.PalmarStoreApplication;
import com.cyneria.wimart.logic.GetGoodsForTid;
import com.cyneria.wimart.model.Goods;
import com.cyneria.wimart.service.GoodsCartService;
import com.cyneria.wimart.util.AssistantUtil;
import com.cyneria.wimart.widget.BorderImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Listens to its own list's scrolling and row clicks and to the action bar tabs; the tab
 * callbacks, the search button and the suggestion list all set iPageIndex back to 1 before calling
 * init.
 */
public class SearchGoodsActivity extends SherlockActivity implements OnScrollListener,
        OnItemClickListener, TabListener {


    private static String TAG = "首页搜索结果商品列表SearchGoodsActivity";
    /**
     * These row view fields are reassigned in getView and onItemClick for whichever row is being
     * handled, so they hold no lasting state between calls.
     */
    private BorderImageView imgGoods_list_image = null;

    private TextView txtGoods_list_name = null;
    private TextView txtGoods_list_sn = null;
    private TextView txtGoods_list_bId = null;
    private TextView txtGoods_list_shop_price = null;
    private TextView txtGoods_list_stock_number = null;

    /**
     * Holds only the page last fetched, not the rows already shown, which live in
     * myAdapter.goodsItems; a null value tells TypeAsynTask to query the server rather than reuse
     * the application's cached list.
     */
    private List<Goods> listGoods = null;          //当前结果集列表
    /**
     * Filled on a background thread by SearResultAsynTask and read on the main thread in its
     * onPostExecute.
     */
    private List<Goods> searchResultlistGoods = null;  //根据文本框输入内容相应自动完成结果集列表
    Bundle bundle = null;
    /* 查询条件 */
    private String sWhere = "";
    /* 排序方式 */
    private String sOrderBy = "1";
    private ListView listView = null;
    private View loadMoreView = null;
    private myListViewAdapter myAdapter = null;
    private ProgressBar loadProgress = null;
    private final Handler handler = new Handler();
    private int lastItemIndex = 0;
    private int dataSize = 0;
    private int pageSize = 10;
    /* 标记当前为价格排序时，要显示的图标  0:向上三角，1:向下三角 */
    private String flag = "0";
    /**
     * Set in onPostExecute to the row count of the last fetched page, and used as the copy bound
     * in both initializeAdapter and loadMoreData.
     */
    private int iDataCount = 0;  //每页加载记录数
    /**
     * Both totals are read from the first row of page 1 in initializeAdapter, because each row
     * carries the query's total and totalPage strings.
     */
    private int iTotal = 0;      //查询结果记录总数
    private int iTotalPage = 0;  //查询结果总页数
    /**
     * Starts at 1; every reset path sets it back to 1 and only the footer button raises it.
     */
    private int iPageIndex = 1;  //当前页码
    /**
     * Sent as the page size on every fetch and used as the page 1 display cap in
     * initializeAdapter.
     */
    private int iPageSize = 10;  //每页记录数

    private PalmarStoreApplication mApp;
    private ActionBar mBar;

    /**
     * Replaced on every getCartCount call; onBackPressed and onItemClick close the service and
     * cursor currently held.
     */
    private GoodsCartService goodsCartService;
    private Cursor myCountCursor = null;

    /**
     * Shown by mHandler when a fetch starts with listGoods null, and dismissed in
     * TypeAsynTask.onPostExecute.
     */
    private Dialog progressDialog;   //进度条

    /* 自动完成 */
    private AutoCompleteTextView edt_where;
    private ImageView search_Clear; //清空编辑框的文字
    private Button loadMoreButton = null;
    private TextView txt_load_more; //提示到最后列表条数

    /* 创建3个选项卡 */
    private Tab tabPrice;
    private Tab tabShop;
    private Tab tabNew;

    private LinearLayout sort_bg;

    private RelativeLayout channelCart;
    public TextView txtFooterCart;

    private List<String> autoComArr; //相应自动完成结果数组

    //创建购物广播接收器
    private CartBroadcastReceiver cartBroadcastReceiver;

    /**
     * setTheme runs before super.onCreate and setContentView so the theme applies to the inflated
     * layout. prepareView must run before getCartCount because it finds txtFooterCart, and
     * prepareLoadView adds the footer before setListView later sets the adapter. The receiver
     * registered here is removed in onDestroy.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(SampleList.THEME);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_goods);
        AssistantUtil.AddActivityList(this);
        AssistantUtil.chkNetWorkState(this);
        GetBundle();
        prepareView();
        prepareLoadView();
        getCartCount();
        //绑定购物广播接收器
        cartBroadcastReceiver = new CartBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // Each broadcast with this action makes CartBroadcastReceiver re-read the cart count.
        intentFilter.addAction("com.cyneria.wimart.footerActivity.action.cartCount");
        registerReceiver(cartBroadcastReceiver, intentFilter);
    }

    /**
     * With no extras or no sSearch string the trim throws on null, the error is logged and sWhere
     * keeps its empty default, so fetches run with an empty keyword until the user searches.
     */
    private void GetBundle() {
        try {
            //获取传递的参数
            bundle = this.getIntent().getExtras();
            sWhere = bundle.getString("sSearch").trim();   //给查询条件赋值
        } catch (Exception err) {
            Log.i("获取搜索条件错误：", err.toString());
        }
    }

    /**
     * Builds the action bar: a custom view with the search box and clear icon, then three tabs in
     * tab navigation mode, and wires the cart area to open CartActivity. The clear icon is shown
     * whatever the incoming text is.
     */
    private void prepareView() {
        /* 创建搜索框 */
        mApp = (PalmarStoreApplication) getApplication();
        if (mApp.getListGoodsArray() == null) {
            listGoods = mApp.getListGoodsArray();
        }
        mBar = getSupportActionBar();
        mBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.search_edittext_bg2));
        View searchV = LayoutInflater.from(this).inflate(R.layout.search_edit_view,
                null);
        edt_where = (AutoCompleteTextView) searchV.findViewById(R.id.se_Tx);
        search_Clear = (ImageView) searchV.findViewById(R.id.se_Clear);
        mBar.setCustomView(searchV);
        // This setText runs before the TextWatcher is added below, so the incoming keyword does
        // not start a suggestion fetch.
        edt_where.setText(sWhere);
        search_Clear.setVisibility(View.VISIBLE);
        mBar.setDisplayShowCustomEnabled(true);
        mBar.setDisplayShowTitleEnabled(false);
        mBar.setDisplayUseLogoEnabled(false);
        //编辑框获得焦点时清空编辑框内容
        edt_where.setOnFocusChangeListener(new searchOnFocusChangeListener());
        search_Clear.setOnClickListener(new seClearOnClickListener());
        edt_where.addTextChangedListener(tbxSearch_TextChanged);
        edt_where.setOnTouchListener(txtSearch_OnTouch);    //点击删除图片清空编辑框内容

        /* 导航模式为只显示导航TAB */
        mBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        tabPrice = getSupportActionBar().newTab(); //创建价格模块
        tabPrice.setText("价格");
        // The price tab starts with a down arrow, matching the descending order its first
        // selection applies.
        tabPrice.setIcon(R.drawable.arrow_down);
        tabPrice.setTabListener(this);
        mBar.addTab(tabPrice);

        tabShop = getSupportActionBar().newTab();  //创建销量模块
        tabShop.setText("销量");
        tabShop.setTabListener(this);
        mBar.addTab(tabShop);

        tabNew = getSupportActionBar().newTab();  //创建新品模块
        tabNew.setText("新品");
        tabNew.setTabListener(this);
        mBar.addTab(tabNew);

        txtFooterCart = (TextView) findViewById(R.id.txtFooterCart);
        channelCart = (RelativeLayout) findViewById(R.id.channelCart);
        channelCart.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SearchGoodsActivity.this, CartActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * @Mehod getCartCount
     * @Description:获取购物车中商品数目
     */
    public void getCartCount() {
        try {
            // Starts as "0", so the badge text reads 0 when the cursor is null, has no row or
            // holds an empty value.
            String sNumberCount = "0";
            goodsCartService = new GoodsCartService(SearchGoodsActivity.this);
            myCountCursor = goodsCartService.cartCount();
            if (myCountCursor != null) {
                myCountCursor.moveToFirst();
                if (!myCountCursor.isAfterLast() && myCountCursor.getString(0) != null) {
                    if (!"".equals(myCountCursor.getString(0))
                            && myCountCursor.getString(0) != null) {
                        sNumberCount = myCountCursor.getString(0).trim();
                        // Only a non-empty count other than "0" shows the badge; a "0" value sets
                        // the text to 0 but leaves the visibility unchanged, while a null cursor,
                        // no row or a null value hides it.
                        if (!"".equals(sNumberCount) && !"0".equals(sNumberCount)) {
                            txtFooterCart.setVisibility(View.VISIBLE);
                        }
                    }
                    myCountCursor.moveToNext();
                } else {
                    txtFooterCart.setVisibility(View.GONE);
                }
            } else {
                txtFooterCart.setVisibility(View.GONE);
            }
            txtFooterCart.setText(sNumberCount);
        } catch (Exception err) {
            Log.i(TAG, "绑定购物车数量到选项卡失败getCartCount()>>>>>" + err);
        }
    }

    @Override
    public void onTabSelected(Tab tab, FragmentTransaction ft) {
        /* tab被选中时的响应 */
        if ("价格".equals(tab.getText())) {
            // Selecting the price tab sorts by price descending ("2"); with flag "0" it also sets
            // flag to "1". Reselecting the tab switches to ascending ("4") with flag "0". Sort
            // codes: "1" sales, "2" price descending, "3" newest, "4" price ascending.
            sOrderBy = "2"; //排序方式 销售价降序
            if ("0".equals(flag)) {
                flag = "1";   //重置排序方式标记，降序
                tabPrice.setIcon(R.drawable.arrow_down);
            }
            iPageIndex = 1;
            // Each branch restarts from page 1; the adapter built from a null list reports zero
            // rows, and the list view receives a fresh adapter only when page 1 arrives through
            // setListView.
            if (listGoods != null) {
                listGoods = null;
                myAdapter = new myListViewAdapter(listGoods);
                myAdapter.notifyDataSetChanged();
            }
            init();
        } else if ("销量".equals(tab.getText())) {
            sOrderBy = "1"; //排序方式 销量最高
            iPageIndex = 1;
            if (listGoods != null) {
                listGoods = null;
                myAdapter = new myListViewAdapter(listGoods);
                myAdapter.notifyDataSetChanged();
            }
            init();
        } else if ("新品".equals(tab.getText())) {
            sOrderBy = "3"; //排序方式 新品
            iPageIndex = 1;
            if (listGoods != null) {
                listGoods = null;
                myAdapter = new myListViewAdapter(listGoods);
                myAdapter.notifyDataSetChanged();
            }
            init();
        }
    }

    @Override
    public void onTabUnselected(Tab tab, FragmentTransaction ft) {
        /* tab未被选中时响应 */

    }

    /**
     * Any reselected tab refetches page 1; only the price tab changes the sort, to ascending with
     * an up arrow, so reselecting sales or newest repeats the same query.
     */
    @Override
    public void onTabReselected(Tab tab, FragmentTransaction ft) {
        /* tab在已经被选中的状态下再次被选中时响应 */

        if ("价格".equals(tab.getText())) {
            flag = "0";   //重置排序方式标记为升序
            sOrderBy = "4"; //排序方式 销售价升序
            tabPrice.setIcon(R.drawable.arrow_up);
        }
        iPageIndex = 1;
        if (listGoods != null) {
            listGoods = null;
            myAdapter = new myListViewAdapter(listGoods);
            myAdapter.notifyDataSetChanged();
        }
        init();
    }

    /* 更多加载按钮 */
    private void prepareLoadView() {
        // The footer holds the load-more button and the end-of-list text; initializeAdapter and
        // mHandler case 2 switch between showing the button and the text.
        loadMoreView = getLayoutInflater().inflate(R.layout.goods_btn_loadmore,
                null);
        txt_load_more = (TextView) loadMoreView
                .findViewById(R.id.txt_load_more);
        loadMoreButton = (Button) loadMoreView
                .findViewById(R.id.loadMoreButton);
        loadMoreButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The page number goes up before init so that TypeAsynTask and onPostExecute see
                // the new page, and listGoods is reset so that the page is fetched.
                iPageIndex++;
                listGoods = null;
                init();
                loadMoreButton.setText(R.string.type_btn_loadmore);
            }
        });
        listView = (ListView) findViewById(android.R.id.list);
        // Passing false marks the footer as not selectable, so taps on it go to the button rather
        // than to onItemClick.
        listView.addFooterView(loadMoreView, null, false);
    }

    /* 初始化 */
    private void init() {

        // Posts message 9 from a new thread to mHandler; because mHandler was created with the
        // activity on the main thread, the dialog and TypeAsynTask are started there.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    Message m = new Message();
                    m.what = 9;
                    mHandler.sendMessage(m);
                } catch (Exception err) {
                    Log.e("分类商品列表init", err.toString());
                }
            }
        };
        new Thread(runnable).start();
    }

    /**
     * Message 9 starts a fetch, 1 appends a middle page, and 2 appends the last page then replaces
     * the button with the total count; 1 and 2 are sent by TypeAsynTask.onPostExecute for pages
     * after the first. Errors in any case are logged and dropped.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case 1: //事件完毕
                        loadMoreData();
                        myAdapter.notifyDataSetChanged();
                        break;
                    case 2: //已加载完毕
                        loadMoreData();
                        myAdapter.notifyDataSetChanged();
                        loadMoreButton.setVisibility(View.GONE);
                        txt_load_more.setVisibility(View.VISIBLE);
                        txt_load_more.setText("已加载完毕，共" + iTotal + "件商品");
                        break;
                    case 9:
                        if (listGoods == null) {
                            // The dialog appears only for a fresh query; when listGoods is still
                            // set, TypeAsynTask reads the application's cached list instead of the
                            // server.
                            progressDialog = AssistantUtil.ShowMyDialog(SearchGoodsActivity.this);
                        }
                        TypeAsynTask asynTask = new TypeAsynTask();
                        asynTask.execute();
                        break;
                    default:
                        break;
                }
                super.handleMessage(msg);
            } catch (Exception err) {
                Log.e("分类商品列表mHandler：", err.toString());
            }
        }
    };

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        this.visibleItemCount = visibleItemCount;
        // Position of the last visible row, footer included: first visible 5 with 4 visible gives
        // 8.
        lastItemIndex = firstVisibleItem + visibleItemCount - 1;
    }

    private int visibleItemCount;

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

        int itemsLastIndex = myAdapter.getCount() - 1;
        int lastIndex = itemsLastIndex + 1;
    }



    /**
     * Builds a new adapter from page 1, copying at most iPageSize rows. When fewer come back, say
     * 4 of 10, all 4 are shown, the button is hidden and the footer gives the count, worded as
     * search hits when sWhere is not blank. A full page keeps the button unless the total from the
     * first row equals iPageSize exactly.
     */
    private void initializeAdapter() {
        List<Goods> goods = new ArrayList<Goods>();
        int pageSizeNow = iPageSize;
        if (iPageSize > iDataCount) {
            pageSizeNow = iDataCount;
            loadMoreButton.setVisibility(View.GONE);
            txt_load_more.setVisibility(View.VISIBLE);
            if (!"".equals(sWhere.trim())) {
                txt_load_more.setText("共搜索到" + pageSizeNow + "件相关商品");
            } else {
                txt_load_more.setText("已加载完毕，共" + pageSizeNow + "件商品");
            }
        } else {
            loadMoreButton.setVisibility(View.VISIBLE);
            txt_load_more.setVisibility(View.GONE);
        }
        int i;
        try {
            for (i = 0; i < pageSizeNow; i++) {
                Goods item = new Goods();
                // Copies trimmed fields into new Goods objects; a null or non-numeric field in any
                // row throws, which ends the loop before the adapter is replaced.
                item.setId(listGoods.get(i).id.trim());
                item.setProductName(listGoods.get(i).productName.trim());
                item.setCover(listGoods.get(i).cover.trim());
                item.setMarketPrice(new Double(listGoods.get(i).marketPrice.doubleValue()));
                item.setSellPrice(new Double(listGoods.get(i).sellPrice.doubleValue()));
                item.setStock(new Integer(listGoods.get(i).stock));
                item.setAddDateTime(listGoods.get(i).addDateTime.trim());
                item.setBrandId(listGoods.get(i).brandId.trim());

                if (i == 0) {
                    iTotal = Integer.valueOf(listGoods.get(i).total.trim());
                    iTotalPage = Integer.valueOf(listGoods.get(i).totalPage.trim());
                }

                goods.add(item);
            }
            myAdapter = new myListViewAdapter(goods);
            if (iPageSize == iTotal) {
                loadMoreButton.setVisibility(View.GONE);
                txt_load_more.setVisibility(View.VISIBLE);
                txt_load_more.setText("已加载完毕，共" + iTotal + "件商品");
            }
        } catch (Exception err) {
            Log.e("分类商品列表initializeAdapter:", err.toString());
        }
    }

    /**
     * Appends every row of the last fetched page to the list the current adapter holds, so it
     * relies on myAdapter having been set by setListView for page 1; callers notify the adapter
     * afterwards. A row that throws stops the copy and keeps the rows already appended.
     */
    private void loadMoreData() {
        int i;
        try {
            for (i = 0; i < iDataCount; i++) {
                Goods item = new Goods();
                item.setId(listGoods.get(i).id.trim());
                item.setProductName(listGoods.get(i).productName.trim());
                item.setCover(listGoods.get(i).cover.trim());
                item.setMarketPrice(new Double(listGoods.get(i).marketPrice.doubleValue()));
                item.setSellPrice(new Double(listGoods.get(i).sellPrice.doubleValue()));
                item.setStock(new Integer(listGoods.get(i).stock));
                item.setAddDateTime(listGoods.get(i).addDateTime.trim());
                item.setBrandId(listGoods.get(i).brandId.trim());

                myAdapter.goodsItems.add(item);
            }
        } catch (Exception err) {
            Log.e("分类商品列表loadMoreData:", err.toString());
        }
    }

    /**
     * Called only for page 1 from onPostExecute; repeating it on a later page-1 load replaces the
     * adapter and the listeners.
     */
    private void setListView() {
        initializeAdapter();
        listView.setAdapter(myAdapter);
        listView.setOnScrollListener(this);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onBackPressed() {/* 返回键按下时关闭数据库、将用变量主动释放 */
        // Clears the application's cached list so the next search screen does not reuse these
        // results. The database and the cursor are released before finish, the receiver in
        // onDestroy.
        mApp.setListGoodsArray(null);
        goodsCartService.dbClose();
        myCountCursor.close();
        finish();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(cartBroadcastReceiver);
        super.onDestroy();
    }

    /**
     * Reads the goods id and brand id back from the row's text views filled in getView, where the
     * id is written into the sn view, and opens the detail screen only when the id is non-empty,
     * marking the source as search. The cart database and count cursor are closed after the screen
     * starts; a later cart broadcast reopens them through getCartCount.
     */
    @Override
    public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
        // TextView赋值
        txtGoods_list_name = (TextView) v.findViewById(R.id.txtGoods_list_name);
        txtGoods_list_sn = (TextView) v.findViewById(R.id.txtGoods_list_sn);
        txtGoods_list_bId = (TextView) v.findViewById(R.id.txtGoods_list_bId);
        String sGoodsName = txtGoods_list_name.getText().toString().trim();
        String sGoodsSN = txtGoods_list_sn.getText().toString().trim();
        String bId = txtGoods_list_bId.getText().toString().trim();
        if (!"".equals(sGoodsSN)) {
            Intent intent = new Intent(this, GoodsInfoFragmentActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("goods_sn", sGoodsSN);
            bundle.putString("goods_name", sGoodsName);
            bundle.putString("AGTarget", "search");
            bundle.putString("bId", bId);
            intent.putExtras(bundle);
            startActivity(intent);
            goodsCartService.dbClose();
            myCountCursor.close();
        }
    }


    /**
     * goodsItems is the list the adapter shows, and loadMoreData appends to it directly; a null
     * list gives a count of zero.
     */
    class myListViewAdapter extends BaseAdapter {
        List<Goods> goodsItems;

        public myListViewAdapter(List<Goods> goodsListItem) {
            goodsItems = goodsListItem;

        }

        public int getCount() {
            return goodsItems == null ? 0 : goodsItems.size();

        }

        public Object getItem(int position) {
            return goodsItems.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses the recycled row view when one is given and refills every field for the row at
         * position.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(
                        R.layout.search_goods_item, null);
            }

            String sId = goodsItems.get(position).getId().trim();
            String sAddTime = goodsItems.get(position).getAddDateTime().trim();

            // 商品图片
            imgGoods_list_image = (BorderImageView) convertView
                    .findViewById(R.id.imgGoods_list_image);

            String sGoodsImg = goodsItems.get(position).getCover().trim();
            Log.i("IMAGE", "img1:" + sGoodsImg + ":" + goodsItems.get(position));
            String url;
            // An empty cover or the name goods_img.jpg uses the bundled drawable; otherwise the
            // URL is built from the add time, id and cover name, and AssistantUtil.AddImage loads
            // it into the view. The second check also falls back when the built URL is empty.
            if (!"".equals(sGoodsImg) && !"goods_img.jpg".equals(sGoodsImg)) {
                url = AssistantUtil.GetGoodsImgUrl(sAddTime, sId, sGoodsImg);
                Log.i("IMAGE", "url1:" + url);
            } else {
                url = "goods_img.jpg";
            }
            if (!"".equals(sGoodsImg)
                    && !"goods_img.jpg".equals(sGoodsImg)
                    && !"".equals(url)) {
                AssistantUtil.AddImage(sGoodsImg, url, imgGoods_list_image);
            } else {
                imgGoods_list_image.setImageResource(R.drawable.goods_img);
            }

            // 商品名称
            String sGoodsName = goodsItems.get(position).getProductName();
            txtGoods_list_name = (TextView) convertView.findViewById(R.id.txtGoods_list_name);
            // Names over 26 characters are cut: a 30-character name shows its first 26 followed by
            // "...", 29 characters in all.
            if (sGoodsName.length() > 26) {
                sGoodsName = sGoodsName.substring(0, 26) + "...";
            }
            txtGoods_list_name.setText(sGoodsName);

            // 商品编号
            txtGoods_list_sn = (TextView) convertView
                    .findViewById(R.id.txtGoods_list_sn);
            // The id goes into the sn view, which onItemClick reads back and sends as goods_sn.
            txtGoods_list_sn.setText(goodsItems.get(position).getId());

            // 品牌编号
            txtGoods_list_bId = (TextView) convertView
                    .findViewById(R.id.txtGoods_list_bId);
            txtGoods_list_bId.setText(goodsItems.get(position).getBrandId());

            // 商品价格
            txtGoods_list_shop_price = (TextView) convertView
                    .findViewById(R.id.txtGoods_list_shop_price);
            // The price text is the Double's toString, so 12.5 shows as ￥12.5 and 12 as ￥12.0.
            txtGoods_list_shop_price.setText("￥"
                    + goodsItems.get(position).getSellPrice().toString());

            // 判断是否有库存
            txtGoods_list_stock_number = (TextView) convertView
                    .findViewById(R.id.txtGoods_list_stock_number);
            // Stock of zero or below shows the out-of-stock string.
            if (goodsItems.get(position).getStock() > 0) {
                txtGoods_list_stock_number.setText(R.string.goods_info_stock);
            } else {
                txtGoods_list_stock_number.setText(R.string.goods_info_stock_no);
            }

            return convertView;
        }

    }

    /**
     * Adds a single search item whose icon follows the theme, light themes getting the inverse
     * icon; onOptionsItemSelected recognises it by its title.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        /* 添加搜索按钮 */
        boolean isLight = SampleList.THEME == R.style.Theme_Sherlock_Light;
        menu.add("搜索").setIcon(isLight ? R.drawable.ic_search_inverse : R.drawable.abs__ic_search)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        return true;
    }

    /**
     * Searches with the box's text, restarting at page 1 with sort code 1. The text must have more
     * than one character after trimming, so " a " is rejected with a toast, though the untrimmed
     * text is what is stored in sWhere.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        /* 搜索按钮被点击时执行的动作 */
        if (item.getTitle().toString().equals("搜索")) {
            sWhere = edt_where.getText().toString();
            if (!"".equals(sWhere)) {
                if (sWhere.trim().length() > 1) {
                    iPageIndex = 1;
                    sOrderBy = "1";
                    if (listGoods != null) {
                        listGoods = null;
                        myAdapter = new myListViewAdapter(listGoods);
                        myAdapter.notifyDataSetChanged();
                    }
                    init();
                } else {
                    AssistantUtil.ShowToast2(SearchGoodsActivity.this, "请至少输入2个字符", 500);
                }
            } else {
                AssistantUtil.ShowToast2(SearchGoodsActivity.this, "请输入商品关键字", 500);
            }
        }
        return true;
    }

    public void searchResultInitializeAdapter() {  //初始化自动补齐
        // The suggestion list holds product names in result order; the drop-down shows only those
        // matching the typed text, so a picked position is read from the drop-down's own adapter.
        autoComArr = new ArrayList<String>();
        // If the fetch returned null the previous drop-down adapter stays in place, but the item
        // click listener below is set either way.
        if (searchResultlistGoods != null) {
            for (int i = 0; i < searchResultlistGoods.size(); i++) {
                autoComArr.add(searchResultlistGoods.get(i).getProductName().toString());
            }
            ArrayAdapter<String> av =
                    new ArrayAdapter<String>(SearchGoodsActivity.this, R.layout.sherlock_spinner_dropdown_item, autoComArr);
            av.setDropDownViewResource(R.layout.sherlock_spinner_dropdown_item);
            edt_where.setAdapter(av);
            av.notifyDataSetChanged();
        }

        edt_where.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapter, View view,
                                    int position, long id) {
                // The chosen name becomes sWhere and goes through the same checks and reset as the
                // search button.
                sWhere = String.valueOf(adapter.getItemAtPosition(position));
                if (!"".equals(sWhere)) {
                    if (sWhere.toString().trim().length() > 1) {
                        iPageIndex = 1;
                        sOrderBy = "1";
                        if (listGoods != null) {
                            listGoods = null;
                            myAdapter = new myListViewAdapter(listGoods);
                            myAdapter.notifyDataSetChanged();
                        }
                        init();
                    } else {
                        AssistantUtil.ShowToast2(SearchGoodsActivity.this, "请至少输入2个字符", 500);
                    }
                } else {
                    AssistantUtil.ShowToast2(SearchGoodsActivity.this, "请输入商品关键字", 500);
                }
            }

        });
    }

    /* 处理输入框输入文字时响应方法 */
    private TextWatcher tbxSearch_TextChanged = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence seq, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence seq, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable ed) {
            // Empty text hides the clear icon. Each change that leaves two or more characters
            // starts another suggestion fetch with that text as sWhere, so typing "shoes" runs
            // fetches for "sh", "sho", "shoe" and "shoes".
            if (TextUtils.isEmpty(ed)) { //如果输入框文字内容为空不可以提交
                search_Clear.setVisibility(View.GONE);
            } else {
                search_Clear.setVisibility(View.VISIBLE);
                if (ed.length() > 1) {
                    sWhere = ed.toString();
                    searchResultlistGoods = null;
                    SearResultAsynTask mGoods = new SearResultAsynTask();
                    mGoods.execute();
                }
            }
        }
    };

    /* 清空编辑框文字事件 */
    private class seClearOnClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            // Clearing the text fires afterTextChanged, which hides the clear icon.
            edt_where.setText("");
        }

    }

    /* 输入框获取焦点时清空编辑框内容 */
    private class searchOnFocusChangeListener implements OnFocusChangeListener {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Each gain of focus empties the box, which also hides the clear icon through
            // afterTextChanged.
            if (hasFocus) {
                edt_where.setText("");
            }
        }
    }

    // 点击删除输入框内容
    private OnTouchListener txtSearch_OnTouch = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // On finger up within 38 pixels of the right edge, for example x above 362 on a
            // 400-pixel-wide box, non-empty text is cleared. The input type is set to TYPE_NULL
            // while the event is passed on to the box so the soft keyboard stays closed, then
            // restored. Returning true consumes only such clearing taps; all other touches reach
            // the box.
            boolean isClearClick = false;
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    int curX = (int) event.getX();
                    if (curX > (v.getWidth() - 38)) {
                        if (!TextUtils.isEmpty(edt_where.getText())) {
                            edt_where.setText("");
                            int cacheInputType = edt_where.getInputType();// backup
                            // the
                            // input
                            // type

                            edt_where.setInputType(InputType.TYPE_NULL);// disable
                            // soft
                            // input

                            edt_where.onTouchEvent(event);// call native
                            // handler

                            edt_where.setInputType(cacheInputType);// restore
                            // input type

                            isClearClick = true;
                        }
                    }
                    break;

                default:
                    break;
            }
            return isClearClick;
        }
    };

    /**
     * Fetches suggestions with the current sWhere, sort code, page and page size. The returned
     * string is always "0" and onPostExecute ignores it, rebuilding the drop-down on the main
     * thread from whatever searchResultlistGoods holds at that moment.
     */
    public class SearResultAsynTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... arg0) {
            String result = "0";
            GetGoodsForTid getGoods = new GetGoodsForTid();
            searchResultlistGoods = getGoods.getGoodsListForCid("",
                    sWhere, sOrderBy, iPageIndex + "", iPageSize + "", null,true);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            searchResultInitializeAdapter();
        }
    }


    /**
     * Fetches one page for the current keyword, sort code and page and caches it in the
     * application; any exception in the background step turns the result into "9".
     */
    class TypeAsynTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            String sResult = "0";
            try {
                GetGoodsForTid getGoods = new GetGoodsForTid();
                // A new query runs only while listGoods is null; otherwise the list cached in the
                // application is reused. Tabs, searches and "load more" set listGoods to null first
                // so that they always reach the server. Search text longer than 6 characters is cut
                // to its first 6, so "abcdefgh" is sent as "abcdef".
                if (listGoods == null) {
                    if (sWhere.length() > 6) {
                        listGoods = getGoods.getGoodsListForCid("",
                                sWhere.substring(0, 6), sOrderBy, iPageIndex + "", iPageSize + "", null,true);
                    } else {
                        listGoods = getGoods.getGoodsListForCid("",
                                sWhere, sOrderBy, iPageIndex + "", iPageSize + "", null,true);
                    }
                    mApp.setListGoodsArray(listGoods);
                } else {
                    listGoods = mApp.getListGoodsArray();
                }
            } catch (Exception err) {
                sResult = "9";
                System.out.println("TypeAsynTask>>>>>" + err);
            }
            return sResult;
        }

        @Override
        protected void onPostExecute(String result) {
            // sFlag starts as the background result, "0" or "9", and becomes "1" whenever rows
            // came back.
            String sFlag = result;
            progressDialog.dismiss();
            if (listGoods != null && listGoods.size() > 0) {
                sFlag = "1";
                iDataCount = listGoods.size();
                // Page 1 rebuilds the list; the page equal to iTotalPage, read from page 1, sends
                // message 2 to append and show the total, and any other page sends message 1 to
                // append. With totalPage 3, pages 2 and 3 send 1 and 2.
                if (iPageIndex == 1) {
                    setListView();
                } else if (iPageIndex == iTotalPage) {
                    Message m = new Message();
                    m.what = 2;
                    mHandler.sendMessage(m);
                } else {
                    Message m = new Message();
                    m.what = 1;
                    mHandler.sendMessage(m);
                }
            }

            // An empty result with a keyword reports no matching goods; without a keyword only
            // page 1 reports a network problem. A thrown error with no rows reports a loading
            // fault.
            if ("0".equals(sFlag)) {
                if (!"".equals(sWhere)) {
                    AssistantUtil.ShowToast2(SearchGoodsActivity.this, "没有您搜索的商品，请换个关键词试试", 500);
                } else {
                    if (iPageIndex == 1) {
                        AssistantUtil.ShowToast2(SearchGoodsActivity.this, "当前网络不佳，请重新加载", 500);
                    }
                }
            } else if ("9".equals(sFlag)) {
                AssistantUtil.ShowToast2(SearchGoodsActivity.this, "数据加载异常，请联系我们！", 500);
            }
        }
    }

    //接收购物车广播
    class CartBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(TAG, "===CartBroadcastReceiver====");
            getCartCount();
        }
    }
}
