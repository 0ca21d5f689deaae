/*
 * Runs one call to the SOAP web service at AppConstant.SERVICE_URL for the method name fixed at
 * construction. init and initReturnString build the same SOAP 1.1 request from a parameter map and
 * differ only in how they pass values and read the reply: init returns the response as a
 * SoapObject, while initReturnString returns its trimmed text. Both report only failure. On any
 * exception or null response they call netFailed, if a callback is given, and return null; a
 * successful call leaves the callback untouched for the caller to signal.
 */
package com.cyneria.wimart.logic;

import android.util.Log;

import com.cyneria.wimart.util.AppConstant;

import java.io.IOException;
import java.util.Map;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 类名：SoapHelper
 */
public class SoapHelper {
    // 日志
    private static final String TAG = "SoapHelper";
    //接口方法名称
    private String method;
    //超时时间
    private int timeout = 1000 * 5;

    /**
     * 构造函数
     *
     * @param method 方法名称
     */
    public SoapHelper(String method) {
        this.method = method;
    }

    /**
     * 配置Soap
     *
     * @param callBack   回调
     * @param parameters 参数
     * @return 返回
     */
    public SoapObject init(ICallBack callBack, Map<String, Object> parameters) {
        // The request element is named after method in a fixed namespace, and the SOAP action
        // below is that namespace followed by the method name, so both must match the service.
        SoapObject soapObject = new SoapObject("http://tempuri.org/", method);
        // Values are added as given, so their types go into the request unchanged; a null map
        // sends the method with no parameters.
        if (parameters != null) {
            //循环参数列表,设置参数
            for (String key : parameters.keySet()) {
                soapObject.addProperty(key, parameters.get(key));
            }
        }
        // 实例化SoapSerializationEnvelope，传入WebService的SOAP协议的版本号
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.setOutputSoapObject(soapObject);
        // 注册自定义类型
        new MarshalBase64().register(envelope);
        // The transport waits at most timeout, 1000 * 5 = 5000 milliseconds. A timeout surfaces as
        // an IOException and is handled as a failure.
        try {
            // 使用HttpTransportSE来传输WebService数据
            HttpTransportSE httpTransport = new HttpTransportSE(AppConstant.SERVICE_URL,
                    timeout);
            // 设置是否需要返回request和response的dump信息
            httpTransport.debug = true;
            // 解决Could not find prefix for namespace 'http://tempuri.org/'的错误
            envelope.dotNet = true;
            // 调用WebService
            httpTransport.call("http://tempuri.org/" + method, envelope);
            // A reply that is a plain value rather than a complex one fails this cast; the
            // ClassCastException lands in the last catch and is treated as a network failure.
            SoapObject result = (SoapObject) envelope.getResponse();
            if (result != null) {
                return result;
            }
        } catch (IOException e) {
            Log.e(TAG, "IOException:" + e.toString());
        } catch (XmlPullParserException e) {
            Log.e(TAG, "XmlPullParserException:" + e.toString());
        } catch (Exception e) {
            Log.e(TAG, "Exception:" + e.toString());
        }
        // Reached after any caught exception or a null response.
        if (callBack != null) {
            callBack.netFailed();
        }
        return null;
    }

    /**
     * 需要返回数据不是类类型时调用(定向一定要返回数据)
     */
    public String initReturnString(ICallBack callBack, Map<String, Object> parameters) {
        SoapObject soapObject = new SoapObject("http://tempuri.org/", method);
        if (parameters != null) {
            //循环参数列表,设置参数
            for (String key : parameters.keySet()) {
                // Every value is sent in its string form. A null value throws NullPointerException
                // here, outside the try, so no netFailed is sent.
                soapObject.addProperty(key, parameters.get(key).toString());
            }
        }
        // 实例化SoapSerializationEnvelope，传入WebService的SOAP协议的版本号
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.setOutputSoapObject(soapObject);
        // 注册自定义类型
        new MarshalBase64().register(envelope);
        try {
            // 使用HttpTransportSE来传输WebService数据
            HttpTransportSE httpTransport = new HttpTransportSE(AppConstant.SERVICE_URL,
                    timeout);
            // 设置是否需要返回request和response的dump信息
            httpTransport.debug = true;
            // 解决Could not find prefix for namespace 'http://tempuri.org/'的错误
            envelope.dotNet = true;
            // 调用WebService
            httpTransport.call("http://tempuri.org/" + method, envelope);
            if (envelope.getResponse() != null) {
                // The text is trimmed, so a reply made only of spaces comes back as "".
                return envelope.getResponse().toString().trim();
            }
        } catch (IOException e) {
            Log.e(TAG, "IOException:" + e.toString());
        } catch (XmlPullParserException e) {
            Log.e(TAG, "XmlPullParserException:" + e.toString());
        } catch (Exception e) {
            Log.e(TAG, "Exception:" + e.toString());
        }
        if (callBack != null) {
            callBack.netFailed();
        }
        return null;
    }

}
