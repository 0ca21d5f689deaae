/*
 * Keeps three fixed text blocks of store records and, once init runs, files each one in mLBSMap
 * under a district name. It can also turn a SOAP response of store items into LBSStoreInfo
 * objects. init only loads the map and makes no network call. parse walks the response's child
 * properties one by one and copies each of five known fields, trimmed, when it is present.
 */
package com.cyneria.wimart.logic;

import com.cyneria.wimart.model.LBSStoreInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class GetLBSStoreInfo {

    private static final String TAG = "GetLBSStoreInfo";

    private static final String METHOD = "";

    /**
     * Each block uses the anyType{key=value;} text form: an outer anyType holds five LBSStoreInfo
     * entries numbered stId 1 to 5. Each entry has an image name, a store name, and a longitude
     * and latitude written as decimal text.
     */
    private String nanMingStores = "anyType{LBSStoreInfo=anyType{stId=1;stUrl=default.png;stName=凤凰酒店;stLongitude=106.695849;stLatitude=26.556526;}" +
            ";LBSStoreInfo=anyType{stId=2;stUrl=default.png;stName=张记原汤牛肉粉;stLongitude=106.695396;stLatitude=26.557209;}" +
            ";LBSStoreInfo=anyType{stId=3;stUrl=default.png;stName=羊城西饼;stLongitude=106.695751;stLatitude=26.55958;}" +
            ";LBSStoreInfo=anyType{stId=4;stUrl=default.png;stName=华康药房;stLongitude=106.696986;stLatitude=26.557415;}" +
            ";LBSStoreInfo=anyType{stId=5;stUrl=default.png;stName=绿香圆饼坊;stLongitude=106.696909;stLatitude=26.55718;}" +
            ";}";
    private String yunYanStores = "anyType{LBSStoreInfo=anyType{stId=1;stUrl=default.png;stName=万家狗肉;stLongitude=106.720685;stLatitude=26.598179;}" +
            ";LBSStoreInfo=anyType{stId=2;stUrl=default.png;stName=兴旺烟酒店;stLongitude=106.720348;stLatitude=26.597161;}" +
            ";LBSStoreInfo=anyType{stId=3;stUrl=default.png;stName=京都炖鸡饭;stLongitude=106.719392;stLatitude=26.59616;}" +
            ";LBSStoreInfo=anyType{stId=4;stUrl=default.png;stName=留一手;stLongitude=106.719266;stLatitude=26.596135;}" +
            ";LBSStoreInfo=anyType{stId=5;stUrl=default.png;stName=和平旅馆;stLongitude=106.720339;stLatitude=26.596232;}" +
            ";}";
    private String xiaoHeStores = "anyType{LBSStoreInfo=anyType{stId=1;stUrl=default.png;stName=果纯;stLongitude=106.70893;stLatitude=26.527633;}" +
            ";LBSStoreInfo=anyType{stId=2;stUrl=default.png;stName=富康药店;stLongitude=106.704627;stLatitude=26.52706;}" +
            ";LBSStoreInfo=anyType{stId=3;stUrl=default.png;stName=惠城饼屋;stLongitude=106.706557;stLatitude=26.520483;}" +
            ";LBSStoreInfo=anyType{stId=4;stUrl=default.png;stName=沙县小吃;stLongitude=106.707622;stLatitude=26.522273;}" +
            ";LBSStoreInfo=anyType{stId=5;stUrl=default.png;stName=春天百货;stLongitude=106.708444;stLatitude=26.522536;}" +
            ";}" ;

    private SoapObject result = null;

    /**
     * Maps a district name to its block of store text. init fills it, and every call puts the same
     * three keys again, so repeated calls leave the map at exactly three entries, with the latest
     * values.
     */
    private HashMap<String,String> mLBSMap = new HashMap<>();

    /**
     * Only fills mLBSMap. Province, city, district and callBack are not read, and storeList is never
     * assigned, so the returned list is null.
     */
    public List<LBSStoreInfo> init(String province, String city, String district, ICallBack callBack){
        List<LBSStoreInfo> storeList=null;
        mLBSMap.put("南明区",nanMingStores);
        mLBSMap.put("云岩区", yunYanStores);
        mLBSMap.put("小河区", xiaoHeStores);
        return storeList;
    }

    /**
     * Builds one LBSStoreInfo per child property of result, in property order. A null result gives
     * null, while a result with no children gives an empty list.
     */
    private List<LBSStoreInfo> parse(SoapObject result){
        if (result!=null){
            List<LBSStoreInfo> list = new ArrayList<LBSStoreInfo>();
            for (int i=0;i<result.getPropertyCount();i++){
                // Every child must be a SoapObject, or this cast throws ClassCastException and the
                // whole parse stops.
                SoapObject itemObject = (SoapObject) result.getProperty(i);
                LBSStoreInfo storeInfo = new LBSStoreInfo();
                // When an item lacks a field, that setter is not called. Fields that are present
                // are stored as trimmed strings, so the coordinates stay as text rather than
                // numbers.
                if (itemObject.getProperty("stId") != null){
                    storeInfo.setStId(itemObject.getProperty("stId").toString().trim());
                }
                if (itemObject.getProperty("stUrl") != null){
                    storeInfo.setStUrl(itemObject.getProperty("stUrl").toString().trim());
                }
                if (itemObject.getProperty("stName") != null){
                    storeInfo.setStName(itemObject.getProperty("stName").toString().trim());
                }
                if (itemObject.getProperty("stLongitude") != null){
                    storeInfo.setStLongitude(itemObject.getProperty("stLongitude").toString().trim());
                }
                if (itemObject.getProperty("stLatitude") != null){
                    storeInfo.setStLatitude(itemObject.getProperty("stLatitude").toString().trim());
                }
                list.add(storeInfo);
            }
            return list;
        }
        return null;
    }
}
