/*
 * Fetches a user's order list from the remote GetOrderForWhere operation and maps each returned
 * item into an OrderList summary row. init sends the trimmed user id and filter through
 * SoapHelper, stores the raw response in the result field and parses it. It then tells the
 * optional callback whether a list was produced. Every field, prices and dates included, is kept
 * as trimmed text.
 */
package com.cyneria.wimart.logic;

import com.cyneria.wimart.model.OrderList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

/**
 * 获得用户定单列表
 *
 */
public class GetOrderForWhere {

    private static final String TAG = "GetOrderForWhere";

    private static final String METHOD = "GetOrderForWhere";

    private SoapObject result =null;
    

    
    /**
     * A null response gives null and netFailed, while a response with no items gives an empty list
     * and still counts as netSuccess. A null sUserID or sWhere throws NullPointerException at the
     * trim, before any call is made.
     */
    public List<OrderList> init(String sUserID, String sWhere, ICallBack callBack){
        List<OrderList> orderList=null;
        SoapHelper soapHelper = new SoapHelper(METHOD);
        Map<String, Object> m = new HashMap<String, Object>();
        m.put("sUserID", sUserID.trim());
        m.put("sWhere", sWhere.trim());
        result=soapHelper.init(callBack,m);
        if (result!=null){
            orderList = parse(result);
        }
        if (callBack!=null){
            if (orderList!=null){
                callBack.netSuccess();
            }
            else{
                callBack.netFailed();
            }
        }
        return orderList;
    }
    
    /**
     * Walks the child properties in order. Each must be a SoapObject, and a field that an item
     * lacks leaves that setter uncalled rather than causing a failure.
     */
    private List<OrderList> parse(SoapObject result){
        if (result!=null){
        	List<OrderList> list = new ArrayList<OrderList>();
            for (int i=0;i<result.getPropertyCount();i++){
                SoapObject itemObject = (SoapObject) result.getProperty(i);
                OrderList order = new OrderList();
                if (itemObject.getProperty("id") != null){
                    order.setId(itemObject.getProperty("id").toString().trim());
                }
                if (itemObject.getProperty("discountPrice") != null){
                    order.setDiscountPrice(itemObject.getProperty("discountPrice").toString().trim());
                }
                if (itemObject.getProperty("orderStateName") != null){
                    order.setOrderStateName(itemObject.getProperty("orderStateName").toString().trim());
                }
                if (itemObject.getProperty("payTypeName") != null){
                    order.setPayTypeName(itemObject.getProperty("payTypeName").toString().trim());
                }
                if (itemObject.getProperty("distribution") != null){
                    order.setDistribution(itemObject.getProperty("distribution").toString().trim());
                }
                if (itemObject.getProperty("area") != null){
                    order.setArea(itemObject.getProperty("area").toString().trim());
                }
                if (itemObject.getProperty("consignee") != null){
                    order.setConsignee(itemObject.getProperty("consignee").toString().trim());
                }
                if (itemObject.getProperty("consigneePhone") != null){
                    order.setConsigneePhone(itemObject.getProperty("consigneePhone").toString().trim());
                }
                if (itemObject.getProperty("address") != null){
                    order.setAddress(itemObject.getProperty("address").toString().trim());
                }
                if (itemObject.getProperty("addDateTime") != null){
                    order.setAddDateTime(itemObject.getProperty("addDateTime").toString().trim());
                }
                list.add(order);
            }
            return list;
        }
        return null;
    }
}
