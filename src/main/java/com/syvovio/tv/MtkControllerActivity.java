/*
 * Runs a TV remote-control screen that turns button presses, typed text and speech into short text
 * codes written to a socket held by the application object. Most buttons share one click listener
 * that maps the view id to a code, calls sendCode, then gives optional vibration and tone
 * feedback. Direction-pad buttons also get a touch listener that swaps the pad background. Speech
 * comes either from an in-app RecognizerDialog, whose partial results reach parseCommand, or from
 * the system recognizer intent, whose results return through onActivityResult. Connection state
 * and the last address live on the application object and drive the status button.
 */
package com.syvovio.tv;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.iflytek.msc.isr.GrammarResult;
import com.iflytek.speech.SpeechConfig;
import com.iflytek.ui.RecognizerDialog;
import com.iflytek.ui.RecognizerResultListener;

import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

/**
 * Implements RecognizerResultListener so the RecognizerDialog built in onCreateDialog can deliver
 * results to this activity; only onPartialResult acts on them.
 */
public class MtkControllerActivity extends Activity implements RecognizerResultListener{
	
	/**
	 * Request code for the system speech recognizer; onActivityResult only handles results
	 * carrying this code.
	 */
	private static final int REQUEST_ASK_SHARE = 1;
	/**
	 * Duration in milliseconds of the key-press tone started in the click listener.
	 */
	private static final int TONE_LENGTH_MS = 100;
	private Vibrator mVibrator01;
	private ToneGenerator mToneGenerator;
	/**
	 * Feedback switches read once in onCreate from default preferences, so later changes apply
	 * only when the activity is created again.
	 */
	boolean bSound;
	boolean bVirator;
	boolean bConnect;
	
	/**
	 * Background container of the direction pad; touchListener switches its drawable on press and
	 * release.
	 */
	private LinearLayout mtksbLayout;
	boolean keyreleased = true;
	int mLastMotionX = 0;
	int mLastMotionY = 0;
	private Thread thread;
	private int counter = 0;
	private int index = 0;
	
	/**
	 * Id of the managed RecognizerDialog: onCreateDialog builds it and onPrepareDialog readies it
	 * before each show.
	 */
	private static final int DIALOG_IAT = 2;
	/**
	 * True makes the voice button use the in-app RecognizerDialog, false the system recognizer
	 * intent; read from the tvControl preference, default true.
	 */
	private boolean iflyInstalled;
	/**
	 * Shared text field: typed input is sent from it, and speech results are written into it.
	 */
	private EditText editText;
	
	/**
	 * Returns true only when there is an active network that reports itself available; a null
	 * NetworkInfo, as when no network is active, yields false.
	 */
	private boolean NetworkTest(){
		ConnectivityManager cManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		
		NetworkInfo info = cManager.getActiveNetworkInfo();
		
		return (info != null && info.isAvailable());
	}
	
	/**
	 * Writes the code string as-is, with no terminator, to the application's shared socket and
	 * flushes it. Any exception, including the one raised when the socket is null, is printed and
	 * swallowed, so callers get no sign that a send failed.
	 */
	private void sendCode(String code){
		
		Socket socket = ((MyApp)getApplication()).socket;
		PrintWriter output = null;
		
		try{
			output = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream())), true);
			output.write(code);
			output.flush();
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
	
	
	/**
	 * Reconnects to the address stored on the application object by running PreConnect and then
	 * socketConnect; only if isConnected is true afterwards does it restore the connected status
	 * icon and set connectOk.
	 */
	public void reConnected(){
		
		String serverIp = ((MyApp)getApplication()).currentIp;
		((MyApp)getApplication()).PreConnect(serverIp);
		((MyApp)getApplication()).socketConnect(serverIp);
		
		if(((MyApp)getApplication()).isConnected){
			
			findViewById(R.id.mtkButton03).setBackgroundResource(R.drawable.mtkb3);
			((MyApp)getApplication()).connectOk = true;
		}

		
	}
	
	/**
	 * Status-button action: when connected, shows the current address; otherwise offers to
	 * reconnect to the last address, or asks the user to scan first when no address has been
	 * stored.
	 */
	public void handleStatusKey(){
		if(((MyApp)getApplication()).isConnected){
			
			new AlertDialog.Builder(this)
			.setTitle("提示")
			.setIcon(R.drawable.logo)
			.setMessage("已连接到："+((MyApp)getApplication()).currentIp)
			.setPositiveButton("确定", 
				new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog,int which){}
				})
				.show();
		}else{
			
			String lastIp = ((MyApp)getApplication()).currentIp;
			String title;
			String message;
			if(lastIp!=null){
				
				title = "重新连接";
				message = "连接到上次的地址："+lastIp+"?";
				
			}else{
				
				title = "首次连接";
				message = "请先扫描可控制的电视!";
			}
			
			new AlertDialog.Builder(this)
				.setTitle(title)
				.setIcon(R.drawable.logo)
				.setMessage(message)
				.setPositiveButton(
					"确定", 
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							
							// currentIp is read again at click time, so OK in the first-connection
							// dialog does nothing.
							if(((MyApp)getApplication()).currentIp!=null){
								reConnected();
							}

						}
					})
				.setNegativeButton(
					"取消",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {}
					})
				.show();
		}
	}
	/**
	 * Maps each view id to a key code string; registered ids with no case, such as mtkButton19 or
	 * mtksb1, send nothing but still trigger vibration and tone.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			
			// key codes as understood by the TV side
			String keyCode = null;
			switch(v.getId()){
			
			case R.id.mtkButton08: keyCode = "14"; break;
			case R.id.mtkButton14: keyCode = "11"; break;
			case R.id.mtkButton18: keyCode = "17"; break;
			case R.id.mtkButton20: keyCode = "24"; break;
			// The status button sends no code; it opens the connection dialog and then gets the
			// same feedback as the other keys.
			case R.id.mtkButton03:	handleStatusKey();	break;
			case R.id.mtkButton38: keyCode = "25"; break;
			case R.id.mtkButton41: keyCode = "26"; break;
			case R.id.mtkButton34: keyCode = "0"; break;
			case R.id.mtkButton24: keyCode = "1"; break;
			case R.id.mtkButton25: keyCode = "2"; break;
			case R.id.mtkButton26: keyCode = "3"; break;
			case R.id.mtkButton27: keyCode = "4"; break;
			case R.id.mtkButton28: keyCode = "5"; break;
			case R.id.mtkButton29: keyCode = "6"; break;
			case R.id.mtkButton30: keyCode = "7"; break;
			case R.id.mtkButton31: keyCode = "8"; break;
			case R.id.mtkButton32: keyCode = "9"; break;
			case R.id.mtkButton33: keyCode = "52"; break;
			case R.id.mtkButton35: keyCode = "68"; break;
			case R.id.mtkButton36: keyCode = "29"; break;

			case R.id.mtkButton09: keyCode = "59"; break;
			case R.id.mtkButton13: keyCode = "62"; break;
			case R.id.mtkButton12: keyCode = "61"; break;
			case R.id.mtksb2: keyCode = "18"; break;
			case R.id.mtksb5: keyCode = "20"; break;
			case R.id.mtksb6: keyCode = "22"; break;
			case R.id.mtksb7: keyCode = "21"; break;
			case R.id.mtksb10: keyCode = "19"; break;
			
			case R.id.mtkButton17:
				keyCode = "64";
				break;
			case R.id.mtkButton04: keyCode = "38"; break;
			case R.id.mtkButton05: keyCode = "39"; break;
			case R.id.mtkButton06: keyCode = "40"; break;
			case R.id.mtkButton07: keyCode = "41"; break;
			case R.id.mtkButton21: keyCode = "66"; break;
			case R.id.mtkButton01: keyCode = "10"; break;
			case R.id.mtkButton23: keyCode = "67"; break;
			case R.id.mtkButton39: keyCode = "30"; break;
			case R.id.mtkButton16: keyCode = "65"; break;
			case R.id.mtkButton11: keyCode = "45"; break;
			case R.id.mtkButton10: keyCode = "60"; break;
			case R.id.mtkButton15: keyCode = "63"; break;
			
			default: keyCode = null; break;
			 
			}
			
			if(keyCode!=null){
				sendCode(keyCode);
		}
		
		if(bVirator){
			// Zero delays followed by one 100 ms pulse, with repeat index -1, give one short
			// vibration per press.
			mVibrator01.vibrate(new long[]{0, 0, 0, 100}, -1);
		}
		
		if(bSound){
			mToneGenerator.startTone(ToneGenerator.TONE_DTMF_0, TONE_LENGTH_MS);
		}
		
		
		}	
	};
	
	/**
	 * Pressing mtksb2, 5, 6, 7 or 10 switches the pad background to the pressed image; releasing
	 * any pad key that has this listener restores the normal image.
	 */
	private View.OnTouchListener touchListener = new View.OnTouchListener(){

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				switch(v.getId()){
				case R.id.mtksb2: mtksbLayout.setBackgroundResource(R.drawable.mtkwai); break;
				case R.id.mtksb5: mtksbLayout.setBackgroundResource(R.drawable.mtkwai); break;
				case R.id.mtksb6: mtksbLayout.setBackgroundResource(R.drawable.mtkwai); break;
				case R.id.mtksb7: mtksbLayout.setBackgroundResource(R.drawable.mtkwai); break;
				case R.id.mtksb10: mtksbLayout.setBackgroundResource(R.drawable.mtkwai); break;
				
				default: break;
			}
		}else if(event.getAction() == MotionEvent.ACTION_UP){
			mtksbLayout.setBackgroundResource(R.drawable.mtknei);
		}
		// Returning false leaves the event unconsumed, so the click listener on the same view
		// still fires.
		return false;
		}
	
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because window features cannot be requested once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// The screen is kept on only if video was marked as playing when the activity was created;
		// onDestroy clears that flag.
		if(((MyApp)getApplication()).isVideoPlaying){
			getWindow().setFlags(LayoutParams.FLAG_KEEP_SCREEN_ON,LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		
		setContentView(R.layout.mtkcontrolleractivity);
		
		mVibrator01 = (Vibrator)getApplication().getSystemService(Service.VIBRATOR_SERVICE);
		// Tone volume 80 on the music stream; the hardware volume keys are bound to the same
		// stream while this screen is shown.
		mToneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, 80);
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// keyVibrate defaults to on and keySound to off when never set.
		bVirator = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("keyVibrate",true);
		bSound = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("keySound",false);
		
		iflyInstalled = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("tvControl",true);
		mtksbLayout = (LinearLayout)findViewById(R.id.mtkLinearLayout09);
		
		Button mInputButton = (Button)findViewById(R.id.inputButton);
		Button mVoiceButton = (Button)findViewById(R.id.voiceButton);
		
		editText = (EditText)findViewById(R.id.inputText);
		
		mInputButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				String str = editText.getText().toString();
				// The field is cleared before sending, and each ideographic full stop becomes a
				// space before trimming, so "你好。" is sent as "INPUT:你好".
				editText.setText("");
				str = str.replace('。', ' ').trim();
				sendCode("INPUT:"+str);
			}
		});
		
		mVoiceButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(iflyInstalled){
					
					showDialog(DIALOG_IAT);					
				}else{
				
					try{
						// Platform recognizer path; its results arrive in onActivityResult under
						// REQUEST_ASK_SHARE.
						Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
						// 设置语言模式
						intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
								RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
						// 设置提示字符串
						intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "-长虹.智控-");
						// 启动Activity并让其显示结果，可以实现听写功能
						startActivityForResult(intent, REQUEST_ASK_SHARE);
							
					} catch(ActivityNotFoundException e){
						// Thrown when no activity on the device can handle the recognize-speech
						// intent.
						Toast.makeText(MtkControllerActivity.this, "您的设备不支持！", Toast.LENGTH_LONG).show();
						}
					}
			}
		} );
		
		// Every remote button shares clickListener, including several ids that have no case in its
		// switch.
		findViewById(R.id.mtkButton01).setOnClickListener(clickListener);
		findViewById(R.id.mtkButton03).setOnClickListener(clickListener);
		findViewById(R.id.mtkButton04).setOnClickListener(clickListener);
		findViewById(R.id.mtkButton05).setOnClickListener(clickListener);
		findViewById(R.id.mtkButton06).setOnClickListener(clickListener);
		findViewById(R.id.mtkButton07).setOnClickListener(clickListener);
		findViewById(R.id.mtkButton08).setOnClickListener(clickListener);
		findViewById(R.id.mtkButton09).setOnClickListener(clickListener);
		findViewById(R.id.mtkButton10).setOnClickListener(clickListener);
		findViewById(R.id.mtkButton11).setOnClickListener(clickListener);
		findViewById(R.id.mtkButton12).setOnClickListener(clickListener);
		findViewById(R.id.mtkButton13).setOnClickListener(clickListener);
		findViewById(R.id.mtkButton14).setOnClickListener(clickListener);
		findViewById(R.id.mtkButton15).setOnClickListener(clickListener);
		findViewById(R.id.mtkButton16).setOnClickListener(clickListener);
		findViewById(R.id.mtkButton17).setOnClickListener(clickListener);
		findViewById(R.id.mtkButton18).setOnClickListener(clickListener);
		findViewById(R.id.mtkButton19).setOnClickListener(clickListener);
		findViewById(R.id.mtkButton20).setOnClickListener(clickListener);
		findViewById(R.id.mtkButton21).setOnClickListener(clickListener);
		findViewById(R.id.mtkButton22).setOnClickListener(clickListener);
		findViewById(R.id.mtkButton23).setOnClickListener(clickListener);
		findViewById(R.id.mtkButton24).setOnClickListener(clickListener);
		findViewById(R.id.mtkButton25).setOnClickListener(clickListener);
		findViewById(R.id.mtkButton26).setOnClickListener(clickListener);
		findViewById(R.id.mtkButton27).setOnClickListener(clickListener);
		findViewById(R.id.mtkButton28).setOnClickListener(clickListener);
		findViewById(R.id.mtkButton29).setOnClickListener(clickListener);
		findViewById(R.id.mtkButton30).setOnClickListener(clickListener);
		findViewById(R.id.mtkButton31).setOnClickListener(clickListener);
		findViewById(R.id.mtkButton32).setOnClickListener(clickListener);
		findViewById(R.id.mtkButton33).setOnClickListener(clickListener);
		findViewById(R.id.mtkButton34).setOnClickListener(clickListener);
		findViewById(R.id.mtkButton35).setOnClickListener(clickListener);
		findViewById(R.id.mtkButton36).setOnClickListener(clickListener);
		findViewById(R.id.mtkButton37).setOnClickListener(clickListener);
		findViewById(R.id.mtkButton38).setOnClickListener(clickListener);
		findViewById(R.id.mtkButton39).setOnClickListener(clickListener);
		findViewById(R.id.mtkButton40).setOnClickListener(clickListener);
		findViewById(R.id.mtkButton41).setOnClickListener(clickListener);
		findViewById(R.id.mtksb1).setOnClickListener(clickListener);
		findViewById(R.id.mtksb2).setOnClickListener(clickListener);
		findViewById(R.id.mtksb3).setOnClickListener(clickListener);
		findViewById(R.id.mtksb5).setOnClickListener(clickListener);
		findViewById(R.id.mtksb6).setOnClickListener(clickListener);
		findViewById(R.id.mtksb7).setOnClickListener(clickListener);
		findViewById(R.id.mtksb9).setOnClickListener(clickListener);
		findViewById(R.id.mtksb10).setOnClickListener(clickListener);
		findViewById(R.id.mtksb11).setOnClickListener(clickListener);
		
		// pad buttons also switch the pad background while pressed
		findViewById(R.id.mtksb1).setOnTouchListener(touchListener);
		findViewById(R.id.mtksb2).setOnTouchListener(touchListener);
		findViewById(R.id.mtksb3).setOnTouchListener(touchListener);
		findViewById(R.id.mtksb5).setOnTouchListener(touchListener);
		findViewById(R.id.mtksb6).setOnTouchListener(touchListener);
		findViewById(R.id.mtksb7).setOnTouchListener(touchListener);
		findViewById(R.id.mtksb9).setOnTouchListener(touchListener);
		findViewById(R.id.mtksb10).setOnTouchListener(touchListener);
		findViewById(R.id.mtksb11).setOnTouchListener(touchListener);
		
	}
	
	/**
	 * Handles only successful results of the system recognizer. With several candidates the user
	 * picks one from a single-choice list, with exactly one it is used directly, and an empty list
	 * does nothing. The chosen text is shown in the field, its position kept in index, and passed
	 * to parseCommand.
	 */
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data){
		
		
		if(requestCode == REQUEST_ASK_SHARE && resultCode == RESULT_OK){
			
			final ArrayList<String> results = data
			.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			//对话框需要字符串数组，因此将ArrayList转化为数组
			final String []resut = new String[results.size()];
			for(int i=0;i<results.size();i++){
				resut[i] = results.get(i);
			}
			//将识别结果的内容显示在单选对话框中
			if(results.size()>1){
				
			new AlertDialog.Builder(this)
			.setTitle("结果列表")
			.setSingleChoiceItems(resut, 0, new DialogInterface.OnClickListener(){
				//结果列表的选项被选择时触发
				public void onClick(DialogInterface dialog,int which){
					
					editText.setText(resut[which]);
					index = which;
					dialog.dismiss();
					parseCommand(resut[which]);
				}
			})
			.setNegativeButton("取消", null).show();
				}else if(results.size()==1){
					
					editText.setText(resut[0]);
					index = 0;
					parseCommand(resut[index]);
				}
	}
		// Reached for every request, including those not handled above.
		super.onActivityResult(requestCode, resultCode, data);
		
		
	}
	
	/**
	 * Maps a single Chinese numeral from one to nine to its ASCII digit and returns any other
	 * string unchanged, including 十.
	 */
	public String parseDigit(String oStr){
		
		String rStr = oStr;
		
		if(rStr.equals("一"))
			rStr = "1";
		else if(rStr.equals("二"))
			rStr = "2";
		else if(rStr.equals("三"))
			rStr = "3";
		else if(rStr.equals("四"))
			rStr = "4";
		else if(rStr.equals("五"))
			rStr = "5";
		else if(rStr.equals("六"))
			rStr = "6";
		else if(rStr.equals("七"))
			rStr = "7";
		else if(rStr.equals("八"))
			rStr = "8";
		else if(rStr.equals("九"))
			rStr = "9";
		
		return rStr;
	}
	/**
	 * Turns one recognized phrase into what the TV receives. Fixed words map to the same codes the
	 * buttons send: 菜单 gives 17 like mtkButton18, and 上, 下, 左 and 右 give the pad codes 18 to 21.
	 * Unmatched text shorter than four characters is tried as a number; longer text is sent as
	 * "INPUT:" plus the text.
	 */
	public void parseCommand(String oStr){
		
		String rStr = oStr;
		String sendStr = "";	
		
		// Empty input returns without sending anything.
		if(rStr.equals("")||rStr == null||rStr.length() == 0)	return ;
		
		if(rStr.equals("菜单"))
			sendStr = "17";
		else if(rStr.equals("关机"))
			sendStr = "10";			
		else if(rStr.equals("上"))
			sendStr = "18";
		else if(rStr.equals("下"))
			sendStr = "19";
		else if(rStr.equals("左"))
			sendStr = "20";
		else if(rStr.equals("右"))
			sendStr = "21";
		else if(rStr.equals("静音"))
			sendStr = "11";
		else if(rStr.equals("OK") || rStr.equals("ok"))
			sendStr = "22";	
		
		else if(rStr.equals("返回"))
			sendStr = "24";
		else{
			
			// Unmatched words of one to three characters end in this branch: they are sent as
			// digits if they form a number from 0 to 99, otherwise dropped.
			if(rStr.length() < 4){
				
				// spoken numbers such as "二十三" are turned into digits
				if(rStr.length() > 2){					
				
					// Three characters with 十 in the middle: 二十三 becomes "2" + "3" = "23".
					if(rStr.substring(1,2).equals("十")){
						
						String startDigit = rStr.substring(0,1);
						String endDigit = rStr.substring(2);
						startDigit = parseDigit(startDigit);
						endDigit = parseDigit(endDigit);
						rStr = startDigit+endDigit;
					}
					
				}else if(rStr.length()<=2){
					
					// Leading 十: 十五 becomes "1" + "5" = "15", and 十 alone becomes "10".
					if(rStr.substring(0, 1).equals("十")){
						
						if(rStr.length()==2){
							
							String startDigit = "1";
							String endDigit = rStr.substring(1);
							endDigit = parseDigit(endDigit);
							rStr = startDigit+endDigit;
						}else if(rStr.substring(0,1).equals("十")){
							
							rStr = "10";
						}
					}else{
						
						// Trailing 十: 三十 becomes "3" + "0" = "30"; any other one- or two-character
						// text goes through parseDigit, so 七 becomes "7".
						if(rStr.length()==2 && rStr.substring(1).equals("十")){
							
							String startDigit = rStr.substring(0,1);
							String endDigit = "0";
							startDigit = parseDigit(startDigit);
							rStr = startDigit+endDigit;
						}else{
						rStr = parseDigit(rStr);
						}
						}
					}
				
				int number;
				try{
					// Text that is not a number throws here and is dropped without sending; plain
					// digits such as "42" pass straight through.
					number = Integer.parseInt(rStr);
					if(number>=0 && number < 100){
						
						// One digit goes out as one code. Two digits go out one at a time, so "23"
						// sends "2", pauses the calling thread 300 ms, then sends "3".
						if(number<10){
							String snd1 = rStr.substring(0,1);
							sendCode(snd1);
						}else{
							String snd1 = rStr.substring(0,1);
							String snd2 = rStr.substring(1);
							sendCode(snd1);
							try{
								Thread.sleep(300);
							}catch(InterruptedException e){
								e.printStackTrace();
							}
							sendCode(snd2);
						}
					}
				}catch(NumberFormatException e){}
				// Returns so that the empty sendStr is not sent after numeric handling.
				return;
			}else{
				sendStr = "INPUT:"+rStr;
			}
		}

		// Sends either the matched keyword code or the INPUT text.
		sendCode(sendStr);
	}
	/**
	 * Refreshes the status icon every time the activity returns to the foreground, because the
	 * connection may have changed meanwhile, and shows the stored name on mtkButton02.
	 */
	protected void onResume(){	  
		if(((MyApp)getApplication()).isConnected){
			
			findViewById(R.id.mtkButton03).setBackgroundResource(R.drawable.mtkb3);
		}else{
			findViewById(R.id.mtkButton03).setBackgroundResource(R.drawable.mtkb301);
		}
		
		SharedPreferences sharedprefs = MtkControllerActivity.this.getSharedPreferences("com_huan_tv",Context.MODE_PRIVATE);
		// Button 02 shows the stored TV name, or "SyvoVio" if none is saved.
		String name = sharedprefs.getString("name", "SyvoVio");
		((Button)findViewById(R.id.mtkButton02)).setText(name);
		super.onResume();
	}
	
	/**
	 * Loads CHTV.properties from the app's private files on every call and returns the value for
	 * key. It returns null when the key is absent and an empty string when the file cannot be
	 * read.
	 */
	public String getPropValue(String key){
		String tvName = "";
		try
		{
			Properties p = new Properties();
			FileInputStream f = MtkControllerActivity.this.openFileInput("CHTV.properties");
			p.load(f);
			f.close();
			tvName = p.getProperty(key);
		}catch(Exception e){e.printStackTrace();}
		
		return tvName;
	}
	
	/**
	 * Builds the RecognizerDialog with the app id string resource and this activity as listener;
	 * the managed-dialog mechanism reuses it on later showDialog calls.
	 */
	@Override
	protected Dialog onCreateDialog(int id){
		
		Dialog dialog = null;
		switch(id){
		
		case DIALOG_IAT:
			RecognizerDialog iatDialog = new RecognizerDialog(this,
				getString(R.string.app_id));
			iatDialog.setListener(this);
			dialog = iatDialog;
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		
		return dialog;
	}
	
	@Override
	protected void onPrepareDialog(int id,Dialog dialog){
		
		switch(id){
		case DIALOG_IAT:
			// Runs before every show: sets 16000 Hz recording and the engine, and clears the text
			// field so that appended partial results start from empty.
			SpeechConfig.setRecordRate(16000);
			((RecognizerDialog)dialog).setEngine("sms");
			editText.setText(null);
			break;
			
		default: break;
		}
		super.onPrepareDialog(id, dialog);
	}
	
	/**
	 * Each partial result has 。 and ? replaced by spaces and is trimmed. It is acted on at once
	 * through parseCommand and then appended to the text field.
	 */
	@Override
	public void onPartialResult(String partialResult){
		
		String str = partialResult.replace('。', ' ').trim().replace('?', ' ').trim();
		
		parseCommand(str);
	
		fillResultText(str);
	}

	/**
	 * Appends rather than replaces, then moves the cursor to the end of the text.
	 */
	private void fillResultText(String text){
		
		editText.append(text);
		editText.setSelection(editText.length());
	}

	/**
	 * Only partial results are used; expanded, grammar and final results are ignored.
	 */
	@Override
	public void onExpandResult(
			ArrayList<HashMap<String, String>> expandResults) {
		
	}

	@Override
	public void onGrammarResult(ArrayList<GrammarResult> grammarResults) {
		
	}

	@Override
	public void onResult(String result, long timestamp) {
		
	}
	
	/**
	 * Clears the video flag read in onCreate and frees the tone generator's audio resources.
	 */
	protected void onDestroy(){
		
		((MyApp)getApplication()).isVideoPlaying = false;
		mToneGenerator.release();
		super.onDestroy();
	}
}
