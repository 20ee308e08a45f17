/*
 * Remote-control screen that turns button taps, typed text and recognized speech into short string
 * codes written to a socket held by the application object MyApp. Taps go through one shared click
 * listener that maps each view id to a code and then gives vibration or tone feedback according to
 * stored preferences. The status key instead opens connection dialogs that can reconnect to the
 * address saved in MyApp. Speech comes either from the imported RecognizerDialog, whose partial
 * results arrive in onPartialResult, or from the platform recognizer through onActivityResult.
 * Both routes feed parseCommand, which maps keywords and spoken numbers to codes or sends longer
 * text with an INPUT: prefix.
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
import android.view.WindowManager;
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
 * Acts as its own RecognizerResultListener, so recognizer callbacks land in the on...Result
 * methods below; connection state is not kept here but read from MyApp on each use.
 */
public class SetboxControllerActivity extends Activity implements RecognizerResultListener{
	/**
	 * Container behind the direction buttons whose background the touch listener swaps between a
	 * pressed and a released drawable.
	 */
	private LinearLayout mtksbLayout;
	boolean bConnect;
	boolean keyreleased = true;
    int mLastMotionX = 0;
	int mLastMotionY = 0;
	private Vibrator mVibrator01;
	private ToneGenerator mToneGenerator;
	private static final int TONE_LENGTH_MS =100;
    private Thread thread;
    boolean bVirator;
    boolean bSound;
    private EditText editText;
    /**
     * Request code passed to startActivityForResult for the platform recognizer; onActivityResult
     * acts only on results carrying this value.
     */
    private static final int REQUEST_ASK_SHARE = 0x1;
    
    /**
     * Loaded from the tvControl preference (default true) in onCreate; true makes the voice button
     * open the RecognizerDialog, false starts the platform speech intent instead.
     */
    private boolean iflyInstalled ;
    /**
     * Dialog id handled by onCreateDialog and onPrepareDialog for the RecognizerDialog.
     */
    private static final int DIALOG_IAT = 2;
    private int counter = 0;
   
    /**
     * Position of the recognition result most recently parsed from onActivityResult: 0 for a
     * single result, otherwise the row the user picked.
     */
    private int index = 0;
                          
	// 检查网络是否可用
    private boolean NetworkTest(){
        // Returns true only when an active network exists and reports itself available; a null
        // active network, as with no connection at all, gives false.
        ConnectivityManager cManager  = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);      
        NetworkInfo ni = cManager.getActiveNetworkInfo();      
        if (ni == null || !ni.isAvailable()){    
             return false;
        } else {       
           return true;
        }          	
	}
    private void sendCode(String code) {
    	// The socket is shared state owned by MyApp, so whatever connection reconnected last is
    	// the one written to.
    	Socket socket = ((MyApp) getApplication()).socket;
        
        try {//上行数据：  server<---se
        	// A new autoflushing writer is wrapped around the socket stream on every call. The
        	// code is written as is, with no separator or line end appended. Any exception,
        	// including one from a missing socket, is only printed, so a failed send never reaches
        	// the caller.
        	PrintWriter out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream())), true);
        	out.write(code);
            out.flush();
        }catch (Exception e) {
        	e.printStackTrace();
        }
    	
	}
	/**
	 * Shared by every button registered in onCreate. A view id with no case here, such as
	 * mtkButton19 or mtksb1, sends nothing but still triggers the feedback below.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener(){
		public void onClick(View v) {
			
			String code = null;
            switch(v.getId()){
            	
            	case R.id.mtkButton01:
            		code = "10";
            		break;
            	
            	case R.id.mtkButton03:
            		// The status key sends no code; code stays null, so only the dialog and the
            		// feedback happen.
            		handleStatusKey();
            		break;           		 
   
            	case R.id.mtkButton04:
            		code = "38";
            		break;
            		
            	case R.id.mtkButton05:
            		code = "39";
            		break;
            		
            	case R.id.mtkButton06:
            		code = "40";
            		break;
            		
            	case R.id.mtkButton07:
            		code = "41";
            		break;
            		
            	case R.id.mtkButton08:
            		code = "11";
            		break;
            		
            	case R.id.mtkButton09:
            		code = "47";
            		break;
            		
            	case R.id.mtkButton10:
            		code = "50";
            		break;
            		
				case R.id.mtkButton11:
            		code = "69";
            		break;
					
				case R.id.mtkButton12:
            		code = "70";
            		break;
					
				case R.id.mtkButton13:
            		code = "71";
            		break;
					
				case R.id.mtkButton14:
            		code = "72";
            		break;
					
				case R.id.mtkButton15:
            		code = "73";
            		break;
					case R.id.mtkButton16:
            		code = "74";
            		break;
					
				case R.id.mtkButton17:
            		code = "75";
            		break;
					
				case R.id.mtkButton18:
        			code = "59";
        			break;
        			
            	case R.id.mtkButton20:
            		code = "17";
            		break;
            		            		
        		case R.id.mtksb10:
        			code = "19";
        			break;
        			
        		case R.id.mtkButton21:
        			code = "76";
        			break;
  
        		case R.id.mtkButton23:  //返回
        			code = "24";
        			break;
        			
        		case R.id.mtkButton36:
        			code = "29";
        			break;
					
				case R.id.mtksb2:
					code = "18";
					break;
					
				case R.id.mtksb5:
					code = "20";
					break;
					
				case R.id.mtksb6:
					code = "22";
					break;
					
				case R.id.mtksb7:
					code = "21";
					break;
        			
        		case R.id.mtkButton38:
        			code = "25";
        			break;
        			
				case R.id.mtkButton39:
        			code = "30";
        			break;
        			
        		case R.id.mtkButton41:
        			code = "26";
        			break;
        			
        		case R.id.mtkButton24:
        			code = "1";
        			break;
        			
        		case R.id.mtkButton25:
        			code = "2";
        			break;
        			
        		case R.id.mtkButton26:
        			code = "3";
        			break;
        			
        		case R.id.mtkButton27:
        			code = "4";
        			break;
        			
        		case R.id.mtkButton28:
        			code = "5";
        			break;
        			
        		case R.id.mtkButton29:
        			code = "6";
        			break;
        			
        		case R.id.mtkButton30:
        			code = "7";
        			break;
        			
				case R.id.mtkButton31:
        			code = "8";
        			break;
					
				case R.id.mtkButton32:
        			code = "9";
        			break;
        			
        		case R.id.mtkButton34:
        			code = "0";
        			break;
        		
        		case R.id.mtkButton33:
        			code = "52";
        			break;
        			
        		case R.id.mtkButton35:
        			code = "68";
        			break;
        			
            	default:
            		break;
            }
            // Sending depends only on a code having been chosen, while the feedback below runs for
            // every click, including the status key.
            if (code != null) {
            	sendCode(code);
			}
            if (bVirator == true) {
    			// Pattern {0,0,0,100} with repeat -1 waits 0 ms, vibrates 0 ms, waits 0 ms, then
    			// vibrates 100 ms once.
    			mVibrator01.vibrate (new long[]{0,0,0,100},-1);
    		}
    		if (bSound == true) {
    			// Plays the same DTMF tone for TONE_LENGTH_MS (100 ms) whatever button was
    			// pressed.
    			mToneGenerator.startTone(ToneGenerator.TONE_DTMF_0, TONE_LENGTH_MS); 
    		}
		} 
	};
	/**
	 * Reconnects to the address last stored in MyApp.currentIp by calling PreConnect and then
	 * socketConnect in that order. Only if MyApp then reports isConnected does it switch the
	 * status key to its connected drawable and set connectOk; otherwise nothing on screen changes.
	 */
	public void reConnected() {
		
		String serverIP = ((MyApp) getApplication()).currentIp;
		((MyApp) getApplication()).PreConnect(serverIP);
		((MyApp) getApplication()).socketConnect(serverIP);
		if ( ((MyApp) getApplication()).isConnected ){
			Button statusKey = (Button)findViewById(R.id.mtkButton03);
			statusKey.setBackgroundResource(R.drawable.mtkb3);
			((MyApp) getApplication()).connectOk = true;
		}			
	}
	/**
	 * Chooses among three dialogs. Connected shows the current address with only an OK button. Not
	 * connected with a saved address offers a reconnect. Not connected with no address asks the
	 * user to scan first.
	 */
	public void handleStatusKey() {
		if ( ((MyApp) getApplication()).isConnected ){
			new AlertDialog.Builder(SetboxControllerActivity.this)
	        .setTitle("提示")
	        .setIcon(R.drawable.logo)
	        .setMessage("已连接到：" + ((MyApp) getApplication()).currentIp )
	        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int whichButton) {}
	        })
	        .show();
		}else{ 
			String tempTitle;
			String tempMessage;
			if ( ((MyApp) getApplication()).currentIp != null ) {
				tempTitle= "重新连接";
				tempMessage = "连接到上次的地址：" + ((MyApp) getApplication()).currentIp + "?";			
			}else{
				tempTitle = "首次连接";
				tempMessage = "请先扫描可控制的电视!";
			}
			
			new AlertDialog.Builder(SetboxControllerActivity.this)
	        .setTitle( tempTitle)
	        .setIcon(R.drawable.logo)
	        .setMessage( tempMessage )
	        
	        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int whichButton) {
	              
	              // Checked again at click time. In the first-connect case currentIp is null, so
	              // OK just closes the dialog.
	              if (  ((MyApp) getApplication()).currentIp != null )
	            	  reConnected();  
	            }
	        })
	        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int whichButton) {
	              
	            }
	        })
	     
	        .show();
		 }
	}
   
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
     // 隐藏标题栏，也必须在setContentView（）前面 
     requestWindowFeature(Window.FEATURE_NO_TITLE);
     // Keeps the screen on only if MyApp flagged video playback when this screen was created;
     // onDestroy clears that flag again.
     if(((MyApp) getApplication()).isVideoPlaying){
    	getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
     }
		 setContentView(R.layout.setboxcontrolleractivity);
	        
	     mVibrator01 = (Vibrator)getApplication().getSystemService(Service.VIBRATOR_SERVICE);
		 // 发出提示用户的声音
    	 mToneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME-20);
    	 setVolumeControlStream(AudioManager.STREAM_MUSIC);
    	 // The three preferences are read only here, so a change in settings takes effect the next
    	 // time this activity is created.
    	 bVirator = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("keyVibrate", true); //振动
    	 bSound = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("keySound", false); //按键音
    	 iflyInstalled = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("tvControl", true);
    	 
    	 mtksbLayout = (LinearLayout)findViewById(R.id.mtkLinearLayout09);
			  
		 Button inputKey = (Button)findViewById(R.id.inputButton);
		 Button voiceBtn = (Button)findViewById(R.id.voiceButton);
		 editText = (EditText)findViewById(R.id.inputText);
		 // Sends the typed text as one INPUT: message and clears the field first. Every '。'
		 // becomes a space before trimming, so "你好。" is sent as "INPUT:你好"; an empty field sends
		 // just "INPUT:".
		 inputKey.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String inputtedText = editText.getText().toString();
				editText.setText("");
				inputtedText =  inputtedText.replace('。', ' ').trim();
				sendCode("INPUT:"+inputtedText);
			}
		});
		 voiceBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(iflyInstalled){
						showDialog(DIALOG_IAT);
					}else{
						   try{
							 	// Platform free-form recognition. The result returns to
							 	// onActivityResult under REQUEST_ASK_SHARE, and the catch shows a
							 	// toast when no activity can handle the intent.
							 	Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
							    // 设置语言模式
						        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
						        // 提示用户开始说话
						        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "-Acme.智控-");
						        // 开始录音
						        startActivityForResult(intent, REQUEST_ASK_SHARE );
					      }catch(ActivityNotFoundException e){
					            // 如果系统单元不支持语音识别，则提示用户用户设备不支持
					            Toast.makeText(SetboxControllerActivity.this, "您的设备不支持！", Toast.LENGTH_LONG).show();
					      }
					}
				}
			});
  
		 // Every key on the layout goes through the one clickListener; which code, if any, it
		 // sends depends only on the switch there.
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
		 
		//touch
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
    private Button.OnTouchListener touchListener = new Button.OnTouchListener() {
		// On a press of one of the five pad keys mtksb2, 5, 6, 7 or 10, the shared layout gets the
		// pressed drawable. Any release on a key with this listener restores the released
		// drawable, whichever key it was.
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN){
				switch (v.getId()) {	
				
				case R.id.mtksb2:				
					mtksbLayout.setBackgroundResource(R.drawable.mtkwai);
			        break;
				
				case R.id.mtksb5:				
					mtksbLayout.setBackgroundResource(R.drawable.mtkwai);
			        break;
				
				case R.id.mtksb6:				
					mtksbLayout.setBackgroundResource(R.drawable.mtkwai);
			        break;
				
				case R.id.mtksb7:				
					mtksbLayout.setBackgroundResource(R.drawable.mtkwai);
			        break;
				
				case R.id.mtksb10:				
					mtksbLayout.setBackgroundResource(R.drawable.mtkwai);
			        break;
					
					default:
						break;
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP){
				mtksbLayout.setBackgroundResource(R.drawable.mtknei);
			}
			return false;
		}
	};
    
   @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //处理语音识别结果
            if (requestCode == REQUEST_ASK_SHARE && resultCode == RESULT_OK) {
                    //取得语音的字符
                    ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    // Copied into an array because setSingleChoiceItems takes a String array; it
                    // is final so the inner listener can read it.
                    final String[] resut = new String[results.size()];
                    for(int i = 0; i < results.size(); i++) {
                            resut[i] = results.get(i);
                    }
                    // Several results let the user choose one; the chosen one is parsed.
                    if(results.size() > 1) { // 存在多个结果
                            new AlertDialog.Builder(SetboxControllerActivity.this)
                                    .setTitle("结果列表").setSingleChoiceItems(resut, 0,
                                            new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                    
                                                            // The chosen text is shown in the input field and
                                                            // then parsed, so one pick can send codes at once;
                                                            // "取消" closes the list without sending.
                                                            editText.setText(resut[which]);
                                                        index = which;
                                                            dialog.dismiss();
                                                            parseCommand(resut[which]);

                                                    }
                                            }).setNegativeButton("取消", null).show();

                    }else if(results.size() == 1){
                    	// A single result skips the list and is parsed straight away; an empty
                    	// list does nothing.
                    	editText.setText(resut[0]);
                    	index = 0;
                    	parseCommand(resut[index]);
                    }
            }
            super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * Maps a single Chinese numeral from one to nine to its digit, e.g. "七" becomes "7". Any other
     * input, including "十" or a multi-character string, is returned unchanged.
     */
    public String parseDigit(String val) {
    	if(val.equals("一")){
			val = "1";
		}else if(val.equals("二")){
			val = "2";
		}else if(val.equals("三")){
			val = "3";
		}else if(val.equals("四")){
			val = "4";
		}else if(val.equals("五")){
			val = "5";
		}else if(val.equals("六")){
			val = "6";
		}else if(val.equals("七")){
			val = "7";
		}else if(val.equals("八")){
			val = "8";
		}else if(val.equals("九")){
			val = "9";
		}
    	
    	return val;
    }

	/**
	 * Exact keywords map to fixed codes: "上" sends "18" and "OK" or "ok" sends "22". An empty
	 * string sends nothing. Any other input under four characters is read as a number from 0 to 99
	 * and sent one digit at a time. Anything longer is sent as INPUT: text.
	 */
	public void parseCommand(String command) {
		String sendStr = "";
		if(!command.equals("") && command!= null && command.length()!= 0){ //语音不为空

				if(command.equals("菜单")){
					sendStr = "17";
				}else if(command.equals("关机")){
					sendStr = "10";
				}else if(command.equals("上")){
					sendStr = "18";
				}else if(command.equals("下")){
					sendStr = "19";
				}else if(command.equals("左")){
					sendStr = "20";
				}else if(command.equals("右")){
					sendStr = "21";
				}else if(command.equals("静音")){
					sendStr = "11";
				}else if(command.equals("OK") || command.equals("ok")){
					sendStr = "22";
				}else if(command.equals("返回")){
					sendStr = "24";
				}else{									//数字命令
					// Inputs of three or fewer characters never reach the INPUT: path. If they do
					// not parse as a number, the NumberFormatException is swallowed and nothing is
					// sent; for example "你好" sends nothing.
					if(command.length()<4){
						//解析数字
						try {
							if(command.length() > 2){
								// Three characters with "十" in the middle are read as tens and
								// units: "二十三" gives "2" + "3" = "23". Other three-character input
								// is left as is, so "123" later parses to 123, falls outside 0 to
								// 99 and sends nothing.
								if(command.substring(1,2).equals("十")){//23
									String startDigit = command.substring(0,1);
									String endDigit = command.substring(2);
									startDigit = parseDigit(startDigit);
									endDigit = parseDigit(endDigit);
									command = startDigit + endDigit;
									
								}	
							}else if(command.length() <= 2){ //其他的
								if(command.substring(0,1).equals("十")){//11
					    			// A leading "十" with a second character gives 1 plus that
					    			// digit: "十五" becomes "15". A lone "十" becomes "10".
					    			if(command.length() == 2){//15
					    				String startDigit = "1";
										String endDigit = command.substring(1);
										endDigit = parseDigit(endDigit);
										command = startDigit + endDigit;					    				  					    				
					    			}else if(command.substring(0,1).equals("十")){
					    				command = "10";
					    			}
					    		}else if(command.length() == 2&& command.substring(1).equals("十"))
					    		{//50
					    			String startDigit = command.substring(0,1);
									String endDigit = "0";
									startDigit = parseDigit(startDigit);
									command = startDigit + endDigit;
					    		}else{
					    			// Single numerals and plain digit strings go through
					    			// parseDigit. "七" becomes "7", and "42" passes through
					    			// unchanged.
					    			command = parseDigit(command);
					    		}
							
								
							}				
							int val = Integer.parseInt(command);
							if (val >= 0&& val < 100) { // 数字在100以内
								if (val < 10) {// 小于10
									// A single digit, e.g. 7, is sent as its one character "7".
									String sendCommand = command.substring(0, 1);
									sendCode(sendCommand);
								} else {// 发送两条指令
									// Two-digit values go out as two separate codes, e.g. 42 sends
									// "4", waits 300 ms on the calling thread, then sends "2".
									String sendCommand = command.substring(0, 1);
									String sendCommand2 = command.substring(1);
									sendCode(sendCommand);
									try {
										Thread.sleep(300);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									sendCode(sendCommand2);
								}
							}
						} catch (NumberFormatException e) { // 无法解析

						}
						return;
					}
					// 较长的语音作为文字输入发送
					sendCode("INPUT:"+command);
					return;
				}		
				// Reached only from a keyword match, so sendStr always holds one of the fixed
				// codes here.
				sendCode(sendStr);				
				
			}
			
	}
   @Override
	protected void onResume() {
	   
	   // Refreshes the status key on every resume, so a connection made or lost elsewhere shows up
	   // when the user comes back.
	   if ( ((MyApp) getApplication()).isConnected )
			findViewById(R.id.mtkButton03).setBackgroundResource(R.drawable.mtkb3);
		else
			findViewById(R.id.mtkButton03).setBackgroundResource(R.drawable.mtkb301);
	   
	   // The button label comes from the "name" entry of the private "com_huan_tv" preferences,
	   // with "Acme" shown when the entry is absent.
	   SharedPreferences sp = getSharedPreferences("com_huan_tv", Activity.MODE_PRIVATE);
	   String deviceName = sp.getString("name", "Acme");
	   ((Button)findViewById(R.id.mtkButton02)).setText( deviceName );
		
	   super.onResume();
	   }
	   /**
	    * Reloads CHTV.properties from app-private storage on every call. It returns "" if the file
	    * cannot be opened or read, and null if the file loads but has no such key, as
	    * Properties.getProperty does.
	    */
	   public String getPropValue(String key) {
			Properties prop;
			FileInputStream fin;
			String value = "";		
			try {
				prop = new Properties();		
				fin = openFileInput("CHTV.properties");		
				prop.load(fin);		
				fin.close();
				value = prop.getProperty(key);
				
			} catch (Exception e) {
				e.printStackTrace();
			}		
			return value;
		}
   @Override
    protected Dialog onCreateDialog(int id) {
            Dialog dialog = null;
            switch (id) {
            case DIALOG_IAT:
                    // The app id comes from the app_id string resource. The activity keeps the
                    // dialog it creates here and reuses it on later showDialog calls, so setup
                    // that must run on every show belongs in onPrepareDialog.
                    RecognizerDialog iatDialog = new RecognizerDialog(this,getString(R.string.app_id));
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
    protected void onPrepareDialog(int id, Dialog dialog) {
            switch (id) {
            case DIALOG_IAT:
                    // set recording sample rate
                    SpeechConfig.setRecordRate(16000);

                    //set engine type
                    ((RecognizerDialog) dialog).setEngine("sms");
                    // Clears the field so fillResultText appends only to the new session's text.
                    editText.setText(null);
                    break;
            default:
                    break;
            }

            super.onPrepareDialog(id, dialog);
    }
   
    @Override
    public void onExpandResult(ArrayList<HashMap<String, String>> arg0) {


    }
    
    @Override
    public void onPartialResult(String partialText) {
    	// Every '。' and '?' becomes a space before trimming, so "上。" is parsed as "上". Each
    	// partial result is parsed on its own, so one session can send several codes.
    	String resultVal =  partialText.replace('。', ' ').trim();
    	resultVal = resultVal.replace('?', ' ').trim();
    
    	parseCommand(resultVal);
            // The cleaned text is appended, not substituted, so partial results of one session
            // build up in the field after onPrepareDialog clears it.
            fillResultText(resultVal);

    }
    @Override
    public void onResult(String arg0, long arg1) {
    	
	}
    @Override
    public void onGrammarResult(ArrayList<GrammarResult> arg0) {

    }

    private void fillResultText( String result ) {
            editText.append(result);
            // Moves the cursor to the end so the newest recognized text stays visible.
            editText.setSelection(editText.length());
    }
    
    protected void onDestroy() {
    	((MyApp) getApplication()).isVideoPlaying = false;
    	// Frees the ToneGenerator made in onCreate; it is not used after this.
    	mToneGenerator.release();
	    super.onDestroy();
	}
}
