/*
 * Checks that each of the menu grid's eight cells starts the screen at the same index of screens,
 * and that the first cell follows the flag stored in shared preferences. It also checks the bottom
 * bar's back and menu buttons.
 */
package com.syvovio.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {

	/**
	 * Order matters: index i is the grid position expected to start screens[i].
	 */
	private final Class<?>[] screens = { ControllerActivity.class, MouseActivity.class, MouseTcpActivity.class,
			TouchActivity.class, ShareActivity.class, SearchActivity.class, SettingActivity.class, ManualActivity.class };

	/**
	 * Builds the cell's view through the adapter and clicks it with its position as id;
	 * getNextStartedActivity takes the intent off the queue, so each call sees only its own start.
	 */
	private String clickCell(MenuActivity activity, int position) {
		GridView grid = (GridView) activity.findViewById(R.id.GridView);
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
		Intent next = shadowOf(activity).getNextStartedActivity();
		return next.getComponent().getClassName();
	}

	@Test
	public void eachCellOpensItsScreen() {
		MenuActivity activity = Robolectric.buildActivity(MenuActivity.class).setup().get();
		assertEquals(screens.length, ((GridView) activity.findViewById(R.id.GridView)).getAdapter().getCount());
		for (int i = 0; i < screens.length; i++) {
			assertEquals(screens[i].getName(), clickCell(activity, i));
		}
	}

	@Test
	public void remoteCellFollowsTheStoredFlag() {
		ActivityController<MenuActivity> controller = Robolectric.buildActivity(MenuActivity.class).setup();
		String[] expected = { ControllerActivity.class.getName(), ControllerActivity.class.getName(),
				SetboxControllerActivity.class.getName(), MtkControllerActivity.class.getName() };
		// Flags 0 and 1 both lead to ControllerActivity, 2 to SetboxControllerActivity and 3 to
		// MtkControllerActivity.
		for (int flag = 0; flag < 4; flag++) {
			controller.get().getSharedPreferences("com_huan_tv", 0).edit().putString("flag", "" + flag).commit();
			// The flag is committed before a pause and resume, after which MyApp.myAppIconFlag
			// must match it.
			controller.pause().resume();
			assertEquals(flag, ((MyApp) controller.get().getApplication()).myAppIconFlag);
			assertEquals(expected[flag], clickCell(controller.get(), 0));
		}
	}

	@Test
	public void bottomBarBackAsksBeforeLeavingAndMenuOpensTheOptions() {
		MenuActivity activity = Robolectric.buildActivity(MenuActivity.class).setup().get();
		activity.findViewById(R.id.backButton).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The back click only shows a dialog; the activity finishes after the positive button and
		// a looper run.
		assertFalse(activity.isFinishing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());

		activity.findViewById(R.id.menuButton).performClick();
		// Menu.FIRST is the options item expected to open ControllerActivity.
		shadowOf(activity).clickMenuItem(android.view.Menu.FIRST);
		assertEquals(ControllerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
