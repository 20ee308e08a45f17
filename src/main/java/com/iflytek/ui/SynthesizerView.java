/*
 * Shows a text-to-speech panel that synthesises the text set by setText through SynthesizerPlayer
 * and plays it with play/pause, progress and error handling. Attaching the view to a window starts
 * the first request, so text and voice settings must be set before then. Player callbacks and
 * button clicks move mTtsMode between requesting, playing, paused, ready and error, each through
 * an enterState method that also updates the box, progress bar and buttons. Cancelling stops the
 * player and calls the optional ExitCallback. Voice, speed, volume and background music are stored
 * in the static SpeechConfig, not in this view.
 */
package com.iflytek.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.iflytek.speech.SpeechConfig;
import com.iflytek.speech.SpeechError;
import com.iflytek.speech.SynthesizerPlayer;
import com.iflytek.speech.SynthesizerPlayerListener;

/**
 * <h1>语音合成视图类，该类显示语音合成UI。</h1>
 * <p>在使用语音合成视图过程中，调用该视图封装好的接口，可以实现退出操作，设置语音合成时所需要
 * 的各个参数，启动语音合成操作，进行语音合成时的UI处理等。语音合成UI是基于{@link SpeechBox}
 * 类建立的，通过该类的 addProgressView()函数增加了进度显示条。
 */
public class SynthesizerView extends LinearLayout implements View.OnClickListener{
    private static final String TAG = "SynthesizerView";
    private SpeechBox mBox;
    private SynthesizerPlayer mSynPlayer = null;
    private View mProgressView;
    private ProgressBar mProgressBar;
    private Button mRetryButton;
    private Button mCancelButton;
    private ImageButton mPlayButton;
    private Drawable mPlayDrawable;
    private Drawable mStopDrawable;
    private Drawable mButtonEntireDrawable;
    private Drawable mButtonRightDrawable;
    private ExitCallback mExitCallback;

    private static final int MODE_READY = 0;
    private static final int MODE_PLAYING = 1;
    private static final int MODE_PAUSE = 2;
    private static final int MODE_REQUESTING = 3;
    private static final int MODE_ERROR = 4;
    /**
     * Starts as requesting, which onClickPlay ignores, so the play button does nothing until
     * playback or an error changes the mode.
     */
    private int mTtsMode = MODE_REQUESTING;        //记录当前状态
    private String mText = "";
      
    /**
     * 构造函数。
     * @param context 上下文环境，保存视图的上下文信息，等同于<code>getContext()</code>
     * @param appid 应用id
     */
    public SynthesizerView(Context context, String appid) {
        super(context);
        // The app id goes into the static SpeechConfig before the player is created, and applies
        // to every user of that config.
        SpeechConfig.setAppID(appid);
        mSynPlayer = SynthesizerPlayer.createSynthesizerPlayer(context.getApplicationContext());
        initView();
    }

    /**
     * 设置退出回调。当语音合成视图界面退出时，可以通过接口回调进行指定处理，避免直接退出。
     * 例如，可以显示系统默认的退出对话框提示用户将要退出界面。
     * @param callback
     */
    public void setExitCallback(ExitCallback callback){
    	mExitCallback = callback;
    }
    
    @Override
    protected void onAttachedToWindow() {
    	//当视图被加到窗口上时，直接将状态置为正在请求音频。
        enterStateRequesting();
        super.onAttachedToWindow();
    }
     
    /**
     * 设置合成文本。
     * @param text 合成的文本内容。
     */
    public void setText(String text){
        mText = text;
    }

    /**
     * 设置合成所需的发音人角色。
     * @param role 科大讯飞提供的发音人标识。
     */
    public void setRole(String role){
        SpeechConfig.setSynSpeaker(role);
    }
    
    /**
     * 设置合成语速。
     * @param speed 合成语速。
     */
    public void setSpeed(SpeechConfig.SPEED speed){
    	SpeechConfig.setSynSpeed(speed);
    }
    
    /**
     * 设置合成音量。
     * @param volume 合成音量。
     */
    public void setVolume(SpeechConfig.VOLUME volume){
    	SpeechConfig.setSynVolume(volume);
    }
    
    /**
     * 设置合成背景音乐。
     * @param bgmusic 合成背景音乐。
     * @see SpeechConfig#setSynBgmusic(int)
     */
    public void setBackgroundMusic(int bgmusic){
    	SpeechConfig.setSynBgmusic(bgmusic);
    }
    
    /**
     * Builds the panel from the bundled layout and looks up widgets by tag; any exception is only
     * printed, leaving later fields null.
     */
    private void initView() {
        try {
            Context context = getContext();
            View v = ResourceUtils.extractView(context,
                    "assets/layout/synthesizer.xml", this);

            v.setBackgroundDrawable( ResourceUtils.extractDrawable(context, "panel_bg.9"));
            
            mBox = (SpeechBox) findViewWithTag("speechbox");
            //添加带进度条的状态视图
            mProgressView = mBox.addProgressView();
            //获取进度条
            mProgressBar = (ProgressBar) findViewWithTag("progressbar");
            mProgressBar.setMax(100);
            mProgressBar.setProgress(0);
            mProgressBar.setSecondaryProgress(0);

            mRetryButton = (Button) v.findViewWithTag("retry");
            Drawable drawable = ResourceUtils.genStateListDrawable(context,
                    "btn_left_n.9", "btn_left_p.9",
                    "btn_left_f.9");
            mRetryButton.setBackgroundDrawable(drawable);
            
            // The right-hand background is used on Cancel while Retry is shown beside it, the
            // full-width one when Cancel is alone.
            mButtonRightDrawable = ResourceUtils.genStateListDrawable(context,
                    "btn_right_n.9", "btn_right_p.9",
                    "btn_right_f.9");
            
            mButtonEntireDrawable = ResourceUtils.genStateListDrawable(context,
                    "btn_n.9", "btn_p.9",
                    "btn_f.9");

            mCancelButton = (Button) v.findViewWithTag("cancel");
            mCancelButton.setOnClickListener(this);
            mCancelButton.setText("取消");         
            mCancelButton.setBackgroundDrawable(mButtonEntireDrawable);

            mPlayDrawable = ResourceUtils.extractDrawable(context, "play");
            mStopDrawable = ResourceUtils.extractDrawable(context, "stop");
            mPlayButton = (ImageButton) findViewWithTag("play");
            Drawable playButtonBackground = ResourceUtils.genStateListDrawable(context,
            		"play_bg_n", "play_bg_p", "play_bg_f");
            mPlayButton.setBackgroundDrawable(playButtonBackground);
            mPlayButton.setImageDrawable(mPlayDrawable);
            mPlayButton.setOnClickListener(this);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 单击播放/暂停按钮时，根据状态进行暂停/播放处理。
     */
    public void onClickPlay(){
        // Maps each mode to its action: ready replays from 0, playing pauses, paused resumes,
        // error sends a new request; requesting is ignored.
        switch (mTtsMode) {
        case MODE_READY:        //回放合成结果
            mSynPlayer.replay();
            mProgressBar.setProgress(0);
            enterStatePlaying();
            break;
    
        case MODE_PLAYING:
            mSynPlayer.pause();
            enterStatePaused();
            break;
    
        case MODE_PAUSE:
            mSynPlayer.resume();
            enterStatePlaying();
            break;
    
        // Starts a new playText request with the current text instead of resuming.
        case MODE_ERROR:
        	enterStateRequesting();
    	    break;
        default:
            break;
        }
    }
    
    /**
     * 取消操作，调用停止语音合成。
     */
    public void cancel(){
    	mSynPlayer.cancel();
    }
    
//音频合成回调
	private SynthesizerPlayerListener mSynthesisListener = new SynthesizerPlayerListener(){
		@Override
		public void onBufferPercent(int percent) {
			// The secondary progress shows buffering and the primary progress shows playback, both
			// out of the max of 100.
			mProgressBar.setSecondaryProgress(percent);
		}

		@Override
		public void onConnected() {
			// Connecting happens inside the request, which is already running: no new request.
			if (mTtsMode != MODE_REQUESTING) {
				enterStateRequesting();
			}
		}

		@Override
		public void onPlayPaused() {
			enterStatePaused();
			// Disabled after enterStatePaused; only enterStatePlaying (on begin or resume) enables
			// it again.
			mPlayButton.setEnabled(false);
		}

		@Override
		public void onPlayPercent(int percent) {
			Log.d(TAG, "[onPlayPercent]percent" + percent);
			// At 100 the bar is not set to 100; enterStateReady resets it to 0 and shows the play
			// icon for a replay.
			if(percent == 100){
				enterStateReady();
			}else{
				mProgressBar.setProgress(percent);
			}
		}

		@Override
		public void onPlayBegin() {
			mProgressBar.setProgress(0);
			enterStatePlaying();
		}

		@Override
		public void onPlayResumed() {
			enterStatePlaying();
		}
		
		@Override
		public void onError(SpeechError error){
			enterStateError(error);
		}
		
	};

	//进入请求状态
    private void enterStateRequesting() {
    	mProgressView.setVisibility(View.GONE);    
        mProgressBar.setProgress(0);
        mProgressBar.setSecondaryProgress(0);

        mBox.mStateView.setVisibility(View.VISIBLE);
        mBox.mStateView.enterStateConnecting();
        
        mBox.setTitle("正在获取音频...");     //设置标题

        mRetryButton.setVisibility(View.GONE);         
        mCancelButton.setBackgroundDrawable(mButtonEntireDrawable);     

        mSynPlayer.playText(mText, mSynthesisListener);
        // The mode changes only after playText has been issued.
        mTtsMode = MODE_REQUESTING;
    }
    
    //进入播放状态
    private void enterStatePlaying() {
    	mProgressView.setVisibility(View.VISIBLE);   
        mPlayButton.setImageDrawable(mStopDrawable);
        mPlayButton.setEnabled(true);
        mBox.mStateView.setVisibility(View.GONE); 
        
        mBox.setTitle("科大讯飞语音合成");     //设置标题
        
        mRetryButton.setVisibility(View.GONE);         
        mCancelButton.setBackgroundDrawable(mButtonEntireDrawable);      

        mTtsMode = MODE_PLAYING;
    }

    //进入暂停状态
    private void enterStatePaused() {
    	mProgressView.setVisibility(View.VISIBLE);   
        mPlayButton.setImageDrawable(mPlayDrawable);
        mBox.mStateView.setVisibility(View.GONE);
        
        mRetryButton.setVisibility(View.GONE);         
        mCancelButton.setBackgroundDrawable(mButtonEntireDrawable);   

        mTtsMode = MODE_PAUSE;     
    }

    //合成完毕，进入播放结果状态
    private void enterStateReady() {
    	mProgressView.setVisibility(View.VISIBLE);   
        mProgressBar.setProgress(0);
        mPlayButton.setImageDrawable(mPlayDrawable);
        mBox.mStateView.setVisibility(View.GONE);
        mRetryButton.setVisibility(View.GONE);         
        mCancelButton.setBackgroundDrawable(mButtonEntireDrawable);   

        mTtsMode = MODE_READY;
    }

    //进入错误状态
    private void enterStateError(SpeechError error) {
    	mProgressView.setVisibility(View.GONE);    
        mBox.mStateView.setVisibility(View.VISIBLE); 
        mBox.mStateView.enterStateError(error.toString());
        mBox.setTitle("出错");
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

        mTtsMode = MODE_ERROR;
    }
    
    /**
     * The Settings button opens wireless settings; FLAG_ACTIVITY_NEW_TASK allows startActivity
     * from a context that is not an Activity. It then restores a lone Cancel and clicks it, which
     * cancels the player and calls the exit callback.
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

	private void enterStateErrorWithRetrying(){
		mRetryButton.setText("重试");
		// With this view as listener, a Retry click falls to onClickPlay, which in MODE_ERROR
		// calls enterStateRequesting.
		mRetryButton.setOnClickListener(this);
	}
	
    @Override
    public void onClick(View view) {
        // Cancel stops synthesis before the exit callback runs; every other click, from Play or
        // Retry, goes through onClickPlay.
        if (view == mCancelButton) {  
        	cancel();
        	if(mExitCallback != null){
        		mExitCallback.exit();
        	}
        } else {
            onClickPlay();
        }
    }

    @Override
    protected void finalize() throws Throwable {
        // Stops a player that is still running when the view is garbage-collected.
        if (mSynPlayer != null) {
        	mSynPlayer.cancel();
        }
        mSynPlayer = null;
        super.finalize();
    }
}
