/*
 * Opens the manual screen and checks that its text view starts with the first section heading and
 * contains the second.
 */
package com.syvovio.tv;

import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ManualActivityTest {

	@Test
	public void showsItsText() {
		ManualActivity manual = Robolectric.buildActivity(ManualActivity.class).setup().get();
		String text = ((TextView) manual.findViewById(R.id.TextView01)).getText().toString();
		assertTrue(text.startsWith("一、操作使用说明："));
		assertTrue(text.contains("二、常见问题"));
	}
}
