package com.iflytek;

import static org.robolectric.Shadows.shadowOf;

import android.media.AudioRecord;
import android.os.Looper;

import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;
import java.util.function.BooleanSupplier;

/**
 * Test helper: speaks a text into the shadow microphone in the form the engine stand-in reads
 * (each GB2312 character a 0.1 s run of its code, 20 ms silence between, silence after), and
 * stands in for the audio driver's periodic "new position" events that make PcmRecorder read.
 */
public class Speaker {
	private static volatile AudioRecord sOpened;
	private static volatile AudioRecord sRecord;

	public static void say(String text) throws Exception {
		feed(pcm(text));
	}

	/**
	 * The audio the engine stand-in synthesizes for this text.
	 */
	public static byte[] pcm(String text) throws Exception {
		byte[] gb = text.getBytes("GB2312");
		ByteArrayOutputStream pcm = new ByteArrayOutputStream();
		for (int i = 0; i < gb.length; i++) {
			int code = gb[i] & 0xff;
			if (code >= 0x80) {
				code = (code << 8) | (gb[++i] & 0xff);
			}
			for (int n = 0; n < 1600; n++) {
				pcm.write(code);
				pcm.write(code >> 8);
			}
			pcm.write(new byte[640], 0, 640);
		}
		return pcm.toByteArray();
	}

	/**
	 * The microphone gives these bytes, then silence.
	 */
	public static void feed(final byte[] audio) {
		sRecord = null;
		final ShadowAudioRecord.AudioRecordSource source = new ShadowAudioRecord.AudioRecordSource() {
			int pos = 0;

			@Override
			public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
				for (int i = 0; i < size; i++, pos++) {
					data[offset + i] = pos < audio.length ? audio[pos] : 0;
				}
				// events start once the recorder's own first read is done
				sRecord = sOpened;
				return size;
			}
		};
		ShadowAudioRecord.setSourceProvider(record -> {
			sOpened = record;
			return source;
		});
	}

	/**
	 * Runs the main looper and the recorder's events until done, at most 20 s.
	 */
	public static void until(BooleanSupplier done) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			AudioRecord record = sRecord;
			if (null != record) {
				ReflectionHelpers.callStaticMethod(AudioRecord.class, "postEventFromNative",
						ClassParameter.from(Object.class, new WeakReference<AudioRecord>(record)),
						ClassParameter.from(int.class, 3), ClassParameter.from(int.class, 0),
						ClassParameter.from(int.class, 0), ClassParameter.from(Object.class, null));
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
	}
}
