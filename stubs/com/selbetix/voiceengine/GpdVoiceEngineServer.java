package com.selbetix.voiceengine;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.selbetix.sdk.service.voiceengine.GpdVoiceEngine;
import com.selbetix.sdk.service.voiceengine.IGpdVoiceEngine;
import com.selbetix.sdk.service.voiceengine.IGpdVoiceEngineCallback;
import com.selbetix.stubs.SpeechWav;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the terminal's speech engine (app com.selbetix.voiceengine): no voice is made or
 * heard. Speaking ends with onTtsFinished at once; while recognizing, the words the host speaks
 * (speak below) are matched against the kept lexicons.
 */
public class GpdVoiceEngineServer extends Service {

	/** the engine that the host's static method feeds */
	private static GpdVoiceEngineServer sServer;

	private IGpdVoiceEngineCallback mCallback;
	private boolean mDebug;
	private String[] mLastSpeech;
	private String mScene;
	/** lexicon name -> its pronunciations */
	private final Map<String, String[]> mLexicons = new HashMap<String, String[]>();
	private boolean mRecognizing;

	/**
	 * Words spoken to the terminal. While recognizing, the longest pronunciation of any lexicon
	 * found in them is the result, with the share of the words it covers, in percent, as its
	 * confidence.
	 */
	public static void speak(String words) throws RemoteException {
		GpdVoiceEngineServer server = sServer;
		if (!server.mRecognizing) {
			return;
		}
		server.mCallback.onVoiceCmdMessage(GpdVoiceEngine.MSG_RECOG_BEGIN_OF_SPEECH);
		server.mCallback.onVoiceCmdMessage(GpdVoiceEngine.MSG_RECOG_END_OF_SPEECH);
		String heard = words.trim().toLowerCase();
		String match = null;
		for (String[] pronArray : server.mLexicons.values()) {
			for (String pron : pronArray) {
				if (heard.contains(pron.toLowerCase()) && (match == null || pron.length() > match.length())) {
					match = pron;
				}
			}
		}
		if (match == null) {
			server.mCallback.onVoiceCmdError(GpdVoiceEngine.ERR_RECOG_NO_MATCH);
		} else {
			server.mCallback.onVoiceCmdResult(match, 100 * match.length() / heard.length());
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		sServer = this;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	private final IGpdVoiceEngine.Stub mBinder = new IGpdVoiceEngine.Stub() {
		@Override
		public void registerCallback(IGpdVoiceEngineCallback cb) {
			mCallback = cb;
		}

		@Override
		public int setDebugFlag(boolean flag) {
			mDebug = flag;
			return 0;
		}

		@Override
		public int startSpeaking(String text, boolean saved) throws RemoteException {
			return startSpeakingList(new String[] { text }, saved);
		}

		@Override
		public int startSpeakingList(String[] textList, boolean saved) throws RemoteException {
			if (saved) {
				mLastSpeech = textList;
			}
			mCallback.onTtsFinished();
			return 0;
		}

		/** -1 when nothing was saved */
		@Override
		public int repeatSpeaking() throws RemoteException {
			return (mLastSpeech != null) ? startSpeakingList(mLastSpeech, false) : -1;
		}

		@Override
		public int stopSpeaking() {
			return 0;
		}

		@Override
		public int createTtsWavFile(String text, String dstpath) {
			return SpeechWav.write(text, dstpath);
		}

		@Override
		public int setNativeScene(String sceneName) {
			mScene = sceneName;
			return 0;
		}

		/** -1 when the scene file is missing */
		@Override
		public int setSceneWithFile(String path, String sceneName) {
			if (!new File(path).isFile()) {
				return -1;
			}
			mScene = sceneName;
			return 0;
		}

		@Override
		public int addLexicon(String name, String[] pronArray) {
			mLexicons.put(name, pronArray);
			return 0;
		}

		@Override
		public int releaseLexicon(String name) {
			return (mLexicons.remove(name) != null) ? 0 : -1;
		}

		@Override
		public int startRecognizing() throws RemoteException {
			mRecognizing = true;
			mCallback.onVoiceCmdMessage(GpdVoiceEngine.MSG_RECOG_BEGINNING_OF_RECORD);
			return 0;
		}

		@Override
		public int stopRecognizing() throws RemoteException {
			if (mRecognizing) {
				mRecognizing = false;
				mCallback.onVoiceCmdMessage(GpdVoiceEngine.MSG_RECOG_END_OF_RECORD);
			}
			return 0;
		}
	};
}
