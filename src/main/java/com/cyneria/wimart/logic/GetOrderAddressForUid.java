/*
 * Wraps four remote address operations for a user: fetching the list of order addresses, and
 * saving, updating or deleting one. Each method builds a fresh SoapHelper for its operation name,
 * fills a map of named parameters and makes one call. The fetch path turns the SOAP result into
 * OrderAddress objects through parse and then reports to the callback. The three write paths
 * return the server's reply string, or an empty string when the reply is empty or the call throws.
 */
package com.cyneria.wimart.logic;

import android.util.Log;

import com.cyneria.wimart.model.OrderAddress;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

/**
 * 获得用户地址
 *
 */
public class GetOrderAddressForUid {

    private static final String TAG = "GetOrderAddressForUserID";

    private static final String METHOD = "GetOrderAddressForUserID";

    private SoapObject result =null;



    /**
     * Returns null when the call gives no result, otherwise a list with one entry per returned
     * item. If a callback is given, it hears netSuccess for any non-null list, even an empty one,
     * and netFailed otherwise. sUserID must be non-null because it is trimmed before the call.
     */
    public List<OrderAddress> init(String sUserID, ICallBack callBack){
        List<OrderAddress> addressList=null;
        SoapHelper soapHelper = new SoapHelper(METHOD);
        Map<String, Object> m = new HashMap<String, Object>();
        m.put("sUserID", sUserID.trim());
        result=soapHelper.init(callBack,m);
        if (result!=null){
            addressList = parse(result);
        }
        if (callBack!=null){
            if (addressList!=null){
                callBack.netSuccess();
            }
            else{
                callBack.netFailed();
            }
        }
        return addressList;
    }

    /**
     * Each child property must be a SoapObject. Fields an item lacks are left unset, and fields
     * that are present are stored trimmed and as strings, ids included.
     */
    private List<OrderAddress> parse(SoapObject result){
        if (result!=null){
            List<OrderAddress> list = new ArrayList<OrderAddress>();
            for (int i=0;i<result.getPropertyCount();i++){
                SoapObject itemObject = (SoapObject) result.getProperty(i);
                OrderAddress address = new OrderAddress();
                if (itemObject.getProperty("id") != null){
                    address.setId(itemObject.getProperty("id").toString().trim());
                }
                if (itemObject.getProperty("memberId") != null){
                    address.setMemberId(itemObject.getProperty("memberId").toString().trim());
                }
                if (itemObject.getProperty("disId") != null){
                    address.setDisId(itemObject.getProperty("disId").toString().trim());
                }
                if (itemObject.getProperty("area") != null){
                    address.setArea(itemObject.getProperty("area").toString().trim());
                }
                if (itemObject.getProperty("consignee") != null){
                    address.setConsignee(itemObject.getProperty("consignee").toString().trim());
                }
                if (itemObject.getProperty("consigneeAddress") != null){
                    address.setConsigneeAddress(itemObject.getProperty("consigneeAddress").toString().trim());
                }
                if (itemObject.getProperty("consigneePhone") != null){
                    address.setConsigneePhone(itemObject.getProperty("consigneePhone").toString().trim());
                }
                list.add(address);
            }
            return list;
        }
        return null;
    }

    /**
     * All five arguments are trimmed before the try block, so a null one throws
     * NullPointerException before any call is made. An empty return means either there was no
     * reply or an exception was logged under the SaveOrderAddress tag.
     */
    public String saveAddress(String sUserId, String sDisId, String sName, String sAddress, String sTelPhone, ICallBack callBack){
        String returnStr ="";
        String sMethod = "SaveOrderAddress";
        String sTAG = "SaveOrderAddress";
        SoapHelper soapHelper = new SoapHelper(sMethod);
        Map<String,Object> m = new HashMap<String, Object>();
        m.put("sUserId", sUserId.trim());
        m.put("sDisId", sDisId.trim());
        m.put("sName", sName.trim());
        m.put("sAddress", sAddress.trim());
        m.put("sTelPhone", sTelPhone.trim());
        try{
            String result = soapHelper.initReturnString(callBack, m);
            if (result != null && !result.equals("")){
                returnStr = result;
            }
        }
        catch (Exception e){
            Log.d(sTAG, e.toString());
        }

        return returnStr;
    }

    /**
     * Follows the same flow as saveAddress, with sAddressId added to pick the row to change. Every
     * argument is trimmed outside the try block, so a null one throws instead of returning "".
     */
    public String updAddress(String sAddressId, String sUserId, String sDisId, String sName, String sAddress, String sTelPhone, ICallBack callBack){
        String returnStr ="";
        String sMethod = "UpdOrderAddress";
        String sTAG = "UpdOrderAddress";
        SoapHelper soapHelper = new SoapHelper(sMethod);
        Map<String,Object> m = new HashMap<String, Object>();
        m.put("sAddressId", sAddressId.trim());
        m.put("sUserId", sUserId.trim());
        m.put("sDisId", sDisId.trim());
        m.put("sName", sName.trim());
        m.put("sAddress", sAddress.trim());
        m.put("sTelPhone", sTelPhone.trim());
        try{
            String result = soapHelper.initReturnString(callBack, m);
            if (result != null && !result.equals("")){
                returnStr = result;
            }
        }
        catch (Exception e){
            Log.d(sTAG, e.toString());
        }

        return returnStr;
    }

    /**
     * Unlike the save and update methods, this puts sId and sMemberId into the map untrimmed, so a
     * null value goes into the map rather than failing here.
     */
    public String delAddress(String sId, String sMemberId, ICallBack callBack) {
        String returnStr = "";
        String sMethod = "DelAddress";
        String sTAG = "DelAddress";
        SoapHelper soapHelper = new SoapHelper(sMethod);
        Map<String, Object> m = new HashMap<String, Object>();
        m.put("sId", sId);
        m.put("sMemberId", sMemberId);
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

}
