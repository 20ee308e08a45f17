package com.syvovio.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.os.Looper;

import movieguide.MovieGuideServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AsyncImageLoaderTest {

	@Test
	public void posterReachesCallbackOnMainThreadThenComesFromCache() throws Exception {
		// The server listens on port 7070, serves from stubs/movieguide and is stopped in the
		// finally block even when an assertion fails.
		MovieGuideServer guide = MovieGuideServer.start(7070, new File("stubs/movieguide"));
		try {
			AsyncImageLoader loader = new AsyncImageLoader();
			String url = "http://127.0.0.1:7070/poster/1.png";
			final Object[] loaded = new Object[3];
			assertNull(loader.loadDrawable(url, new AsyncImageLoader.ImageCallback() {
				public void imageLoaded(Drawable imageDrawable, String imageUrl) {
					loaded[0] = imageDrawable;
					loaded[1] = imageUrl;
					loaded[2] = Thread.currentThread();
				}
			}));
			// Up to 100 rounds of 50 ms, about 5 s, idling the main looper so that a posted
			// callback can run.
			for (int i = 0; i < 100 && loaded[0] == null; i++) {
				Thread.sleep(50);
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertNotNull(loaded[0]);
			assertEquals(url, loaded[1]);
			assertSame(Looper.getMainLooper().getThread(), loaded[2]);
			assertSame(loaded[0], loader.loadDrawable(url, null));
		} finally {
			guide.stop();
		}
	}
}
