/*
 * Builds the maps of text fields sent with three kinds of requests. Each builder reads the device
 * description held by the app config, copies selected fields into a new HashMap as strings, logs
 * the map and returns it so the caller can pass it as form parameters.
 */
package com.dortetix.read.protocol;

import com.dortetix.read.AppData;
import com.dortetix.read.config.DeviceInfo;
import com.dortetix.read.util.CommonUtil;
import com.dortetix.read.util.DebugLog;

import java.util.HashMap;
import java.util.Map;

public class RequestParam {

    private static final String TAG = "RequestParam";
    
    public static Map<String, String> getUpdateParam() {
        DeviceInfo devInfo = AppData.getConfig().getDeviveInfo();
        Map<String, String> textparams = new HashMap<String, String>();
        // Numeric fields become strings by concatenation with "", so a type of 3 is sent as "3".
        textparams.put("client_type", devInfo.getType()+"");
        textparams.put("version", devInfo.getVersionName());
        textparams.put("device_model", devInfo.getModel());
        textparams.put("channel_num", devInfo.getChannel()+"");
        textparams.put("channel_num", devInfo.getChannel()+"");
        // Of the three builders, only this one sends the numeric version code.
        textparams.put("version_code", devInfo.getVersionCode()+"");
        DebugLog.d(TAG, textparams.toString());
        return textparams;
    }
    
    public static Map<String, String> getAutoParam() {
        DeviceInfo devInfo = AppData.getConfig().getDeviveInfo();
        Map<String, String> mTextParams = new HashMap<String, String>();
        // Of the three builders, only this one includes the IMEI.
        mTextParams.put("imei", devInfo.getImei());
        mTextParams.put("client_type", devInfo.getType()+"");
        mTextParams.put("channel_num", devInfo.getChannel()+"");
        mTextParams.put("version", devInfo.getVersionName());
        mTextParams.put("device_model", devInfo.getModel());
        mTextParams.put("channel_num", devInfo.getChannel()+"");
        DebugLog.d(TAG, mTextParams.toString());
        return mTextParams;
    }

    /**
     * 用户登录参数
     */
    public static Map<String, String> getLoginParam(String name, String pwd) {
        Map<String, String> mTextParams = new HashMap<String, String>();
        DeviceInfo devInfo = AppData.getConfig().getDeviveInfo();
        mTextParams.put("username", name);
        // The password never enters the map as given; the map holds the value returned by
        // CommonUtil.md5Pwd for it.
        mTextParams.put("password", CommonUtil.md5Pwd(pwd));
        
        mTextParams.put("client_type", devInfo.getType()+"");
        mTextParams.put("version", devInfo.getVersionName());
        mTextParams.put("device_model", devInfo.getModel());
        mTextParams.put("channel_num", devInfo.getChannel()+"");
        // 日志中不输出密码
        Map<String, String> logParams = new HashMap<String, String>(mTextParams);
        // Removing the field from a copy keeps the password out of the log while the returned map
        // still carries it.
        logParams.remove("password");
        DebugLog.d(TAG, logParams.toString());
        return mTextParams;
    }


}
