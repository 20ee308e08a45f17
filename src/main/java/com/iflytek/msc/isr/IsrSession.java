/*
 * Wraps the native MSC speech-recognition calls in one session object. A static connection is
 * opened once under a lock and shared by every instance. Each instance then begins a session,
 * streams audio blocks, polls for results and ends the session. The session id returned by begin
 * is passed to every later native call, so begin must come before pushAudioData, getStatus,
 * getAudioVolume and uploadKey. Native codes come back through two MSCSessionInfo objects:
 * mSessionOut for begin, result and upload calls, and mWriteout for audio writes and parameter
 * reads.
 */
package com.iflytek.msc.isr;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.iflytek.msc.MSC;
import com.iflytek.msc.MSCConfig;
import com.iflytek.msc.MSCSessionInfo;
import com.iflytek.msc.util.MscParser;
import com.iflytek.speech.SpeechError;

import java.io.UnsupportedEncodingException;
import java.util.Date;

public class IsrSession {
	private static final String TAG  = "IsrSession";
    /**
     * 空语法列表，表示语法参数。
     */
    private static final String GRAMMAR_NONE = "\0";
    /**
     * 连续音频。
     */
    private static final int ISR_AUDIO_SAMPLE_CONTINUE = 2;
    /**
     * 最后一块音频。
     */
    private static final int ISR_AUDIO_SAMPLE_LAST = 4;

    
    /**
     * Process-wide flag shared by all instances; it is set only when QISRInit returns 0 and
     * cleared by unConnect.
     */
    private static boolean mIsConnect = false;
    /**
     * Lock shared by connect and unConnect, so init and fini calls on the static connection cannot
     * interleave.
     */
    private static Object mSyncObj = new Object();
    
    
    /**
     * Native session handle; null before begin and after end, and end uses that null to skip a
     * second QISRSessionEnd.
     */
    private char[] mSessionID = null;
    private MSCSessionInfo mSessionOut     = new MSCSessionInfo();
    private MSCSessionInfo mWriteout       = new MSCSessionInfo();
    /**
     * Last result fetched by getStatus; getResultData returns it without calling native code.
     */
    private char[] mResult    = null;
    
    
    static public boolean isConnect(){
    	return mIsConnect;
    }
    
    //MSC连接
    public static void connect(Context ctx) throws SpeechError {   	
		// The check and the init happen under one lock, so two threads calling connect together
		// init only once.
		synchronized(mSyncObj){
			if (!mIsConnect) {
				String config = MSCConfig.composeInitParam(ctx);
				int ret = MSC.QISRInit(config.toCharArray());
				
				Log.d(TAG, "[initIsr]config composed");
				Log.d(TAG, "[initIsr]ret:"+ret);
				
				mIsConnect = (0 == ret);
				
				if (!mIsConnect) {
					throw new SpeechError(6, ret);
				}
			}
		}
    }
    
    //MSC断开连接
    public static void unConnect()  {
    	 synchronized(mSyncObj){
    		 MSC.QISRFini();
			 mIsConnect = false;
    	}
    }
    
    /**
     * 开始会话
     * 
     * @param grammar_list
     * @param params
     * @throws SpeechError
     */
    public synchronized void begin(Context ctx, String grammar_list, String params)
            throws SpeechError {
    	
    	// Caller params are merged with context-derived settings and the grammar list, then
    	// encoded as GB2312 chars for the native call.
    	params = MSCConfig.composeIsrSessionParam(ctx, params,grammar_list);

    	Log.d(TAG, "sessionBegin enter grammarlist:"+grammar_list+" params:"+params);  
    	char[] pchar = MscParser.Decode(params, "GB2312");
    	
    	Date d1 = new Date();
    	
        // A null or empty grammar list is replaced by a single NUL character, so the native call
        // gets a terminated string either way.
        if(TextUtils.isEmpty(grammar_list)){
        	mSessionID = MSC.QISRSessionBegin(GRAMMAR_NONE.toCharArray(), pchar, mSessionOut);
        }else{        
        	mSessionID = MSC.QISRSessionBegin(grammar_list.toCharArray(), pchar, mSessionOut);
            Log.d(TAG, "sessionBegin grammarId:"+grammar_list);
        }
        Date d2 = new Date();
        
        Log.d(TAG, "sessionBegin ErrCode:"+mSessionOut.getQisrErrCode()+" time:"+(d2.getTime()-d1.getTime()));  
		
        // Any nonzero code from the begin call becomes a SpeechError carrying that code.
        if (mSessionOut.getQisrErrCode() != 0) {
            throw new SpeechError(-999, mSessionOut.getQisrErrCode());
        }
    }

    /**
     * 结束会话
     */
    public synchronized void end(String hints) {
    	// Calling end twice is harmless because the second call sees null; hints must be non-null
    	// while a session is open, since it goes through toCharArray.
    	if (null != mSessionID) {
    		Log.d(TAG, "sessionEnd enter ");  		
    		Date d1 = new Date();
    		
    		// The result is only logged; the session id is cleared whether or not the native end
    		// succeeded.
    		boolean ret = (0 == MSC.QISRSessionEnd(mSessionID, hints.toCharArray())) ? true:false;
    		
    		Date d2 = new Date();
    		Log.d(TAG, "sessionEnd leavel:"+ret+" time:"+(d2.getTime()-d1.getTime()));  
            
            mSessionID = null;
    	}
    }

    /**
     * 写入音频数据。
     * 
     * @param wave
     *            音频。
     * @param size
     *            音频大小。
     * @throws SpeechError
     */
    public synchronized void pushAudioData(byte[] wave, int size)
            throws SpeechError {
    	// Every block goes out with the continue flag; the final marker is sent only through
    	// pushEndFlag.
    	writeData(wave, size, IsrSession.ISR_AUDIO_SAMPLE_CONTINUE);
    }

    /**
     * 写入结束标志。
     */
    public synchronized void pushEndFlag() throws SpeechError {
        // An empty array with size 0 carries just the last-block flag, telling the engine no more
        // audio follows.
        byte[] data = new byte[0];
        writeData(data, 0,IsrSession.ISR_AUDIO_SAMPLE_LAST);
    }

    private synchronized void writeData(final byte[] wave, final int size, final int audioStatus)
            throws SpeechError {
    	int ret = MSC.QISRAudioWrite(mSessionID, wave, size, audioStatus,mWriteout);
        
    	// Copying the recognition status into mSessionOut lets hasResult, which reads mSessionOut,
    	// see the state reported by the latest write.
    	mSessionOut.setQisrRecogStatus(mWriteout.getQisrRecogStatus());
    	Log.d(TAG, "QISRAudioWrite error:"+mWriteout.getQisrErrCode());
    	// The error code is logged before the check, so every write's code appears in the log,
    	// including successful ones.
    	if (0 != ret) {
            throw new SpeechError(-999, mWriteout.getQisrErrCode());
        }
    }

    /**
     * 当前VAD状态检测
     * @return VAD是否端点。
     */
    public synchronized boolean getVadEnd() {
        // Reads the endpoint status held in mWriteout, which the audio writes fill in.
        return mWriteout.getQisrEpStatus() == 3;
    }

	//获得实时的音量
	public synchronized int getAudioVolume() {
		int ret = 0;
		int volume = 0;
		 try {
			 // The key is NUL-terminated for the native side.
			 String ParamKey = "volume\0";
			 // A fresh 128-char buffer is handed to the native call to fill; the reply length
			 // comes back separately in the value length.
			 mWriteout.setQisrParamValue(new char[128]);
			 ret = MSC.QISRGetParam(mSessionID, ParamKey.toCharArray(), mWriteout);
            if(ret == 0) {
            	// Only the first getQisrValueLen chars are text; for example, a reply "42" with
            	// length 2 parses to 42.
            	String vol = new String(mWriteout.getQisrParamValue(), 0, mWriteout.getQisrValueLen());
            	
            	volume = Integer.parseInt(vol);
            } else {
            	Log.d(TAG, "VAD CHECK FALSE");
            }
		 } catch (Exception e) {
			 Log.d(TAG, "getAudioVolume Exception ret = " + ret);
		 }
		 return volume;
	}
	
    public char[] uploadKey(final String name, final String data, final String param) throws UnsupportedEncodingException, SpeechError {
    	// A NUL is appended before UTF-8 encoding, so the length passed includes it: "ab" is sent
    	// as 3 bytes.
    	byte[] bt = (data + "\0").getBytes("utf-8");
    	
    	char[] id = MSC.QISRUploadData(mSessionID, name.toCharArray(), bt, bt.length, param.toCharArray(), mSessionOut);
    	
    	// A nonzero error code is checked first; a zero code with a null id is still treated as a
    	// failure.
    	if(mSessionOut.getQisrErrCode() != 0) {
    		Log.d(TAG, "uploadKey error = "+ mSessionOut.getQisrErrCode());
    		throw new SpeechError(-999, mSessionOut.getQisrErrCode());
    	} else {
    		if(id == null) {
    			throw new SpeechError(2, -999);
    		} else  {
    			return id;
    		}
    	}
    }

    public synchronized boolean hasResult() {
        // True when the recognition status is 0; writeData sets it, and so may the native calls
        // that receive mSessionOut.
        if (0 == mSessionOut.getQisrRecogStatus()) {
            return true;
        } else {
            return false;
        }
    }
    
    public char[] getResultData() {
    	return mResult;
    }
    
    public ResultStatus getStatus() throws SpeechError {
        Date d1 = new Date();
        
        // Each call overwrites mResult, so getResultData returns only the latest fetch, which may
        // be null.
        mResult = MSC.QISRGetResult(mSessionID, mSessionOut);
        
        Date d2 = new Date();
        Log.d(TAG, "QISRGetResult leavel:"+(null!=mResult)+" time:"+(d2.getTime()-d1.getTime()));  

        int error = mSessionOut.getQisrErrCode();
        if (0 != error) {
            Log.d(TAG, "Result: error errorcode is " + error);
            throw new SpeechError(-999,  error);
        }

        // Native result status 0 maps to hasResult, 2 to noResult and 5 to resultOver; any other
        // value also maps to noResult, so callers keep polling.
        switch (mSessionOut.getQisrRsltStatus()) {
            case 0:
            	Log.d("IsrSession", "ResultStatus: hasResult"+mSessionOut.getQisrRsltStatus());
                return ResultStatus.hasResult;
            case 2:
            	Log.d("IsrSession", "ResultStatus: noResult"+mSessionOut.getQisrRsltStatus());
                return ResultStatus.noResult;
            case 5:
            	Log.d("IsrSession", "ResultStatus: resultOver"+mSessionOut.getQisrRsltStatus());
                return ResultStatus.resultOver;
            default:
                return ResultStatus.noResult;
        }
    }
    
    
    public enum ResultStatus {
        noResult, hasResult, resultOver
    }
}
