/*
 * Sends a user id and password to the RegUser remote method and converts the reply into a list of
 * UserInfo. init builds the trimmed parameter map, SoapHelper performs the call and reports
 * netFailed on failure, and parse reads one UserInfo from each child element of the reply. init
 * then reports netSuccess whenever a list came back, so each call yields at most one callback
 * signal.
 */
package com.cyneria.wimart.logic;

import com.cyneria.wimart.model.UserInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

/**
 * 注册登录
 */
public class RegUser {

    private static final String METHOD = "RegUser";
    private static final String TAG = "RegUser";

    public List<UserInfo> init(String sUid, String sPwd, ICallBack callBack) {
        List<UserInfo> userList = null;

        SoapHelper soapHelper = new SoapHelper(METHOD);
        Map<String, Object> m = new HashMap<String, Object>();
        // Both values are trimmed before sending, so a null sUid or sPwd throws
        // NullPointerException here, before any call is made.
        m.put("sUid", sUid.trim());
        m.put("sPwd", sPwd.trim());

        // A null result means SoapHelper already sent netFailed, which is why the else branch
        // below requires a non-null result.
        SoapObject result = soapHelper.init(callBack, m);
        if (result != null) {
            userList = parse(result);
        }

        // A non-null result always gives a non-null list from parse, even an empty one when the
        // reply has no children, so a reply with zero users still reports netSuccess.
        if (callBack != null) {
            if (userList != null) {
                callBack.netSuccess();
            } else if (result != null) {
                callBack.netFailed();
            }
        }
        return userList;
    }

    /**
     * Each child must be a SoapObject, or the cast throws uncaught. Fields are copied only when
     * state is "1"; for any other state, or none, the UserInfo keeps just the state, or nothing at
     * all, yet is still added to the list.
     */
    private List<UserInfo> parse(SoapObject result) {
        if (result != null) {
            List<UserInfo> list = new ArrayList<UserInfo>();
            String sErr = "anyType{}";
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            for (int i = 0; i < result.getPropertyCount(); i++) {
                SoapObject itemObject = (SoapObject) result.getProperty(i);
                UserInfo userInfo = new UserInfo();
                if (itemObject.getProperty("state") != null && "1".equals(itemObject.getProperty("state").toString().trim())) {
                    // Text equal to anyType{} is treated as an absent value and leaves the field
                    // unset. A non-numeric id makes new Integer throw NumberFormatException, which
                    // propagates out of init.
                    if (itemObject.getProperty("id") != null
                            && !sErr.equals(itemObject.getProperty("id").toString().trim())) {
                        userInfo.setId(new Integer(itemObject.getProperty("id").toString().trim()));
                    }
                    if (itemObject.getProperty("username") != null
                            && !sErr.equals(itemObject.getProperty("username").toString().trim())) {
                        userInfo.setUsername(itemObject.getProperty("username").toString().trim());
                    }
                    if (itemObject.getProperty("password") != null
                            && !sErr.equals(itemObject.getProperty("password").toString().trim())) {
                        userInfo.setPassword(itemObject.getProperty("password").toString().trim());
                    }
                    if (itemObject.getProperty("realName") != null
                            && !sErr.equals(itemObject.getProperty("realName").toString().trim())) {
                        userInfo.setRealName(itemObject.getProperty("realName").toString().trim());
                    }
                    if (itemObject.getProperty("gender") != null
                            && !sErr.equals(itemObject.getProperty("gender").toString().trim())) {
                        userInfo.setGender(itemObject.getProperty("gender").toString().trim());
                    }
                    if (itemObject.getProperty("age") != null
                            && !sErr.equals(itemObject.getProperty("age").toString().trim())) {
                        userInfo.setAge(itemObject.getProperty("age").toString().trim());
                    }
                    if (itemObject.getProperty("avatar") != null
                            && !sErr.equals(itemObject.getProperty("avatar").toString().trim())) {
                        userInfo.setAvatar(itemObject.getProperty("avatar").toString().trim());
                    }
                }
                if (itemObject.getProperty("state") != null) {
                    userInfo.setState(itemObject.getProperty("state").toString().trim());
                }
                list.add(userInfo);
            }

            return list;
        }
        return null;
    }
}
