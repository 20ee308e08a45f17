/*
 * Turns touches on an on-screen pad into text mouse commands, each sent as its own UDP datagram to
 * port 7777 at the address taken from the application object. Typed or spoken text goes instead
 * over the TCP socket that the application object holds. The field button's touch listener
 * computes deltas and detects double-taps, then hands off to sendMovelocation through the shared
 * fields x, y, left and flag; the wheel button produces scroll steps. The two click buttons send
 * fixed event codes. Voice input fills the text box through either the com.iflytek
 * RecognizerDialog or the platform speech recognizer, chosen by a preference.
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
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.HashMap;

// 鼠标控制界面
public class MouseActivity extends Activity implements RecognizerResultListener{

	/**
	 * Position of the latest ACTION_DOWN on the field. A move more than 40 px from it on either
	 * axis cancels a pending double-tap.
	 */
	float x1, y1;
	float x2, y2;
	/**
	 * Integer position that the next move delta is measured from. It is updated only when a delta
	 * is produced.
	 */
	int lastx = 0;
	int lasty = 0;
	ImageView image;
	ViewGroup.LayoutParams params;
	TextView view;
	float touchX, touchY;
	Button btnleft, btnright;
	InetAddress addr1;
	/**
	 * Double-tap state: touchcount counts downs, and time1/time2 hold their times in milliseconds.
	 */
	int touchcount = 0;
	/**
	 * wheely1 is fixed at ACTION_DOWN, so each scroll step is measured from where the finger first
	 * landed, not from the previous move.
	 */
	int wheely1 = 0, wheely2 = 0, wheelx1 = 0, wheelx2 = 0;
	long time1 = 0, time2 = 0, time3 = 0;
	/**
	 * 1 from the down that completes a double-tap until the next up. While it is 1,
	 * sendMovelocation sends event 11 with tripled deltas.
	 */
	int left = 0;
	/**
	 * Counts wheel move events, so that only one move in four sends a scroll command.
	 */
	int movecount = 0; // dropping frame for better movement
	
	public final static int MENU_CONTROLLER = Menu.FIRST;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mouse);
		btnleft = (Button) findViewById(R.id.Mouseleft);
		btnright = (Button) findViewById(R.id.Mouseright);

		Button fieldBtn = (Button) findViewById(R.id.MouseField);
		fieldBtn.setOnTouchListener(touchListener);

		Button wheelBtn = (Button) findViewById(R.id.MouseWheel);
		wheelBtn.setOnTouchListener(wheelTouchListener);

		try {
			// The socket is bound locally to the same port it sends to, or to any free port
			// while another screen holds that one. Any other failure here is swallowed. client or
			// addr1 then stays null, and every later send fails inside its own catch, only
			// printing a stack trace.
			try {
				client = new DatagramSocket(PORT);
			} catch (SocketException e) {
				client = new DatagramSocket();
			}
			client.setSoTimeout(2000);
			// The target address is resolved once here, so a later change to currentIp is not
			// picked up until the activity is created again.
			addr1 = InetAddress.getByName(((MyApp) getApplication()).currentIp);
		} catch (Exception e) {
		} 
		btnleft.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The left button sends event code 7 with zero offsets; the right button below
				// sends code 2.
				sendMouseEvent("MOUSESIM:EVENT=7,X=0Y=0");
			}
		});

		btnright.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				sendMouseEvent("MOUSESIM:EVENT=2,X=0Y=0");
			}
		});
		

		// 语音输入对话框
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		// Preference "tvControl", default true, picks the recognizer: true shows the
		// RecognizerDialog, false launches the platform RecognizerIntent.
		iflyInstalled = pref.getBoolean("tvControl", true);
		
		Button btnSend = (Button) findViewById(R.id.sendButton);	
		Button btnVoice = (Button) findViewById(R.id.voiceButton1);
		editText = (EditText) findViewById(R.id.EditText1);	
		btnSend.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v)
			{
				String text_tmp = editText.getText().toString();
				editText.setText("");
				// The ideographic full stop becomes a space and the ends are trimmed, so "你好。" is
				// sent as "INPUT:你好". An empty box still sends "INPUT:".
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
						Toast.makeText(MouseActivity.this, "您的设备不支持！", Toast.LENGTH_LONG).show();
					}
				}
			}
		});
	}
	

	private static final int REQUEST_ASK_SHARE = 1;

	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		// Only a successful answer to this screen's own speech request is used; a cancelled
		// recognition changes nothing.
		if (requestCode == REQUEST_ASK_SHARE && resultCode == RESULT_OK) {
			ArrayList<String> ret = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			final String[] resut = new String[ret.size()];
			for (int i = 0; i < ret.size(); i++) {
				resut[i] = ret.get(i);
			}
			// With several candidates, a single-choice list opens with the first preselected, and
			// a pick replaces the box text. A single candidate is filled in directly; an empty
			// list leaves the box as it is.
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
	 * True only between ACTION_DOWN and ACTION_UP on the field; sendMovelocation sends nothing
	 * while it is false.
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

				// The first down stores time1. A second down within 700 ms sends event 9 and sets
				// left, which starts a drag; a slower second down only resets the counter.
				// Example: downs at 0 ms and 500 ms start a drag; downs at 0 ms and 900 ms do not,
				// and the next down counts as a first tap again.
				touchcount++;
				if (touchcount == 1) {
					time1 = System.currentTimeMillis();
				} else if (touchcount == 2) {
					time2 = System.currentTimeMillis();
					if ((time2 - time1) < 700) {
						touchcount = 0;
						time1 = 0;
						time2 = 0;
						left = 1;
						sendMouseEvent("MOUSESIM:EVENT=9,X=0Y=0");
					} else {
						touchcount = 0;
						time1 = 0;
						time2 = 0;
						left = 0;
					}
				}
				break;

			case MotionEvent.ACTION_UP:
				flag = false; // 关闭发送开关
				// Every lift sends event 10 and ends any drag, whether or not event 9 was sent
				// before it.
				sendMouseEvent("MOUSESIM:EVENT=10,X=0Y=0");
				left = 0;
				break;

			case MotionEvent.ACTION_MOVE:
				touchX = event.getX();
				touchY = event.getY();

				// An unchanged integer position sends nothing and leaves lastx/lasty as they are.
				if ((lastx == (int) touchX) && (lasty == (int) touchY)) {
					x = 0;
					y = 0;
				} else {
					// Moving more than 40 px from the down point clears the tap counter, so a
					// swipe followed by a tap is not taken as a double-tap.
					if ((Math.abs(touchX - x1) > 40) || (Math.abs(touchY - y1) > 40)) {
						touchcount = 0;
						time1 = 0;
						time2 = 0;
					}
					// Example: lastx,lasty = (100,200) and the finger at (103.6,195.2) gives x=3
					// and y=-5, and the new reference point becomes (103,195).
					x = (int) (touchX - lastx);
					y = (int) (touchY - lasty);
					lastx = (int) touchX;
					lasty = (int) touchY;
					sendMovelocation();
				}
			default:
				break;
			}
			return false;
		}
	};

	private View.OnTouchListener wheelTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Records the starting point for the scroll measurement.
				wheely1 = (int) event.getY();
				wheelx1 = (int) event.getX();
				break;

			case MotionEvent.ACTION_UP: // No Use First
				break;

			case MotionEvent.ACTION_MOVE:
				wheely2 = (int) event.getY();
				wheelx2 = (int) event.getX();
				// The first move sends; movecount is then reset and incremented, so the next sends
				// happen on moves 5, 9 and so on.
				if (movecount%4 == 0) {
					// The offset from the down point is divided by 5, truncating toward zero, and
					// its sign is flipped: finger up gives a positive value. A quotient of 0
					// becomes 1 upward and -1 otherwise. Examples: offset -23 gives "4", 12 gives
					// "-2", 3 gives "-1".
					int x_tmp = wheely2 - wheely1;
					boolean xflag = false;
					if (x_tmp < 0)
						xflag = true;
					x_tmp /= 5;
					String strV = null;
					if (x_tmp == 0 )
						x_tmp = xflag ? 1 : -1;
					else if (xflag ) 
						x_tmp = Math.abs(x_tmp);
					else 
						strV = "-";
				
					if (strV != null)
						strV += Integer.toString(x_tmp);					
					else 
						strV = Integer.toString(x_tmp);
					
					// The scroll amount goes in the X slot, and Y is always 0.
					sendMouseEvent("MOUSESIM:EVENT=12,X=" + strV + "Y=0");
					movecount = 0;
				}
				movecount++;
			default:
				break;
			}
			return false;
		}
	};

	String sendstr;
	/**
	 * Pending delta, written by the field listener and consumed by sendMovelocation.
	 */
	int x, y;

	/**
	 * A plain move uses event 1 with the delta as it is. A drag uses event 11 with the delta times
	 * 3, so (2,-1) is sent as "MOUSESIM:EVENT=11,X=6Y=-3". A zero delta is not sent. The delta is
	 * cleared only while flag is set.
	 */
	private void sendMovelocation() {

		int adjust = 1;
		String event;
		if ( left == 1) {
			event = "11";
			adjust = 3;
		}
		else
			event = "1";
		sendstr = "";
		sendstr = "MOUSESIM:EVENT=" + event + ",X=";
		sendstr = sendstr.concat(Integer.toString(x * adjust));
		sendstr = sendstr.concat("Y=");
		sendstr = sendstr.concat(Integer.toString(y * adjust));
		if (flag) {
			if (x != 0 || y != 0) {
				sendlocation(sendstr);
			}
			x = 0;
			y = 0;
		}
	}

	/*
	 * UDP set up
	 */
	private final static int PORT = 7777; // Port number for sending
	private DatagramSocket client = null;
	private DatagramPacket sendPacket = null;

	/**
	 * Encodes the text with the platform default charset and sends it as one datagram to
	 * addr1:PORT, replacing sendPacket each time. Any failure is only printed.
	 */
	public void sendlocation(String locastr) {
		try {
			byte[] sendBuf;
			sendBuf = locastr.getBytes();
			sendPacket = new DatagramPacket(sendBuf, sendBuf.length, addr1, PORT);
			client.send(sendPacket);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Wraps the socket's stream in a new PrintWriter on every call and writes the message with no
	 * line terminator. The explicit flush is needed because PrintWriter's autoflush acts only on
	 * println, printf and format. PrintWriter keeps its own write errors to itself, so the catch
	 * sees only failures such as a null socket or getOutputStream throwing.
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
	 * The Activity's managed-dialog mechanism creates the recognizer dialog once per id. Its
	 * listener is this activity, so recognized text arrives in onPartialResult.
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
	 * Runs before every showing: sets a 16000 Hz recording rate and the "sms" engine, and empties
	 * the box so new recognition replaces earlier text.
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
	/**
	 * Strips ideographic full stops and ASCII '?', then trims only the ends. Each partial result
	 * is appended, so the pieces add up in the box.
	 */
	@Override
	public void onPartialResult(String text) {
		text = text.replace('。', ' ').trim();
		text = text.replace('?', ' ').trim();
		fillResultText(text);
	}

	/**
	 * Does nothing; recognized text reaches the box only through onPartialResult.
	 */
	@Override
	public void onResult(String arg0, long arg1) {
		
		
	}
	
	@Override
	public void onGrammarResult(ArrayList<GrammarResult> arg0) {
		
	}
	
	/**
	 * Appends the text and moves the cursor to the end of the box.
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
		// Opens ControllerActivity on top of this screen, then still returns the superclass
		// result.
		case MENU_CONTROLLER:
			Intent itent = new Intent();
			itent.setClass(MouseActivity.this,ControllerActivity.class);
			startActivity(itent);
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/************************************************************************************************/
	private void sendMouseEvent(String msg) {
		try {
			byte[] sendBuf;
			sendBuf = msg.getBytes();
			sendPacket = new DatagramPacket(sendBuf, sendBuf.length, addr1, PORT);
			// Same datagram path as sendlocation, used for the fixed click, press, release and
			// scroll commands.
			client.send(sendPacket);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	
	@Override
	protected void onDestroy() {
		// Closes the UDP socket so that port 7777 can be bound again. The TCP socket belongs to
		// MyApp and stays open.
		if (client != null && !client.isClosed())
			client.close();
		super.onDestroy();
	}
}
