package com.syvovio.tv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.os.Environment;
import android.widget.AdapterView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLEncoder;
import java.util.Arrays;

/** The rules the network jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest extends NetTestBase {
	private static final File MEDIA = new File("/sdcard/rules");

	@After
	public void removeFiles() {
		delete(MEDIA);
	}

	private String read(Socket s) throws Exception {
		byte[] b = new byte[5000];
		int n = s.getInputStream().read(b);
		return new String(b, 0, n, "UTF-8");
	}

	@Test
	public void spokenCommands() throws Exception {
		ControllerActivity remote = Robolectric.buildActivity(ControllerActivity.class).setup().get();
		try (ServerSocket tv = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			app().socket = new Socket(tv.getInetAddress(), tv.getLocalPort());
			Socket in = tv.accept();
			for (String said : new String[] { "五", "十", "十五", "三十", "一百", "零", "100", "退出" }) {
				remote.parseCommand(said);
			}
			app().socket.shutdownOutput();
			InputStream codes = in.getInputStream();
			String sent = new String(codes.readAllBytes(), "UTF-8");
			// Numbers 0..99 go digit by digit; 一百, 零 and 100 send nothing.
			assertEquals("5" + "10" + "15" + "30" + "16", sent);
		}
	}

	@Test
	public void preConnectReplyAndStoredName() throws Exception {
		app().createProp();
		app().addPropMap(TV2, "主卧");
		app().PreConnect(TV2);
		SharedPreferences prefs = app().getSharedPreferences("com_huan_tv", 0);
		// "NAME:卧室/FLAG:3": the name between the first ':' and '/', the flag after the last ':';
		// a name stored for the address wins, the type keeps the reply's name.
		assertEquals(TV2, prefs.getString("ip", null));
		assertEquals("主卧", prefs.getString("name", null));
		assertEquals("卧室", prefs.getString("types", null));
		assertEquals("3", prefs.getString("flag", null));
	}

	@Test
	public void pcListingSplitTypesAndLineon() throws Exception {
		ActivityController<ShareActivity> screen = Robolectric.buildActivity(ShareActivity.class).setup();
		final ShareActivity share = screen.get();
		final AdapterView<?> list = (AdapterView<?>) share.findViewById(R.id.ListView01);
		try (ServerSocket pc = new ServerSocket(6677, 1, InetAddress.getLoopbackAddress())) {
			// As after a PC search: its progress dialog is up, then the PC is connected.
			share.pichandler.sendEmptyMessage(ShareActivity.SEARCH_ONGOING);
			idle();
			share.connectpc("127.0.0.1");
			Socket s = pc.accept();
			assertEquals(URLEncoder.encode("TVIP:null", "UTF-8"), read(s));

			// Entries end with '*'; the rest waits for more. A dot and two letters make a file, an
			// unknown extension counts as video.
			s.getOutputStream().write(URLEncoder.encode("ROOT:movies*a.b*song.mp3*pic.JPG*clip.mkv*notes.txt*rest", "UTF-8").getBytes());
			waitUntil(() -> list.getCount() == 6);
			assertEquals("notes.txt", row(list, 5));
			assertArrayEquals(new int[] { 0, 0, 3, 2, 4, 4 }, Arrays.copyOf(share.filsty, 6));

			// A listing that starts with '*' is not split: the folder shows as empty.
			s.getOutputStream().write(URLEncoder.encode("PATH:*x*", "UTF-8").getBytes());
			waitUntil(() -> list.getCount() == 1 && "文件夹为空！".equals(row(list, 0)));
			assertEquals("文件夹为空！", row(list, 0));

			// The PC's LINEON is answered.
			s.getOutputStream().write("LINEON".getBytes());
			s.setSoTimeout(5000);
			assertEquals("LINEON", read(s));
			// Leaving the screen ends its receive thread, which would spin on the closed socket.
			screen.destroy();
			s.close();
		}
	}

	@Test
	public void mediaFiltersAndSorting() throws Exception {
		assertTrue(pictureActivity.getMusicFile("/a/b.JPEG"));
		assertFalse(pictureActivity.getMusicFile("/a/b.gif"));
		assertTrue(videoActivity.getMusicFile("/a/b.VOB"));
		assertFalse(videoActivity.getMusicFile("/a/b.mp3"));
		assertTrue(musicActivity.getMusicFile("/a/b.wav"));

		// Music over 600 KB outside thumbnail folders, newest first, size in whole MB.
		file(MEDIA, "old.mp3", 700 * 1024, 10);
		file(MEDIA, "new.MP3", 1600 * 1024, 0);
		file(MEDIA, "small.mp3", 100 * 1024, 0);
		file(MEDIA, "note.txt", 700 * 1024, 0);
		file(MEDIA, "thumbs/t.mp3", 700 * 1024, 0);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		musicActivity music = Robolectric.buildActivity(musicActivity.class).setup().get();
		final AdapterView<?> list = (AdapterView<?>) music.findViewById(R.id.listview);
		waitUntil(() -> list.getAdapter() != null);
		assertEquals(2, list.getCount());
		assertEquals("new.MP3    1.0M", row(list, 0));
		assertEquals("old.mp3    0.0M", row(list, 1));
	}
}
