/*
 * Asks the remote GetType operation for the goods categories under a given type id and turns each
 * returned item into a GoodsType. init trims sTid, calls SoapHelper, parses any result and signals
 * the optional callback.
 */
package com.cyneria.wimart.logic;

import com.cyneria.wimart.model.GoodsType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

/**
 * 主类别
 *
 */
public class GetRootType {

    private static final String TAG = "GetType";

    private static final String METHOD = "GetType";

    private SoapObject result =null;
    
    /**
     * Returns null if no result comes back; otherwise it returns one GoodsType per item, possibly
     * none, and the callback gets netSuccess for that list. sTid must be non-null because it is
     * trimmed.
     */
    public List<GoodsType> init(String sTid, ICallBack callBack){
        List<GoodsType> typeList=null;
        SoapHelper soapHelper = new SoapHelper(METHOD);
        Map<String, Object> m = new HashMap<String, Object>();
        m.put("sTid", sTid.trim());
        result=soapHelper.init(callBack,m);
        if (result!=null){
            typeList = parse(result);
        }
        if (callBack!=null){
            if (typeList!=null){
                callBack.netSuccess();
            }
            else{
                callBack.netFailed();
            }
        }
        return typeList;
    }
    
    private List<GoodsType> parse(SoapObject result){
        if (result!=null){
            List<GoodsType> list = new ArrayList<GoodsType>();
            for (int i=0;i<result.getPropertyCount();i++){
                SoapObject itemObject = (SoapObject) result.getProperty(i);
                GoodsType goodsType = new GoodsType();
                if (itemObject.getProperty("id") != null){
                    goodsType.setId(itemObject.getProperty("id").toString().trim());
                }
                if (itemObject.getProperty("categoryName") != null){
                    goodsType.setCategoryName(itemObject.getProperty("categoryName").toString().trim());
                }
                // The server's logoPath field is stored through setTypeUrl, so the image path ends
                // up in the type URL property.
                if (itemObject.getProperty("logoPath") != null){
                    goodsType.setTypeUrl(itemObject.getProperty("logoPath").toString().trim());
                }
                if (itemObject.getProperty("addDateTime") != null){
                    goodsType.setAddDateTime(itemObject.getProperty("addDateTime").toString().trim());
                }
                list.add(goodsType);
            }
            return list;
        }
        return null;
    }

}
