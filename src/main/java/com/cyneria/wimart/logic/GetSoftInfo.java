/*
 * Retrieves software release records from the remote GetSoftInfo operation and maps each one into
 * a SoftInfo. Each SoftInfo holds a name, version code, download link, size, remark and times, all
 * as trimmed text. init takes no arguments and passes null to SoapHelper instead of a parameter
 * map.
 */
package com.cyneria.wimart.logic;

import com.cyneria.wimart.model.SoftInfo;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

/**
 * 获得默认更新信息
 *
 */
public class GetSoftInfo {

    private static final String TAG = "GetSoftInfo";

    private static final String METHOD = "GetSoftInfo";

    /**
     * The response is kept in a local variable rather than a field, so nothing carries over
     * between calls. A null response yields null and netFailed, and any parsed list, even an empty
     * one, yields netSuccess.
     */
    public List<SoftInfo> init(ICallBack callBack){
        List<SoftInfo> softInfo=null;
        SoapObject result;
        SoapHelper soapHelper = new SoapHelper(METHOD);
        result=soapHelper.init(callBack,null);
        if (result!=null){
            softInfo = parse(result);
        }
        if (callBack!=null){
            if (softInfo!=null){
                callBack.netSuccess();
            }
            else{
                callBack.netFailed();
            }
        }
          return softInfo;
    }

    /**
     * Every child property must be a SoapObject. Fields an item lacks are skipped, and
     * version_code and file_size are kept as strings, not numbers.
     */
    private List<SoftInfo> parse(SoapObject result){
        if (result!=null){
            List<SoftInfo> list = new ArrayList<SoftInfo>();
            for (int i=0;i<result.getPropertyCount();i++){
                SoapObject item = (SoapObject) result.getProperty(i);
                SoftInfo softInfo=new SoftInfo();
                if (item.getProperty("id")!=null){
                    softInfo.setId(item.getProperty("id").toString().trim());
                }
                if (item.getProperty("soft_name")!=null){
                    softInfo.setSoft_name(item.getProperty("soft_name").toString().trim());
                }
                if (item.getProperty("version_code")!=null){
                    softInfo.setVersion_code(item.getProperty("version_code").toString().trim());
                }
                if (item.getProperty("soft_link")!=null){
                    softInfo.setSoft_link(item.getProperty("soft_link").toString().trim());
                }
                if (item.getProperty("file_size")!=null){
                    softInfo.setFile_size(item.getProperty("file_size").toString().trim());
                }
                if (item.getProperty("remark")!=null){
                    softInfo.setRemark(item.getProperty("remark").toString().trim());
                }
                if (item.getProperty("add_time")!=null){
                    softInfo.setAdd_time(item.getProperty("add_time").toString().trim());
                }
                if (item.getProperty("update_time")!=null){
                    softInfo.setUpdate_time(item.getProperty("update_time").toString().trim());
                }
                list.add(softInfo);
            }
            return list;
        }
        return null;
    }

}
