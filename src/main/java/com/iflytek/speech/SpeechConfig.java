/*
 * Holds process-wide speech settings in static fields, with plain getters and setters that do no
 * checks. A value that is set applies to every later session until it is changed. The fields are
 * neither synchronized nor volatile. Speed and volume are kept as enums and turned into parameter
 * text by name.
 */
package com.iflytek.speech;

/**
 * 语音参数配置，识别、合成会话开始时由MSCConfig读取。
 * The values are static, so every view and session shares them.
 */
public class SpeechConfig {

	/**
	 * 合成语速。
	 */
	public enum SPEED {
		low, medium, high
	}

	/**
	 * 合成音量。
	 */
	public enum VOLUME {
		low, medium, high
	}

	private static String mAppID = null;
	private static String mUserID = null;
	private static String mPassWord = null;
	/**
	 * Recording rate in Hz; the setter accepts any int, so callers must keep to 8000 or 16000.
	 */
	private static int mRecordRate = 16000;
	private static String mPoiArea = null;
	/**
	 * Synthesis sample rate; no setter exists, so it stays 16000, and SynthesizerPlayer builds its
	 * PcmBuffer at this rate.
	 */
	private static int mSynRate = 16000;
	private static String mSynSpeaker = "female";
	private static int mSynBgmusic = 0;
	private static SPEED mSynSpeed = SPEED.medium;
	private static VOLUME mSynVolume = VOLUME.medium;

	public static void setAppID(String appid) {
		mAppID = appid;
	}

	public static String getAppID() {
		return mAppID;
	}

	public static String getUserID() {
		return mUserID;
	}

	public static String getPassWord() {
		return mPassWord;
	}

	/**
	 * 设置录音采样率，8000或16000。
	 */
	public static void setRecordRate(int rate) {
		mRecordRate = rate;
	}

	public static int getRecordRate() {
		return mRecordRate;
	}

	/**
	 * 设置地名识别的区域，仅在引擎含有"poi"时使用。
	 */
	public static void setPoiArea(String area) {
		mPoiArea = area;
	}

	public static String getPoiArea() {
		return mPoiArea;
	}

	public static int getSynRate() {
		return mSynRate;
	}

	public static void setSynSpeaker(String speaker) {
		mSynSpeaker = speaker;
	}

	public static String getSynSpeaker() {
		return mSynSpeaker;
	}

	/**
	 * 设置合成背景音乐，0为无背景音乐。
	 */
	public static void setSynBgmusic(int bgmusic) {
		mSynBgmusic = bgmusic;
	}

	public static int getSynBgmusic() {
		return mSynBgmusic;
	}

	public static void setSynSpeed(SPEED speed) {
		mSynSpeed = speed;
	}

	/**
	 * The speed as written into the session parameters, e.g. "spd=medium".
	 */
	public static String paramSynSpeed() {
		// toString of an enum constant is its name, so SPEED.high gives high and the key is not
		// included.
		return mSynSpeed.toString();
	}

	public static void setSynVolume(VOLUME volume) {
		mSynVolume = volume;
	}

	public static String paramSynVolume() {
		// Works the same way as paramSynSpeed: VOLUME.low gives low.
		return mSynVolume.toString();
	}
}
