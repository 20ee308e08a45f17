/*
 * Checks, under Robolectric, the exact session strings MSCConfig builds from the shadowed network
 * state and SpeechConfig's static settings. It also checks how MscParser reads grammar, dictation
 * and expand results, and PcmBuffer's order, progress and end rules. The shared-memory shadow lets
 * PcmBuffer's memory files exist in the test host.
 */
package com.iflytek.msc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.iflytek.ShadowNamedSharedMemory;
import com.iflytek.msc.isr.GrammarResult;
import com.iflytek.msc.util.MscParser;
import com.iflytek.record.PcmBuffer;
import com.iflytek.speech.SpeechConfig;
import com.iflytek.speech.SpeechError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * The rules the speech part rests on: the session parameter strings, the parsing of results and
 * the PCM buffer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowNamedSharedMemory.class)
public class SpeechRulesTest {

	@Test
	public void sessionParameters() {
		Context context = RuntimeEnvironment.getApplication();
		ShadowConnectivityManager cm = shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		cm.setActiveNetworkInfo(wifi);
		SpeechConfig.setRecordRate(16000);
		// The record rate shows in auf and in ent: engine sms at 16000 gives ent=sms16k, and the
		// whole string ends with a NUL character.
		assertEquals("wap_proxy=none,svc_mode=0,net_enabled=true,ssm=1,aue=speex-wb,sub=iat,ent=sms16k,"
				+ "auf=audio/L16;rate=16000,vad_timeout=4000,vad_speech_tail=1800\0",
				MSCConfig.composeIsrSessionParam(context, "sms", "gid1"));
		// With a null engine the expected string switches to sub=asr, drops ent and uses the
		// shorter vad values 3000 and 700; the grammar id shows in neither string.
		assertEquals("wap_proxy=none,svc_mode=0,net_enabled=true,ssm=1,aue=speex-wb,sub=asr,"
				+ "auf=audio/L16;rate=16000,vad_timeout=3000,vad_speech_tail=700\0",
				MSCConfig.composeIsrSessionParam(context, null, "gid1"));

		// a wap APN on the mobile network is passed on as the proxy
		NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(mobile).setExtraInfo("CMWAP");
		// Wi-Fi is marked disconnected so that the mobile network, with its capitalised APN, is
		// the only one up; it is expected back lowercased as wap_proxy=cmwap.
		cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
		cm.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
		cm.setActiveNetworkInfo(mobile);
		SpeechConfig.setRecordRate(8000);
		SpeechConfig.setPoiArea("北京");
		assertEquals("wap_proxy=cmwap,svc_mode=0,net_enabled=true,ssm=1,aue=speex-wb,sub=iat,ent=poi8k,"
				+ "auf=audio/L16;rate=8000,area=北京,vad_timeout=3000,vad_speech_tail=700\0",
				MSCConfig.composeIsrSessionParam(context, "poi", null));
		assertTrue(MSCConfig.composeInitParam(context).startsWith("wap_proxy=cmwap,usr="));
		// The engine gets the device's ids, the log does not.
		shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("861234567890123");
		assertTrue(MSCConfig.composeInitParam(context).contains("|861234567890123,"));
		// ShadowLog holds every message logged so far in the test, so none of them may contain the
		// device id that the engine string carries.
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			assertFalse(item.msg, item.msg.contains("861234567890123"));
		}

		SpeechConfig.setSynSpeed(SpeechConfig.SPEED.high);
		// The synthesis string keeps rate=16000 and has no wap_proxy, although the record rate is
		// 8000 and a wap APN is active at this point.
		assertEquals("svc_mode=0,net_enabled=true,ssm=1,aue=speex-wb,auf=audio/L16;rate=16000,"
				+ "vcn=female,bgs=0,spd=high,vol=medium\0", MSCConfig.composeTtsSessionParam(context));
		SpeechConfig.setRecordRate(16000);
		SpeechConfig.setPoiArea(null);
		SpeechConfig.setSynSpeed(SpeechConfig.SPEED.medium);
	}

	@Test
	public void parsedResults() throws Exception {
		// Of the two lines only the first, with input and contact fields, becomes a result: score
		// from confidence, name from input, meaning from contact.
		ArrayList<GrammarResult> results = MscParser.parseGrammar(
				MscParser.Decode("confidence=80 input=打给张三 contact=张三\nconfidence=20\n", "GB2312"), "GB2312");
		assertEquals(1, results.size());
		assertEquals(80, results.get(0).score);
		assertEquals("打给张三", results.get(0).name);
		assertEquals("张三", results.get(0).meaning);
		// A no-match line, an empty string and a line with only a confidence each throw
		// SpeechError with operation MORE rather than return an empty list.
		for (String none : new String[] { " NoMatch\n", "", "confidence=20" }) {
			try {
				MscParser.parseGrammar(MscParser.Decode(none, "GB2312"), "GB2312");
				fail(none);
			} catch (SpeechError e) {
				assertEquals(SpeechError.OPERATE.MORE, e.getOperation());
			}
		}

		// Each ws entry offers cw candidates; the expected text takes the first word of each, then
		// appends the nested fs text, and the nested ls true leaves isLastText true though the
		// outer ls is false.
		String json = "{\"ls\":false,\"ws\":[{\"cw\":[{\"w\":\"打开\"},{\"w\":\"大开\"}]},{\"cw\":[{\"w\":\"电视\"}]}],"
				+ "\"fs\":[{\"ls\":true,\"ws\":[{\"cw\":[{\"w\":\"。\"}]}]}]}";
		assertEquals("打开电视。", MscParser.parseSmsText(MscParser.Decode(json, "UTF-8"), "UTF-8"));
		assertTrue(MscParser.isLastText);
		// A null result gives an empty string and puts the static flag back to false.
		assertEquals("", MscParser.parseSmsText(null, "UTF-8"));
		assertFalse(MscParser.isLastText);

		// Text without an sr array gives null; in the next input the empty object in sr is not
		// counted, leaving one map.
		assertNull(MscParser.parseExpandResult(MscParser.Decode(json, "UTF-8"), "UTF-8"));
		ArrayList<HashMap<String, String>> expand = MscParser.parseExpandResult(
				MscParser.Decode("{\"sr\":[{\"a\":\"1\"},{}]}", "UTF-8"), "UTF-8");
		assertEquals(1, expand.size());
		assertEquals("1", expand.get(0).get("a"));
	}

	@Test
	public void pcmBufferReadsBackInOrder() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		PcmBuffer record = new PcmBuffer(context, 16000, true);
		record.writeRecord(new byte[] { 1, 2, 3 });
		record.writeRecord(new byte[0]);
		record.writeRecord(new byte[] { 4, 5 });
		assertFalse(record.playAble());
		record.beginRead();
		// Reads cross write boundaries: a request for 4 takes 1, 2, 3 from the first write and 4
		// from the third, and the next read returns the single byte left.
		assertArrayEquals(new byte[] { 1, 2, 3, 4 }, record.getBlock(4));
		assertArrayEquals(new byte[] { 5 }, record.getBlock(4));
		assertFalse(record.playAble());
		assertTrue(record.isOver());

		PcmBuffer tts = new PcmBuffer(context, 16000, false);
		assertTrue(tts.writeStream(new ArrayList<byte[]>(Arrays.asList(new byte[100], null)), 40));
		assertFalse(tts.writeStream(new ArrayList<byte[]>(Arrays.asList(new byte[60], new byte[40])), 80));
		tts.beginRead();
		tts.getBlock(100);
		// After 100 of the 200 bytes are read the play percent is 40, the percent given with the
		// first 100 bytes.
		assertEquals(40, tts.getPlayPercent());
		tts.getBlock(100);
		// All 200 bytes are read, yet the buffer is not over until an empty write arrives with
		// percent 100.
		assertFalse(tts.isOver());
		tts.writeStream(new ArrayList<byte[]>(), 100);
		assertTrue(tts.isOver());

		// Audio past the memory file's first size is kept whole.
		PcmBuffer longer = new PcmBuffer(context, 16000, false);
		for (int i = 1; i <= 6; i++) {
			byte[] second = new byte[1000000];
			Arrays.fill(second, (byte) i);
			// Integer division gives percents 16, 33, 50, 66, 83 and, on the sixth write, 100;
			// after that block is read the buffer is over.
			longer.writeStream(new ArrayList<byte[]>(Arrays.asList(second)), i * 100 / 6);
		}
		longer.beginRead();
		for (int i = 1; i <= 6; i++) {
			byte[] block = longer.getBlock(1000000);
			assertEquals(i, block[0]);
			assertEquals(i, block[999999]);
		}
		assertTrue(longer.isOver());
	}
}
