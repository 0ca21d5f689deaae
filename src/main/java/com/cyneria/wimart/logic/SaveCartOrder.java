/*
 * Places an order through three remote calls: init sends the main order fields, saveOrderDetails
 * sends one product line for an order, and delFailCartOrder removes an order by id. Each call uses
 * its own SoapHelper and shares no state, so the caller must supply the order id that links them.
 * Every method returns the trimmed reply text, or "" when the call fails or replies with nothing.
 */
package com.cyneria.wimart.logic;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * 下订单
 */
public class SaveCartOrder {
    private static final String METHOD = "SaveCartOrder";
    private static final String TAG = "SaveCartOrder";

    /**
     * 下主单
     */
    public String init(String sTotalPrice, String sFreight, String sTotalQuantity,
                       String sRemark, String sMemberId, String sDisId,
                       String sConsignee, String sConsigneePhone, String sAddress, ICallBack callBack) {

        String returnStr = "";
        SoapHelper soapHelper = new SoapHelper(METHOD);
        Map<String, Object> m = new HashMap<String, Object>();
        // All nine fields are trimmed here, outside the try, so any null argument throws
        // NullPointerException before anything is sent.
        m.put("sTotalPrice", sTotalPrice.trim());
        m.put("sFreight", sFreight.trim());
        m.put("sTotalQuantity", sTotalQuantity.trim());
        m.put("sRemark", sRemark.trim());
        m.put("sMemberId", sMemberId.trim());
        m.put("sDisId", sDisId.trim());
        m.put("sConsignee", sConsignee.trim());
        m.put("sConsigneePhone",sConsigneePhone.trim());
        m.put("sAddress", sAddress.trim());
        try {
            String result = soapHelper.initReturnString(callBack, m);
            if (result != null && !result.equals("")) {
                returnStr = result;
            }
        } catch (Exception e) {
            Log.d("SaveCartOrder", e.toString());
        }
        return returnStr;
    }

    /**
     * 下订单中的商品
     */
    public String saveOrderDetails(String sOrderId, String sProductId, String sQuantity, ICallBack callBack) {
        String returnStr = "";
        String sMethod = "SaveOrderDetails";
        String sTAG = "SaveOrderDetails";
        SoapHelper soapHelper = new SoapHelper(sMethod);
        Map<String, Object> m = new HashMap<String, Object>();
        // Unlike init, these values are not trimmed. A null one reaches initReturnString, whose
        // toString throws inside this try, so the error is only logged, "" is returned and no
        // callback fires.
        m.put("sOrderId", sOrderId);
        m.put("sProductId", sProductId);
        m.put("sQuantity", sQuantity);
        try {
            String result = soapHelper.initReturnString(callBack, m);
            if (result != null && !result.equals("")) {
                returnStr = result;
            }
        } catch (Exception e) {
            Log.d(sTAG, e.toString());
        }
        return returnStr;
    }

    /**
     * 删除无效订单
     */
    public String delFailCartOrder(String oid, ICallBack callBack){
        String returnStr="";
        String sMethod="DelFailCartOrder";
        String sTAG="DelFailCartOrder";
        SoapHelper soapHelper=new SoapHelper(sMethod);
        Map<String,Object> m=new HashMap<String,Object>();
        // The remote parameter name is sOid, even though the argument is oid.
        m.put("sOid",oid);
        try{
            String result=soapHelper.initReturnString(callBack,m);
            if(result != null && !result.equals("")){
                returnStr=result;
            }
        }catch (Exception e){
            Log.d(sTAG,e.toString());
        }
        return returnStr;
    }
}
