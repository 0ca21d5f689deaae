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
        List<UserInfo> appList = null;

        SoapHelper soapHelper = new SoapHelper(METHOD);
        Map<String, Object> m = new HashMap<String, Object>();
        m.put("sUid", sUid.trim());
        m.put("sPwd", sPwd.trim());

        SoapObject result = soapHelper.init(callBack, m);
        if (result != null) {
            appList = parse(result);
        }

        if (callBack != null) {
            if (appList != null) {
                callBack.netSuccess();
            } else if (result != null) {
                callBack.netFailed();
            }
        }
        return appList;
    }

    private List<UserInfo> parse(SoapObject result) {
        if (result != null) {
            List<UserInfo> list = new ArrayList<UserInfo>();
            String sErr = "anyType{}";
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            for (int i = 0; i < result.getPropertyCount(); i++) {
                SoapObject itemObject = (SoapObject) result.getProperty(i);
                UserInfo appInfo = new UserInfo();
                if (itemObject.getProperty("state") != null && "1".equals(itemObject.getProperty("state").toString().trim())) {
                    if (itemObject.getProperty("id") != null
                            && !sErr.equals(itemObject.getProperty("id").toString().trim())) {
                        appInfo.setId(new Integer(itemObject.getProperty("id").toString().trim()));
                    }
                    if (itemObject.getProperty("username") != null
                            && !sErr.equals(itemObject.getProperty("username").toString().trim())) {
                        appInfo.setUsername(itemObject.getProperty("username").toString().trim());
                    }
                    if (itemObject.getProperty("password") != null
                            && !sErr.equals(itemObject.getProperty("password").toString().trim())) {
                        appInfo.setPassword(itemObject.getProperty("password").toString().trim());
                    }
                    if (itemObject.getProperty("realName") != null
                            && !sErr.equals(itemObject.getProperty("realName").toString().trim())) {
                        appInfo.setRealName(itemObject.getProperty("realName").toString().trim());
                    }
                    if (itemObject.getProperty("gender") != null
                            && !sErr.equals(itemObject.getProperty("gender").toString().trim())) {
                        appInfo.setGender(itemObject.getProperty("gender").toString().trim());
                    }
                    if (itemObject.getProperty("age") != null
                            && !sErr.equals(itemObject.getProperty("age").toString().trim())) {
                        appInfo.setAge(itemObject.getProperty("age").toString().trim());
                    }
                    if (itemObject.getProperty("avatar") != null
                            && !sErr.equals(itemObject.getProperty("avatar").toString().trim())) {
                        appInfo.setAvatar(itemObject.getProperty("avatar").toString().trim());
                    }
                }
                if (itemObject.getProperty("state") != null) {
                    appInfo.setState(itemObject.getProperty("state").toString().trim());
                }
                list.add(appInfo);
            }

            return list;
        }
        return null;
    }
}
