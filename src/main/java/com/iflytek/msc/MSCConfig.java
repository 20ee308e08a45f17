/*
 * Builds the comma-separated key=value strings that set up a speech service and its recognition
 * and synthesis sessions, each ended with a NUL character. Values come from the static
 * SpeechConfig getters, from TelephonyManager, and from Build fields read by reflection. The init
 * and recognition strings both begin with a proxy entry, which getProxy picks from the network
 * type that getApnType reports. The synthesis string instead begins with the shared base session
 * settings.
 */
package com.iflytek.msc;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.iflytek.msc.util.APNMgr;
import com.iflytek.msc.util.ConnectionMgr;
import com.iflytek.speech.SpeechConfig;

import java.lang.reflect.Field;

/**
 * init params
 * 
 */
public class MSCConfig {

	/**
	 * Values are appended as they are, so a value that contains a comma would read as two entries.
	 */
	private static final String KEY_SEP = ",";

	private static final String KEY_ENT = "ent=";
	private static final String KEY_POI_AREA = "area=";
	private static final String KEY_RATE = "auf=audio/L16;rate=";

	/**
	 * Shared base entries; both session strings include them, the recognition one after its proxy
	 * entry.
	 */
	private static final String KEY_SESSION_BASE = "svc_mode=0,net_enabled=true,ssm=1,aue=speex-wb";
	/**
	 * Every compose method appends this last, so any new entry must be added before it.
	 */
	private static final String KEY_END = "\0";

	private static final String KEY_SYN_VCN = "vcn=";
	private static final String KEY_SYN_BGS = "bgs=";
	private static final String KEY_SYN_SPD = "spd=";
	private static final String KEY_SYN_VOL = "vol=";

	private static final String DEFAULT_ADDRESS = "http://dev.voicecloud.cn/index.htm";
	
	/**
	 * Ignores its context and always returns the constant.
	 */
	private static String getServerUrl(Context context) {
		return DEFAULT_ADDRESS;
	}
	
	/**
	 * Entry order: proxy, usr, optional pwd, auth, devid, osid, appid, server_url, timeout, then
	 * NUL. When no user ID is set, usr falls back to the same subscriber|device string as devid.
	 * On wifi with only an app ID set, the result starts
	 * "wap_proxy=none,usr=<subscriber>|<device>,auth=1,…".
	 */
	public static String composeInitParam(Context context) {
		String s = getProxy(context);
		if (!TextUtils.isEmpty(SpeechConfig.getUserID())) {
			s += (",usr=" + SpeechConfig.getUserID());
		} else {
			s += (",usr=" + getDeviceId(context));
		}
		if (!TextUtils.isEmpty(SpeechConfig.getPassWord())) {
			s += (",pwd=" + SpeechConfig.getPassWord());
		}
		s += (",auth=1");
		s += ",devid=" + getDeviceId(context);
		s += ",osid=" + getOsInfo();
		s += ",appid=" + SpeechConfig.getAppID();
		s += ",server_url=" + getServerUrl(context);
		s += ",timeout=" + "20000";
		s += KEY_END;
		
		// The account and device ids stay out of the log.
		Log.d("MscConfig", "Init param = " + s.replaceAll("(usr|pwd|devid)=[^,]*", "$1=***"));
		return s;
	}

	/**
	 * Uses the enum constant's name; wifi, cmnet, uninet and ctnet give "none", and any other name
	 * becomes the proxy value itself.
	 */
	private static String getProxy(Context context) {
		String apn = getApnType(context).toString();
		String ret = "";
		if (apn.equalsIgnoreCase("wifi")) {
			ret = "wap_proxy=none";
		} else if (apn.equalsIgnoreCase("cmnet")
				|| apn.equalsIgnoreCase("uninet")
				|| apn.equalsIgnoreCase("ctnet")) {
			ret = "wap_proxy=none";
		} else {
			ret = "wap_proxy=" + apn;
		}
		return ret;
	}

	/**
	 * Any rate but exactly 8000 maps to "16k", so 11025 also gives "16k".
	 */
	private static String RateToStr(int rate) {
		return (rate == 8000) ? "8k" : "16k";
	}

	/**
	 * A non-empty ent wins over grammarId, and if both are empty no sub entry is written. Example:
	 * ent "sms" at record rate 16000 gives
	 * "…,sub=iat,ent=sms16k,auf=audio/L16;rate=16000,vad_timeout=4000,vad_speech_tail=1800" plus
	 * NUL.
	 */
	public static String composeIsrSessionParam(Context context, String ent,
			String grammarId) {
		String s = getProxy(context);
		s += KEY_SEP;
		s += KEY_SESSION_BASE;
		if (!TextUtils.isEmpty(ent)) {
			s += (KEY_SEP + "sub=iat");
			s += KEY_SEP + KEY_ENT + ent
					+ RateToStr(SpeechConfig.getRecordRate());
		} else if (!TextUtils.isEmpty(grammarId)) {
			s += (KEY_SEP + "sub=asr");
		}			
		s += KEY_SEP + KEY_RATE + SpeechConfig.getRecordRate();
		// The area entry is added only when ent mentions poi and an area is configured.
		if (!TextUtils.isEmpty(ent) && ent.contains("poi")
				&& !TextUtils.isEmpty(SpeechConfig.getPoiArea())) {
			s += KEY_SEP + KEY_POI_AREA
					+ SpeechConfig.getPoiArea();
		}
		if (!TextUtils.isEmpty(ent) && ent.contains("sms")) {
			s += KEY_SEP + "vad_timeout=4000,vad_speech_tail=1800";
		} else {
			s += KEY_SEP + "vad_timeout=3000,vad_speech_tail=700";
		}
		s += KEY_END;
		
		Log.d("ServerConfig", "Session param = " + s);	
		return s;
	}

	/**
	 * Unlike the other two strings, this one has no proxy entry and starts straight from the base
	 * settings.
	 */
	public static String composeTtsSessionParam(Context context) {
		String s = KEY_SESSION_BASE;
		s += (KEY_SEP + KEY_RATE + SpeechConfig.getSynRate());
		s += (KEY_SEP + KEY_SYN_VCN + SpeechConfig.getSynSpeaker());
		s += (KEY_SEP + KEY_SYN_BGS + SpeechConfig.getSynBgmusic());
		s += (KEY_SEP + KEY_SYN_SPD + SpeechConfig.paramSynSpeed());
		s += (KEY_SEP + KEY_SYN_VOL + SpeechConfig.paramSynVolume());
		s += KEY_END;
		return s;
	}

	public static APNMgr.NetworkType getApnType(Context context) {
		APNMgr.NetworkType network;
		ConnectionMgr conMgr = new ConnectionMgr(context);
		// Wifi is decided by ConnectionMgr; only non-wifi connections ask APNMgr for the APN type.
		if (conMgr.getCurrentNetworkType() == ConnectivityManager.TYPE_WIFI) {
			network = APNMgr.NetworkType.wifi;
			Log.e("AsrEngine", "current network type is wifi");
		} else {
			APNMgr apnMgr = new APNMgr(context);
			network = apnMgr.getAPNType();
		}
		return network;
	}

	private static String getDeviceId(Context context) {
		String ret = "";
		TelephonyManager telMgr = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// A null from either TelephonyManager getter is appended as the text "null", as Java
		// string concatenation does.
		ret = ret + telMgr.getSubscriberId();
		ret = ret + "|";
		ret = ret + telMgr.getDeviceId();
		return ret;
	}

	/**
	 * Joins manufacturer, model and product with "|", skipping any that could not be read, then
	 * adds "|ANDROID" and the release. If the manufacturer is missing and the model is "X", the
	 * result starts "|X…", and that leading bar is stripped.
	 */
	private static String getOsInfo() {
		String ret = "";
		String info = GetBuildParams("MANUFACTURER");
		if (null != info) {
			ret = ret + info;
		}
		info = GetBuildParams("MODEL");
		if (null != info) {
			ret = ret + "|" + info;
		}
		info = GetBuildParams("PRODUCT");
		if (null != info) {
			ret = ret + "|" + info;
		}
		ret = ret + "|ANDROID" + Build.VERSION.RELEASE;
		if (ret.startsWith("|")) {
			ret = ret.substring(1);
		}
		return ret;
	}

	private static String GetBuildParams(String name) {
		String s = null;
		try {
			// getField throws when there is no such public field. That exception, or a null
			// value's toString, lands in the catch and the method returns null. The Build instance
			// is ignored for static fields.
			Field fd = Build.class.getField(name);
			Build bd = new Build();
			if (null != fd) {
				s = fd.get(bd).toString();
			}
		} catch (Exception e) {
		}
		return s;
	}
}
