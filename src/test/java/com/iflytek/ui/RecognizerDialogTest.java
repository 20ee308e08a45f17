/*
 * Drives the speech dialog through real screens with Speaker's audio. Each dictation waits for the
 * dialog to close and reads the target text field. A run with no active network checks that the
 * button turns into one that opens wireless settings and closes the dialog.
 */
package com.iflytek.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.Button;
import android.widget.EditText;

import com.iflytek.Speaker;
import com.syvovio.tv.MouseActivity;
import com.syvovio.tv.R;
import com.syvovio.tv.SearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The speech dialog as the screens use it: dictation into a text field, and the error state
 * when there is no network.
 */
@RunWith(RobolectricTestRunner.class)
public class RecognizerDialogTest {

	@Test
	public void dictationFillsSearchAndMouseFields() throws Exception {
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		// On the search screen the dialog needs a click on its recognize button first; with help
		// false the mouse screen's dialog is expected to recognize without that click.
		assertEquals("西游记", dictate(search, R.id.voiceButton, R.id.EditText11, "西游记", true));
		MouseActivity mouse = Robolectric.buildActivity(MouseActivity.class).setup().get();
		assertEquals("你好", dictate(mouse, R.id.voiceButton1, R.id.EditText1, "你好", false));
	}

	private String dictate(Activity activity, int voice, int field, String said, boolean help) throws Exception {
		// The audio is queued before the click, since Speaker hands its source to the AudioRecord
		// opened after this.
		Speaker.say(said);
		activity.findViewById(voice).performClick();
		final RecognizerDialog dialog = (RecognizerDialog) ShadowDialog.getLatestDialog();
		if (help) {
			dialog.getWindow().getDecorView().findViewWithTag("recognize").performClick();
		}
		// Speaker.until runs the looper and recorder events for at most 20 s, so a dialog that
		// never closes yields the field's current text instead of a hang.
		Speaker.until(() -> !dialog.isShowing());
		return ((EditText) activity.findViewById(field)).getText().toString();
	}

	@Test
	public void noNetworkOffersTheNetworkSettings() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		RecognizerDialog dialog = new RecognizerDialog(activity, "test");
		dialog.setEngine("sms");
		dialog.show();
		final Button recognize = (Button) dialog.getWindow().getDecorView().findViewWithTag("recognize");
		recognize.performClick();
		// A failed start turns the button text into 设置; the click that follows must then open the
		// wireless settings instead of recognizing.
		Speaker.until(() -> "设置".contentEquals(recognize.getText()));

		recognize.performClick();
		assertEquals("android.settings.WIRELESS_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());
		assertFalse(dialog.isShowing());
	}
}
