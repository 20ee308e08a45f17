package com.iflytek.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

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
	private String mGrammarId;
	private ArrayList<GrammarResult> mResults;

	@Test
	public void uploadedKeysAreRecognized() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		UploadView upload = new UploadView(activity, "test");
		upload.SetUploadKeys(new String[] { "张三", "李四", "王小明" });
		upload.setListener(id -> mGrammarId = id);
		upload.startUpload();
		Speaker.until(() -> mGrammarId != null);

		RecognizerView view = new RecognizerView(activity, "test");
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
		Speaker.say("李四");
		view.start();
		view.findViewWithTag("recognize").performClick();
		Speaker.until(() -> mResults != null);
		assertEquals(1, mResults.size());
		assertEquals("李四", mResults.get(0).meaning);
		assertEquals(100, mResults.get(0).score);
	}
}
