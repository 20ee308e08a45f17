/*
 * Turns taps on a remote-control layout, typed text and recognized speech into short string codes
 * written to the socket held by the application object. The numbered buttons and the pad buttons
 * share one click listener that maps each view id to a code for sendCode, then gives vibration or
 * tone feedback per the preferences read in onCreate. The pad buttons also share a touch listener
 * that swaps the pad background while pressed. Speech arrives from the iFlytek RecognizerDialog
 * through onPartialResult or from the system recognizer through onActivityResult, and both paths
 * hand the phrase to parseCommand, which sends a key code, a sequence of digit codes, or INPUT:
 * text. The connection button's dialog and onResume show the state of the application's
 * isConnected flag.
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

//键盘按下发送键值

public class ControllerActivity extends Activity implements RecognizerResultListener{
boolean keyreleased = true;
int mLastMotionX=0;
int mLastMotionY=0;
private int counter =0;
/**
 * Position of the recognition candidate last chosen in onActivityResult; the single-result path
 * sets it to 0 and reads it straight back to pick the phrase.
 */
private int index = 0;
private Vibrator mVibrator01;
private ToneGenerator mToneGenerator;
private EditText editText;
private LinearLayout sbLayout;
/**
 * Length in milliseconds of the DTMF tone played after each click when key sounds are on.
 */
private static final int TONE_LENGTH_MS = 100;
/**
 * bVirator and bSound are read from the default preferences in onCreate: vibration defaults to on
 * and the tone defaults to off.
 */
boolean bVirator,bSound,bConnect;
private Thread thread;
/**
 * Taken from the preference key tvControl, default true; when set, the voice button opens the
 * iFlytek dialog instead of the system recognizer.
 */
private boolean iflyInstalled;
/**
 * Managed-dialog id given to showDialog: onCreateDialog builds the RecognizerDialog for it once,
 * and onPrepareDialog reconfigures it before every showing.
 */
private static final int DIALOG_IAT = 2;
/**
 * Request code for the system speech recognizer; onActivityResult only handles results that carry
 * it.
 */
private static final int REQUEST_ASK_SHARE =1;  //声明返回新的请求值。

/**
 * Maps each clicked view id to the code string sent to the TV. An id with no case leaves buf null,
 * so nothing is sent but feedback still plays. Button03 sends nothing and opens the connection
 * dialog instead.
 */
private View.OnClickListener  clickListener = new View.OnClickListener()  {
    public void onClick(View v) {
    	String  buf = null;
        switch(v.getId()) {  
        case R.id.Button01:
			buf="10";
			break;
        case R.id.Button03:
			handleStatusKey();
			break;
        case R.id.Button04:
			buf="38";
			break;
        case R.id.Button05:
			buf="39";
			break;
        case R.id.Button06:
        	buf="40";
			break;
        case R.id.Button07:
        	buf="41";
			break;
        case R.id.Button08:
        	buf="1";
			break;
        case R.id.Button09:
        	buf="2";
			break;
        case R.id.Button10:
        	buf="3";
			break;
        case R.id.Button11:
        	buf="4";
			break;
        case R.id.Button12:
        	buf="5";
			break;
        case R.id.Button13:
        	buf="6";
			break;
        case R.id.Button14:
        	buf="7";
			break;
        case R.id.Button15:
        	buf="8";
			break;
        case R.id.Button16:
        	buf="9";
			break;
        case R.id.Button17:
        	buf="11";
			break;
        case R.id.Button18:
        	buf="0";
			break;
        case R.id.Button19:
        	buf="15";
			break;
        case R.id.Button20:
        	buf="30";  //HDMI
			break;
         case R.id.Button21:
        	buf="29";
			break;
        case R.id.Button22:
        	buf="26";   //选台
			break;
        case R.id.Button23:
        	buf="25";
			break;
        case R.id.Button24:
        	buf="46";
			break;
        case R.id.Button25:
        	buf="47";
			break;
        case R.id.Button26:
        	buf="14";
			break;
        case R.id.Button27:
        	buf="42";
			break;
        case R.id.Button28:
        	buf="49";
			break;
        case R.id.Button29:
        	buf="45";
			break;
        case R.id.Button30:
        	buf="43";
			break;
         case R.id.Button31:
        	buf="27";
			break;
         case R.id.Button32:
        	buf="28";
			break;
         case R.id.Button33:
        	buf="12";
			break;
         case R.id.Button34:
        	buf="48";
			break;
         case R.id.Button35:
        	buf="32";
			break;
        case R.id.Button36:
        	buf="23";
			break;
        case R.id.Button37:
        	buf="13";
			break;
        case R.id.Button38:
        	buf="33";
			break;
        case R.id.Button60:
        	buf="34";//红
			break;
        case R.id.Button61:
        	buf="35";//绿
			break;
        case R.id.Button62:
        	buf="36";//黄
			break;
        case R.id.Button63:
        	buf="37";//蓝
			break;
        case R.id.Button50:
        	buf="50";//图像
			break;
        case R.id.Button51:
        	buf="51";//声音
			break;
        case R.id.Button52:
        	buf="52";//休眠
			break;
        case R.id.Button53:
        	buf="53";//双屏
			break;
        case R.id.Button54:
        	buf="54";//比例
			break;
        case R.id.Button55:
        	buf="55"; //定时
        	break;
        case R.id.Button39:
        	buf="57"; //节目
        	break;
        case R.id.Button40:
        	buf="56"; //公共
        	break;
        case R.id.Button41:
        	buf="58"; //信息
        	break;
        // Pad codes match parseCommand's spoken words: 17 for 菜单, 18 上, 19 下, 20 左, 21 右, 22 OK,
        // 16 退出, 31 快捷 and 24 返回, so a tap and a phrase send the same string.
        case R.id.sb1:
        	buf="17";
        	break;
        case R.id.sb2:
        	buf="18";//代表上
        	break;
        case R.id.sb3:
        	buf="16";
        	break;
        case R.id.sb5:
        	buf="20";//左
        	break;
        case R.id.sb6:
        	buf="22";//确定
        	break;
        case R.id.sb7:
        	buf="21";//右
        	break;
        case R.id.sb9:
        	buf="31";//快捷
        	break;
        case R.id.sb10:
        	buf="19";//下
        	break;
        case R.id.sb11:
        	buf="24";
        	break;
     }
    	// Only a mapped id is sent; the connection button arrives here with buf still null.
    	if (buf!=null){
			sendCode(buf);
		}
			// Feedback runs on every click, including the connection button. The pattern is off 0
			// ms, on 0 ms, off 0 ms, on 100 ms, and repeat index -1 plays it once.
			if (bVirator)
	            mVibrator01.vibrate(new long[]{0,0,0,100},-1);
	        // Uses the music-stream generator created in onCreate at volume 80.
	        if (bSound)
	            mToneGenerator.startTone(ToneGenerator.TONE_DTMF_0,TONE_LENGTH_MS);
     }  
};

/**
 * The whole pad layout shows one background image at a time. Pressing a segment picks that
 * segment's image, and the four arrows share state5. Returning false leaves the event unconsumed,
 * so the click listener still fires and sends the code.
 */
private View.OnTouchListener touchListener = new View.OnTouchListener() {
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
        	switch(v.getId()) {
        	case R.id.sb1:
        		sbLayout.setBackgroundResource(R.drawable.state1);
        		break;
        	case R.id.sb2:
        		sbLayout.setBackgroundResource(R.drawable.state5);
        		break;
        	case R.id.sb3:
        		sbLayout.setBackgroundResource(R.drawable.state2);
        		break;
        	case R.id.sb5:
        		sbLayout.setBackgroundResource(R.drawable.state5);
        		break;
        	case R.id.sb6:
        		sbLayout.setBackgroundResource(R.drawable.state6);
        		break;
        	case R.id.sb7:
        		sbLayout.setBackgroundResource(R.drawable.state5);
        		break;
        	case R.id.sb9:
        		sbLayout.setBackgroundResource(R.drawable.state3);
        		break;
        	case R.id.sb10:
        		sbLayout.setBackgroundResource(R.drawable.state5);
        		break;
        	case R.id.sb11:
        		sbLayout.setBackgroundResource(R.drawable.state4);
        		break;
        	}
        } 
        else if (event.getAction() == MotionEvent.ACTION_UP) {
            // A release on any segment restores state0. Other actions, such as moves, leave the
            // pressed image as it is.
            sbLayout.setBackgroundResource(R.drawable.state0);
        }
        return false;
    }
};


/**
 * True only when an active network exists and reports itself available; a null from
 * getActiveNetworkInfo, meaning there is no active network, gives false.
 */
private boolean NetworkTest(){
    ConnectivityManager cManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo info = cManager.getActiveNetworkInfo();
    return info != null && info.isAvailable();
}
/**
 * Writes the code as raw text with no terminator or separator, so consecutive sends reach the
 * stream back to back. Any failure is printed and swallowed, including the NullPointerException
 * from a null socket, so callers get no signal that nothing was sent.
 */
private void sendCode(String buf){
	final Socket socket = ((MyApp)this.getApplication()).socket;
	try{		
		// A fresh PrintWriter wraps the socket stream on every call and is left open, because
		// closing it would also close the socket's output stream.
		PrintWriter sendout = new PrintWriter(new BufferedWriter(
                new OutputStreamWriter(socket.getOutputStream())),true);
		sendout.write(buf);
		sendout.flush();		
	}catch (Exception e){
		e.printStackTrace();
	}
}
   /**
    * Retries the address stored in the application by calling PreConnect and then socketConnect,
    * in that order, from the dialog's click callback. The status button switches to its connected
    * image b3, and connectOk is set, only if isConnected is true afterwards.
    */
   public void reConnected(){
	/////控制连接模块
	       String sIP =((MyApp)this.getApplication()).currentIp;
           ((MyApp)this.getApplication()).PreConnect(sIP);
           ((MyApp)this.getApplication()).socketConnect(sIP);
           if ( ((MyApp)this.getApplication()).isConnected){
           	 findViewById(R.id.Button03).setBackgroundResource(R.drawable.b3);
           	 ((MyApp)this.getApplication()).connectOk =true;
           }
   }
   /**
    * Picks its dialog from the application's isConnected flag: an info dialog naming the current
    * address, or a prompt to connect.
    */
   public void handleStatusKey() {  
	   if (((MyApp)getApplication()).isConnected){
	    new AlertDialog.Builder(this).setTitle("提示").setIcon(R.drawable.logo)
	    		.setMessage("已连接到："+((MyApp)getApplication()).currentIp).setPositiveButton("确定",
	    		new DialogInterface.OnClickListener() {
	    			public void onClick(DialogInterface dialog, int whichButton) {
		         }
	    		})
		        .show();
       }
	   else{  //重新连接
		   String strIp =((MyApp)getApplication()).currentIp;
		   String Title="首次连接";
		   String Text="请先扫描可控制的电视!";
		   // With no stored address the dialog asks the user to scan first; otherwise it offers to
		   // reconnect to the last address.
		   if (strIp!=null){
			 Title="重新连接";
		     Text= "连接到上次的地址：" + strIp + "?";
		   }
	     new AlertDialog.Builder(this).setTitle(Title).setIcon(R.drawable.logo)
	    		.setMessage(Text).setPositiveButton("确定",
	    		new DialogInterface.OnClickListener() {
	    			// The address is checked again at click time, so on a first connection the
	    			// confirm button only closes the dialog.
	    			public void onClick(DialogInterface dialog, int whichButton) {
		             //确定按钮事件
	    				if (((MyApp)getApplication()).currentIp!=null)
		             reConnected();
		         }
		     }).setNegativeButton("取消",
		      new DialogInterface.OnClickListener() {
		         public void onClick(DialogInterface dialog, int whichButton) {
		         }
		     }).show();
       }
   }
/** Called when the activity is first created. */
@Override
public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Android requires window features to be requested before setContentView, or it throws.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    // Keep-screen-on is decided once, at creation; onDestroy clears the application flag that
    // drives it.
    if (((MyApp)getApplication()).isVideoPlaying)                   //检测是否是处于视频播放，如果是，则屏幕常亮；
        getWindow().setFlags(   
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,   
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    setContentView(R.layout.controlleractivity);
    mVibrator01 = (Vibrator) getApplication().getSystemService(Service.VIBRATOR_SERVICE);
    // Volume 80 on ToneGenerator's 0 to 100 scale; the generator is released in onDestroy.
    mToneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC,80);  
    // The hardware volume keys now adjust the music stream, which is the stream the click tone
    // plays on.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);
    bVirator= PreferenceManager.getDefaultSharedPreferences(this).getBoolean("keyVibrate", true);
    bSound = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("keySound", false);
   
    iflyInstalled = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("tvControl", true);
    sbLayout=(LinearLayout)findViewById(R.id.LinearLayout09);
     Button inputButton=(Button)findViewById(R.id.inputButton);
     Button voiceButton=(Button)findViewById(R.id.voiceButton);
     editText=(EditText)findViewById(R.id.inputText);
     inputButton.setOnClickListener(new View.OnClickListener(){
     	public void onClick(View v){
     		 // Clears the field, replaces each ideographic full stop with a space and trims the
     		 // text, then sends it with the INPUT: prefix. An empty field still sends the bare
     		 // prefix.
     		 String strMsg=editText.getText().toString();
     		 //重置Edittxt
     		 editText.setText("");
     		 //去除句号
    		 strMsg= strMsg.replace('。', ' ').trim();
     		 sendCode("INPUT:"+strMsg);
     	}
     });
     voiceButton.setOnClickListener(new View.OnClickListener(){
     	public void onClick(View v){     		
     		if (iflyInstalled){                    //如果安装了科大讯飞的语音引擎
     		   showDialog(DIALOG_IAT);             //显示讯飞的语音识别对话框
     		}
     	    else{
             // When no installed app handles the recognize-speech intent, startActivityForResult
             // throws ActivityNotFoundException and a toast is shown instead.
             try {
            	 	//使用系统默认的语音识别对话框	
            	 	Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                    // The free-form model asks the recognizer for general dictation rather than
                    // web-search phrasing.
                    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                    intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "-长虹.智控-");
                    startActivityForResult(intent, REQUEST_ASK_SHARE);
             }
             catch (ActivityNotFoundException a) {                 //如果不支持语音识别功能，给用户提示；
                       Toast.makeText(ControllerActivity.this, "您的设备不支持！",Toast.LENGTH_LONG).show();
             }
     		}
     	}
     });
      // Button02 is not wired here; onResume only sets its label.
      findViewById(R.id.Button01).setOnClickListener(clickListener);
      findViewById(R.id.Button03).setOnClickListener(clickListener);
      findViewById(R.id.Button04).setOnClickListener(clickListener);
      findViewById(R.id.Button05).setOnClickListener(clickListener);
      findViewById(R.id.Button06).setOnClickListener(clickListener);
      findViewById(R.id.Button07).setOnClickListener(clickListener);
      findViewById(R.id.Button08).setOnClickListener(clickListener);
      findViewById(R.id.Button09).setOnClickListener(clickListener);
      findViewById(R.id.Button10).setOnClickListener(clickListener);
      findViewById(R.id.Button11).setOnClickListener(clickListener);
      findViewById(R.id.Button12).setOnClickListener(clickListener);
      findViewById(R.id.Button13).setOnClickListener(clickListener);
      findViewById(R.id.Button14).setOnClickListener(clickListener);
      findViewById(R.id.Button15).setOnClickListener(clickListener);
      findViewById(R.id.Button16).setOnClickListener(clickListener);
      findViewById(R.id.Button17).setOnClickListener(clickListener);
      findViewById(R.id.Button18).setOnClickListener(clickListener);
      findViewById(R.id.Button19).setOnClickListener(clickListener);
      findViewById(R.id.Button20).setOnClickListener(clickListener);
      findViewById(R.id.Button21).setOnClickListener(clickListener);
      findViewById(R.id.Button22).setOnClickListener(clickListener);
      findViewById(R.id.Button23).setOnClickListener(clickListener);
      findViewById(R.id.Button24).setOnClickListener(clickListener);
      findViewById(R.id.Button25).setOnClickListener(clickListener);
      findViewById(R.id.Button26).setOnClickListener(clickListener);
      findViewById(R.id.Button27).setOnClickListener(clickListener);
      findViewById(R.id.Button28).setOnClickListener(clickListener);
      findViewById(R.id.Button29).setOnClickListener(clickListener);
      findViewById(R.id.Button30).setOnClickListener(clickListener);
      findViewById(R.id.Button31).setOnClickListener(clickListener);
      findViewById(R.id.Button32).setOnClickListener(clickListener);
      findViewById(R.id.Button33).setOnClickListener(clickListener);
      findViewById(R.id.Button34).setOnClickListener(clickListener);
      findViewById(R.id.Button35).setOnClickListener(clickListener);
      findViewById(R.id.Button36).setOnClickListener(clickListener);
      findViewById(R.id.Button37).setOnClickListener(clickListener);
      findViewById(R.id.Button38).setOnClickListener(clickListener);
      findViewById(R.id.Button39).setOnClickListener(clickListener); //节目
      findViewById(R.id.Button40).setOnClickListener(clickListener); //公共
      findViewById(R.id.Button41).setOnClickListener(clickListener); //信息
      
      findViewById(R.id.Button50).setOnClickListener(clickListener);//图像
      findViewById(R.id.Button51).setOnClickListener(clickListener);//声音
      findViewById(R.id.Button52).setOnClickListener(clickListener);//休眠
      findViewById(R.id.Button53).setOnClickListener(clickListener);//双屏
      findViewById(R.id.Button54).setOnClickListener(clickListener);//比例
      findViewById(R.id.Button55).setOnClickListener(clickListener);//定时
      
      findViewById(R.id.Button60).setOnClickListener(clickListener);//红色
      findViewById(R.id.Button61).setOnClickListener(clickListener);//绿色
      findViewById(R.id.Button62).setOnClickListener(clickListener);//黄色
      findViewById(R.id.Button63).setOnClickListener(clickListener);//蓝色  
      
      // Each pad button gets both listeners. The touch listener runs first and returns false, so
      // the click still reaches clickListener.
      findViewById(R.id.sb1).setOnClickListener(clickListener);
      findViewById(R.id.sb2).setOnClickListener(clickListener);
      findViewById(R.id.sb3).setOnClickListener(clickListener);
      findViewById(R.id.sb5).setOnClickListener(clickListener);
      findViewById(R.id.sb6).setOnClickListener(clickListener);
      findViewById(R.id.sb7).setOnClickListener(clickListener);
      findViewById(R.id.sb9).setOnClickListener(clickListener);
      findViewById(R.id.sb10).setOnClickListener(clickListener);
      findViewById(R.id.sb11).setOnClickListener(clickListener);
      
      findViewById(R.id.sb1).setOnTouchListener(touchListener);
      findViewById(R.id.sb2).setOnTouchListener(touchListener);
      findViewById(R.id.sb3).setOnTouchListener(touchListener);
      findViewById(R.id.sb5).setOnTouchListener(touchListener);
      findViewById(R.id.sb6).setOnTouchListener(touchListener);
      findViewById(R.id.sb7).setOnTouchListener(touchListener);
      findViewById(R.id.sb9).setOnTouchListener(touchListener);
      findViewById(R.id.sb10).setOnTouchListener(touchListener);
      findViewById(R.id.sb11).setOnTouchListener(touchListener);

}

@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Results that are cancelled or that carry another request code go only to super.
    if (requestCode == REQUEST_ASK_SHARE && resultCode == Activity.RESULT_OK) {   //判断系统语音对话框是否识别成功；
    	   ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);   //将识别的结果放到arraylist数组中，所有可能的结果都会在这个数组里面，放在数组前面的结果是最有可能被识别的结果；
    	   // The candidates are copied into an array because the dialog's single-choice call used
    	   // here takes an array.
    	   final String[] resut = new String[results.size()];                        //建立一个可以显示的数组                             
    	   for (int i = 0; i < results.size() ; i++) {                       //遍历数组里所有的结果；
    		   resut[i] = results.get(i);
    	   }
    	    
    	   //创建一个列表，用于显示所有的结果；
				if(results.size()>1){         //如果系统语音对话框可能识别的结果有一个以上；则建立列表显示出识别到所有的可能的结果；             
                   // With several candidates the first is pre-checked, but nothing is sent until
                   // the user taps an item. The tap fills the field, records index, closes the
                   // dialog and parses the phrase; Cancel sends nothing.
                   new AlertDialog.Builder(this).setTitle("结果列表")         
                           .setSingleChoiceItems(                        
                            resut, 0, new DialogInterface.OnClickListener() {    
                               @Override                     
                               public void onClick(DialogInterface dialog, int which) {                                                            
                                       editText.setText(resut[which]);    
                                       index=which;
                                       dialog.dismiss();
                                       parseCommand(resut[which]);
                               }
                               }).setNegativeButton("取消", null).show();   
				}
				else if(results.size()==1){								//如果放回的识别结果只有一个，那么将这个结果填充到文本输入框；
		             editText.setText(resut[0]);
		             index=0;
		             parseCommand(resut[index]);
				}
   }
   super.onActivityResult(requestCode, resultCode, data);
}
/**
 * Maps one Chinese numeral from 一 to 九 to its ASCII digit. Anything else, such as 十, 零 or a longer
 * string, comes back unchanged, so a later Integer.parseInt rejects it unless it is already made
 * of digits.
 */
public String parseDigit(String string) {
	String str = string;
	if (str.equals("一")) {
		str = "1";
	} else if (str.equals("二")) {
		str = "2";

	} else if (str.equals("三")) {
		str = "3";
	} else if (str.equals("四")) {
		str = "4";
	} else if (str.equals("五")) {
		str = "5";
	} else if (str.equals("六")) {
		str = "6";
	} else if (str.equals("七")) {
		str = "7";
	} else if (str.equals("八")) {
		str = "8";
	} else if (str.equals("九")) {
		str = "9";
	}
	return str;
}

/**
 * Turns a recognized phrase into codes: exact command words map to single key codes, phrases under
 * four characters are read as a channel number from 0 to 99 and sent digit by digit, and longer
 * phrases are sent as INPUT: text.
 */
public void parseCommand(String rStr) {
	// An empty phrase sends nothing.
	if ((!(rStr.equals(""))) && ((rStr != null) && (rStr.length() != 0))) {
		String sendStr = "";
		if (rStr.equals("菜单")) {
			sendStr = "17";
		} else if (rStr.equals("关机")) {
			sendStr = "10";
		} else if (rStr.equals("AV")|| rStr.equals("av")) {
			sendStr = "15";
		} else if (rStr.equals("上")) {
			sendStr = "18";
		} else if (rStr.equals("下")) {
			sendStr = "19";
		} else if (rStr.equals("左")) {
			sendStr = "20";
		} else if (rStr.equals("右")) {
			sendStr = "21";
		} else if (rStr.equals("静音")) {
			sendStr = "11";
		} else if (rStr.equals("OK")||rStr.equals("ok")) {
			sendStr = "22";
		} else if (rStr.equals("显示")) {
			sendStr = "23";
		} else if (rStr.equals("返回")) {
			sendStr = "24";
		} else if (rStr.equals("快捷")) {
			sendStr = "31";
		}else if (rStr.equals("退出")) {
			sendStr = "16";
		} else {
			// 短文本按中文数字解析为频道号
			if (rStr.length() < 4) {
				try {
					// Three characters with 十 in the middle: 二十五 becomes 2 plus 5, giving 25. A
					// three-character string without it stays as it is, so 一二三 fails parsing and
					// 123 parses but falls outside the range.
					if (rStr.length() > 2) {
						String strFront1 = rStr.substring(1, 2);
						if (strFront1.equals("十")) {

							String strFront = rStr.substring(0, 1);
							String strBack = rStr.substring(2);
							strFront = parseDigit(strFront);
							strBack = parseDigit(strBack);
							rStr = strFront + strBack;
						}
					} else if (rStr.length() <= 2) {
						// Leading 十: 十五 becomes 1 plus 5, giving 15, and 十 alone becomes 10.
						String strFront1 = rStr.substring(0, 1);
						if (strFront1.equals("十")) {
							if (rStr.length() == 2) {
								String strFront = "1";
								String strBack = rStr.substring(1);
								strBack = parseDigit(strBack);
								rStr = strFront + strBack;
							} else {
								strFront1 = rStr.substring(0, 1);
								if (strFront1.equals("十")) {
									rStr = "10";
								}
							}
						} else {
							// A trailing 十 gives tens: 三十 becomes 30. Any other two-character
							// string is kept, so 12 parses but 五六 does not.
							if (rStr.length() == 2) {
								strFront1 = rStr.substring(1);
								if (strFront1.equals("十")) {
									String strFront = rStr.substring(0, 1);
									String strBack = "0";
									strFront = parseDigit(strFront);
									rStr = strFront + strBack;
								}
							} else {
								// A single character goes through parseDigit, so 七 becomes 7, and
								// an ASCII digit passes through unchanged.
								rStr = parseDigit(rStr);
							}
						}
					}

					// Text that is not a number throws NumberFormatException, which the empty
					// catch below turns into a silent drop.
					int temnum = Integer.parseInt(rStr);
					String snd1, snd2;
					// Values below 10 send one digit; 10 to 99 send the first character, wait,
					// then send the second, so 25 sends 2 and then 5. Negative or larger values
					// send nothing.
					if (temnum >= 0 && temnum < 100) {
						if (temnum < 10) {
							snd1 = rStr.substring(0, 1);
							sendCode(snd1);
						} else {
							snd1 = rStr.substring(0, 1);
							snd2 = rStr.substring(1);
							sendCode(snd1);
	
							try {
								// The sleep blocks the calling thread for 300 ms between the two
								// digit codes; on the dialog and onActivityResult paths that is
								// the main thread.
								Thread.sleep(300);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							sendCode(snd2);
						}

					}
				} catch (NumberFormatException e) {
				}
				// Returning here skips the final sendCode, so the empty sendStr of a short phrase
				// is never sent.
				return;
			}
			else {
				
				// A phrase of four or more characters that is not a command word goes to the TV as
				// free text.
				sendStr = "INPUT:"+rStr;
			}

		}
		sendCode(sendStr);	
	}}

@Override
protected void onResume(){
	   // Refreshes the status button on every return to the activity: b3 when connected, b4
	   // otherwise.
	   if (((MyApp)getApplication()).isConnected)
	      findViewById(R.id.Button03).setBackgroundResource(R.drawable.b3);
	   else
		  findViewById(R.id.Button03).setBackgroundResource(R.drawable.b4); 
	 // "SyvoVio" is shown when no name has been stored.
	 String strCname =getSharedPreferences("com_huan_tv", MODE_PRIVATE).getString("name", "SyvoVio");
	 ((Button)findViewById(R.id.Button02)).setText(strCname);
   super.onResume();	 
}
/**
 * Loads CHTV.properties from app-private storage on every call. A missing key returns null from
 * getProperty, while a missing file or a read error is printed and returns the empty string.
 */
public String getPropValue(String key){
	  String tvName="";
	 try {
		  Properties prop=new Properties();  
		  FileInputStream fin = null;  
		     fin = openFileInput("CHTV.properties"); 
		     prop.load(fin);  
		     fin.close();
		     tvName=prop.getProperty(key); 
		    } catch (Exception e) {  
		       e.printStackTrace();  
		    } 
	  return tvName;
  }
  
/**
 * The framework calls this only on the first showDialog for an id and then reuses the dialog it
 * returns, so one RecognizerDialog serves every voice press and reports to this activity's
 * listener methods.
 */
@Override
protected Dialog onCreateDialog(int id) {
    Dialog dialog = null;
    switch (id) {
    case DIALOG_IAT:
        RecognizerDialog iatDialog = new RecognizerDialog(this,getString(R.string.app_id));  //科大讯飞语音识别对话框，参数一是传递实例
        iatDialog.setListener(this);                         //继承来自RecognizerResultListener识别结果监听，要实现里面的部分方法
        dialog = iatDialog;                                  //返回一个dialog语音识别对话框；
        break;  
    default:
        dialog = super.onCreateDialog(id); //如果不是 iat引擎对话框， 把得到的id有系统自动创建；
    }
    return dialog;
}

/**
 * Runs before every showing, so the 16000 Hz record rate, the engine setting and the cleared field
 * are applied on each voice-button press.
 */
@Override
protected void onPrepareDialog(int id, Dialog dialog) {
    switch (id) {
    case DIALOG_IAT:
        //语音听写录音设置语音采样率的接口 DIALOG_IAT = 2;
    	SpeechConfig.setRecordRate(16000);	
        //语音听写参数设置
    	((RecognizerDialog)dialog).setEngine("sms");
        // Clearing matters here because fillResultText appends partial results instead of
        // replacing the text.
        editText.setText(null);
    default:
    }
    super.onPrepareDialog(id, dialog);
}

@Override
public void onExpandResult(ArrayList<HashMap<String, String>> results) {
}

/**
 * Only partial results drive commands; the expanded, final and grammar callbacks do nothing. Each
 * partial result is parsed and shown on its own, so 二十五。 sends 2 and then 5 and appends 二十五 to the
 * field.
 */
@Override
public void onPartialResult(String result) {
	String str = result.replace('。',' '); 
    str=str.trim();
    // Only the ASCII question mark is replaced, and the text is trimmed again so a trailing mark
    // leaves no space.
    str=str.replace('?',' ').trim();
	parseCommand(str);
	fillResultText(str);
}

@Override
public void onResult(String result, long time) {
}


@Override
public void onGrammarResult(ArrayList<GrammarResult> results) {
}

/**
 * Appends instead of replacing, so the field builds up every partial result since onPrepareDialog
 * cleared it, and the cursor is moved to the end.
 */
private void fillResultText(String result) {
	editText.append(result);	
	editText.setSelection(editText.length());
}

@Override
protected void onDestroy() {
    
   ((MyApp)getApplication()).isVideoPlaying =false;
   // Releases the generator's native resources; it must not be used after this, and a new activity
   // instance creates its own.
   mToneGenerator.release();
   super.onDestroy();
}
}
