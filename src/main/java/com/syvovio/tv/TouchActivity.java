/*
 * Turns the screen into a remote touchpad for the connected device. Key presses and the initial
 * touch-area size go as plain strings over MyApp's shared TCP socket, while each handled finger
 * event is sent as its own UDP datagram through sendlocation to port 7777 on MyApp.currentIp. One
 * toggle starts or stops SensorService after giving currentIp to the Client singleton, and the
 * other mirrors an axis-swap flag into MyApp.sensorChange. onDestroy stops the sensor service
 * again if the toggle left it running.
 */
package com.syvovio.tv;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.io.BufferedWriter;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;

public class TouchActivity extends Activity {
	
	/**
	 * Used both as the local port each datagram socket binds and as the destination port.
	 */
	private static final int PORT = 7777;
	private Button menubtn, returnbtn, homebtn, touchbtn;
	private InetAddress addr1;
	private DatagramSocket client = null;
	private DatagramPacket sendPacket = null;
	private String ipAddr = null;
	private ToggleButton sensorToggle = null;
	private ToggleButton exchangeToggle = null;
	boolean isOpenSensor = false;
	boolean xyExchange = false;
	private Context mContext = null;
	/**
	 * Last coordinates read by the single-finger branch of touchListener.
	 */
	int x, y;
	private String returnCode = null;
	private String homeCode = null;
	private String menuCode = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//去掉标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.touch);
		mContext = this;
		//获取按钮控件
		returnbtn = (Button) findViewById(R.id.returnbtn);
		homebtn = (Button) findViewById(R.id.homebtn);
		menubtn = (Button) findViewById(R.id.menubtn);
		//添加按钮监听
		returnbtn.setOnClickListener(returnListener);
		homebtn.setOnClickListener(homeListener);
		menubtn.setOnClickListener(menuListener);
		//根据myAppIconFlag为按钮赋不同的值
		if (((MyApp) getApplication()).myAppIconFlag == 3) {
			returnCode = "24";
			homeCode = "65";
			menuCode = "17";
		} else {
			returnCode = "24";
			homeCode = "16";
			menuCode = "56";
		}
		//获取触摸板
		touchbtn = (Button) findViewById(R.id.touchbtnfield);
		//添加触摸板触摸监听
		touchbtn.setOnTouchListener(touchListener);
		// 取得当前WINDOWS的值
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		// The width is reported 80 pixels smaller than the display, so an 800 by 480 display sends
		// TOUCHRESOLUTION:720*480.
		int ANDROID_WIDTH = display.getWidth()-80;  //触摸范围内的宽度
		int ANDROID_HEIGHT = display.getHeight(); //触摸范围内的长度
		String code = "TOUCHRESOLUTION:";
		code = code.concat(ANDROID_WIDTH + "*" + ANDROID_HEIGHT);//触摸范围
		Socket socket = ((MyApp) getApplication()).socket;
		try {
			// Auto-flush only reacts to println, printf and format, so the plain write needs the
			// explicit flush; a null socket throws here and is only logged.
			PrintWriter out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream())), true);
			out.write(code);
			out.flush();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
//获取到重力感应按钮，添加键值改变监听
		sensorToggle = (ToggleButton) findViewById(R.id.ToggleButton01);
		sensorToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton btn, boolean sel) {
				// The on/off state is tracked by flipping isOpenSensor on every change rather than
				// by reading sel; onDestroy relies on this field.
				isOpenSensor = !isOpenSensor;
				//判断当前是否是打开状态
				if (isOpenSensor) {
					ipAddr = ((MyApp) getApplication()).currentIp;
					// The Client singleton gets the target address before the service is started.
					Client.getInstance().setIPAddress(ipAddr);
					//打开重力感应服务
					Intent intent = new Intent(mContext, SensorService.class);
					intent.setAction("com.huawei.activity.SENSOR_SERVICE");
					mContext.startService(intent);
				} else {
				//关闭重力感应服务
					Intent intent = new Intent(mContext, SensorService.class);
					intent.setAction("com.huawei.activity.SENSOR_SERVICE");
					mContext.stopService(intent);
				}
			}
		});
		//获取到键值转换按钮，添加键值转换监听
		exchangeToggle = (ToggleButton) findViewById(R.id.ToggleButton02);
		exchangeToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton btn, boolean sel) {
				xyExchange = !xyExchange;
				((MyApp) getApplication()).sensorChange = xyExchange;
			}
		});
	}

	public void sendlocation(String locastr) {

		try {
			// Each call binds local port 7777, sends one datagram to the same port on currentIp,
			// then closes, also when the lookup or the send fails. If the bind fails, the location
			// is dropped and only the stack trace is printed.
			client = new DatagramSocket(PORT);
			client.setSoTimeout(2000);
			addr1 = InetAddress.getByName(((MyApp) getApplication()).currentIp);
			byte sendBuf[] = locastr.getBytes();//将传递的内容放入数据包
			sendPacket = new DatagramPacket(sendBuf, sendBuf.length, addr1, PORT);
			client.send(sendPacket);
			client.close();
		} catch (Exception e) {
			e.printStackTrace();
			if (client != null) {
				client.close();
			}
		}
	}
//触摸板的触摸监听
	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent event) {

			int pointerCount = event.getPointerCount();
			//判断手指数
			if (pointerCount <= 1) {
			//判断手指操作状态
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				//手指按下状态
					x = (int) event.getX();
					y = (int) event.getY();
					String location = "DOWN:";
					// Coordinates are joined without a separator, so x 12 and y 34 give
					// DOWN:X=12Y=34.
					location = location.concat("X=" + x + "Y=" + y);
					sendlocation(location);
					break;

				case MotionEvent.ACTION_MOVE:
				//手指移动状态
					x = (int) event.getX();
					y = (int) event.getY();
					String location3 = "MOVE:";
					location3 = location3.concat("X=" + x + "Y=" + y);
					sendlocation(location3);
					break;
				case MotionEvent.ACTION_UP:
				//手指松开状态
					x = (int) event.getX();
					y = (int) event.getY();
					String location2 = "UP:";
					location2 = location2.concat("X=" + x + "Y=" + y);
					sendlocation(location2);
					break;
				}
			} else {
				// getAction is compared unmasked, so every multi-finger event except a plain
				// ACTION_UP reaches the loop, including moves and pointer down or up events.
				if (event.getAction() != MotionEvent.ACTION_UP) {
				//检测2个手指
					int x1 = 0;
					int y1 = 0;
					int x2 = 0;
					int y2 = 0;
					int x3 = 0;
					int y3 = 0;
					// One MTOUCH message with the first two pointers is sent when index 1 is read;
					// a third pointer only shows a toast, and pointers past the third are ignored.
					for (int i = 0; i < pointerCount; i++) {
						if (i == 0) {
							x1 = (int) event.getX(i);
							y1 = (int) event.getY(i);
						} else if (i == 1) {
							x2 = (int) event.getX(i);
							y2 = (int) event.getY(i);
							String touchdata = "MTOUCH:";
							touchdata = touchdata.concat("X0=" + x1 + "Y0=" + y1 + "X1=" + x2 + "Y1=" + y2);
							sendlocation(touchdata);
						} else if (i == 2) { //检测3个手指
							x3 = (int) event.getX(i);
							y3 = (int) event.getY(i);
							Toast.makeText(TouchActivity.this, "检测到3个点...", Toast.LENGTH_LONG).show();
						}
					}
				}
			}
			// Consuming every event keeps the later moves and the release coming to this listener.
			return true;
		}
	};
	//返回键的监听
	View.OnClickListener returnListener = new View.OnClickListener() {
		public void onClick(View v) {
			Socket socket = ((MyApp) getApplication()).socket;
			try {
				// The writer is left open because closing it would close the socket's output
				// stream and with it the shared socket; the code is written with no line ending.
				PrintWriter out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream())), true);
				out.write(returnCode);
				out.flush();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	};
	//home键的监听
	View.OnClickListener homeListener = new View.OnClickListener() {
		public void onClick(View v) {
			Socket socket = ((MyApp) getApplication()).socket;
			try {
				PrintWriter out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream())), true);
				out.write(homeCode);
				out.flush();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	};
//menu键的监听
	View.OnClickListener menuListener = new View.OnClickListener() {
		public void onClick(View v) {
			Socket socket = ((MyApp) getApplication()).socket;
			try {
				PrintWriter out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream())), true);
				out.write(menuCode);
				out.flush();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	};

	@Override
	protected void onDestroy() {
	//关闭重力感应服务
		if (isOpenSensor) {
			// The stop intent names only the service class, which is enough to match the running
			// service.
			Intent mIntent = new Intent();
			mIntent.setClass(mContext, SensorService.class);
			mContext.stopService(mIntent);
		}
		super.onDestroy();
	}
}
