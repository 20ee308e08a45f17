package com.syvovio.tv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.AdapterView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** The rules the network features rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest extends NetTestBase {
	private static final File MEDIA = new File("/sdcard/rules");

	@After
	public void removeFiles() {
		delete(MEDIA);
	}

	/** How many of this process's open files are the named file. */
	private int openFiles(String name) {
		int n = 0;
		for (File fd : new File("/proc/self/fd").listFiles()) {
			try {
				n += Files.readSymbolicLink(fd.toPath()).toString().endsWith(name) ? 1 : 0;
			} catch (IOException e) {
				// closed while listed
			}
		}
		return n;
	}

	/** The running receive threads of share screens (ShareActivity.recvformpc), less others. */
	private Set<Thread> receivers(Set<Thread> others) {
		Set<Thread> running = new HashSet<Thread>();
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			Method m = t.getClass().getEnclosingMethod();
			if (m != null && m.getName().equals("recvformpc") && t.isAlive() && !others.contains(t)) {
				running.add(t);
			}
		}
		return running;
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
		int open = openFiles("CHTV.properties");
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
		// Each lookup and update closes the names file again.
		assertEquals(open, openFiles("CHTV.properties"));
	}

	@Test
	public void searchesWithTheirPortTaken() throws Exception {
		// Another program holds the search ports: the searches find nothing and end normally.
		try (DatagramSocket tvPort = new DatagramSocket(7766); DatagramSocket pcPort = new DatagramSocket(6677)) {
			app().autoSearch();
			app().pcautoSearch();
			app().PreConnect(TV2);
		}
		assertTrue(app().ips.isEmpty());
		assertTrue(app().pcips.isEmpty());
		assertNull(app().getSharedPreferences("com_huan_tv", 0).getString("ip", null));
	}

	@Test
	public void pcListingSplitTypesAndLineon() throws Exception {
		ActivityController<ShareActivity> screen = Robolectric.buildActivity(ShareActivity.class).setup();
		final ShareActivity share = screen.get();
		final AdapterView<?> list = (AdapterView<?>) share.findViewById(R.id.ListView01);
		final Set<Thread> others = receivers(new HashSet<Thread>());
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

			// Menu and volume keys go on to the default handling.
			assertFalse(share.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));

			// Connecting again ends the first receive thread; the second reads the new connection
			// and ends when the PC closes it.
			share.connectpc("127.0.0.1");
			Socket again = pc.accept();
			assertEquals(URLEncoder.encode("TVIP:null", "UTF-8"), read(again));
			waitUntil(() -> receivers(others).size() == 1);
			assertEquals(1, receivers(others).size());
			again.getOutputStream().write(URLEncoder.encode("ROOT:films*", "UTF-8").getBytes());
			waitUntil(() -> list.getCount() == 1 && "films".equals(row(list, 0)));
			assertEquals("films", row(list, 0));
			again.close();
			waitUntil(() -> receivers(others).isEmpty());
			assertTrue(receivers(others).isEmpty());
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
