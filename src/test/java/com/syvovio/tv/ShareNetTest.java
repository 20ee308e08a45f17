package com.syvovio.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.AdapterView;
import android.widget.TabHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The phone's media (in the tmpfs /sdcard of stubs/run-tests.sh) and the PC's folder, played on the TV. */
@RunWith(RobolectricTestRunner.class)
public class ShareNetTest extends NetTestBase {
	/**
	 * The phone's media folder, which is created per test and removed after it.
	 */
	private static final File MEDIA = new File("/sdcard/share");
	private static final File PC = new File(STUBS, "pc");
	private static final String URL = "http://10.77.0.1:7676" + MEDIA + "/";

	@Before
	public void mountCard() {
		// Runs before each test so the media screens find the card mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void removeFiles() {
		delete(MEDIA);
		delete(new File(PC, "movies"));
	}

	/** Clicks the row of a screen's list or grid once the list is filled, and a button of the dialog it opens. */
	private void choose(Activity screen, int listId, int row, int button) throws Exception {
		final AdapterView<?> list = (AdapterView<?>) screen.findViewById(listId);
		// Waits until the list has more rows than the index being clicked.
		waitUntil(() -> list.getAdapter() != null && list.getCount() > row);
		// A fresh row view from getView is passed only as the clicked view.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
	}

	/** The names of the files the TV fetched so far, in order. */
	private List<String> fetched(String tv) throws Exception {
		List<String> names = new ArrayList<String>();
		// The URL is quoted because its dots and colons are regex characters. Group 1 is the file
		// name up to the next whitespace.
		Matcher m = Pattern.compile("fetched \\d+ bytes from " + Pattern.quote(URL) + "(\\S+)").matcher(log(tv));
		while (m.find()) {
			names.add(m.group(1));
		}
		return names;
	}

	private void pictures() throws Exception {
		// Each picture is 150 KB, which is the 153600 bytes in the fetch lines.
		file(MEDIA, "p1.jpg", 150 * 1024, 0);
		file(MEDIA, "p2.png", 150 * 1024, 5);
		file(MEDIA, "p3.jpg", 150 * 1024, 10);
	}

	@Test
	public void pictureAloneAndSlideshow() throws Exception {
		pictures();
		// With myAppIconFlag 1 and TV1, a single picture is announced with "16" and then
		// TVSHARE:2. The MTK test below uses flag 3 and TV2.
		app().myAppIconFlag = 1;
		app().socketConnect(TV1);
		pictureActivity screen = Robolectric.buildActivity(pictureActivity.class).setup().get();
		// Newest first: p1, p2, p3.
		choose(screen, R.id.gridview, 1, DialogInterface.BUTTON_POSITIVE);
		waitLog("tv1", "TCP from 10.77.0.1: 16\n");
		waitLog("tv1", "TVSHARE:2 fetched 153600 bytes from " + URL + "p2.png");
		waitLog("tv1", "sent to 10.77.0.1: PICOK");

		// The slideshow sends the next picture after each PICOK.
		choose(screen, R.id.gridview, 0, DialogInterface.BUTTON_NEUTRAL);
		waitUntil(() -> fetched("tv1").size() == 4);
		// Four fetches: p2.png from the single show, then p1, p2 and p3 from the slideshow.
		assertEquals("[p2.png, p1.jpg, p2.png, p3.jpg]", fetched("tv1").toString());
	}

	@Test
	public void pictureScreenClosedWhileScanning() throws Exception {
		pictures();
		ActivityController<pictureActivity> screen = Robolectric.buildActivity(pictureActivity.class).setup();
		// Waits for the first scan to finish before the screen is destroyed.
		waitUntil(() -> app().pictureOk);
		screen.destroy();
		// Cleared so that only a new listing after the destroy could set it again.
		app().pictureOk = false;
		// The scan's end reaching a screen closed meanwhile (as on a rotation) lists and decodes nothing.
		screen.get().pichandler.sendEmptyMessage(2);
		idle();
		assertFalse(app().pictureOk);
	}

	@Test
	public void mtkSteppingByPicstate() throws Exception {
		pictures();
		app().myAppIconFlag = 3;
		app().socketConnect(TV2);
		pictureActivity screen = Robolectric.buildActivity(pictureActivity.class).setup().get();
		choose(screen, R.id.gridview, 0, DialogInterface.BUTTON_POSITIVE);
		// On flag 3 the phone first sends "online".
		waitLog("tv2", "TCP from 10.77.0.1: online\n");
		// Each PICOK moves on; after the last picture the TV is told to keep showing it.
		waitLog("tv2", "shows the last picture again");
		// All three pictures are fetched in order, one per PICOK.
		assertEquals("[p1.jpg, p2.png, p3.jpg]", fetched("tv2").toString());

		tvSays("tv2", "PICSTATE:3");
		// PICSTATE:3 makes the phone send p2.png again, followed by a PICOK.
		waitLog("tv2", "p2.png\n[卧室] sent to 10.77.0.1: PICOK");
		Thread.sleep(500);
		// Forward past the end wraps to the first picture.
		tvSays("tv2", "PICSTATE:2");
		waitUntil(() -> fetched("tv2").size() == 5);
		// The fifth fetch is p1.jpg, after the p2.png fetched for PICSTATE:3.
		assertEquals("[p1.jpg, p2.png, p3.jpg, p2.png, p1.jpg]", fetched("tv2").toString());
	}

	@Test
	public void musicAndVideoPlayOnTv() throws Exception {
		file(MEDIA, "song.mp3", 700 * 1024, 0);
		file(MEDIA, "clip.mp4", 700 * 1024, 0);
		app().myAppIconFlag = 1;
		app().socketConnect(TV1);
		musicActivity music = Robolectric.buildActivity(musicActivity.class).setup().get();
		choose(music, R.id.listview, 0, DialogInterface.BUTTON_POSITIVE);
		// Music goes as TVSHARE:3 and video as TVSHARE:4. 700 × 1024 = 716800 bytes.
		waitLog("tv1", "TVSHARE:3 fetched 716800 bytes from " + URL + "song.mp3");
		videoActivity video = Robolectric.buildActivity(videoActivity.class).setup().get();
		choose(video, R.id.listview, 0, DialogInterface.BUTTON_POSITIVE);
		waitLog("tv1", "TVSHARE:4 fetched 716800 bytes from " + URL + "clip.mp4");
	}

	private void back(ShareActivity share) {
		// The return value is not used. Its effect is checked through rootflag and isFinishing.
		share.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void pcFolderPlaysOnTv() throws Exception {
		// A 10-byte file inside the stub PC's "movies" folder.
		file(new File(PC, "movies"), "a.mp4", 10, 0);
		app().socketConnect(TV1);
		final ShareActivity share = Robolectric.buildActivity(ShareActivity.class).setup().get();
		final AdapterView<?> list = (AdapterView<?>) share.findViewById(R.id.ListView01);
		((TabHost) share.findViewById(R.id.TabHost_typeList)).setCurrentTabByTag("two");
		// The search finds the one PC and connects to it; its folder is listed.
		waitUntil(() -> share.pcConnected == 1 && share.rootflag == 1 && list.getCount() == 1);
		assertEquals("movies", row(list, 0));
		assertEquals("书房PC", share.getSharedPreferences("com_huan_tv", 0).getString("pcname", null));
		waitLog("pc", "TCP from 10.77.0.1: TVIP:" + TV1);

		// A click with no view opens the folder in row 0, which leaves the root (rootflag 0).
		list.performItemClick(null, 0, 0);
		waitUntil(() -> share.rootflag == 0 && "a.mp4".equals(row(list, 0)));
		choose(share, R.id.ListView01, 0, DialogInterface.BUTTON_POSITIVE);
		// The PC stub plays the file's full path on TV1 and answers FILEOK.
		waitLog("pc", "plays " + PC + "/movies/a.mp4 on the TV at " + TV1);
		waitLog("pc", "sent: FILEOK");

		back(share);
		// Back inside a folder returns to the root listing.
		waitUntil(() -> share.rootflag == 1 && "movies".equals(row(list, 0)));
		assertEquals("movies", row(list, 0));
		back(share);
		assertTrue(share.isFinishing());
		// Back at the root closes the screen and tells the PC EXITPC.
		waitLog("pc", "TCP from 10.77.0.1: EXITPC");
	}
}
