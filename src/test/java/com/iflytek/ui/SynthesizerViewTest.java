package com.iflytek.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageButton;

import com.iflytek.Speaker;
import com.iflytek.ShadowNamedSharedMemory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/**
 * SynthesizerView speaks its text: the PCM made for the text is played, and the play button
 * plays again, pauses and resumes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowNamedSharedMemory.class)
public class SynthesizerViewTest {

	@Test
	public void playsTheTextAndPausesAndReplays() throws Exception {
		final ByteArrayOutputStream played = new ByteArrayOutputStream();
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
			synchronized (played) {
				played.write(data, 0, data.length);
			}
		});
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		SynthesizerView view = new SynthesizerView(activity, "test");
		view.setText("你好");
		ImageButton play = (ImageButton) view.findViewWithTag("play");
		final Drawable playImage = play.getDrawable();
		final byte[] pcm = Speaker.pcm("你好");

		activity.setContentView(view);
		// ready: the play image on a shown, enabled button (requesting hides it, a wait disables it)
		Speaker.until(() -> played.size() == pcm.length && play.getDrawable() == playImage
				&& play.isShown() && play.isEnabled());
		assertArrayEquals(pcm, played.toByteArray());

		play.performClick();
		assertNotSame(playImage, play.getDrawable());
		play.performClick();
		assertSame(playImage, play.getDrawable());
		play.performClick();
		assertNotSame(playImage, play.getDrawable());
		Speaker.until(() -> played.size() == 2 * pcm.length && play.getDrawable() == playImage);
		assertArrayEquals(pcm, Arrays.copyOfRange(played.toByteArray(), pcm.length, 2 * pcm.length));
		// The state view, hidden while the text plays, asks for no more timed redraws.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
	}
}
