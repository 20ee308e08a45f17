/*
 * Runs one speech recognition on its own thread as a state machine. beginRecognize stores the
 * listener, grammar ID and engine parameter and starts the thread, and run steps through init,
 * start, recording, stoprecord and waitresult until exit is set. onRecordBuffer uploads each audio
 * segment to the session and queues a copy, and the run loop drains that queue into the PcmBuffer
 * when mRecordSave is true. Results are polled from the session and sent as engine results or as
 * grammar results. A final result or an error calls cancel, which sets exit, and run then flushes
 * the queue, releases the recorder and ends the session.
 */
package com.iflytek.msc.isr;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.iflytek.msc.util.ConnectionMgr;
import com.iflytek.msc.util.MscParser;
import com.iflytek.record.PcmBuffer;
import com.iflytek.record.PcmRecorder;
import com.iflytek.speech.RecognizerListener;
import com.iflytek.speech.SpeechConfig;
import com.iflytek.speech.SpeechError;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 
 * 语音识别类，负责录音、上传数据<br>
 *
 */
public class IsrRecognizer extends Thread implements PcmRecorder.PcmRecordListener{
	
	/**
	 * 类内部维护的识别引擎状态。
	 */
	enum Status {
		/**
		 * These are the run loop's states in order: init connects, start begins the session and
		 * recording, recording polls, stoprecord sends the end flag, and waitresult polls until a
		 * result ends the recognition.
		 */
		init, start, recording, stoprecord, waitresult
	}
	
	private static final String TAG = "IsrRecognizer";
	
	/**
	 * 上下文，用于装载和存外资源时作路径使用
	 */
	protected Context mContext = null;
	
	/**
	 * 识别过程中的监听器，用于通知识别过程中的事件、音频数据、识别结果等
	 */
	protected RecognizerListener mListener = null;
	
	/**
	 * 表示当前识别引擎的状态
	 */
	protected volatile Status mStatus = Status.init;
	
	/**
	 * 是否退出当前识别过程
	 */
	protected volatile boolean exit = false;
	
	/**
	 * 承载当前识别过程的会话
	 */
	protected IsrSession mSession = new IsrSession();
	
	/**
	 * 本地录音器
	 */
	protected PcmRecorder mRecorder = null;
	
	/**
	 * 用于内部参数拼写，存储对应的引擎信息用于识别过程的引擎选择
	 */
	protected String mEnt = null;
	
	/**
	 * 当前存储的语法ID
	 */
	protected String mGramId = null;
	
	/**
	 * FIFO语音数据缓存队列
	 */	
	protected ConcurrentLinkedQueue<byte[]> mRecordQueue = null;
	
	/**
	 * 内置存储器
	 */
	protected PcmBuffer mRecordBuffer = null;
	
	/**
	 * 是否需要存储录音数据
	 */
	protected boolean mRecordSave = false;
	
	/**
	 * 构造函数
	 * @param _context 内部用于作资源访问的路径
	 */
	public IsrRecognizer(Context _context) {
		mContext = _context;	
		mRecordQueue = new ConcurrentLinkedQueue<byte[]>();
		
		//使用内部维护的录音存储器。
		mRecordSave = true;
		exit = false;
		// This constructor owns its buffer and sets mRecordSave, so saveRecordBuffer copies queued
		// audio into it.
		mRecordBuffer = new PcmBuffer(mContext, SpeechConfig.getRecordRate(), true);
	}
	
	/**
	 * 构造函数，以一个音频存储单元作射构造识别引擎，并将识别引擎绑定至一个音频存储器。
	 * @param _buffer 一个存储音频数据的存储器
	 * @param _context 内部用于作资源访问的路径
	 */
	public IsrRecognizer(PcmBuffer _buffer, Context _context) {
		mContext = _context;
		mRecordQueue = new ConcurrentLinkedQueue<byte[]>();
		
		//用户传入存储器时，不作内部存储
		mRecordBuffer = _buffer;
		// With mRecordSave false, saveRecordBuffer does nothing, so segments queued by pushRecord
		// stay in mRecordQueue until onSessionEnd clears it.
		mRecordSave = false;
		exit = false;	
	}
	
	/**
	 * 设置识别器的状态。
	 * @param _status 识别引擎的新状态
	 * @see Status
	 */
	public void setStatus(Status _status) {
		mStatus = _status;
	}
	
	/**
	 * 获取当前识别引擎的状态。
	 * @see Status
	 * @return 当前识别引擎的状态
	 */
	public Status getStatus() {
		return mStatus;
	}
	
	/**
	 * 获取绑定到该识别引擎的音频存储器。
	 * @return 绑定到识别引擎的音频存储器
	 * @see PcmBuffer
	 */
	public PcmBuffer getBuffer() {
		return mRecordBuffer;
	}
	
	/**
	 * 内部回调接口，当识别过程中出现错误时，会调用此接口。
	 * @param error 一个错误对象，表明了内部出错的详细信息
	 * @see SpeechError
	 */
	public void notifyError(SpeechError error){
		if (null != mListener) {
			mListener.onError(error);
		}

		// The listener is told first because cancel sets mListener to null.
		cancel();
	}	
	
	/**
	 * 内部回调接口，当录音器采集到音频数据之后被调用，识别过程会通过此法将音频数据返回用户传入的监听器 。
	 * @param buffer 音频数据
	 * @param volume 音量
	 * @see RecognizerListener
	 */
	public void notifyBuffer(byte[] buffer, int volume){
		if( mListener != null){
			mListener.onBufferReceived( buffer, volume);
		}
	}
	
	/**
	 * 设置会话内容并开始识别。
	 * @param gramId 本地语法ID
	 * @param param 进行本次识别使用的关键参数，包含引擎
	 * @param listener 识别回调接口，用于识别结果、错误、音频数获取。
	 */
	public synchronized void beginRecognize(String gramId, String param, RecognizerListener listener) {
		mListener = listener;
		mEnt = param;
		mGramId = gramId;
		
		Log.d(TAG, "beginRecognize:mEnt="+ mEnt+",mGramId="+mGramId);
		
		setStatus(Status.init);
		// start() may be called only once per object, so one recognizer serves a single
		// recognition.
		setPriority(Thread.MAX_PRIORITY);
		start();
	}
	
	/**
	 * 标识识别过程结束，这时识别引擎不再继续接收后续音频数据。
	 * @return 处理是否成功。
	 */
	public synchronized boolean stopRecognize() {
		
		Log.d(TAG, "stop Vad record");
		
	    // Only a recording session can be stopped. A second call finds stoprecord and returns
	    // false without touching the recorder.
	    if (mStatus != Status.recording) {
	    	Log.d(TAG, "endRecognize fail status is :" + mStatus);	    	
	    	return false;
	    }

	    if (mRecorder != null) {
			mRecorder.stop();
		}
	    setStatus(Status.stoprecord);
		return true;
	}
	
	/**
	 * 终止识别过程
	 */
	public synchronized void cancel() {
		Log.d(TAG, "cancel recognizer");
		
		mListener = null;
		
		if (mRecorder != null) {
			mRecorder.stop();
		}
		
		// exit is read only at the top of the run loop, so the state handler that is running
		// finishes first.
		exit = true;
	}		
	
	/**
	 * 线程覆写方法
	 */
	public void run() {
	
		try {
			while (!exit) {
				if (mStatus == Status.init) {
					//连接服务器
					onInit();
				} else if (mStatus == Status.start) {
					//初始化识别资源，并开启录音，读取音频，采样、量化后写入队列
					onStart();							
				} else if (mStatus == Status.recording) {
					//录音过程，循环等待，检查录音停止标记
					onRecording();
										
				} else if (mStatus == Status.stoprecord) {
					//停止录音，将剩余的音频数据写入队列
					onStopped();				
				} else if(	mStatus == Status.waitresult ) {
					//录音停止，等待获取识别结果。
					onWaiting();													
				} 
			}
		} catch (SpeechError e) {
			notifyError(e);			
		} catch (IOException e) {
			e.printStackTrace();		
			// An IOException becomes SpeechError code 14, and any other exception, including an
			// interrupted sleep, becomes code 8. notifyError reaches the listener only if no
			// earlier cancel has cleared it.
			notifyError(new SpeechError(14, -999));
		}	catch (Exception e) {
			e.printStackTrace();			
			notifyError(new SpeechError(8, -999));
		}	finally {
			try {
				// The flush runs before onSessionEnd because onSessionEnd clears the queue, which
				// would drop audio queued since the last drain.
				saveRecordBuffer();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			onSessionEnd();			
		}
	}
	

	// 接纳服务器数据并进行相应处理
	private void requestResult() throws SpeechError, UnsupportedEncodingException {
		
		IsrSession.ResultStatus status = mSession.getStatus();
		
		switch (status) {		
		case hasResult:
			notifyResult(false);
			break;
		case resultOver:
			notifyResult(true);
			break;
		default:
			break;
		}	
	}

	/**
	 * 检测到语音结束端点时调用，停止录音并通知监听器。
	 */
	public void vadEndCall() {
			
		// Outside recording a VAD end is ignored, so only the first end point stops recording and
		// fires onEndOfSpeech.
		if( Status.recording == mStatus ) {
			stopRecognize();
			
			if( null != mListener ) {
				mListener.onEndOfSpeech() ;
			}
			
			Log.d( TAG,"VadEndCall:mStatus :" + mStatus );
			
		}	
	
	}	
	
	private void notifyResult(boolean isLast) throws SpeechError, UnsupportedEncodingException {

		// A non-empty mEnt selects engine results. With a null or empty one, as in
		// beginRecognize(id, null, l), results are parsed as grammar results.
		if (!TextUtils.isEmpty(mEnt)) {
			notifyEngineResult(isLast);
		}else {
			notifyGrammarResult();
		}
	}	
	
	/**
	 *  识别结果回调接口，返回分析处理的结果。
	 *  @param isLast 是否为最后一条识别结果。
	 *  @throws SpeechError 
	 */
	public void notifyEngineResult(boolean isLast) throws SpeechError, UnsupportedEncodingException {
		
		ArrayList<HashMap<String, String>>list = null;
		if (null != mListener) {
			list = MscParser.parseExpandResult(mSession.getResultData(), "UTF-8");

			if (null != list && list.size() > 0) {
				mListener.onExpandResult(list);
			}
		}

		String text = MscParser.parseSmsText(mSession.getResultData(), "UTF-8");

		// The result is final when the session says so, when the parser flags the last text, or
		// when expanded results were found. list stays null when no listener is set, and then only
		// the first two conditions count.
		boolean isEndResult = ((isLast || MscParser.isLastText) || (list != null && list.size() > 0));

		if (isEndResult) {
			if (null != mListener) {
				mListener.onResult(text);
			}
			// cancel sets exit, so the run loop ends and its finally block closes the session.
			cancel();
		}else if (null != mListener) {
			mListener.onPartialResult(text);				
		}
	}
	
	/**
	 *  语法识别结果回调接口，返回分析处理的结果。
	 *  @throws SpeechError 
	 */
	public void notifyGrammarResult() throws SpeechError, UnsupportedEncodingException {
	
		// Grammar results are parsed as GB2312, unlike the UTF-8 used for engine results.
		ArrayList<GrammarResult> grammarResult =
					MscParser.parseGrammar(mSession.getResultData(), "GB2312");
					
		mListener.onGrammarResult(grammarResult);
		cancel();
	}	
		
	void onInit() throws SpeechError
	{
		Log.d(TAG, "start connecting");	
		
		ConnectionMgr.checkNetwork(mContext);
		IsrSession.connect(mContext);
		
		setStatus(Status.start);
	}
	
	void onStart() throws SpeechError, IOException
	{
		// Both beginRecognize arguments reach the session here, before any audio is recorded or
		// uploaded.
		mSession.begin(mContext, mGramId, mEnt);		
		Log.d(TAG, "start record");

		mRecorder = new PcmRecorder();
		mRecorder.initRecorder( SpeechConfig.getRecordRate() );
		// Set before recording starts: the first read and the recorder's notifications deliver
		// audio at once, and onRecordBuffer drops audio in any other state.
		setStatus(Status.recording);
		mRecorder.startRecording(this);

		if (null != mListener) {
			mListener.onBeginOfSpeech();
		}			
		
	}
		
	void onRecording() throws SpeechError, IOException, InterruptedException
	{
		// Each 100 ms tick moves queued audio into the buffer, then checks for a partial result.
		saveRecordBuffer();		
		if( mSession.hasResult()) {
			requestResult();
		}
		
		Thread.sleep(100);
	}
	
	private void saveRecordBuffer() throws IOException 
	{
		if(mRecordSave){
			byte[] val = null;
			while((val = popRecord()) != null) {
				mRecordBuffer.writeRecord(val);
			}
		}
	}
		
	void onStopped() throws SpeechError, IOException
	{
		// Queued audio is drained before the end flag is pushed. Once the status moves to
		// waitresult, onRecordBuffer no longer accepts audio.
		saveRecordBuffer();
		
		// The end flag tells the session that no more audio follows, and onWaiting then polls for
		// the result.
		mSession.pushEndFlag();	
		Log.d( TAG,"Vad pushEndFlag");
		
		setStatus(Status.waitresult);					
	}
		
	void onWaiting() throws SpeechError, InterruptedException, UnsupportedEncodingException
	{
		requestResult();
		if (mStatus == Status.waitresult) {
			Thread.sleep(100);
		}
	}
		
	void onSessionEnd()
	{
		if (mRecorder != null) {
			mRecorder.release();
		}

		clearRecord();		
		// Because onSessionEnd runs from the finally block in run, the session is ended on every
		// exit path, including errors.
		mSession.end("user abort\0");			
	}
	
	/**
	 * 内部回调接口，当录音器采集到音频数据之后，识别过程会通过此法将音频数据放到队列中。
	 * @param audio 音频数据
	 */
	public void pushRecord(byte[] audio ) {
		// Null and empty segments are dropped, so the queue holds no empty arrays.
		if (audio == null || audio.length == 0) {
			return;
		}
		
		mRecordQueue.add(audio);
	}
		
	/**
	 * 获取队列中的音频数据，仅供内部处理使用。
	 * @return 音频数据
	 */
	public byte[] popRecord(){	
		byte[] audio=null;

		// Returns null when the queue is empty, which ends the drain loop in saveRecordBuffer.
		if (mRecordQueue.size() > 0 && (audio = mRecordQueue.poll()) != null) {
			return audio;
		}
		return null;
	}
		
	/**
	 * 清空缓存队列。
	 */
	public void clearRecord(){
		mRecordQueue.clear();
	}
		
	 protected void uploadData(byte[] _val, boolean _stopped) throws SpeechError {
		 // 上传数据
	    long t1=System.currentTimeMillis();
			
		mSession.pushAudioData(_val, _val.length);
			
		long t2 = System.currentTimeMillis();
		Log.d(TAG, "Vad Write Audio Data Time:" + (t2-t1));		
				
		// 录音时已结束录音时，不再进行端点检测操作
		if( !_stopped ) { //正在录音				
			// 检查是否有结束端点
			if(mSession.getVadEnd()) {
				vadEndCall();	
				Log.d(TAG,"VadCheck mSession.getVadEnd()");
			} else {
				// 无结束端点则检查是否通知音量
				int volume = mSession.getAudioVolume();	
				// The listener gets the session volume minus 2, so a session volume of 7 is
				// reported as 5.
				notifyBuffer(_val,volume - 2);
					
				t2 = System.currentTimeMillis();
				Log.d(TAG,"VadCheck Time:" + (t2-t1) + " Volume="+volume);
			}
		}		
	}
		
	@Override
	public void onRecordBuffer(byte[] audioData, int length) {
		// Audio is accepted only in the recording and stoprecord states. In stoprecord it is still
		// uploaded until onStopped pushes the end flag.
		if( (mStatus == Status.recording || mStatus == Status.stoprecord ) && length > 0 ) {
			try {
				byte[] audioSeg = new byte[length];
				// The copy is exactly length bytes, so uploadData sends, and the queue stores,
				// only the valid part of audioData.
				System.arraycopy(audioData, 0, audioSeg, 0, length);
					
				uploadData(audioSeg, false);
				
				// A segment is queued only after a successful upload. If pushAudioData throws, the
				// segment is neither queued nor saved.
				pushRecord(audioSeg);				
			} catch (SpeechError e) {
				// notifyError also cancels, so one failed upload ends the recognition.
				notifyError(e);
				e.printStackTrace();
			}
		}		
	}
}
