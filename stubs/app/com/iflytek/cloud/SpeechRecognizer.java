/*
 * Stand-in for the iFlytek speech SDK (a vendor cloud service that cannot be had here). What is
 * "said" comes from the system property iflytek.speech.words: startListening reports it, word by
 * word (split at spaces), as one dictation result in the recognizer's JSON form, on the main
 * thread. With nothing set it reports an error (no speech).
 */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class SpeechRecognizer {
	public static final int ERROR_NO_MATCH = 10118;

	private final Map<String, String> params = new HashMap<String, String>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private RecognizerListener listening;

	public static SpeechRecognizer createRecognizer(Context context, InitListener listener) {
		SpeechRecognizer recognizer = new SpeechRecognizer();
		if (listener != null) {
			listener.onInit(0);
		}
		return recognizer;
	}

	public boolean setParameter(String key, String value) {
		if ("params".equals(key) && value == null) {
			params.clear();
		} else {
			params.put(key, value);
		}
		return true;
	}

	public int startListening(final RecognizerListener listener) {
		listening = listener;
		handler.post(new Runnable() {
			public void run() {
				if (listening != listener) {
					return;
				}
				listener.onBeginOfSpeech();
				String words = System.getProperty("iflytek.speech.words");
				if (words == null || words.trim().length() == 0) {
					listening = null;
					listener.onError(new SpeechError(ERROR_NO_MATCH, "您好像没有说话哦"));
					return;
				}
				listener.onResult(new RecognizerResult(toResultJson(words)), true);
				if (listening == listener) {
					listening = null;
					listener.onEndOfSpeech();
				}
			}
		});
		return 0;
	}

	public void stopListening() {
		listening = null;
	}

	private static String toResultJson(String words) {
		try {
			JSONArray ws = new JSONArray();
			for (String word : words.trim().split("\\s+")) {
				JSONObject cw = new JSONObject().put("w", word).put("sc", 0);
				ws.put(new JSONObject().put("cw", new JSONArray().put(cw)));
			}
			return new JSONObject().put("sn", 1).put("ls", true).put("ws", ws).toString();
		} catch (JSONException e) {
			return "{}";
		}
	}
}
