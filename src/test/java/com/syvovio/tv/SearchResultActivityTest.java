/*
 * Runs the movie search against a local guide server that is started on port 7070 before each test
 * and stopped after it. search() types a keyword into SearchActivity, builds SearchResultActivity
 * from the intent that the button starts, and polls until the list has an adapter or the screen
 * finishes. One test checks the matches, opens MovieActivity from a row with its score, and has
 * its play button write a movie URL to a loopback TV socket. The other test checks the toast and
 * closing on a keyword with no match.
 */
package com.syvovio.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import movieguide.MovieGuideServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.DataInputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

@RunWith(RobolectricTestRunner.class)
public class SearchResultActivityTest {

	private MovieGuideServer guide;

	@Before
	public void startGuide() throws Exception {
		// The port of the manifest's movie_guide_url.
		guide = MovieGuideServer.start(7070, new File("stubs/movieguide"));
	}

	@After
	public void stopGuide() {
		guide.stop();
	}

	private SearchResultActivity search(String keyword) throws Exception {
		SearchActivity searchActivity = Robolectric.buildActivity(SearchActivity.class).setup().get();
		((EditText) searchActivity.findViewById(R.id.EditText11)).setText(keyword);
		searchActivity.findViewById(R.id.searchButton).performClick();
		Intent intent = shadowOf(searchActivity).getNextStartedActivity();
		SearchResultActivity activity = Robolectric.buildActivity(SearchResultActivity.class, intent).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.movieListView);
		// Makes at most 100 rounds of 50 ms, about 5 s, each running the main looper. It stops
		// early once the list is filled or the screen is finishing, which is the no-match case.
		// Otherwise it returns anyway and the caller's assertions fail.
		for (int i = 0; i < 100 && list.getAdapter() == null && !activity.isFinishing(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return activity;
	}

	@Test
	public void keywordListsMatchesAndRowPlaysOnTv() throws Exception {
		SearchResultActivity activity = search("周远");
		ListView list = (ListView) activity.findViewById(R.id.movieListView);
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("城市夜行", ((TextView) row.findViewById(R.id.movieTitleView)).getText().toString());

		// Clicks position 1 with id 1, the second match, "城市夜行".
		list.performItemClick(row, 1, 1);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(MovieActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("7.5", started.getStringExtra("score"));

		MyApp app = (MyApp) activity.getApplication();
		// Port 0 takes any free port and the backlog is 1. No connect ran, so isConnected is set
		// by hand next to the socket.
		try (ServerSocket tv = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			app.socket = new Socket("127.0.0.1", tv.getLocalPort());
			app.isConnected = true;
			Socket accepted = tv.accept();
			accepted.setSoTimeout(5000);
			MovieActivity movie = Robolectric.buildActivity(MovieActivity.class, started).setup().get();
			movie.findViewById(R.id.playMovieButton).performClick();
			// The buffer is exactly as long as the expected text, and that text is ASCII, so chars
			// equal bytes. readFully waits for all of it, and the 5 s timeout turns a missing send
			// into a failure instead of a hang.
			byte[] sent = new byte["URL:http://127.0.0.1:7070/movie/2.mp4".length()];
			new DataInputStream(accepted.getInputStream()).readFully(sent);
			assertEquals("URL:http://127.0.0.1:7070/movie/2.mp4", new String(sent, "UTF-8"));
			app.socket.close();
		}
	}

	@Test
	public void noMatchShowsToastAndCloses() throws Exception {
		SearchResultActivity activity = search("不存在的片名");
		assertTrue(activity.isFinishing());
		assertEquals("没有找到相关影片", ShadowToast.getTextOfLatestToast());
	}
}
