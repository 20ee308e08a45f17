/*
 * Builds a voice input panel that runs a recognition session and maps recognizer events onto a
 * small state machine (idle, connecting, recording, waiting, error, help). start either shows the
 * help page on first use or calls startRecognizing. After that the internal RecognizerListener
 * drives the enter-state methods, and each of these updates the speech box, the button labels and
 * mState. onClick reads mState to decide what the recognize button does, and error sub-states may
 * install their own click listeners. Results go to the RecognizerResultListener and then to the
 * ExitCallback, and the shared PcmPlayer replays the recorded audio.
 */
package com.iflytek.ui;

import static com.iflytek.ui.ResourceUtils.*;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.iflytek.msc.isr.GrammarResult;
import com.iflytek.record.PcmBuffer;
import com.iflytek.record.PcmPlayer;
import com.iflytek.speech.RecognizerListener;
import com.iflytek.speech.SpeechConfig;
import com.iflytek.speech.SpeechError;
import com.iflytek.speech.SpeechRecognizer;

import java.util.ArrayList;
import java.util.HashMap;

public final class RecognizerView extends LinearLayout implements View.OnClickListener {
	/**
	 * {@value} 显示帮助信息的配置key。
	 */
	private static final String KEY_SHOW_HELP = "com.iflytek.isr.showhelp";

	// 以下字段用于表示录音界面的几种状态
	/**
	 * 空闲。
	 */
	private static final int STATE_IDLE = 0;
	/**
	 * 正在连接。
	 */
	private static final int STATE_CONNECTING = 1;
	/**
	 * 正在录音。
	 */
	private static final int STATE_RECORDING = 2;
	/**
	 * 录音结束，等待识别结果。
	 */
	private static final int STATE_WAITING = 3;
	/**
	 * 出错。
	 */
	private static final int STATE_ERROR = 4;
	/**
	 * 显示帮助信息。
	 */
	private static final int STATE_HELP = 5;

	/**
	 * 语音识别对象
	 */
	private SpeechRecognizer mRecognizer;
	/**
	 * Receives forwarded results; each forward checks it for null, so results are dropped when
	 * none is set.
	 */
	private RecognizerResultListener mResultListener;
	/**
	 * Called after a result, after a grammar result, or when the user cancels; may be null.
	 */
	private ExitCallback mExitCallback;
	/**
	 * Both values are passed unchanged to startRecognize and recognizePcm, and stay null until
	 * setParam is called.
	 */
	private String mEnt = null;
	private String mGrammarId = null;

	/**
	 * Found in the inflated layout by the tag speechbox; its mStateView shows the volume and the
	 * visuals for each state.
	 */
	private SpeechBox mBox;
	private View mControlView;
	private Button mRecognizeButton;
	private Button mCancelButton;

	/**
	 * Holds the retrieve, playback and retry buttons; only toggleMore(true) makes it visible.
	 */
	private View mMoreView;
	private Button mRetrieveButton;
	private Button mPlaybackButton;
	private Button mRetryButton;
	/**
	 * The right-side background is used while the recognize button is shown; the entire background
	 * is used when it is hidden, so cancel fills the row alone.
	 */
	private Drawable mButtonRightDrawable;
	private Drawable mButtonEntireDrawable;

	/**
	 * Holds a STATE_* value; volatile, so a write made on one thread is visible to reads such as
	 * the one in onClick.
	 */
	private volatile int mState;

	private boolean mShowHelp = true;

	/**
	 * 说话结束的时刻，用于计算获取结果所用时间。
	 */
	private long mBeginningTime;

	/**
	 * Bridges recognizer events to state changes and to the public listener; onBeginOfSpeech also
	 * moves the view out of connecting when startRecognize returned false.
	 */
	private RecognizerListener mInternalListener = new RecognizerListener() {

		public void onBeginOfSpeech() {
			enterStateRecording();
		}

		public void onBufferReceived(byte[] buffer, int volume) {
			// 音量变化
			mBox.mStateView.setVolume(volume);

		}

		public void onEndOfSpeech() {
			// Marks the end of speech for timing: speech ending at 1000 ms and a result at 1800 ms
			// reports 800 ms.
			mBeginningTime = System.currentTimeMillis();
			enterStateWaiting();
		}

		public void onResult(String result) {
			// The view goes idle before the listener sees the result, and the exit callback runs
			// last.
			enterStateIdle();
			if (null != mResultListener) {
				mResultListener.onResult(result, System.currentTimeMillis()
						- mBeginningTime);
			}

			if (null != mExitCallback) {
				mExitCallback.exit();
			}
		}

		public void onExpandResult(ArrayList<HashMap<String, String>> array) {
			if (null != mResultListener) {
				mResultListener.onExpandResult(array);
			}
		}

		// Unlike onResult, this path leaves mState unchanged before the exit callback runs.
		public void onGrammarResult(ArrayList<GrammarResult> results) {
			if (null != mResultListener) {
				mResultListener.onGrammarResult(results);
			}
			// 结果返回后退出
			if (null != mExitCallback) {
				mExitCallback.exit();
			}
		}

		public void onPartialResult(String result) {
			if (null != mResultListener) {
				mResultListener.onPartialResult(result);
			}
		}

		public void onError(SpeechError error) {
			enterStateError(error);
		}
	};

	public void setResultListener(RecognizerResultListener listener) {
		mResultListener = listener;
	}

	public void setExitCallback(ExitCallback callback) {
		mExitCallback = callback;
	}

	/**
	 * The values apply to the next startRecognizing or retrieve click, not to a session already
	 * running.
	 */
	public void setParam(String ent, String gid) {
		mEnt = ent;
		mGrammarId = gid;
	}
	
	/**
	 * 构造函数。
	 * 
	 * @param context
	 *            上下文
	 * @param appid
	 *            应用程序id
	 */
	public RecognizerView(Context context, String appid) {
		super(context);

		// 从配置信息中获取是否显示帮助信息标志
		mShowHelp = context.getSharedPreferences(context.getPackageName(),
				Context.MODE_PRIVATE).getBoolean(KEY_SHOW_HELP, true);

		// The layout is built before the recognizer exists, so initView must not touch
		// mRecognizer.
		initView();

		// 设置应用id并创建识别对象
		SpeechConfig.setAppID(appid);
		// The app id has just been set through a static SpeechConfig call, before the recognizer
		// is created.
		mRecognizer = SpeechRecognizer.createRecognizer(context);
	}

	/**
	 * Stored through a static SpeechConfig call rather than on this view.
	 */
	public void setPoiArea(String area) {
		SpeechConfig.setPoiArea(area);
	}

	private void startRecognizing() {
		// A true return means recording began at once; false shows the connecting state until
		// onBeginOfSpeech switches to recording.
		if (mRecognizer.startRecognize(mInternalListener, mEnt, mGrammarId))
			enterStateRecording();
		else
			enterStateConnecting();
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		// A failure while loading any asset is only printed, and the fields after the failing step
		// stay null.
		try {
			Context context = getContext();

			// inflate with this view as root attaches the layout to it and returns it, so
			// controller is this view, which is why mBox can be found on this.
			View controller = extractView(context, "assets/layout/recognizer.xml", RecognizerView.this);
			controller.setBackgroundDrawable(extractDrawable(context, "panel_bg.9"));

			mBox = (SpeechBox) findViewWithTag("speechbox");

			mControlView = controller.findViewWithTag(TAG_CONTROL);
			mControlView.setBackgroundDrawable(extractDrawable(context, "control_bg.9"));

			mRecognizeButton = (Button) controller.findViewWithTag(TAG_RECOGNIZE);
			mRecognizeButton.setOnClickListener(this);
			mRecognizeButton.setBackgroundDrawable(genStateListDrawable(
					context, "btn_left_n.9", "btn_left_p.9",
					"btn_left_f.9", "btn_left_d.9"));

			mButtonRightDrawable = genStateListDrawable(context,
					"btn_right_n.9", "btn_right_p.9", "btn_right_f.9");
			mButtonEntireDrawable = genStateListDrawable(context, "btn_n.9",
					"btn_p.9", "btn_f.9");

			mCancelButton = (Button) controller.findViewWithTag(TAG_CANCEL);
			mCancelButton.setOnClickListener(this);
			mCancelButton.setText(TEXT_CANCEL);
			mCancelButton.setBackgroundDrawable(mButtonRightDrawable);

			mMoreView = controller.findViewWithTag(TAG_MORE);
			// 生成按钮文字色彩选择器
			ColorStateList moreItemTextColor = new ColorStateList(
					new int[][] { new int[] { android.R.attr.state_pressed },
							new int[] { android.R.attr.state_focused },
							new int[] {} }, new int[] { Color.WHITE,
							Color.WHITE, 0xff404040 });

			// The three more items share one text color list: white when pressed or focused, dark
			// gray otherwise.
			mRetrieveButton = (Button) controller.findViewWithTag(TAG_RETRIEVE);
			mRetrieveButton.setOnClickListener(this);
			mRetrieveButton.setTextColor(moreItemTextColor);
			mRetrieveButton.setText(TEXT_RETRIEVE);
			mRetrieveButton.setBackgroundDrawable(extractDrawableFromXml(
					context, "more_item_bg.xml"));

			mPlaybackButton = (Button) controller
					.findViewWithTag(TAG_PLAYBACK);
			mPlaybackButton.setOnClickListener(this);
			mPlaybackButton.setTextColor(moreItemTextColor);
			mPlaybackButton.setText(TEXT_PLAYBACK);
			mPlaybackButton.setBackgroundDrawable(extractDrawableFromXml(
					context, "more_item_bg.xml"));

			mRetryButton = (Button) controller.findViewWithTag(TAG_RETRY);
			mRetryButton.setOnClickListener(this);
			mRetryButton.setTextColor(moreItemTextColor);
			mRetryButton.setText(TEXT_RETRY);
			mRetryButton.setBackgroundDrawable(extractDrawableFromXml(context,
					"more_item_bg.xml"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops recognition and any playback before the view is detached.
		mRecognizer.cancel();
		mPlayer.stop();
		super.onDetachedFromWindow();
	}

	/**
	 * 更新界面状态
	 * 
	 * @param title
	 *            标题
	 * @param button
	 *            识别按钮文字，为null时隐藏识别按钮
	 * @param enabled
	 *            识别按钮是否可用
	 */
	private void updateUI(String title, String button, boolean enabled) {
		// 更新标题
		mBox.setTitle(title);

		// Resets the collapsed layout: the box takes all spare height (height 0, weight 1) and the
		// control row wraps its content.
		mBox.toggleMore(false);
		LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 0, 1.0f);
		mBox.setLayoutParams(params);

		params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, 0.0f);
		params.setMargins(5, 5, 5, 5);
		mControlView.setLayoutParams(params);

		mRecognizeButton.setText(button);
		mRecognizeButton.setEnabled(enabled);
		mRecognizeButton.setCompoundDrawables(null, null, null, null);
		// Restores this view as the click handler, replacing any listener an error sub-state
		// installed.
		mRecognizeButton.setOnClickListener(this);

		mMoreView.setVisibility(View.GONE);

		// 更新按钮
		if (button == null) {
			mRecognizeButton.setVisibility(View.GONE);
			// With no button text, cancel gets the full-width background and stands alone in the
			// row.
			mCancelButton.setBackgroundDrawable(mButtonEntireDrawable);
		} else {
			mRecognizeButton.setVisibility(View.VISIBLE);
			mCancelButton.setBackgroundDrawable(mButtonRightDrawable);
		}
	}

	/**
	 * 进入帮助信息状态。
	 */
	private void enterStateHelp() {
		// Only the title, help text and labels change; in STATE_HELP the recognize button confirms
		// the help and cancel opens the detail page.
		mBox.setTitle(TITLE_HELP);

		// 显示帮助信息
		mBox.showHelpView(HELP_IAT);

		mRecognizeButton.setText(TEXT_KNOW);
		mCancelButton.setText(TEXT_DETAIL);

		mState = STATE_HELP;
	}

	/**
	 * 进入连接服务器状态。
	 */
	private void enterStateConnecting() {
		mBox.mStateView.enterStateConnecting();
		// Null button text hides the recognize button, so only cancel is offered while connecting.
		updateUI(TITLE_CONNECTING, null, true);
		mState = STATE_CONNECTING;
	}

	/**
	 * 进入录音状态。
	 */
	private void enterStateRecording() {
		mBox.mStateView.enterStateRecording();
		updateUI(TITLE_RECORDING, TEXT_STOP, true);
		mState = STATE_RECORDING;
	}

	/**
	 * 进入录音等待状态。
	 */
	private void enterStateWaiting() {
		mBox.mStateView.enterStateWaiting();
		// The stop button stays visible but disabled while the result is awaited.
		updateUI(TITLE_WAITING, TEXT_STOP, false);
		mState = STATE_WAITING;
	}

	/**
	 * 进入空闲状态。
	 */
	private void enterStateIdle() {
		// Idle does not call updateUI, so the title and buttons keep what the previous state
		// showed.
		mBox.mStateView.enterStateIdle();
		mRecognizeButton.setOnClickListener(this);
		mState = STATE_IDLE;
	}

	/**
	 * 进入错误状态。
	 * 
	 * @param error
	 *            错误信息。
	 */
	private void enterStateError(SpeechError error) {
		mBox.mStateView.enterStateError(error.toString());
		// Retry is the default; the error's operation may then replace the button text and
		// listener.
		updateUI(TITLE_ERROR, TEXT_RETRY, true);
		SpeechError.OPERATE operation = error.getOperation();
		if (operation == SpeechError.OPERATE.MORE) {
			enterStateErrorWithMore();
		} else if (operation == SpeechError.OPERATE.NETSET) {
			enterStateErrorWithSetting();
		} else if (operation == SpeechError.OPERATE.RETRY) {
			enterStateErrorWithRetrying();
		}
		// Set after any sub-state, so onClick's STATE_ERROR branch applies whenever the listener
		// is still this view.
		mState = STATE_ERROR;
	}

	/**
	 * 进入错误(打开设置界面)状态。
	 */
	private void enterStateErrorWithSetting() {
		mRecognizeButton.setText(TEXT_SET);
		mRecognizeButton.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				// Opens the wireless settings; NEW_TASK is required to start an activity from a
				// context that is not an Activity.
				Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getContext().startActivity(intent);
				mRecognizeButton.setOnClickListener(this);
				// Simulates a cancel click, which cancels recognition and calls the exit callback.
				mCancelButton.performClick();
			}
		});
		mMoreView.setVisibility(View.GONE);
	}

	/**
	 * 进入错误(更多动作可选)状态。
	 */
	private void enterStateErrorWithMore() {
		mRecognizeButton.setText(TEXT_MORE);
		// Starts collapsed; each later click flips the more panel based on its current visibility.
		toggleMore(false);
		mRecognizeButton.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				toggleMore(mMoreView.getVisibility() != View.VISIBLE);
			}
		});

		mMoreView.setVisibility(View.GONE);
	}

	/**
	 * 展开或者收起更多按钮。
	 * 
	 * @param expand
	 *            展开(true)，或者收起(false)。
	 */
	private void toggleMore(boolean expand) {
		// Expanding swaps the weights: the box wraps its content and the control row takes the
		// remaining height so the more items fit. Collapsing restores the layout that updateUI
		// sets.
		Context context = getContext();
		try {
			// Loaded before any change, so if it fails the layout stays as it was and the
			// exception is only printed.
			Drawable blank = extractDrawable(context, "more_blank");
			mBox.toggleMore(expand);
			if (expand) {
				LayoutParams params = new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
						0.0f);
				mBox.setLayoutParams(params);

				params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
						0, 1.0f);
				params.setMargins(5, 5, 5, 5);
				mControlView.setLayoutParams(params);

				Drawable arrowUp = extractDrawable(context, "more_expanded");
				mMoreView.setVisibility(View.VISIBLE);
				// Up arrow when expanded, down arrow when collapsed, with the blank drawable on
				// the left of the text.
				mRecognizeButton.setCompoundDrawablesWithIntrinsicBounds(blank,
						null, arrowUp, null);
			} else {
				LayoutParams params = new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, 0, 1.0f);
				mBox.setLayoutParams(params);

				params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT, 0.0f);
				params.setMargins(5, 5, 5, 5);
				mControlView.setLayoutParams(params);

				Drawable arrowDown = extractDrawable(context, "more_collapsed");
				mMoreView.setVisibility(View.GONE);
				mRecognizeButton.setCompoundDrawablesWithIntrinsicBounds(blank,
						null, arrowDown, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 进入错误(重新说话)状态。
	 */
	private void enterStateErrorWithRetrying() {
		mRecognizeButton.setText(TEXT_RETRY);
		// Listener goes back to this, so a click takes onClick's STATE_ERROR branch and restarts
		// recognition.
		mRecognizeButton.setOnClickListener(this);
		mMoreView.setVisibility(View.GONE);
	}

	public void onClick(View view) {
		if (view == mRecognizeButton) {
			// Clicks while connecting or waiting match no case and do nothing.
			switch (mState) {
			case STATE_IDLE:
			case STATE_ERROR:
				startRecognizing();
				break;
			case STATE_HELP:
				mBox.hideHelpView();
				mCancelButton.setText(TEXT_CANCEL);
				startRecognizing();
				break;
			case STATE_RECORDING:
				// The UI moves to waiting at once instead of on onEndOfSpeech, and the result
				// timer starts here.
				mRecognizer.stopListening();
				// 提前更新界面
				mBeginningTime = System.currentTimeMillis();
				enterStateWaiting();
				break;
			}
		} else if (view == mCancelButton) {
			if (STATE_HELP == mState) {
				// In the help state cancel is labelled as details and opens the help URI with a
				// view intent.
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(URI_HELP_DETAIL));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getContext().startActivity(intent);
			} else {
				// Otherwise cancel resets the view and the panel is closed through the exit
				// callback.
				cancel();
				
				if( mExitCallback != null) {
					mExitCallback.exit();
				}
			}
		} else if (view == mRetryButton) {
			// 重新说话
			mPlayer.stop();
			// Any replay is stopped before a new session starts.
			startRecognizing();
		} else if (view == mPlaybackButton) {
			mPlayer.stop();
			// 重放录音
			PcmBuffer buffer = mRecognizer.getPcmBuffer();
			Log.d( "RecognizerView", "mPlaybackButton clicked buffer =" + buffer );
			// Plays the audio the recognizer kept from the last session.
			mPlayer.play(getContext(), buffer, null);
		} else if (view == mRetrieveButton) {
			// 重新获取结果
			PcmBuffer buffer = mRecognizer.getPcmBuffer();
			mPlayer.stop();
			// Sends the kept audio again with the same ent and grammar id without recording anew;
			// the results arrive through mInternalListener.
			mRecognizer.recognizePcm(mInternalListener, buffer, mEnt, mGrammarId);
			enterStateWaiting();
		}
	}

	/**
	 * 启动语音识别流程。首次启动时先显示帮助信息，
	 * 识别结果通过{@link RecognizerResultListener}返回。
	 */
	public void start() {
		// Help shows only while the stored flag is true; the flag is saved as false right away, so
		// the next start, even in a new view, goes straight to recognition.
		if (mShowHelp) {
			enterStateHelp();
			// 更新配置，以后不再显示
			mShowHelp = false;
			Context context = getContext();
			SharedPreferences.Editor editor = context.getSharedPreferences(
					context.getPackageName(), Context.MODE_PRIVATE).edit();
			editor.putBoolean(KEY_SHOW_HELP, mShowHelp);
			// commit writes the preference synchronously before the method returns.
			editor.commit();
		} else {
			startRecognizing();
		}
	}

	/**
	 * 取消当前语音识别流程，并停止录音回放。
	 */
	public void cancel() {
		mRecognizer.cancel();
		mPlayer.stop();
		// Cancelling from help only hides it and restores the cancel label, and mState stays
		// STATE_HELP.
		if (STATE_HELP == mState) {
			mBox.hideHelpView();
			mCancelButton.setText(TEXT_CANCEL);
		} else {
			enterStateIdle();
		}
	}

	/**
	 * Initialized with the other field initializers before the constructor body runs, so it exists
	 * before any click or detach.
	 */
	PcmPlayer mPlayer = new PcmPlayer();
}
