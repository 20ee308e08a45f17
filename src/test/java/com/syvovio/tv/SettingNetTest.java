/*
 * Drives SettingActivity's TV choices against the stub TVs. Rows of the preference list are opened
 * directly, and the resulting dialogs are filled in or their list choices are passed straight to
 * the preference's change listener. The tests cover a typed address that connects or fails, a
 * search that picks a TV, and a rename in ForwardTarget. The new name shows in the next search
 * list.
 */
package com.syvovio.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingNetTest extends NetTestBase {

	// Rows of the settings list: 0 the category, 1 setIP, 2 autoSearchIP, 3 editTvName.
	private AlertDialog open(SettingActivity activity, int row) {
		// Passes the row as both position and id, with no parent or view. The dialog the
		// preference opens is then the latest one.
		activity.getPreferenceScreen().onItemClick(null, null, row, row);
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private void typeIp(SettingActivity activity, String ip) {
		// The text is set on the preference's EditText after its dialog is open, and then
		// confirmed with the positive button.
		AlertDialog dialog = open(activity, 1);
		((EditTextPreference) activity.findPreference("setIP")).getEditText().setText(ip);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	private List<String> rows(AlertDialog dialog) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < dialog.getListView().getCount(); i++) {
			rows.add(dialog.getListView().getItemAtPosition(i).toString());
		}
		return rows;
	}

	// Picks row i of a TV list as its dialog does: that row's address goes to the screen's handler.
	private void pick(SettingActivity activity, String key, int i) {
		ListPreference pref = (ListPreference) activity.findPreference(key);
		// Calls the listener directly with the row's entry value, as the list dialog would on a
		// click.
		pref.getOnPreferenceChangeListener().onPreferenceChange(pref, pref.getEntryValues()[i].toString());
		// Calling the listener directly leaves the list dialog up, so it is dismissed here.
		ShadowDialog.getLatestDialog().dismiss();
		idle();
	}

	@Test
	public void typedIpConnectsOrFails() throws Exception {
		SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
		typeIp(activity, TV1);
		SharedPreferences prefs = activity.getSharedPreferences("com_huan_tv", 0);
		assertEquals("连接成功", ShadowToast.getTextOfLatestToast());
		assertEquals(TV1, prefs.getString("ip", null));
		// TV1's reply gives the name "客厅" and the flag "1".
		assertEquals("客厅", prefs.getString("name", null));
		assertEquals("1", prefs.getString("flag", null));
		assertTrue(app().connectOk);
		waitLog("tv1", "TCP connected from 10.77.0.1");

		typeIp(activity, "10.77.0.9");
		assertEquals("连接失败，请重试！", ShadowToast.getTextOfLatestToast());
		assertEquals(false, app().isConnected);
	}

	@Test
	public void autoSearchPicksATvAndShowsItsNewName() throws Exception {
		SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
		AlertDialog list = open(activity, 2);
		List<String> names = rows(list);
		assertEquals(2, names.size());
		assertTrue(names.contains("客厅") && names.contains("卧室"));
		// The search order is not fixed, so the row is found by name. The same index is then used
		// for editTvName, which takes both lists to be in the same order.
		int bedroom = names.indexOf("卧室");
		pick(activity, "autoSearchIP", bedroom);
		assertEquals("连接成功", ShadowToast.getTextOfLatestToast());
		assertEquals(TV2, app().currentIp);
		assertEquals("3", activity.getSharedPreferences("com_huan_tv", 0).getString("flag", null));
		waitLog("tv2", "TCP connected from 10.77.0.1");

		// Rename the bedroom TV in ForwardTarget; the next search shows the new name.
		open(activity, 3);
		pick(activity, "editTvName", bedroom);
		Intent rename = shadowOf(activity).getNextStartedActivity();
		// The rename screen gets the chosen TV's address as "tvIp".
		assertEquals(TV2, rename.getStringExtra("tvIp"));
		ForwardTarget target = Robolectric.buildActivity(ForwardTarget.class, rename).setup().get();
		((EditText) target.findViewById(R.id.myET)).setText("书房");
		((Button) target.findViewById(R.id.upBtn)).performClick();

		// A fresh SettingActivity runs a new search, so the name list is built again.
		SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
		names = rows(open(again, 2));
		// The list is the failure message, so a failure shows which names came back.
		assertTrue(names.toString(), names.contains("书房") && names.contains("客厅"));
	}
}

