/*
 * Connects to TV1 and opens the touch pad. Checks that the screen size is reported over TCP, that
 * touch-downs go as UDP 7777 coordinates, and that the return, home and menu buttons send 24, 16
 * and 56 over TCP.
 */
package com.syvovio.tv;

import android.os.SystemClock;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TouchNetTest extends NetTestBase {

	@Test
	public void touchPad() throws Exception {
		app().socketConnect(TV1);
		TouchActivity touch = Robolectric.buildActivity(TouchActivity.class).setup().get();
		Display d = touch.getWindowManager().getDefaultDisplay();
		// The width is reported less 80. For a display 480 wide and 800 high that is
		// "TOUCHRESOLUTION:400*800".
		waitLog("tv1", "TCP from 10.77.0.1: TOUCHRESOLUTION:" + (d.getWidth() - 80) + "*" + d.getHeight() + "\n");

		View pad = touch.findViewById(R.id.touchbtnfield);
		long now = SystemClock.uptimeMillis();
		pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 30, 40, 0));
		waitLog("tv1", "UDP 7777 from 10.77.0.1: DOWN:X=30Y=40\n");
		// A touch for a mistyped address goes nowhere and leaves the port free for the next one.
		app().currentIp = "10.77.0.256";
		pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 2, 0));
		app().currentIp = TV1;
		pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 60, 0));
		waitLog("tv1", "UDP 7777 from 10.77.0.1: DOWN:X=50Y=60\n");

		touch.findViewById(R.id.returnbtn).performClick();
		waitLog("tv1", "TCP from 10.77.0.1: 24\n");
		touch.findViewById(R.id.homebtn).performClick();
		waitLog("tv1", "TCP from 10.77.0.1: 16\n");
		touch.findViewById(R.id.menubtn).performClick();
		waitLog("tv1", "TCP from 10.77.0.1: 56\n");
	}
}
