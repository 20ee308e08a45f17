/*
 * A loopback ServerSocket on a free port plays the TV, and the app's socket is pointed at it by
 * hand. Speaker.say sets what the recognizer dialog hears. Speaker.until waits for the dialog to
 * close, and only then does read collect what the TV socket received.
 */
package com.syvovio.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.Button;

import com.iflytek.Speaker;
import com.iflytek.ui.RecognizerDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Voice commands on the remote: the voice button opens the speech dialog (help the first time),
 * and what is said goes to the TV socket through parseCommand; silence ends it with nothing sent.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceCommandTest {

	@Test
	public void spokenCommandsReachTheTv() throws Exception {
		try (ServerSocket tv = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			ControllerActivity activity = Robolectric.buildActivity(ControllerActivity.class).setup().get();
			((MyApp) activity.getApplication()).socket = new Socket(InetAddress.getLoopbackAddress(), tv.getLocalPort());
			InputStream in = tv.accept().getInputStream();
			Button voice = (Button) activity.findViewById(R.id.voiceButton);

			voice.performClick();
			RecognizerDialog dialog = (RecognizerDialog) ShadowDialog.getLatestDialog();
			Button recognize = (Button) dialog.getWindow().getDecorView().findViewWithTag("recognize");
			// The first opening shows help with "知道了". Clicking it starts listening, and "菜单" then
			// sends "17".
			assertEquals("知道了", recognize.getText().toString());
			Speaker.say("菜单");
			recognize.performClick();
			Speaker.until(() -> !dialog.isShowing());
			assertEquals("17", read(in));

			// Pairs of what is said and what must arrive. "二十三" is read as "23" because read takes
			// every byte available at once. Silence sends nothing, so the read is "".
			String[][] said = { { "二十三", "23" }, { "请打开电视机", "INPUT:请打开电视机" }, { "", "" } };
			for (String[] s : said) {
				Speaker.say(s[0]);
				voice.performClick();
				// Later openings skip the help, and the button reads "说完了".
				assertEquals("说完了", recognize.getText().toString());
				Speaker.until(() -> !dialog.isShowing());
				assertFalse(dialog.isShowing());
				assertEquals(s[1], read(in));
			}
		}
	}

	private static String read(InputStream in) throws Exception {
		// Waits 100 ms, then takes only the bytes already available. A later send would show up in
		// the next read instead.
		Thread.sleep(100);
		byte[] data = new byte[in.available()];
		in.read(data);
		return new String(data, "UTF-8");
	}
}
