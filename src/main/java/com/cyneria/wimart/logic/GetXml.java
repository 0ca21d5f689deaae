/*
 * Loads configuration entries for an app and a phone from the remote GetXml operation. Each entry
 * becomes an AppContextInfo with a name, value, numeric type, order, key id, creation time and an
 * app flag. init calls SoapHelper with both parameters, parses any result and reports to the
 * optional callback.
 */
package com.cyneria.wimart.logic;

import android.util.Log;

import com.cyneria.wimart.model.AppContextInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

/**
 * 获得配置参数
 *
 */
public class GetXml {
	
	private static final String TAG = "GetXml";
	
    private static final String METHOD = "GetXml";

    /**
     * appID is boxed to an Integer in the map, and phone is sent exactly as given, untrimmed. As
     * in the other loaders, an empty list still counts as success.
     */
    public List<AppContextInfo> init(int appID, String phone, ICallBack callBack){
        SoapHelper soapHelper = new SoapHelper(METHOD);
        Map<String, Object> m = new HashMap<String, Object>();
        m.put("Phone", phone);
        m.put("AppID", appID);
        SoapObject result=soapHelper.init(callBack,m);
        List<AppContextInfo> list=null;
        if (result!=null){
            list=parse(result);
        }
        if (callBack!=null){
            if (list!=null){
                callBack.netSuccess();
            }
            else{
                callBack.netFailed();
            }
        }
        return list;
    }
    
    private List<AppContextInfo> parse(SoapObject result){
        if (result!=null){
        	List<AppContextInfo> list = new ArrayList<AppContextInfo>();
        	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        	Date date;
        	for (int i=0;i<result.getPropertyCount();i++){
                SoapObject itemObject = (SoapObject) result.getProperty(i);
                AppContextInfo itemInfo = new AppContextInfo();
                // Name, Value, Type, OrderByID and KeyID are read with no presence check and no
                // trim, so each item must carry all five. The last three must be integer text, or
                // NumberFormatException stops the parse.
                itemInfo.setName(itemObject.getProperty("Name").toString());
                itemInfo.setValue(itemObject.getProperty("Value").toString());
                itemInfo.setType(new Integer(itemObject.getProperty("Type").toString()));
                itemInfo.setOrderByID(new Integer(itemObject.getProperty("OrderByID").toString()));
                itemInfo.setkId(new Integer(itemObject.getProperty("KeyID").toString()));
                try {
					// A CreateTime that does not match the yyyy-MM-dd'T'HH:mm:ss pattern is
					// replaced by the current time and logged as an error, so the item is still
					// kept.
					date =sdf.parse(itemObject.getProperty("CreateTime").toString());
				} catch (Exception e) {
					date=new Date();
					Log.e(TAG, "日期格式错误");
				}
                itemInfo.setCrateTime(date);
                // Only the exact text true sets the flag; True, 1 or any other value gives false.
                if ("true".equals(itemObject.getProperty("IsApp").toString())){
                	itemInfo.setApp(true);
                }
                else{
                	itemInfo.setApp(false);
                }
                list.add(itemInfo);
        	}
        	return list;
        }
        return null;
    }
}
