/*
 * Uploads a list of keys as a grammar on its own thread and reports the resulting grammar ID.
 * uploadGrammar stores the arguments and starts the thread. run replaces the recognizer's state
 * loop with a straight sequence: network check, connect, session begin and one uploadKey call. It
 * checks the inherited exit flag before each step, so cancel skips the steps not yet run, and the
 * finally block ends the session.
 */
package com.iflytek.msc.isr;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.iflytek.msc.util.ConnectionMgr;
import com.iflytek.speech.GrammarListener;
import com.iflytek.speech.SpeechError;

import java.io.UnsupportedEncodingException;

public class GramUploader extends IsrRecognizer {
	private static final String TAG = "";
	
	private String[] mKeys = null;	
	
	private GrammarListener mGrammarListener = null;
	
	public GramUploader(Context _context){
		super(_context);
	}	
	
	@Override
	public void run(){
	
		try{
			if(false == exit){
				ConnectionMgr.checkNetwork(mContext);
			}
			if(false == exit){
				IsrSession.connect(mContext);
			}
			if( mGrammarListener != null){
				mGrammarListener.onConnected();
			}
			if(false == exit){
				mSession.begin(mContext, null, null );
			}
			if( false == exit){	
				Log.d(TAG, "composeData begin");
				String strData = composeData( mKeys );
				Log.d(TAG,"uploadGrammar data ="+ strData);
				char[] szId = mSession.uploadKey("contact", strData , "dtt=keylist");
				
				if (mGrammarListener != null ) {					
					mGrammarListener.onGrammarId( new String(szId));
				}		
			}
		} catch (SpeechError e) {
			if( mGrammarListener != null ){
				mGrammarListener.onError( e );
			}

			e.printStackTrace();
			return;
		} catch (UnsupportedEncodingException e) {
			if( mGrammarListener != null ){
				mGrammarListener.onError( new SpeechError(12,-999));
			}
			e.printStackTrace();
		} finally {				
			mSession.end("cancel sucess\0");		
		}		
	}

	/**
	 * 停止上传联系人
	 */
	public synchronized void cancel(){
		mGrammarListener = null;
		super.cancel();			
	}	
	
	

	
	/**
	 * Joins the keys with commas and skips the separator while the result is still empty, so {"",
	 * "a", "b"} gives "a,b", not ",a,b".
	 */
	private String composeData(String[] keys){
		String strData ="";		
		for ( int i = 0 ; i< keys.length ; ++i) {
			if( 0 != i && !TextUtils.isEmpty(strData) ){
				strData += ",";
			}
			strData += keys[i];
		}	
		return strData;
	}



	public void uploadGrammar(String[] _keys, GrammarListener _listener ) {
		// Null or empty keys, or a null listener, start no thread. Only a non-null listener hears
		// of this, with code 13.
		if ( _keys == null || _keys.length == 0 
				|| _listener == null) {			
			if (_listener != null) {
				_listener.onError(new SpeechError(13, -999));
			}
			return;
		}
		
		mKeys = _keys;
		mGrammarListener = _listener;	
		// Thread.start runs only once per object, so a second upload needs a new GramUploader.
		start();
	}

}
