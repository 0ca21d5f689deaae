/*
 * Holds process-wide state: onCreate starts the location, map and push services once, and
 * afterwards the object serves as a shared in-memory store that screens and receivers read and
 * write through plain getters and setters. Other code reaches it through getInstance or by casting
 * getApplicationContext, and both rely on onCreate having run. The cached lists start null and
 * stay null until a caller sets them, so every reader must check for null. Setters keep the
 * reference they are given, so one caller's later changes to a list are seen by all others. Map
 * SDK callbacks arrive in MyGeneralListener, which reports errors by toast and can clear
 * m_bKeyRight.
 */
package com.cyneria.wimart.application;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.cyneria.wimart.model.Advert;
import com.cyneria.wimart.model.Brands;
import com.cyneria.wimart.model.Goods;
import com.cyneria.wimart.model.GoodsImage;
import com.cyneria.wimart.model.GoodsType;
import com.cyneria.wimart.model.TypeCustom;
import com.cyneria.wimart.model.Types;

import java.util.HashMap;
import java.util.List;

public class PalmarStoreApplication extends Application {

    /**
     * Set in onCreate and never cleared; getInstance returns null before that, and the listener
     * callbacks dereference it without a check.
     */
    private static PalmarStoreApplication mInstance = null;


    /**
     * 百度地图/定位授权Key
     */
    public static final String strKey = "YOUR_BAIDU_API_KEY";
    /**
     * Created with this application as context and given strKey in onCreate; it is not started
     * anywhere in this class.
     */
    public  LocationClient mLocationClient;



    /**
     * 自定义分类
     */
    private List<TypeCustom> listCustomType = null;
    /**
     * 商品根目录分类信息
     */
    private List<GoodsType> listRootType = null;
    //第二级目录
    private List<GoodsType> listTwoType = null;
    /**
     * 品牌信息list
     */
    private List<Brands> listBrand = null;
    /**
     * 根目录分类信息和其对应的二级目录信息
     */
    private HashMap<String, List<GoodsType>> mMap = null;
    /**
     * Keyed by a title string; the push receiver replaces the whole map with one entry whose key
     * is the ad title and whose value is null, so readers must allow a null list.
     */
    private HashMap<String, List<Goods>> goodsInfos = null;
    /**
     * 商品Top信息
     */
    private List<Types> listGoods_top = null;


    /**
     * 商品滚动广告信息
     */
    private List<Advert> listAdvert = null;

    /**
     * 商品list
     */
    private List<Goods> listGoods = null;
    /**
     * 新品
     */
    private List<Goods> newGoods = null;
    /**
     * 购物车商品数量标志
     */
    private boolean cartCountBool = false;
    /**
     * 广告地址
     */
    private String sAdUrl;
    /**
     * Filled together with sAdUrl and sSqlWhere by the push receiver from the intent extras
     * ad_title, ad_url and sql_where; each is null when its extra is missing.
     */
    private String sAdTitle;

    /**
     * eg--商品结果
     */
    private List<Goods> listGoodsArray = null;

    /*商品信息参数区域*/

    private List<GoodsImage> goodsInfoImg = null;
    /**
     * Product detail cache; the description fragment reads goodsDescribe only when goodsInfoArr
     * here is non-null.
     */
    private List<Goods> goodsInfoArr = null;
    private List<Goods> goodsInfoCai = null;
    private String goodsDescribe;

    /**
     * Plain flags with no logic in this class; they stay false and 0 until a caller sets them.
     */
    private boolean tabsBool = false;
    private int curTabId = 0;

    //push
    private String sSqlWhere;

    /**
     * Starts true and is set false only by onGetPermissionState on code 300, so it records whether
     * the map key was rejected.
     */
    public boolean m_bKeyRight = true;
    /**
     * Created by initEngineManager; its null check keeps an existing manager if that method runs
     * again.
     */
    public BMapManager mBMapManager = null;
    /**
     * Read once when the application object is constructed, so it holds the device API level for
     * the whole process.
     */
    public final int currentapiVersion = Build.VERSION.SDK_INT;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


    @Override
    public void onCreate() {
        // The location client is built and given the key before super.onCreate, so it exists
        // before any other startup step.
        mLocationClient = new LocationClient(this);
        mLocationClient.setAK(strKey);
        super.onCreate();
        // mInstance must be set before initEngineManager, because the failure toast and the
        // listener callbacks reach the context through getInstance.
        mInstance = this;
        initEngineManager(this);
        // JPush runs in debug mode and is initialised last, after the map engine.
        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);
    }

    public static PalmarStoreApplication getInstance() {
        return mInstance;
    }

    /**
     * Creates the map manager if needed and initialises it with strKey, passing a listener for
     * network and key errors. When init returns false the only response is a long toast, and
     * startup carries on.
     */
    private void initEngineManager(Context context) {
        if (mBMapManager == null) {
            mBMapManager = new BMapManager(context);
        }

        if (!mBMapManager.init(strKey,
                new MyGeneralListener())) {
            Toast.makeText(PalmarStoreApplication.getInstance().getApplicationContext(),
                    "BMapManager  初始化错误!", Toast.LENGTH_LONG).show();
        }
    }


    public List<GoodsType> getListRootType() {
        return listRootType;
    }

    public void setListRootType(List<GoodsType> listRootType) {
        this.listRootType = listRootType;
    }

    public List<TypeCustom> getListCustomType() {
        return listCustomType;
    }

    public void setListCustomType(List<TypeCustom> listCustomType) {
        this.listCustomType = listCustomType;
    }


    public List<GoodsType> getListTwoType() {
        return listTwoType;
    }

    public void setListTwoType(List<GoodsType> listTwoType) {
        this.listTwoType = listTwoType;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    public List<Brands> getListBrand() {
        return listBrand;
    }

    public void setListBrand(List<Brands> listBrand) {
        this.listBrand = listBrand;
    }


    /**
     * Maps each root category key to its second-level list; the map is returned as is, not copied.
     */
    public HashMap<String, List<GoodsType>> getmMap() {
        return mMap;
    }

    public void setmMap(HashMap<String, List<GoodsType>> mMap) {
        this.mMap = mMap;
    }

    public List<Types> getListGoods_top() {
        return listGoods_top;
    }

    public void setListGoods_top(List<Types> listGoods_top) {
        this.listGoods_top = listGoods_top;
    }

    public List<Advert> getListAdvert() {
        return listAdvert;
    }

    public void setListAdvert(List<Advert> listAdvert) {
        this.listAdvert = listAdvert;
    }

    public List<Goods> getListGoods() {
        return listGoods;
    }

    public void setListGoods(List<Goods> listGoods) {
        this.listGoods = listGoods;
    }

    public List<Goods> getNewGoods() {
        return newGoods;
    }

    public void setNewGoods(List<Goods> newGoods) {
        this.newGoods = newGoods;
    }

    public boolean isCartCountBool() {
        return cartCountBool;
    }

    public void setCartCountBool(boolean cartCountBool) {
        this.cartCountBool = cartCountBool;
    }

    public String getsAdUrl() {
        return sAdUrl;
    }

    public void setsAdUrl(String sAdUrl) {
        this.sAdUrl = sAdUrl;
    }

    public String getsAdTitle() {
        return sAdTitle;
    }

    public void setsAdTitle(String sAdTitle) {
        this.sAdTitle = sAdTitle;
    }

    public List<Goods> getListGoodsArray() {
        return listGoodsArray;
    }

    public void setListGoodsArray(List<Goods> listGoodsArray) {
        this.listGoodsArray = listGoodsArray;
    }

    public List<GoodsImage> getGoodsInfoImg() {
        return goodsInfoImg;
    }

    public void setGoodsInfoImg(List<GoodsImage> goodsInfoImg) {
        this.goodsInfoImg = goodsInfoImg;
    }

    public List<Goods> getGoodsInfoArr() {
        return goodsInfoArr;
    }

    public void setGoodsInfoArr(List<Goods> goodsInfoArr) {
        this.goodsInfoArr = goodsInfoArr;
    }
    public List<Goods> getGoodsInfoCai() {
        return goodsInfoCai;
    }

    public void setGoodsInfoCai(List<Goods> goodsInfoCai) {
        this.goodsInfoCai = goodsInfoCai;
    }

    public String getGoodsDescribe() {
        return goodsDescribe;
    }

    public void setGoodsDescribe(String goodsDescribe) {
        this.goodsDescribe = goodsDescribe;
    }

    public boolean isTabsBool() {
        return tabsBool;
    }

    public void setTabsBool(boolean tabsBool) {
        this.tabsBool = tabsBool;
    }

    public int getCurTabId() {
        return curTabId;
    }

    public void setCurTabId(int curTabId) {
        this.curTabId = curTabId;
    }

    public String getsSqlWhere() {
        return sSqlWhere;
    }

    public void setsSqlWhere(String sSqlWhere) {
        this.sSqlWhere = sSqlWhere;
    }

    public HashMap<String, List<Goods>> getGoodsInfos() {
        return goodsInfos;
    }

    public void setGoodsInfos(HashMap<String, List<Goods>> goodsInfos) {
        this.goodsInfos = goodsInfos;
    }

    /**
     * Static, so it holds no application reference; each callback fetches the context through
     * getInstance at call time.
     */
    public static class MyGeneralListener implements MKGeneralListener{

        /**
         * Only codes 2 and 3 produce a toast; any other value is ignored.
         */
        @Override
        public void onGetNetworkState(int iError) {
            // 2: 网络连接错误, 3: 网络数据错误
            if (iError == 2) {
                Toast.makeText(PalmarStoreApplication.getInstance().getApplicationContext(),
                        "您的网络出错啦！",
                        Toast.LENGTH_LONG).show();
            }
            else if (iError == 3) {
                Toast.makeText(PalmarStoreApplication.getInstance().getApplicationContext(),
                        "输入正确的检索条件！",
                        Toast.LENGTH_LONG).show();
            }
        }
    /**
     * Only code 300 is handled: it shows a toast and clears m_bKeyRight; other codes leave the
     * flag unchanged.
     */
    @Override
    public void onGetPermissionState(int iError) {
            if (iError == 300) {
                //授权Key错误：
                Toast.makeText(PalmarStoreApplication.getInstance().getApplicationContext(),
                        "请在 DemoApplication.java文件输入正确的授权Key！",
                        Toast.LENGTH_LONG).show();
                // Stays false for the rest of the process, since nothing in this class sets it
                // back to true.
                PalmarStoreApplication.getInstance().m_bKeyRight = false;
            }
        }
    }
}
