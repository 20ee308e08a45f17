/*
 * Shows an upload panel that sends a word list (keys) to the recognition service and reports the
 * grammar id it returns. The caller sets keys, an UploadListener and an optional ExitCallback,
 * then calls startUpload(); Retry repeats the upload. As GrammarListener, the view receives
 * connection, error and grammar-id callbacks, updates the speech box title and state, and exits on
 * success. Cancel stops the recognizer and calls the exit callback.
 */
package com.iflytek.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.iflytek.speech.GrammarListener;
import com.iflytek.speech.SpeechConfig;
import com.iflytek.speech.SpeechError;
import com.iflytek.speech.SpeechRecognizer;

/**
 * UploadView 用户词表上传界面，显示、处理上传界面视图。
 */
public class UploadView extends LinearLayout implements
        View.OnClickListener , GrammarListener{
    private SpeechBox mBox;
    private Button mRetryButton;
    private Button mCancelButton;
    private Drawable mButtonEntireDrawable;  
    private Drawable mButtonRightDrawable; 
    /**
     * Package-private, unlike the other fields, so classes in the same package can reach the
     * recognizer.
     */
    SpeechRecognizer mRecognizer = null;  
    private ExitCallback mExitCallback;
    private UploadListener mListener = null; 
    /**
     * Null until SetUploadKeys is called, and passed to uploadGrammar unchanged.
     */
    private String[] mKeys;
    
    /**
     * 构造函数。
     * @param context 视图上下文环境，等同于<code>getContext()</code>
     * @param appid 应用id
     */
    public UploadView(Context context, String appid) {
        super(context);
        
        // appID设置
        SpeechConfig.setAppID(appid);   //设置appid
        mRecognizer = SpeechRecognizer.createRecognizer(context);
        initView();
    }
    
    /**
     * 设置退出回调。当上传视图界面退出时，可以通过接口回调进行指定处理，避免直接退出。
     * 例如，可以显示系统默认的退出对话框提示用户将要退出界面。
     * @param callback
     */
    public void setExitCallback(ExitCallback callback){
    	mExitCallback = callback;
    }
    
    /** 
     * 设置回调监听。
     * @param listener 用户监听接口
     */
    public void setListener(UploadListener listener) {
    	mListener = listener;
    }
    
    /**
     * 设置上传参数，这里是需要上传的Key。
     * @param keys 上传的关键字数组
     */
    public void SetUploadKeys(String[] keys){
    	mKeys = keys;
    }
    
    /**
     * 开始进行用户词表上传操作，同时显示上传连接、上传状态等提示信息。
     */
    public void startUpload(){
        // The boolean result of uploadGrammar only picks the title: false shows connecting, true
        // shows uploading. The connecting animation and single Cancel button are shown either way.
        if(!mRecognizer.uploadGrammar(mKeys, this))
        	mBox.setTitle("正在连接服务器...");     
        else
        	mBox.setTitle("正在上传数据");     

        mBox.mStateView.enterStateConnecting();     
        mRetryButton.setVisibility(View.GONE);    
        mCancelButton.setBackgroundDrawable(mButtonEntireDrawable);   
    }

    private void initView() {
        try {
            Context context = getContext();
            View v = ResourceUtils.extractView(context,
                    "assets/layout/synthesizer.xml", this);

            v.setBackgroundDrawable( ResourceUtils.extractDrawable(context, "panel_bg.9"));
            mBox = (SpeechBox) findViewWithTag("speechbox");

            mRetryButton = (Button) v.findViewWithTag("retry");
            // Retry is visible before any upload, with this view as listener, so clicking it calls
            // startUpload.
            mRetryButton.setVisibility(View.VISIBLE);            
            mRetryButton.setOnClickListener(this);
            Drawable drawable = ResourceUtils.genStateListDrawable(context,
                    "btn_left_n.9", "btn_left_p.9",
                    "btn_left_f.9", "btn_left_d.9");
            mRetryButton.setBackgroundDrawable(drawable);
            
            mButtonRightDrawable = ResourceUtils.genStateListDrawable(context,
                    "btn_right_n.9", "btn_right_p.9",
                    "btn_right_f.9");
            
            mButtonEntireDrawable = ResourceUtils.genStateListDrawable(context,
                    "btn_n.9", "btn_p.9",
                    "btn_f.9");
            
            mCancelButton = (Button) v.findViewWithTag("cancel");
            mCancelButton.setOnClickListener(this);
            mCancelButton.setText("取消");         
            // Right-shaped because Retry sits beside Cancel when the panel first appears.
            mCancelButton.setBackgroundDrawable(mButtonRightDrawable);
            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    @Override
    public void onClick(View view) {
        // Retry restarts the upload; Cancel stops the recognizer first and then calls the exit
        // callback if one is set.
        if (view == mRetryButton) {//执行重试
            startUpload();
        }else if(view == mCancelButton){
        	//取消
        	cancel();
        	if(mExitCallback != null){
        		mExitCallback.exit();
        	}
        }
    }
    
    /**
     * 取消操作，调用停止用户词表上传操作。
     */
    public void cancel(){
    	mRecognizer.cancel();
    }

    /**
     * Shows the error in the state view and reveals Retry. NETSET makes Retry open settings, RETRY
     * and MORE make it upload again, and other operations leave its label and listener unchanged.
     */
    @Override
    public void onError(SpeechError error) {
        mBox.mStateView.enterStateError(error.toString());
        mBox.setTitle("出错");     //设置标题
        mRetryButton.setVisibility(View.VISIBLE);         
        mCancelButton.setBackgroundDrawable(mButtonRightDrawable);     
        switch (error.getOperation()) {
		case NETSET:
			enterStateErrorWithSetting();
			break;
		case RETRY:
		case MORE:
			enterStateErrorWithRetrying();			
		default:
			break;
		}
    }

    //上传结束时的grammarid
	@Override
	public void onGrammarId(String grammarid) {
		if (mListener != null)
			mListener.onGrammarId(grammarid);
		Log.d("UploadView", "GrammarID = "+grammarid);
		if (mExitCallback != null)
			mExitCallback.exit();   //执行默认退出回调函数
	}

	//连接到服务器时
	@Override
	public void onConnected() {
        mBox.setTitle("正在上传数据");     //设置标题
	}
	
    /**
     * Opens wireless settings in a new task, then hides Retry, restores a full-width Cancel and
     * clicks it to cancel the upload and exit.
     */
    private void enterStateErrorWithSetting(){
    	mRetryButton.setText("设置");
    	mRetryButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getContext().startActivity(intent);		
				mRetryButton.setVisibility(View.GONE);
				mCancelButton.setBackgroundDrawable(mButtonEntireDrawable);
				mCancelButton.performClick(); 
			}    		
    	});
    }
    
    /**
     * Points Retry back at onClick, which calls startUpload again with the same keys.
     */
    private void enterStateErrorWithRetrying(){
		mRetryButton.setText("重试");
		mRetryButton.setOnClickListener(this);
    }
}
