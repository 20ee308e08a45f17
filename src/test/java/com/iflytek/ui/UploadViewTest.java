/*
 * Uploads key lists through UploadView, whose listener stores the grammar id, then starts a
 * RecognizerView on that id. It speaks one key with Speaker and checks the GrammarResult stored by
 * the result listener. Each wait goes through Speaker.until.
 */
package com.iflytek.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.widget.TextView;

import com.iflytek.Speaker;
import com.iflytek.msc.isr.GrammarResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * UploadView uploads a key list and reports its grammar id; a RecognizerView set to that id
 * answers a spoken key with a GrammarResult.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadViewTest {
	/**
	 * Written from the listeners and read by the until conditions; null means nothing has arrived
	 * yet.
	 */
	private String mGrammarId;
	private ArrayList<GrammarResult> mResults;

	@Test
	public void uploadedKeysAreRecognized() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		UploadView upload = new UploadView(activity, "test");
		upload.setListener(id -> mGrammarId = id);
		// An empty list is refused; a list of one name is uploaded.
		upload.SetUploadKeys(new String[0]);
		upload.startUpload();
		TextView title = (TextView) upload.findViewWithTag("title");
		Speaker.until(() -> "出错".equals(title.getText().toString()));
		assertEquals("出错", title.getText().toString());
		upload.SetUploadKeys(new String[] { "张三" });
		upload.startUpload();
		Speaker.until(() -> mGrammarId != null);
		assertNotNull(mGrammarId);
		// Cleared so that the next wait sees only the id from the three-name upload.
		mGrammarId = null;

		upload.SetUploadKeys(new String[] { "张三", "李四", "王小明" });
		upload.startUpload();
		Speaker.until(() -> mGrammarId != null);

		RecognizerView view = new RecognizerView(activity, "test");
		// A null engine with the uploaded grammar id; the three other listener methods are left
		// empty.
		view.setParam(null, mGrammarId);
		view.setResultListener(new RecognizerResultListener() {
			public void onResult(String results, long timelen) {
			}

			public void onExpandResult(ArrayList<HashMap<String, String>> array) {
			}

			public void onGrammarResult(ArrayList<GrammarResult> results) {
				mResults = results;
			}

			public void onPartialResult(String result) {
			}
		});
		// The audio is queued before start, so the recorder opened by the click reads it.
		Speaker.say("李四");
		view.start();
		view.findViewWithTag("recognize").performClick();
		Speaker.until(() -> mResults != null);
		assertEquals(1, mResults.size());
		assertEquals("李四", mResults.get(0).meaning);
		assertEquals(100, mResults.get(0).score);
	}
}
