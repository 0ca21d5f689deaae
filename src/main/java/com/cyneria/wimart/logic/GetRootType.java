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
     * sTid is trimmed, so a null id throws before the request. An empty list still counts as
     * success for callBack. Only a null response reports netFailed.
     */
    public List<GoodsType> init(String sTid, ICallBack callBack){
        List<GoodsType> appList=null;
        SoapHelper soapHelper = new SoapHelper(METHOD);
        Map<String, Object> m = new HashMap<String, Object>();
        m.put("sTid", sTid.trim());
        result=soapHelper.init(callBack,m);
        if (result!=null){
            appList = parse(result);
        }
        if (callBack!=null){
            if (appList!=null){
                callBack.netSuccess();
            }
            else{
                callBack.netFailed();
            }
        }
        return appList;
    }
    
    private List<GoodsType> parse(SoapObject result){
        if (result!=null){
            List<GoodsType> list = new ArrayList<GoodsType>();
            for (int i=0;i<result.getPropertyCount();i++){
                SoapObject itemObject = (SoapObject) result.getProperty(i);
                GoodsType appInfo = new GoodsType();
                if (itemObject.getProperty("id") != null){
                    appInfo.setId(itemObject.getProperty("id").toString().trim());
                }
                if (itemObject.getProperty("categoryName") != null){
                    appInfo.setCategoryName(itemObject.getProperty("categoryName").toString().trim());
                }
                // The service's logoPath field is stored through setTypeUrl.
                if (itemObject.getProperty("logoPath") != null){
                    appInfo.setTypeUrl(itemObject.getProperty("logoPath").toString().trim());
                }
                if (itemObject.getProperty("addDateTime") != null){
                    appInfo.setAddDateTime(itemObject.getProperty("addDateTime").toString().trim());
                }
                list.add(appInfo);
            }
            return list;
        }
        return null;
    }

}
