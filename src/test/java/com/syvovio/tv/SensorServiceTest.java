package com.syvovio.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

@RunWith(RobolectricTestRunner.class)
public class SensorServiceTest {

	@Test
	public void gravityToggleSendsReadingsAndXYExchangeSwapsThem() throws Exception {
		MyApp app = (MyApp) RuntimeEnvironment.getApplication();
		app.currentIp = "127.0.0.1";
		ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		sensors.addSensor(accelerometer);
		// Bound before any event is sent, so no reading is lost. The 5 s timeout turns a missing
		// packet into a failure.
		try (DatagramSocket tv = new DatagramSocket(7777, InetAddress.getByName("127.0.0.1"))) {
			tv.setSoTimeout(5000);
			TouchActivity touch = Robolectric.buildActivity(TouchActivity.class).setup().get();
			touch.findViewById(R.id.ToggleButton01).performClick();
			Intent started = shadowOf(app).getNextStartedService();
			assertEquals(SensorService.class.getName(), started.getComponent().getClassName());
			// Robolectric only records a started service, so it is built from the recorded intent
			// and created to register its listener.
			ServiceController<SensorService> service = Robolectric.buildService(SensorService.class, started).create();

			sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { 1f, 2f, 9.5f }).build());
			assertEquals("GSENSOR:X=1.0Y=2.0Z=9.5", receive(tv));
			touch.findViewById(R.id.ToggleButton02).performClick();
			sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { 1f, 2f, 9.5f }).build());
			// The same reading (1, 2, 9.5) now gives X=2.0 and Y=1.0, and Z is unchanged.
			assertEquals("GSENSOR:X=2.0Y=1.0Z=9.5", receive(tv));

			touch.findViewById(R.id.ToggleButton01).performClick();
			assertEquals(SensorService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
			service.destroy();
			assertFalse(sensors.hasListener(service.get()));
		}
	}

	private static String receive(DatagramSocket tv) throws Exception {
		// Holds 100 bytes, which is enough for one GSENSOR line.
		DatagramPacket packet = new DatagramPacket(new byte[100], 100);
		tv.receive(packet);
		return new String(packet.getData(), 0, packet.getLength());
	}
}
