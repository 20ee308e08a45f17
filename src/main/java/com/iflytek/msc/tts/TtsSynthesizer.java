/*
 * Runs text-to-speech on a background thread and hands the audio to a listener in batches grouped
 * by progress percentage. Each synthesizeText call cancels any running thread and starts a new one
 * with its own TtsSession, while the native connection is static and shared. The constructor
 * starts connecting early on a separate thread, and the worker connects again before use, which
 * does nothing once the connection is up. Cancelling clears the listener and sets an exit flag, so
 * the worker stops at its next loop check.
 */
package com.iflytek.msc.tts;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.iflytek.msc.util.ConnectionMgr;
import com.iflytek.speech.SpeechError;
import com.iflytek.speech.SynthesizerListener;

import java.util.ArrayList;

public class TtsSynthesizer {
	private static final String TAG = "TtsSynthesizer";
	
	private Context mContext = null;
    private TtsThread mTtsThread = null;
	
	public TtsSynthesizer(Context ctx) {
		mContext = ctx;
		
    	// Errors here are only printed; if the connection is still down, the worker's own connect
    	// call reports the error to the listener.
    	new Thread(){
			@Override
			public void run(){
				try {
					TtsSession.connect(mContext);
				} catch (SpeechError e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	
    /**
     * 合成
     * @param text 合成文本
     * @param listener 合成回调对象
     */
	public synchronized void synthesizeText(String text, final SynthesizerListener listener) {
		// The old thread is cancelled but not joined, so it may still be finishing while the new
		// one starts.
		if (null != mTtsThread) {
			mTtsThread.cancel();
		}
		
        if (null == text || TextUtils.isEmpty(text)) {
        	listener.onError(new SpeechError(13, -999));
        	return;
		}


        mTtsThread = new TtsThread();
        mTtsThread.startSyn(text, listener);
	}
	
	public synchronized void cancel() {
		if (null != mTtsThread) {
			mTtsThread.cancel();
		}
	}

    /**
     * 销毁
     */
    public synchronized void destroy() {
    	// Closes the native connection shared by every instance; it does not cancel this
    	// instance's thread.
    	TtsSession.unConnect();
    }
    
	@Override
	protected void finalize() throws Throwable {
	    // Stops only this instance's synthesis: the TTS connection is shared by all instances.
	    cancel();
		super.finalize();
	}
	private final class TtsThread extends Thread {
        private String mText = null;
        /**
         * Volatile so the worker thread sees a cancel made from another thread.
         */
        private volatile boolean exit = false;
        private TtsSession mSession = null;
        private SynthesizerListener mListener = null;
        /**
         * Chunks collected for the current percentage; after each hand-off it is replaced rather
         * than cleared, so the listener keeps the list it received.
         */
        private ArrayList<byte[]> mDatas = null;
        private int mPercent=0;
        
        public TtsThread() {
        	mSession = new TtsSession();
        	mDatas = new ArrayList<byte[]>();
        }
        
        public TtsThread(String text, final SynthesizerListener listener) {
        	mText = text;
        	mListener = listener;
        }
        
        public void startSyn(String text, final SynthesizerListener listener) {
        	mText = text;
        	mListener = listener;
        	this.start();
        }
        
        @Override
    	public void run() {				
            try {
            	ConnectionMgr.checkNetwork(mContext);
            	
            	TtsSession.connect(mContext);
            	
            	mSession.begin(mContext);
            	
            	mSession.putText(mText);
                while (!exit && false == mSession.isLastResult()) {
                	
                	byte[] data = mSession.getAudio();

                	if(data!=null && mListener!=null){
                		int curPercent = mSession.getAudioPercent();
                		
                		// When the percentage changes, the chunks gathered so far are delivered
                		// under the previous value. For example, chunks at 10, 10 and 25 deliver
                		// two chunks with 10 when the 25 arrives.
                		if (curPercent!=this.mPercent && mDatas.size()>0){
                			mListener.onBufferReceived(mDatas,mPercent);
                			
                			mDatas = new ArrayList<byte[]>();
                		}
                		
                		mPercent = curPercent;
                		mDatas.add(data);
                		
                        Log.d(TAG, "Audio Buffer length = " + data.length +" percent="+mPercent);           	
                	}
                	
                	// Pauses 30 ms between polls of the engine.
                	sleep(30);
                }

                if (!exit && mListener!=null ){
                	// Whatever is left is delivered as 100, even an empty list.
                	mListener.onBufferReceived(mDatas,100);
                }
                
                // The finally block repeats this call; the repeat does nothing because end clears
                // the session id.
                mSession.end("user abort\0");
            } catch (SpeechError e) {
            	this.notifyError(e);
            } catch (Exception e) {
            	Log.d(TAG, "Exception = " + e.toString());
            	// Other failures, including those from the network check, reach the listener as a
            	// generic SpeechError.
            	this.notifyError(new SpeechError(8, -999));
            }
            finally {
            	//防止出现异常
            	mSession.end("user abort\0");
            }
        }
        
        
        public synchronized void notifyError(SpeechError error) {
        	if (null!=mListener ) {
        		mListener.onError(error);
        	}
        }
        
    	/**
    	 * Synchronized with notifyError, so the listener cannot be cleared partway through an
    	 * error callback.
    	 */
    	public synchronized void cancel() {
    		mListener = null;
    		exit = true;
    	}
    }
}
