package com.iflytek.speech;

import com.iflytek.msc.MspError;

/**
 * 语音错误。error is the SDK's own error number; -999 means the native engine failed and
 * nativeCode holds its MspError code (and nativeCode is -999 when there is none).
 */
public class SpeechError extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * 出错后界面提供的操作：打开网络设置、重新说话、更多（重新获取结果、回放、重新说话）。
	 */
	public enum OPERATE {
		NETSET, RETRY, MORE
	}

	private int mError;
	private int mNativeCode;

	public SpeechError(int error, int nativeCode) {
		mError = error;
		mNativeCode = nativeCode;
	}

	/**
	 * No network, or the engine's network errors, lead to the network settings. No result and a
	 * time-out keep the recording for another try. Everything else asks to speak again.
	 */
	public OPERATE getOperation() {
		if (1 == mError || isNetError()) {
			return OPERATE.NETSET;
		} else if (10 == mError || (-999 == mError && MspError.MSP_ERROR_TIME_OUT == mNativeCode)) {
			return OPERATE.MORE;
		}
		return OPERATE.RETRY;
	}

	private boolean isNetError() {
		return -999 == mError && mNativeCode >= MspError.MSP_ERROR_NET_GENERAL
				&& mNativeCode < MspError.MSP_ERROR_NET_END;
	}

	/**
	 * 错误描述，第二行为错误码。
	 */
	@Override
	public String toString() {
		String description;
		switch (mError) {
		case 1:
			description = "网络连接不可用，请设置网络";
			break;
		case 2:
			description = "上传数据失败";
			break;
		case 6:
			description = "连接服务器失败";
			break;
		case 9:
			description = "录音失败，请检查麦克风";
			break;
		case 10:
			description = "没有听清，请重新说";
			break;
		case 12:
			description = "数据编码出错";
			break;
		case 13:
			description = "参数无效";
			break;
		case 14:
			description = "读写音频数据出错";
			break;
		case -999:
			if (isNetError()) {
				description = "网络连接出错";
			} else if (MspError.MSP_ERROR_TIME_OUT == mNativeCode) {
				description = "网络超时";
			} else {
				description = "服务出错";
			}
			break;
		default:
			description = "未知错误";
			break;
		}
		return description + "\n(错误码:" + (-999 == mError ? mNativeCode : mError) + ")";
	}
}
