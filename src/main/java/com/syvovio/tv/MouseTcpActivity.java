/*
 * Sends mouse moves, clicks and text as text commands over the single TCP socket held by the
 * application object. The field button's touch listener arms the flag on down and disarms it on
 * up, and stores each move's delta in x and y for sendMovelocation. A delta is produced only when
 * both coordinates change. Each click sends a press and a release 200 ms apart, and each move is
 * followed by a 20 ms sleep. Both waits run in the listener that handled the touch or click. Voice
 * and typed text fill and send the box in the same way as the mouse screen that uses datagrams.
 */
package com.syvovio.tv;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.msc.isr.GrammarResult;
import com.iflytek.speech.SpeechConfig;
import com.iflytek.ui.RecognizerDialog;
import com.iflytek.ui.RecognizerResultListener;

import java.io.BufferedWriter;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;

// 鼠标控制界面
public class MouseTcpActivity extends Activity implements RecognizerResultListener {

	/**
	 * Position of the latest down; used only to seed lastx/lasty.
	 */
	float x1, y1;
	float x2, y2;
	/**
	 * Integer position that the next move delta is measured from.
	 */
	int lastx = 0;
	int lasty = 0;
	ImageView image;
	ViewGroup.LayoutParams params;
	TextView view;
	float touchX, touchY;
	Button btnleft, btnright;

	public final static int MENU_CONTROLLER = Menu.FIRST;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mousetcp);
		btnleft = (Button) findViewById(R.id.Mouseleft);
		btnright = (Button) findViewById(R.id.Mouseright);

		Button fieldBtn = (Button) findViewById(R.id.MouseField);
		fieldBtn.setOnTouchListener(touchListener);

		btnleft.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The press and release are written back to back on the same stream with no
				// separator. SystemClock.sleep holds the click handler, and with it the UI thread,
				// for 200 ms between them.
				SendToTVMsg("MOUSEMOVE:LEFTCLICK:true");
				SystemClock.sleep(200);
				SendToTVMsg("MOUSEMOVE:LEFTCLICK:false");	
			}	
		});

		btnright.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				SendToTVMsg("MOUSEMOVE:RIGHTCLICK:true");
				SystemClock.sleep(200);
				SendToTVMsg("MOUSEMOVE:RIGHTCLICK:false");		
				
			}
		});
		
		// 语音输入对话框
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		// Preference "tvControl", default true: true uses the RecognizerDialog, false the platform
		// RecognizerIntent.
		iflyInstalled = pref.getBoolean("tvControl", true);
		
		Button btnSend = (Button) findViewById(R.id.sendButton);	
		Button btnVoice = (Button) findViewById(R.id.voiceButton1);
		editText = (EditText) findViewById(R.id.EditText1);	
		btnSend.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				String text_tmp = editText.getText().toString();
				editText.setText("");
				// The ideographic full stop becomes a space and the ends are trimmed before
				// "INPUT:" is prefixed. An empty box still sends "INPUT:".
				text_tmp = text_tmp.replace('。', ' ').trim();
				SendToTVMsg("INPUT:"+text_tmp);
					
			}
		});
		btnVoice.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				
				if (iflyInstalled) {
					showDialog(DIALOG_IAT);
				} else {
					try {
						Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
						intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
						// 提示文字
						intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "-示例.智控-");
						// 开始录音
						startActivityForResult(intent, REQUEST_ASK_SHARE);
					} catch (ActivityNotFoundException e) {	
						Toast.makeText(MouseTcpActivity.this, "您的设备不支持！", Toast.LENGTH_LONG).show();
					}
				}
			}
		});
	}

	private static final int REQUEST_ASK_SHARE = 1;

	@SuppressWarnings({ "unchecked", "static-access" })
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		if (requestCode == REQUEST_ASK_SHARE && resultCode == RESULT_OK) {
			ArrayList<String> ret = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			final String[] resut = new String[ret.size()];
			for (int i = 0; i < ret.size(); i++) {
				resut[i] = ret.get(i);
			}
			// Several candidates open a single-choice list; one candidate is filled in directly;
			// none leaves the box unchanged.
			if ( ret.size() > 1) {
				new AlertDialog.Builder(this).setTitle("结果列表").setSingleChoiceItems(resut,0, new DialogInterface.OnClickListener() {


					public void onClick(DialogInterface dialog, int which) {
						editText.setText(resut[which]);
						dialog.dismiss();
					}
				})
				.setNegativeButton("取消",null).show();
			} else if (ret.size() == 1) {
				editText.setText(resut[0]);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * True only between down and up on the field; it gates every move message.
	 */
	private boolean flag = false; // 发包开关

	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				x1 = event.getX();
				y1 = event.getY();
				flag = true; // 打开发送开关
				lastx = (int) x1;
				lasty = (int) y1;
				break;

			case MotionEvent.ACTION_UP:
				flag = false; // 关闭发送开关
				break;

			case MotionEvent.ACTION_MOVE:
				touchX = event.getX();
				touchY = event.getY();
				// 仅当横纵坐标都变化时才发送位移
				if ((lastx == (int) touchX) || (lasty == (int) touchY)) {
					x = 0;
					y = 0;
				} else {
					// Because lastx/lasty move only here, motion along one axis accumulates.
					// Example: from (100,200), moves to (103,200) and (106,200) send nothing, then
					// (108,201) sends X=8 Y=1 in one message.
					x = (int) (touchX - lastx);
					y = (int) (touchY - lasty);
					lastx = (int) touchX;
					lasty = (int) touchY;
					sendMovelocation();
				}
				break;
			default:
				break;
			}
			return false;
		}
	};
	String sendstr;
	/**
	 * Pending delta, set by the listener and cleared in sendMovelocation while flag is set.
	 */
	int x, y;

	/**
	 * Builds "MOUSEMOVE:X=<dx>Y=<dy>" with no comma between the fields. After each sent move the
	 * 20 ms sleep holds the touch thread, so at most about 50 moves are sent per second.
	 */
	private void sendMovelocation() {
		sendstr = "";
		sendstr = "MOUSEMOVE:X=";
		sendstr = sendstr.concat(Integer.toString(x));
		sendstr = sendstr.concat("Y=");
		sendstr = sendstr.concat(Integer.toString(y));
		if (flag) {
			if (x != 0 || y != 0) {
				SendToTVMsg(sendstr);
				SystemClock.sleep(20);
			}
			x = 0;
			y = 0;
		}
	}
	
	/**
	 * Creates a new PrintWriter on every call and writes the message without a terminator. The
	 * explicit flush is needed since autoflush covers only println, printf and format. Only a null
	 * socket or a failing getOutputStream reaches the catch, where it is printed.
	 */
	private void SendToTVMsg(String msg) 
	{
		Socket socket=((MyApp)this.getApplication()).socket;
		PrintWriter out;
		
		try {
			out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream())), true);
			out.write(msg);
			out.flush();
			
		} catch (Exception ex) {
			
			ex.printStackTrace();
		}
		
	}
	

	
	/*******
	 * 语音解析
	 ******/
	private static final int DIALOG_IAT = 2;
	private EditText editText;
	private boolean iflyInstalled;

	/**
	 * Built once by the managed-dialog mechanism, with this activity as the listener that receives
	 * recognition results.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_IAT:
			RecognizerDialog iatDialog = new RecognizerDialog(this, getString(R.string.app_id));
			iatDialog.setListener(this);
			dialog = iatDialog;
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
	
	/**
	 * Before each showing it sets a 16000 Hz rate and the "sms" engine and clears the box.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case DIALOG_IAT:
			SpeechConfig.setRecordRate(16000);

			String engine = "sms";
			
			((RecognizerDialog) dialog).setEngine(engine);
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
	public void onPartialResult(String text) {
		// Each partial result has its ideographic full stops and '?' replaced, is trimmed at the
		// ends and then appended to the box.
		text = text.replace('。', ' ').trim();
		text = text.replace('?', ' ').trim();
		fillResultText(text);
	}

	@Override
	public void onResult(String arg0, long arg1) {
		
		
	}
	
	@Override
	public void onGrammarResult(ArrayList<GrammarResult> arg0) {
		
	}
	
	/**
	 * Appends the text and places the cursor after it.
	 */
	private void fillResultText(String result) {
		editText.append(result);
		editText.setSelection(editText.length());// 焦点转到最后位置
	}
		
	
    /*********************************************************************************/
	//菜单栏
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MENU_CONTROLLER, 0, "遥控TV").setIcon(R.drawable.icon_remote);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch (item.getItemId()) {
		
		// Starts ControllerActivity and then returns the superclass result.
		case MENU_CONTROLLER:
			Intent itent = new Intent();
			itent.setClass(MouseTcpActivity.this,ControllerActivity.class);
			startActivity(itent);
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
}
