/*
 * An unbound service that sends accelerometer readings to the TV. onCreate opens a UDP socket,
 * resolves the TV address once from Client and registers for SENSOR_DELAY_GAME updates. Each
 * onSensorChanged formats one text datagram and sends it to port 7777, and onDestroy unregisters
 * and closes the socket. The address is read only at creation, so a new TV address takes effect
 * only when the service is created again.
 */
package com.syvovio.tv;

import android.app.Service;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.IBinder;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * 重力感应服务：监听加速度传感器，把每次读数以UDP发送到电视（Client中保存的IP，端口7777）。
 */
public class SensorService extends Service implements SensorEventListener {

	private static final int PORT = 7777;
	private SensorManager sensorManager = null;
	private DatagramSocket client = null;
	private InetAddress addr = null;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		try {
			// The socket takes any free local port, because TouchActivity binds 7777 itself for
			// each touch it sends.
			client = new DatagramSocket();
			addr = InetAddress.getByName(Client.getInstance().getIPAddress());
		} catch (Exception e) {
			e.printStackTrace();
		}
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// SENSOR_DELAY_GAME delivers events at a fast rate, and each event is sent as its own
		// packet.
		sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		//触摸板界面打开了XY转换时，交换X和Y
		if (((MyApp) getApplication()).sensorChange) {
			float t = x;
			x = y;
			y = t;
		}
		String sendStr = "GSENSOR:";
		// For x=1.5, y=-0.2 and z=9.8 the text is GSENSOR:X=1.5Y=-0.2Z=9.8, with no separators
		// between the axes.
		sendStr = sendStr.concat("X=" + x + "Y=" + y + "Z=" + z);
		try {
			// getBytes uses the platform default charset; the text is plain ASCII, so any such
			// charset gives the same bytes.
			byte sendBuf[] = sendStr.getBytes();
			client.send(new DatagramPacket(sendBuf, sendBuf.length, addr, PORT));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onDestroy() {
		//停止监听并关闭socket
		sensorManager.unregisterListener(this);
		if (client != null) {
			// Null when creating the socket failed in onCreate.
			client.close();
		}
		super.onDestroy();
	}
}
