package com.syvovio.tv;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MouseNetTest extends NetTestBase {

	private void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Event time equals down time and meta state is 0; the event goes through
		// dispatchTouchEvent as a real touch would.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	@Test
	public void mouseOverUdp() throws Exception {
		app().socketConnect(TV1);
		// A mouse screen left open holds port 7777; this one still sends.
		ActivityController<MouseActivity> open = Robolectric.buildActivity(MouseActivity.class).setup();
		ActivityController<MouseActivity> controller = Robolectric.buildActivity(MouseActivity.class).setup();
		MouseActivity mouse = controller.get();
		String udp = "UDP 7777 from 10.77.0.1: MOUSESIM:EVENT=";
		View pad = mouse.findViewById(R.id.MouseField);
		touch(pad, MotionEvent.ACTION_DOWN, 100, 100);
		touch(pad, MotionEvent.ACTION_MOVE, 150, 120);
		touch(pad, MotionEvent.ACTION_UP, 150, 120);
		// Moving from 100,100 to 150,120 arrives as event 1 with the deltas X=50Y=20; the release
		// follows as event 10 with zeros.
		waitLog("tv1", udp + "1,X=50Y=20\n");
		waitLog("tv1", udp + "10,X=0Y=0\n");

		// A double tap starts a drag: the moves are tripled.
		touch(pad, MotionEvent.ACTION_DOWN, 100, 100);
		touch(pad, MotionEvent.ACTION_UP, 100, 100);
		touch(pad, MotionEvent.ACTION_DOWN, 100, 100);
		// A 4 by 2 pixel move arrives tripled as X=12Y=6, after event 9 for the second press.
		touch(pad, MotionEvent.ACTION_MOVE, 104, 102);
		waitLog("tv1", udp + "9,X=0Y=0\n");
		waitLog("tv1", udp + "11,X=12Y=6\n");

		mouse.findViewById(R.id.Mouseleft).performClick();
		waitLog("tv1", udp + "7,X=0Y=0\n");
		mouse.findViewById(R.id.Mouseright).performClick();
		waitLog("tv1", udp + "2,X=0Y=0\n");

		View wheel = mouse.findViewById(R.id.MouseWheel);
		touch(wheel, MotionEvent.ACTION_DOWN, 10, 100);
		touch(wheel, MotionEvent.ACTION_MOVE, 10, 123);
		// A 23-pixel downward drag on the wheel arrives as event 12 with X=-4 and Y=0.
		waitLog("tv1", udp + "12,X=-4Y=0\n");

		mouse.findViewById(R.id.bottomBar).findViewById(R.id.backButton).performClick();
		// Back goes over TCP, as the command 24, not over UDP.
		waitLog("tv1", "TCP from 10.77.0.1: 24\n");
		controller.pause().stop().destroy();
		open.pause().stop().destroy();
	}

	@Test
	public void mouseOverTcp() throws Exception {
		app().socketConnect(TV1);
		MouseTcpActivity mouse = Robolectric.buildActivity(MouseTcpActivity.class).setup().get();
		View pad = mouse.findViewById(R.id.MouseField);
		touch(pad, MotionEvent.ACTION_DOWN, 100, 100);
		touch(pad, MotionEvent.ACTION_MOVE, 112, 103);
		touch(pad, MotionEvent.ACTION_UP, 112, 103);
		// Over TCP a 12 by 3 pixel move arrives as one MOUSEMOVE line with X=12Y=3, and each click
		// is a true then false pair.
		waitLog("tv1", "TCP from 10.77.0.1: MOUSEMOVE:X=12Y=3\n");
		mouse.findViewById(R.id.Mouseleft).performClick();
		waitLog("tv1", "MOUSEMOVE:LEFTCLICK:true");
		waitLog("tv1", "MOUSEMOVE:LEFTCLICK:false");
		mouse.findViewById(R.id.Mouseright).performClick();
		waitLog("tv1", "MOUSEMOVE:RIGHTCLICK:true");
		waitLog("tv1", "MOUSEMOVE:RIGHTCLICK:false");
	}
}
