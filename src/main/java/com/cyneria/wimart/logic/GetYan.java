/*
 * Wraps two remote calls, GetCode with a phone number and Confirmation with a code, each run
 * through a fresh SoapHelper whose string reply is handed back. A failed call and an empty reply
 * both come back as "", so only the callback's netFailed, which SoapHelper sends, tells a failure
 * apart.
 */
package com.cyneria.wimart.logic;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

/**
 * 获取验证码
 */
public class GetYan {

    private static final String METHOD = "GetCode";
    private static final String CONFIRMATION_METHOD = "Confirmation";
    private static final String TAG = "GetCode";
    private SoapObject result = null;

    public String init(String tel, ICallBack callBack) {

        String returnStr = "";
        SoapHelper soapHelper = new SoapHelper(METHOD);
        Map<String, Object> m = new HashMap<String, Object>();
        // tel must not be null, because trim() runs before the try and a null here throws to the
        // caller instead of being logged.
        m.put("tel", tel.trim());
        try {
            String result = soapHelper.initReturnString(callBack, m);
            if (result != null && !result.equals("")) {
                returnStr = result;
            }
        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }
        return returnStr;
    }

    public String getConfirmation(String code,ICallBack callBack){

        String returns = "";
        String sTAG = "Confirmation";
        SoapHelper soapHelper = new SoapHelper(CONFIRMATION_METHOD);
        Map<String, Object> m= new HashMap<String, Object>();
        m.put("code",code.trim() );
        try {
            String result = soapHelper.initReturnString(callBack,m);
            if (result != null && !result.equals("")) {
                returns = result;
            }
        } catch (Exception e) {
            Log.d(sTAG,e.toString());
        }
        return returns;
    }
}
