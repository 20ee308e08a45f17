/*
 * Wraps the native MSC text-to-speech calls. A static, lock-guarded connection is initialised
 * once. Each instance then begins a synthesis session, puts its text, pulls audio chunks until the
 * synthesis status marks the end, and ends the session. The session id from begin is passed to
 * every later native call, and one MSCSessionInfo carries the error codes and synthesis status
 * between calls. The length of the encoded text is kept so that the progress count reported by the
 * engine can be turned into a percentage.
 */
package com.iflytek.msc.tts;

import android.content.Context;
import android.util.Log;

import com.iflytek.msc.MSC;
import com.iflytek.msc.MSCConfig;
import com.iflytek.msc.MSCSessionInfo;
import com.iflytek.msc.util.MscParser;
import com.iflytek.speech.SpeechError;

public class TtsSession {
	private static final String TAG = "TtsSession";
    /**
     * Shared by all instances; it is set only when QTTSInit returns 0 and cleared by unConnect.
     */
    private static boolean mIsConnect = false;
    private static Object mSyncObj = new Object();
    
    private char[] mSessionID = null;
    private MSCSessionInfo mOutParams = new MSCSessionInfo();

    /**
     * Length in chars of the GB2312-encoded text from putText; getAudioPercent divides by it.
     */
    private int mTextLength = 0;
    
    
    static public boolean isConnect(){
    	return mIsConnect;
    }
    
    //MSC连接
    public static void connect(Context ctx) throws SpeechError   {   	
    	 // Check and init run under one lock, so concurrent connect calls init only once.
    	 synchronized(mSyncObj){
			if (!mIsConnect) {
				String config = MSCConfig.composeInitParam(ctx);
				int ret = MSC.QTTSInit(config.toCharArray());
				
				Log.d(TAG, "[initIsr]config composed");
				Log.d(TAG, "[initIsr]ret:"+ret);
				
				mIsConnect = (0 == ret);
				
				if (!mIsConnect) {
					throw new SpeechError(-999, ret);
				}
			}
			 
    	}
    }
    
    //MSC断开连接
    public static void unConnect()  {
    	 synchronized(mSyncObj){
    		 MSC.QTTSFini();
			 mIsConnect = false;
    	}
    }
    
    
    /**
     * 开始合成会话。
     * 
     * @throws SpeechError
     */
    public synchronized void begin(Context ctx) throws SpeechError {
    	//设置开头一定要是空值，结束以后
    	mSessionID = null;
    	String param = MSCConfig.composeTtsSessionParam(ctx);
    	
    	Log.d(TAG, "[QTTSSessionBegin]enter "+" params:"+param+" time:"+System.currentTimeMillis());
        
    	// Any previous id was already nulled above, so a failed begin leaves whatever this call
    	// returned.
    	mSessionID = MSC.QTTSSessionBegin(param.toCharArray(), mOutParams);

        Log.d(TAG, "[QTTSSessionBegin]leave:"+mOutParams.getQttsErrCode()+" time:"+System.currentTimeMillis());

        // A nonzero error from the begin call becomes a SpeechError carrying that code.
        if(mOutParams.getQttsErrCode() != 0) {
        	throw new SpeechError(6, mOutParams.getQttsErrCode());
        }
    }

    /**
     * 结束合成会话。
     */
    public synchronized void end(String reason) {

        // Ending twice does nothing the second time; reason must be non-null while a session is
        // open.
        if (null != mSessionID) {
        	Log.d(TAG, "[QTTSSessionEnd]enter time:"+System.currentTimeMillis());
            
        	int errCode = MSC.QTTSSessionEnd(mSessionID, reason.toCharArray());
            
        	Log.d(TAG, "[QTTSSessionEnd]leavel:"+errCode+" time:"+System.currentTimeMillis());
            mSessionID = null;
        }
    }

    /**
     * 写入需要合成的文本
     * 
     * @param text 要合成的文本，字符串化。
     * @throws SpeechError
     */
    public synchronized void putText(String text) throws SpeechError {
        Log.d(TAG, "[QTTSTextPut]enter time:"+System.currentTimeMillis());
        
    	// The length of the encoded array, not of the String, is passed to the engine and saved
    	// for progress.
    	char[] array = MscParser.Decode(text, "GB2312");
    	mTextLength = array.length;
    	
    	int ret = MSC.QTTSTextPut(mSessionID, array, mTextLength);
    	
    	Log.d(TAG, "[QTTSTextPut]leavel:"+ret+" time:"+System.currentTimeMillis());

        if (0 != ret) {
            throw new SpeechError(-999, ret);
        }
    }

    /**
     * 读取合成音频。
     * 
     * @return 合成音频数据
     * @throws SpeechError
     */
    public synchronized byte[] getAudio() throws SpeechError {
        // Without a begun session, the call fails here before reaching native code.
        if (mSessionID == null) {
            throw new SpeechError(6, -999);
        }

        Log.d(TAG, "[QTTSAudioGet]enter time:"+System.currentTimeMillis());
        byte[] audio = MSC.QTTSAudioGet(mSessionID, mOutParams);

        Log.d(TAG, "[QTTSAudioGet]leavel:"+mOutParams.getQttsErrCode() +"value len = " + mOutParams.getQttsValueLen() +" time:"+System.currentTimeMillis());
        
        int error = mOutParams.getQttsErrCode();

        if (0 != error) {
            throw new SpeechError(-999, error);
        }

        return audio;
    }


    public int getAudioPercent() {
    	int percent=0;
    	
         try {
        	 char audioinfo[] = MSC.QTTSAudioInfo(mSessionID);
        	 
        	 // The info reply is split on commas; the first entry containing "ced=" supplies the
        	 // count that follows those four characters.
        	 String [] infos = new String(audioinfo).split(",");
        	 
        	 for (int i=0;i<infos.length;i++){
        		 
        		 int pos = infos[i].indexOf("ced=");
        		 
        		 if (pos!=-1) {
        			 String data = infos[i].substring(pos+4);
        			 
        			 percent = Integer.parseInt(data);
        			 // For example, a count of 30 with mTextLength 120 gives 100*30/120 = 25;
        			 // multiplying first keeps the integer division from truncating to 0.
        			 percent = 100*percent/mTextLength;

        			 break;
        		 }
        	 }
        	 
         } catch (Exception e) {
        	 // Failures such as a null reply, a bad number or a zero length are printed, and
        	 // percent is returned as it stands.
        	 e.printStackTrace();
         }
        return percent;
	}
			
    public synchronized boolean isLastResult() {
         // True only when the synth status left in mOutParams by the latest native call is 2.
         if (2 == mOutParams.getQttsSynthStatus()) {
             return true;
         }

         return false;
    }	
}
