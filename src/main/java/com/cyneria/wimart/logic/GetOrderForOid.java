/*
 * Fetches a user's orders from the remote GetOrderForWhere operation, filtered by a where string,
 * and maps each returned item into an OrderInfo with typed fields. init sends the trimmed user id
 * and filter through SoapHelper, keeps the raw result in the result field, parses it and reports
 * the outcome to the optional callback. parse converts ids, counts and amounts to Integer and
 * Double and keeps everything else, the times included, as trimmed text.
 */
package com.cyneria.wimart.logic;

import com.cyneria.wimart.model.OrderInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

/**
 * 获得用户定单
 *
 */
public class GetOrderForOid {

    private static final String TAG = "GetOrderForWhere";

    private static final String METHOD = "GetOrderForWhere";

    private SoapObject result =null;



    /**
     * Returns null when no result comes back. The callback gets netSuccess for any parsed list, an
     * empty one included, and netFailed otherwise. Both string arguments must be non-null because
     * they are trimmed.
     */
    public List<OrderInfo> init(String sUserID, String sWhere, ICallBack callBack){
        List<OrderInfo> orderInfoList=null;
        SoapHelper soapHelper = new SoapHelper(METHOD);
        Map<String, Object> m = new HashMap<String, Object>();
        m.put("sUserID", sUserID.trim());
        m.put("sWhere", sWhere.trim());
        result=soapHelper.init(callBack,m);
        if (result!=null){
            orderInfoList = parse(result);
        }
        if (callBack!=null){
            if (orderInfoList!=null){
                callBack.netSuccess();
            }
            else{
                callBack.netFailed();
            }
        }
        return orderInfoList;
    }

    /**
     * Each child property must be a SoapObject. Numeric fields go through new Integer or new
     * Double, so a present but non-numeric value, such as an id of "12a", throws
     * NumberFormatException. That exception leaves init before the callback is told anything.
     */
    private List<OrderInfo> parse(SoapObject result){
        if (result!=null){
            List<OrderInfo> list = new ArrayList<OrderInfo>();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            for (int i=0;i<result.getPropertyCount();i++){
                SoapObject itemObject = (SoapObject) result.getProperty(i);
                OrderInfo orderInfo = new OrderInfo();
                if (itemObject.getProperty("id") != null){
                    orderInfo.setId(new Integer(itemObject.getProperty("id").toString().trim()));
                }
                if (itemObject.getProperty("oid") != null){
                    orderInfo.setOid(itemObject.getProperty("oid").toString().trim());
                }
                if (itemObject.getProperty("user_id") != null){
                    orderInfo.setUser_id(new Integer(itemObject.getProperty("user_id").toString().trim()));
                }
                if (itemObject.getProperty("goods_sn") != null){
                    orderInfo.setGoods_sn(itemObject.getProperty("goods_sn").toString().trim());
                }
                if (itemObject.getProperty("order_number") != null){
                    orderInfo.setOrder_number(new Integer(itemObject.getProperty("order_number").toString().trim()));
                }
                if (itemObject.getProperty("shop_price") != null){
                    // shop_price and freight are read as Double, so a value of "12.50" becomes
                    // 12.5.
                    orderInfo.setShop_price(new Double(itemObject.getProperty("shop_price").toString().trim()));
                }
                if (itemObject.getProperty("freight") != null){
                    orderInfo.setFreight(new Double(itemObject.getProperty("freight").toString().trim()));
                }
                if (itemObject.getProperty("order_state") != null){
                    orderInfo.setOrder_state(itemObject.getProperty("order_state").toString().trim());
                }
                if (itemObject.getProperty("distribution_type") != null){
                    orderInfo.setDistribution_type(itemObject.getProperty("distribution_type").toString().trim());
                }
                if (itemObject.getProperty("distribution_state") != null){
                    orderInfo.setDistribution_state(itemObject.getProperty("distribution_state").toString().trim());
                }
                if (itemObject.getProperty("pay_type") != null){
                    orderInfo.setPay_type(itemObject.getProperty("pay_type").toString().trim());
                }
                if (itemObject.getProperty("pay_state") != null){
                    orderInfo.setPay_state(itemObject.getProperty("pay_state").toString().trim());
                }
                if (itemObject.getProperty("order_address_id") != null){
                    orderInfo.setOrder_address_id(new Integer(itemObject.getProperty("order_address_id").toString().trim()));
                }
                if (itemObject.getProperty("order_address_name") != null){
                    orderInfo.setOrder_address_name(itemObject.getProperty("order_address_name").toString().trim());
                }
                if (itemObject.getProperty("order_address_telephone") != null){
                    orderInfo.setOrder_address_telephone(itemObject.getProperty("order_address_telephone").toString().trim());
                }
                if (itemObject.getProperty("order_address_address") != null){
                    orderInfo.setOrder_address_address(itemObject.getProperty("order_address_address").toString().trim());
                }
                // Unlike the fields above, add_time and update_time are read with no presence
                // check, so every item must carry both. They are stored as trimmed text, not as
                // dates.
                String sAddTime = itemObject.getProperty("add_time").toString().trim();
                String sUpdTime = itemObject.getProperty("update_time").toString().trim();
                orderInfo.setAdd_time(sAddTime);
                orderInfo.setUpdate_time(sUpdTime);
                list.add(orderInfo);
            }
            return list;
        }
        return null;
    }
}
