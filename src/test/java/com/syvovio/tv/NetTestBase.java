package com.syvovio.tv;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.AdapterView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Base of the network tests. They run in the test host "phone" of stubs/run-tests.sh, which
 * starts the TV stand-ins (TV1, TV2) and the PC stand-in in the host "tv"; what the stand-ins
 * receive is read back from their logs.
 */
abstract class NetTestBase {
	static final String TV1 = "10.77.0.2";
	static final String TV2 = "10.77.0.3";
	static final File STUBS = new File("/tmp/tv-stubs");

	private final String[] logs = { "tv1", "tv2", "pc" };
	private final long[] marks = new long[logs.length];

	@Before
	public void markLogs() {
		for (int i = 0; i < logs.length; i++) {
			marks[i] = new File(STUBS, logs[i] + ".log").length();
		}
	}

	@After
	public void closeConnection() throws Exception {
		if (app().socket != null) {
			app().socket.close();
		}
	}

	MyApp app() {
		return (MyApp) RuntimeEnvironment.getApplication();
	}

	/** What the stand-in ("tv1", "tv2" or "pc") printed since the test began. */
	String log(String name) throws Exception {
		int i = java.util.Arrays.asList(logs).indexOf(name);
		try (RandomAccessFile f = new RandomAccessFile(new File(STUBS, name + ".log"), "r")) {
			byte[] b = new byte[(int) (f.length() - marks[i])];
			f.seek(marks[i]);
			f.readFully(b);
			return new String(b, StandardCharsets.UTF_8);
		}
	}

	void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits up to 15 s, running the main looper, until the stand-in has printed text. */
	void waitLog(String name, String text) throws Exception {
		for (int i = 0; i < 150; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (log(name).contains(text)) {
				return;
			}
			Thread.sleep(100);
		}
		fail(name + " did not print \"" + text + "\":\n" + log(name));
	}

	/** Waits up to 15 s, running the main looper, until the condition holds. */
	void waitUntil(java.util.concurrent.Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 150 && !condition.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A file of size bytes, modified minutesAgo minutes ago. */
	void file(File dir, String name, long size, int minutesAgo) throws Exception {
		File f = new File(dir, name);
		f.getParentFile().mkdirs();
		try (RandomAccessFile out = new RandomAccessFile(f, "rw")) {
			out.setLength(size);
		}
		f.setLastModified(System.currentTimeMillis() - minutesAgo * 60000L);
	}

	void delete(File f) {
		File[] children = f.listFiles();
		for (int i = 0; children != null && i < children.length; i++) {
			delete(children[i]);
		}
		f.delete();
	}

	/** The text of row i of a list of the app's share screens. */
	String row(AdapterView<?> list, int i) {
		return (String) ((Map<?, ?>) list.getItemAtPosition(i)).get("ItemText");
	}

	/** A line that the TV ("tv1" or "tv2") sends to the phone, as typed on its standard input. */
	void tvSays(String tv, String line) throws Exception {
		try (FileOutputStream out = new FileOutputStream(new File(STUBS, tv + ".in"))) {
			out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
		}
	}
}
