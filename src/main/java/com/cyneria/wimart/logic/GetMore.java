/*
 * Sends a feedback text and a member id to the remote SaveFeedBack operation through SoapHelper
 * and returns its reply string, or an empty string when no usable reply comes back.
 */
package com.cyneria.wimart.logic;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

/**
 * 更多
 *
 */
public class GetMore {

    private static final String TAG = "SaveFeedBack";

    private static final String METHOD = "SaveFeedBack";

    private SoapObject result =null;



    public String saveFeedBack(String sContent, String sMemberId, ICallBack callBack){
        String returnStr ="";

        SoapHelper soapHelper = new SoapHelper(METHOD);
        Map<String,Object> m = new HashMap<String, Object>();
        m.put("sContent", sContent);
        m.put("sMemberId", sMemberId);
        try{
            // A null reply, an empty reply and any exception (logged at debug level under TAG) all
            // leave returnStr as "", so callers cannot tell these cases apart from the return
            // value.
            String result = soapHelper.initReturnString(callBack, m);
            if (result != null && !result.equals("")){
                returnStr = result;
            }
        }
        catch (Exception e){
            Log.d(TAG, e.toString());
        }

        return returnStr;
    }

}
