/*
 * Stand-in for the native speech-engine library and its cloud service, which cannot be had here.
 * It keeps the calls IsrSession and TtsSession make and works on their input only:
 * synthesis turns each GB2312 character of the text into a run of 16-bit samples holding the
 * character's code, followed by silence; recognition reads such runs back from the audio written,
 * gives the volume from its amplitude and the end point after speech followed by silence longer
 * than vad_speech_tail, or when no speech has come within vad_timeout of audio; uploaded key
 * lists are kept under a new grammar id and a session begun with that id answers with the key
 * that the spoken text names.
 * Like the native code, it fills MSCSessionInfo's fields directly, by reflection (error codes,
 * result statuses and value lengths have no setters).
 */
package com.iflytek.msc;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MSC {
	private static final int AUDIO_LAST = 4;
	/** samples below this amplitude count as silence */
	private static final int SILENCE = 32;

	private static HashMap<String, Session> sSessions = new HashMap<String, Session>();
	private static HashMap<String, String[]> sGrammars = new HashMap<String, String[]>();
	private static int sCount = 0;

	private static class Session {
		int rate;
		int vadTail;
		int vadTimeout;
		String grammarId;
		ByteArrayOutputStream audio = new ByteArrayOutputStream();
		boolean speech = false;
		int silentRun = 0;
		int peak = 0;
		boolean ended = false;
		int resultStep = 0;
		byte[] text;
		int textDone = 0;
	}

	public static synchronized int QISRInit(char[] configs) {
		return init(configs);
	}

	public static synchronized int QISRFini() {
		return 0;
	}

	public static synchronized char[] QISRSessionBegin(char[] grammarList, char[] params, MSCSessionInfo out) {
		String grammar = string(grammarList, "GB2312");
		if (grammar.length() > 0 && !sGrammars.containsKey(grammar)) {
			set(out, "qisrErrCode", MspError.MSP_ERROR_REC_NO_ACTIVE_GRAMMARS);
			return null;
		}
		Session s = new Session();
		String param = string(params, "GB2312");
		s.rate = value(param, "rate", 16000);
		s.vadTail = value(param, "vad_speech_tail", 700);
		s.vadTimeout = value(param, "vad_timeout", 3000);
		s.grammarId = grammar.length() > 0 ? grammar : null;
		set(out, "qisrErrCode", 0);
		return begin(s);
	}

	public static synchronized int QISRSessionEnd(char[] sessionID, char[] hints) {
		return null == sSessions.remove(new String(sessionID)) ? MspError.MSP_ERROR_INVALID_HANDLE : 0;
	}

	public static synchronized int QISRAudioWrite(char[] sessionID, byte[] waveData, int waveLen,
			int audioStatus, MSCSessionInfo out) {
		Session s = sSessions.get(new String(sessionID));
		if (null == s) {
			set(out, "qisrErrCode", MspError.MSP_ERROR_INVALID_HANDLE);
			return MspError.MSP_ERROR_INVALID_HANDLE;
		}
		s.audio.write(waveData, 0, waveLen);
		s.peak = 0;
		for (int i = 0; i + 1 < waveLen; i += 2) {
			int v = Math.abs(sample(waveData, i));
			s.peak = Math.max(s.peak, v);
			if (v >= SILENCE) {
				s.speech = true;
				s.silentRun = 0;
			} else if (s.speech) {
				s.silentRun++;
			}
		}
		boolean end = s.speech ? s.silentRun * 1000L / s.rate > s.vadTail
				: s.audio.size() / 2 * 1000L / s.rate > s.vadTimeout;
		s.ended = s.ended || end || AUDIO_LAST == audioStatus;
		set(out, "qisrEpStatus", end ? 3 : 0);
		set(out, "qisrRecogStatus", s.ended ? 0 : 2);
		set(out, "qisrErrCode", 0);
		return 0;
	}

	/**
	 * Only "volume" (0 to 10 from the peak of the last block written) is known. The value goes
	 * into the caller's buffer, its length into qisrValueLen.
	 */
	public static synchronized int QISRGetParam(char[] sessionID, char[] paramName, MSCSessionInfo out) {
		Session s = sSessions.get(new String(sessionID));
		if (null == s) {
			return MspError.MSP_ERROR_INVALID_HANDLE;
		}
		if (!"volume".equals(string(paramName, "GB2312"))) {
			return MspError.MSP_ERROR_INVALID_PARA;
		}
		char[] value = String.valueOf(s.peak * 10 / 32768).toCharArray();
		char[] buffer = out.getQisrParamValue();
		if (null == buffer || buffer.length < value.length) {
			return MspError.MSP_ERROR_NO_ENOUGH_BUFFER;
		}
		System.arraycopy(value, 0, buffer, 0, value.length);
		set(out, "qisrValueLen", value.length);
		return 0;
	}

	/**
	 * Nothing before the audio has ended. Dictation then gives the text as one partial result
	 * and a last, empty one; a grammar session gives its one answer.
	 */
	public static synchronized char[] QISRGetResult(char[] sessionID, MSCSessionInfo out) {
		Session s = sSessions.get(new String(sessionID));
		if (null == s) {
			set(out, "qisrErrCode", MspError.MSP_ERROR_INVALID_HANDLE);
			return null;
		}
		set(out, "qisrErrCode", 0);
		char[] result = null;
		int status = 5;
		try {
			if (!s.ended) {
				status = 2;
			} else if (0 == s.resultStep++) {
				String text = readText(s.audio.toByteArray(), s.rate);
				if (null != s.grammarId) {
					result = chars(match(text, sGrammars.get(s.grammarId)).getBytes("GB2312"));
				} else if (text.length() > 0) {
					JSONObject word = new JSONObject().put("cw",
							new JSONArray().put(new JSONObject().put("w", text)));
					JSONObject json = new JSONObject().put("sn", 1).put("ls", false)
							.put("ws", new JSONArray().put(word));
					result = chars(json.toString().getBytes("UTF-8"));
					status = 0;
				}
			}
		} catch (Exception e) {
			set(out, "qisrErrCode", MspError.MSP_ERROR_EXCEPTION);
		}
		set(out, "qisrRsltStatus", status);
		return result;
	}

	/**
	 * Keeps the comma-separated UTF-8 key list and returns its new grammar id.
	 */
	public static synchronized char[] QISRUploadData(char[] sessionID, char[] dataName, byte[] userData,
			int length, char[] paramValue, MSCSessionInfo out) {
		if (!sSessions.containsKey(new String(sessionID))) {
			set(out, "qisrErrCode", MspError.MSP_ERROR_INVALID_HANDLE);
			return null;
		}
		String keys;
		try {
			keys = new String(userData, 0, length, "UTF-8");
		} catch (Exception e) {
			set(out, "qisrErrCode", MspError.MSP_ERROR_INVALID_DATA);
			return null;
		}
		keys = keys.indexOf('\0') >= 0 ? keys.substring(0, keys.indexOf('\0')) : keys;
		String id = "gid" + (++sCount);
		sGrammars.put(id, keys.split(","));
		set(out, "qisrErrCode", 0);
		return id.toCharArray();
	}

	public static synchronized int QTTSInit(char[] configs) {
		return init(configs);
	}

	public static synchronized int QTTSFini() {
		return 0;
	}

	public static synchronized char[] QTTSSessionBegin(char[] params, MSCSessionInfo out) {
		Session s = new Session();
		s.rate = value(string(params, "GB2312"), "rate", 16000);
		set(out, "qttsErrCode", 0);
		return begin(s);
	}

	public static synchronized int QTTSSessionEnd(char[] sessionID, char[] hints) {
		return QISRSessionEnd(sessionID, hints);
	}

	public static synchronized int QTTSTextPut(char[] sessionID, char[] textString, int textLen) {
		Session s = sSessions.get(new String(sessionID));
		if (null == s) {
			return MspError.MSP_ERROR_INVALID_HANDLE;
		}
		if (textLen <= 0) {
			return MspError.MSP_ERROR_TTS_TEXT_EMPTY;
		}
		s.text = new byte[textLen];
		for (int i = 0; i < textLen; i++) {
			s.text[i] = (byte) textString[i];
		}
		s.textDone = 0;
		return 0;
	}

	/**
	 * One chunk per character: rate/10 samples of the character's GB2312 code, then rate/50
	 * samples of silence. The last chunk has synth status 2.
	 */
	public static synchronized byte[] QTTSAudioGet(char[] sessionID, MSCSessionInfo out) {
		Session s = sSessions.get(new String(sessionID));
		if (null == s || null == s.text) {
			set(out, "qttsErrCode", null == s ? MspError.MSP_ERROR_INVALID_HANDLE : MspError.MSP_ERROR_TTS_TEXT_EMPTY);
			return null;
		}
		byte[] audio = null;
		if (s.textDone < s.text.length) {
			int code = s.text[s.textDone++] & 0xff;
			if (code >= 0x80 && s.textDone < s.text.length) {
				code = (code << 8) | (s.text[s.textDone++] & 0xff);
			}
			int run = s.rate / 10;
			audio = new byte[(run + s.rate / 50) * 2];
			for (int i = 0; i < run; i++) {
				audio[2 * i] = (byte) code;
				audio[2 * i + 1] = (byte) (code >> 8);
			}
		}
		set(out, "qttsAudioLen", null == audio ? 0 : audio.length);
		set(out, "qttsSynthStatus", s.textDone < s.text.length ? 1 : 2);
		set(out, "qttsErrCode", 0);
		return audio;
	}

	/**
	 * "ced=" and the number of text bytes synthesized so far.
	 */
	public static synchronized char[] QTTSAudioInfo(char[] sessionID) {
		Session s = sSessions.get(new String(sessionID));
		return ("ced=" + (null == s ? 0 : s.textDone)).toCharArray();
	}

	private static int init(char[] configs) {
		String appid = param(string(configs, "GB2312"), "appid");
		return (appid.length() == 0 || appid.equals("null")) ? MspError.MSP_ERROR_MSG_APP_ID_EMPTY : 0;
	}

	private static char[] begin(Session s) {
		String id = "sid" + (++sCount);
		sSessions.put(id, s);
		return id.toCharArray();
	}

	/**
	 * Runs of at least rate/50 equal samples above silence are characters, a code below 0x100
	 * being one byte and any other two; so silence or noise reads as no text.
	 */
	private static String readText(byte[] audio, int rate) throws Exception {
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		int run = 0;
		for (int i = 0; i + 1 < audio.length; i += 2) {
			int v = sample(audio, i);
			boolean last = i + 3 >= audio.length || sample(audio, i + 2) != v;
			run++;
			if (last) {
				int code = v & 0xffff;
				if (run >= rate / 50 && Math.abs(v) >= SILENCE) {
					if (code >= 0x100) {
						text.write(code >> 8);
					}
					text.write(code & 0xff);
				}
				run = 0;
			}
		}
		return new String(text.toByteArray(), "GB2312");
	}

	/**
	 * The longest uploaded key that the text contains, as MscParser.parseGrammar reads it;
	 * confidence is the key's share of the text.
	 */
	private static String match(String text, String[] keys) {
		String best = null;
		for (String key : keys) {
			if (key.length() > 0 && text.contains(key) && (null == best || key.length() > best.length())) {
				best = key;
			}
		}
		if (null == best) {
			return "nomatch";
		}
		return "confidence=" + (100 * best.length() / text.length()) + " input=" + text + " contact=" + best;
	}

	private static int sample(byte[] data, int i) {
		return (short) ((data[i] & 0xff) | (data[i + 1] << 8));
	}

	private static int value(String params, String key, int def) {
		String value = param(params, key);
		return value.length() > 0 ? Integer.parseInt(value) : def;
	}

	private static String param(String params, String key) {
		Matcher m = Pattern.compile("(^|[,;])" + key + "=([^,;]*)").matcher(params);
		return m.find() ? m.group(2) : "";
	}

	/**
	 * The session calls pass text as chars holding single bytes, ended by a NUL.
	 */
	private static String string(char[] chars, String encode) {
		byte[] bytes = new byte[chars.length];
		int len = 0;
		while (len < chars.length && chars[len] != '\0') {
			bytes[len] = (byte) chars[len];
			len++;
		}
		try {
			return new String(bytes, 0, len, encode);
		} catch (Exception e) {
			return "";
		}
	}

	private static char[] chars(byte[] bytes) {
		char[] ret = new char[bytes.length];
		for (int i = 0; i < bytes.length; i++) {
			ret[i] = (char) (bytes[i] & 0xff);
		}
		return ret;
	}

	private static void set(MSCSessionInfo info, String name, int value) {
		try {
			Field field = MSCSessionInfo.class.getDeclaredField(name);
			field.setAccessible(true);
			field.setInt(info, value);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
