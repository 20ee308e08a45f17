/*
 * Drives three remote-control screens against the stub TV through the shared helper useRemote,
 * with tvControl turned off. Each screen reconnects to TV1 from its status key's dialog. It then
 * checks that a key press, typed text and spoken numbers each show up in the "tv1" log. The first
 * test also has the TV report a playing video and checks that a remote opened after that keeps the
 * screen on.
 */
package com.syvovio.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.view.WindowManager;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class RemoteNetTest extends NetTestBase {

	/**
	 * The last TV is known but not connected: the status key's dialog reconnects; then a key, typed
	 * text and a spoken number from the system recognizer (tvControl off) reach the TV.
	 */
	private Activity useRemote(Class<? extends Activity> screen, int statusKey, int key, String code) throws Exception {
		// currentIp and the tvControl preference are set before the screen is built, so both are
		// already in place when setup() runs.
		app().currentIp = TV1;
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("tvControl", false).commit();
		Activity remote = Robolectric.buildActivity(screen).setup().get();
		remote.findViewById(statusKey).performClick();
		// The latest dialog is taken, so the status-key click must be the last thing here that
		// opens a dialog.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the queued work of the positive click, so the toast read next comes from this
		// reconnect.
		idle();
		assertEquals("连接成功", ShadowToast.getTextOfLatestToast());
		waitLog("tv1", "TCP connected from 10.77.0.1");

		remote.findViewById(key).performClick();
		waitLog("tv1", "10.77.0.1: " + code + "\n");

		((EditText) remote.findViewById(R.id.inputText)).setText("你好。");
		remote.findViewById(R.id.inputButton).performClick();
		// The typed "你好。" arrives as "INPUT:你好", so the trailing full stop is dropped on the way.
		waitLog("tv1", "10.77.0.1: INPUT:你好\n");

		remote.findViewById(R.id.voiceButton).performClick();
		// The recognizer request is kept because each receiveResult below must be matched to this
		// same intent.
		Intent speech = shadowOf(remote).getNextStartedActivityForResult().intent;
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech.getAction());
		ArrayList<String> said = new ArrayList<String>();
		said.add("二十三");
		shadowOf(remote).receiveResult(speech, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, said));
		// "二十三" is sent digit by digit, as two separate sends: "2" and then "3".
		waitLog("tv1", "10.77.0.1: 2\n");
		waitLog("tv1", "10.77.0.1: 3\n");

		// Several results: only the one the user chooses is sent. No result: nothing is sent.
		said.set(0, "十");
		// The result list now holds ["十", "五"], and the choice dialog opens. Item 1 picks "五", so
		// "5" is sent.
		said.add("五");
		shadowOf(remote).receiveResult(speech, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, said));
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		waitLog("tv1", "10.77.0.1: 5\n");
		shadowOf(remote).receiveResult(speech, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<String>()));
		// If "十" had been sent, whether as the unchosen result or from the empty result, the log
		// would hold "10". Its absence covers both cases.
		assertFalse(log("tv1").contains("10.77.0.1: 10\n"));
		return remote;
	}

	@Test
	public void controllerAndVideoKeepsScreenOn() throws Exception {
		// The arguments are the status key id, the key to press and the code "38" that key must
		// send.
		useRemote(ControllerActivity.class, R.id.Button03, R.id.Button04, "38");
		// The TV reports a playing video: a remote opened now keeps the screen on.
		tvSays("tv1", "VIDEO:1");
		// The flag is polled because the report reaches the app over the network, not at once.
		waitUntil(() -> app().isVideoPlaying);
		assertTrue(app().isVideoPlaying);
		// A new remote is built so that it is created while isVideoPlaying is already true. The
		// first screen's window is not checked.
		Activity again = Robolectric.buildActivity(ControllerActivity.class).setup().get();
		assertTrue((again.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
	}

	@Test
	public void setboxController() throws Exception {
		// The set-top box and MTK screens share the mtkButton03/04 ids and expect the same code
		// "38".
		useRemote(SetboxControllerActivity.class, R.id.mtkButton03, R.id.mtkButton04, "38");
	}

	@Test
	public void mtkController() throws Exception {
		useRemote(MtkControllerActivity.class, R.id.mtkButton03, R.id.mtkButton04, "38");
	}
}
