/*
 * Wraps Android's ConnectivityManager: the constructor captures the active network once, and the
 * availability, connection, extra-info and subtype getters all read that captured snapshot, so
 * they do not follow later network changes. getCurrentNetworkType and the static checkNetwork
 * query the system afresh on each call. Connect asks the platform to bring up the mobile network
 * feature named by FEATURE_ENABLE_INTERNET.
 */
package com.iflytek.msc.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.iflytek.speech.SpeechError;

public class ConnectionMgr
{
    static final String TAG = "ConnectionMgr";
    public static final String FEATURE_ENABLE_INTERNET = "internet";
    public static final String FEATURE_ENABLE_MMS = "mms";
    public static final String FEATURE_ENABLE_WAP = "wap";
    private ConnectivityManager mConMgr;
    private NetworkInfo mNetworkInfo;

    /**
     * 构造函数
     * @param context 当前上下文
     */
    public ConnectionMgr(Context context){
        mConMgr = (ConnectivityManager) 
            context.getSystemService(Context.CONNECTIVITY_SERVICE); 

        // Null when no network is active; every getter below then reports false or null.
        mNetworkInfo = mConMgr.getActiveNetworkInfo();
    }
    
    /**
     * 网络连接，若网络不可用，则不能调用该接口
     */
    public synchronized int Connect(){
        // Returns the platform's result code unchanged; the mobile type is always requested,
        // whatever network is active.
        return mConMgr.startUsingNetworkFeature (
            ConnectivityManager.TYPE_MOBILE, FEATURE_ENABLE_INTERNET);
    }
    
    /**
     * 获取当前网络类型，若当前存在2G/3G和Wifi网络，返回Wifi网络类型
     * @return
     */
    public int getCurrentNetworkType() {
    	// Stays -1 when the list is null, empty or has no connected entry.
    	int networkType = -1;
    	
    	NetworkInfo[] infos = mConMgr.getAllNetworkInfo();
    	if (null != infos && infos.length > 0) {
    		for (NetworkInfo info : infos) {
    			// Among connected entries the last one wins, except wifi: once it is recorded, the
    			// next connected entry returns it instead of replacing it.
    			if (info.isConnected()) {
    				//Wifi网络优先于2G/3G网络
    				if (networkType == ConnectivityManager.TYPE_WIFI) {
    					return networkType;
    				} else {
    					networkType = info.getType();
    				}
    			}
    		}
    	}
		return networkType;
	}
    
    /**
     * 网络是否可用
     */
    public boolean isNetworkAvailable(){
        return mNetworkInfo!=null?mNetworkInfo.isAvailable():false;
    }

    /**
     * 网络是否连接
     */
    public boolean isNetworkConnected(){
        return mNetworkInfo!=null?mNetworkInfo.isConnected():false;
    }
    
    /**
     * 获取扩展信息
     */
    public String getNetworkExtraInfo(){
        return mNetworkInfo!=null?mNetworkInfo.getExtraInfo():null;
    }
    
    /**
     * 获取网络子类类型
     * @return
     */
    public String getNetworkSubtypeName(){
        return mNetworkInfo!=null?mNetworkInfo.getSubtypeName():null;
    }

    /**
     * 确认网路状态
     * @param context 当前上下文
     * @throws SpeechError  网络不可用时抛出
     */
    public static void checkNetwork(Context context) throws SpeechError{
        ConnectivityManager cManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE); 
        NetworkInfo info = cManager.getActiveNetworkInfo();
        // A fresh query, unlike the snapshot in mNetworkInfo, so it reflects the state at the
        // moment of the call.
        if(null == info || !info.isAvailable()){
            throw new SpeechError(1,-999);
        }
    }
}
