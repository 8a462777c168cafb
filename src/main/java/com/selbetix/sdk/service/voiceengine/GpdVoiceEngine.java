/*
 * A static client facade for a separately installed voice engine service. It binds to the service,
 * forwards text-to-speech and voice-command calls to its remote interface, and relays the
 * service's callbacks as Messages to every registered Handler. startService binds once and keeps a
 * token. onServiceConnected then stores the shared sService, registers sCallback, and sends
 * MSG_VOICE_ENGINE_READY to each handler. Every forwarding method returns 0 when its feature is
 * disabled, and -1 when no service is connected or the remote call throws RemoteException;
 * otherwise it returns the service's value. Only the handler list is guarded by a lock; sService,
 * sToken and the flags are plain statics.
 */
package com.selbetix.sdk.service.voiceengine;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;

import com.selbetix.sdk.util.GpdUtils;
import com.selbetix.sdk.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

public class GpdVoiceEngine {
	private static final String TAG = "GpdVoiceEngine";
	
	/**
	 * Initial value of sDebug, which is passed as the first argument to the Log calls that accept
	 * it. Nothing in this class assigns sDebug afterwards.
	 */
	private static final boolean DEFAULT_DEBUG = true;

	private static final String GPD_VOICE_ENGINE_SDK_VERSION = "2012-07-10#01";
	
	public static final String WORKING_PATH = "/data/data/com.selbetix.voiceengine/working/";
	
	public static final int TYPE_GPD_CMD = 0;
	public static final int TYPE_GPD_NUM1 = 1;
	public static final int TYPE_GPD_NUMS = 2;
	public static final int TYPE_GPD_INT = 3;
	public static final int TYPE_MMENU_OK = 4;
	public static final int TYPE_A1 = 5;
	public static final int TYPE_TEST_1 = 6;
	
	/**
	 * These are the `what` codes that registered handlers receive. This class builds READY,
	 * RECOG_ERROR, RECOG_RESULTS and TTS_FINISHED itself; any other code arrives through
	 * onVoiceCmdMessage, which passes the service's id through unchanged.
	 */
	public static final int MSG_VOICE_ENGINE_READY = 601;
	public static final int MSG_TTS_FINISHED = 611;
	public static final int MSG_RECOG_BEGIN_OF_SPEECH = 621;
	public static final int MSG_RECOG_BUFFER_RECEIVERD = 622;
	public static final int MSG_RECOG_END_OF_SPEECH = 623;
	public static final int MSG_RECOG_BEGINNING_OF_RECORD = 624;
	public static final int MSG_RECOG_END_OF_RECORD = 625;
	public static final int MSG_RECOG_INIT_OK = 630;
	public static final int MSG_RECOG_ERROR = 640;
	public static final int MSG_RECOG_RESULTS = 666;
	
	/**
	 * A handler can compare these values with arg1 of an MSG_RECOG_ERROR message, which carries
	 * the service's errCode unchanged.
	 */
	public static final int ERR_RECOG_NETWORK_TIMEOUT = 1; 
	public static final int ERR_RECOG_NETWORK_ERROR = 2; 
	public static final int ERR_RECOG_AUDIO_ERROR = 3; 
	public static final int ERR_RECOG_ASR_ERROR = 4;
	public static final int ERR_RECOG_CLIENT_ERROR = 5; 
	public static final int ERR_RECOG_SPEECH_TIMEOUT = 6; 
	public static final int ERR_RECOG_NO_MATCH = 7; 
	public static final int ERR_RECOG_ASR_BUSY = 8; 
	public static final int ERR_RECOG_RESPONSE_TIMEOUT = 9; 
	
	/**
	 * Keyed by the ContextWrapper created at bind time. The ServiceToken holds that same wrapper
	 * instance, which is how unbinding finds the matching ServiceBinder.
	 */
	private static HashMap<Context, ServiceBinder> sConnectionMap = new HashMap<Context, ServiceBinder>();
	/**
	 * Duplicates are allowed: a handler added twice gets every message twice, and one remove call
	 * drops only its first occurrence.
	 */
	private static ArrayList<Handler> sVoiceEngineHandlers = new ArrayList<Handler>();
	/**
	 * Set in onServiceConnected and cleared on disconnect or when the last connection is unbound.
	 * While it is null, every forwarding call whose feature is enabled returns -1.
	 */
	private static IGpdVoiceEngine sService = null;
	/**
	 * Records the first context passed to a bind; later binds leave it unchanged.
	 */
	private static Context sContext = null;
	private static boolean sTtsEnabled = true;
	private static boolean sVoiceCmdEnabled = true;
	/**
	 * Non-null only after a successful bind. A failed bind (package missing or bindService false)
	 * leaves it null, so a later startService tries again.
	 */
	private static ServiceToken sToken = null;
	private static boolean sDebug = DEFAULT_DEBUG;
	
    /**
     * Only one binding is kept for the whole process, so a second call is ignored even from a
     * different context. The service may not be connected yet when this returns; readiness arrives
     * later as MSG_VOICE_ENGINE_READY.
     */
    public static void startService (Activity context) {
    	if (sToken == null) {
    		Log.v(sDebug, TAG, "startService from activity");
    		sToken = GpdVoiceEngine.bindToService(context);
    	} else {
    		Log.w(TAG, "startService ignored: already started");
    	}
    }
    
    public static void startService (Service context) {
    	if (sToken == null) {
    		Log.v(sDebug, TAG, "startService from service");
    		sToken = GpdVoiceEngine.bindToService(context);
    	} else {
    		Log.w(TAG, "startService ignored: already started");
    	}
    }
    
    /**
     * Does nothing if not started. Clearing the token lets startService bind again. Registered
     * handlers are kept.
     */
    public static void stopService () {
    	if (sToken != null) {
    		Log.v(sDebug, TAG, "stopService");
    		unbindFromService(sToken);
    		sToken = null;
    	}
    }
    
    /**
     * MSG_VOICE_ENGINE_READY is sent only once, when the connection is made, so a handler added
     * after that point never receives it.
     */
    public static void setVoiceEngineHandler (Handler handler) {
    	if (handler == null) {
    		Log.e(TAG, "handler can't be null!");
    		return;
    	}
    	
    	synchronized (sVoiceEngineHandlers) {
    		sVoiceEngineHandlers.add(handler);
    	}
    }
    
    /**
     * After removing the handler, this stops speech and recognition through the shared service no
     * matter which handler started them. Each stop call returns early if its feature is disabled.
     */
    public static void removeVoiceEngineHandler (Handler handler) {
    	if (handler == null) {
    		Log.e(TAG, "handler can't be null!");
    		return;
    	}
    	
    	synchronized (sVoiceEngineHandlers) {
    		sVoiceEngineHandlers.remove(handler);
    	}
    	
    	stopSpeaking();
    	stopRecognizing();
    }

	public static String getSdkVersion() {
		return GPD_VOICE_ENGINE_SDK_VERSION;
	}
    
    /**
     * Unbinding must use the same wrapper that bound, because that wrapper is the key in
     * sConnectionMap.
     */
    private static class ServiceToken {
        ContextWrapper mWrappedContext;
        ServiceToken(ContextWrapper context) {
        	mWrappedContext = context;
        }
    }
    
    private static ServiceToken bindToService(Activity context) {
        return bindToService(context, null);
    }
    
    private static ServiceToken bindToService(Service context) {
        return bindToService(context, null);
    }
    
    private static void unbindFromService(ServiceToken token) {
        doUnbindFromService(token);
    }
    
    /**
     * The steps run in a fixed order: check the package, start the service with an explicit
     * component, then bind with flags 0. Without BIND_AUTO_CREATE the binding does not create the
     * service itself, so the earlier startService is what brings it up. The map entry is stored
     * only when bindService succeeds; otherwise the result is null.
     */
    private static ServiceToken bindToService(Service context,
            ServiceConnection callback) {
		if (sContext == null) sContext = context;
		
        boolean isGpdVoiceEngineInstalled = GpdUtils.isPackageInstalled(context, "com.selbetix.voiceengine");
        if (!isGpdVoiceEngineInstalled) {
        	Log.w(TAG, "GPD_VoiceEngine is not installed");
        	return null;
        }
        
        // A new wrapper is made on every call, so each binding gets a distinct map key.
        ContextWrapper cw = new ContextWrapper(context);
        Intent myIntent = new Intent();
        myIntent.setClassName("com.selbetix.voiceengine", "com.selbetix.voiceengine.GpdVoiceEngineServer");
        Log.d(TAG, "start GpdVoiceEngineServer");
        context.startService(myIntent);
        
        ServiceBinder sb = new ServiceBinder(callback);
        if (cw.bindService(myIntent, sb, 0)) {
            sConnectionMap.put(cw, sb);
            return new ServiceToken(cw);
        }
        
        Log.e(TAG, "Failed to bind to voice engine");
        return null;
    }
    
    /**
     * Same sequence as the Service variant, except the binding goes through the parent activity
     * when there is one. startService is still called on the given context, but it names the same
     * explicit component.
     */
    private static ServiceToken bindToService(Activity context, ServiceConnection callback) {
		if (sContext == null) sContext = context;
		
		boolean isGpdVoiceEngineInstalled = GpdUtils.isPackageInstalled(context, "com.selbetix.voiceengine");
		if (!isGpdVoiceEngineInstalled) {
			Log.w(TAG, "GPD_VoiceEngine is not installed.");
			return null;
		}
		
		// Bind through the parent activity when this one is embedded in another
		Activity realActivity = context.getParent();
		// getParent is null for a top-level activity, which then binds through itself.
		if (realActivity == null) realActivity = context;
		
		ContextWrapper cw = new ContextWrapper(realActivity);
		Intent myIntent = new Intent();
		myIntent.setClassName("com.selbetix.voiceengine", "com.selbetix.voiceengine.GpdVoiceEngineServer");
		Log.d(TAG, "start GpdVoiceEngineServer");
		context.startService(myIntent);
		
		ServiceBinder sb = new ServiceBinder(callback);
		if (cw.bindService(myIntent, sb, 0)) {
			sConnectionMap.put(cw, sb);
			return new ServiceToken(cw);
		}
		
		Log.e(TAG, "Failed to bind to voice engine");
		return null;
	}
    
    /**
     * A null token, or a wrapper with no map entry, is logged and ignored. unbindService does not
     * trigger onServiceDisconnected, so sService is cleared here instead, but only once no
     * connections remain.
     */
    private static void doUnbindFromService(ServiceToken token) {
        if (token == null) {
            Log.e(TAG, "Trying to unbind with null token");
            return;
        }
        
        ContextWrapper cw = token.mWrappedContext;
        ServiceBinder sb = sConnectionMap.remove(cw);
        if (sb == null) {
            Log.e(TAG, "Trying to unbind for unknown Context");
            return;
        }
        cw.unbindService(sb);
        if (sConnectionMap.isEmpty()) {
            sService = null;
        }
    }
    
    /**
     * One instance is created per bind. Every shown caller passes a null callback, so the chained
     * calls are skipped.
     */
    private static class ServiceBinder implements ServiceConnection {
        ServiceConnection mServiceConnectionCallback = null;
        
        ServiceBinder(ServiceConnection callback) {
        	mServiceConnectionCallback = callback;
		}

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            Log.v(sDebug, TAG, "onServiceConnected. GPD Voice Engine Version is " + GpdVoiceEngine.getSdkVersion());
            // sService is assigned before the callback is registered and before handlers are
            // notified. That way a handler reacting to MSG_VOICE_ENGINE_READY already finds a
            // connected service.
            sService = IGpdVoiceEngine.Stub.asInterface(service);
            try {
				// If registration throws, the stack trace is printed and setup continues, so
				// handlers still receive MSG_VOICE_ENGINE_READY.
				sService.registerCallback(sCallback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
            if (mServiceConnectionCallback != null) {
            	mServiceConnectionCallback.onServiceConnected(className, service);
            }
            GpdVoiceEngine.onServiceConntected();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            if (mServiceConnectionCallback != null) {
            	mServiceConnectionCallback.onServiceDisconnected(className);
			}
            // The map entry and sToken remain, so stopService still unbinds. Until the service
            // reconnects, forwarding calls return -1.
            sService = null;
        }
    }
    
    private static void onServiceConntected () {
    	notifyGpdVoiceEngineConnected();
    }
    
    /**
     * Runs under the list lock. sendEmptyMessage only enqueues, so each handler processes READY
     * later on its own looper thread, outside this lock.
     */
    private static void notifyGpdVoiceEngineConnected() {
    	int size;
    	Handler mHandler;
    	
    	synchronized (sVoiceEngineHandlers) {
    		size = sVoiceEngineHandlers.size();
    		
    		for (int i = 0; i < size; i++) {
    			mHandler = sVoiceEngineHandlers.get(i);
    			
    			mHandler.sendEmptyMessage(MSG_VOICE_ENGINE_READY);
    		}
    	}
    }
	
	/**
	 * Receives calls from the remote service and copies each event to every handler under the list
	 * lock. onVoiceCmdMessage uses the given id as `what`. Errors put errCode in arg1. Results put
	 * confidence in arg1 and cmdText in obj. onTtsFinished carries no arguments.
	 */
	private static IGpdVoiceEngineCallback sCallback = new IGpdVoiceEngineCallback.Stub() {

		@Override
		public void onVoiceCmdMessage(int messageId) throws RemoteException {
			Message msg;
			Handler mHandler;
			
			synchronized (sVoiceEngineHandlers) {
				int size = sVoiceEngineHandlers.size();
				
				for (int i = 0; i < size; i ++) {
					mHandler = sVoiceEngineHandlers.get(i);
					
					// Each handler gets its own Message, because a Message can sit in only one
					// queue and obtainMessage sets its target to that handler.
					msg = mHandler.obtainMessage(messageId);
					
					mHandler.sendMessage(msg);
				}
			}
		}

		@Override
		public void onVoiceCmdError(int errCode) throws RemoteException {
			Message msg;
			Handler mHandler;
			
			synchronized (sVoiceEngineHandlers) {
				int size = sVoiceEngineHandlers.size();
				
				for (int i = 0; i < size; i ++) {
					mHandler = sVoiceEngineHandlers.get(i);
					
					msg = mHandler.obtainMessage(MSG_RECOG_ERROR);
					msg.arg1 = errCode;
					
					mHandler.sendMessage(msg);
				}
			}
		}

		@Override
		public void onVoiceCmdResult(String cmdText, int confidence) throws RemoteException {
			Message msg;
			Handler mHandler;
			
			synchronized (sVoiceEngineHandlers) {
				int size = sVoiceEngineHandlers.size();
				
				for (int i = 0; i < size; i ++) {
					mHandler = sVoiceEngineHandlers.get(i);
					
					msg = mHandler.obtainMessage(MSG_RECOG_RESULTS);
					msg.arg1 = confidence;
					msg.obj = cmdText;
					
					mHandler.sendMessage(msg);
				}
			}
		}

		@Override
		public void onTtsFinished() throws RemoteException {
			Message msg;
			Handler mHandler;
			
			synchronized (sVoiceEngineHandlers) {
				int size = sVoiceEngineHandlers.size();
				
				for (int i = 0; i < size; i ++) {
					mHandler = sVoiceEngineHandlers.get(i);
					
					msg = mHandler.obtainMessage(MSG_TTS_FINISHED);
					
					mHandler.sendMessage(msg);
				}
			}
		}
	};
	
	/**
	 * Same as the two-argument form with saved set to true.
	 */
	public static int startSpeaking (String text) {
		return startSpeaking(text, true);
	}
	
	/**
	 * Returns 0 when TTS is disabled, -1 when there is no service or the remote call fails, and
	 * otherwise the service's result. saved is passed through unchanged.
	 */
	public static int startSpeaking (String text, boolean saved) {
		if (!isTtsEnabled()) {
			Log.v(sDebug, TAG, "TTS disabled");
			return 0;
		}
		
		Log.i(sDebug, TAG, "enter startSpeaking(), text = " + text + " ...");
			
		try {
			if (sService != null) {
				return sService.startSpeaking(text, saved);
			} else {
				Log.w(TAG, "startSpeaking: sService is null!");
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return -1;
	}
	
	public static int startSpeakingList (String[] textList) {
		return startSpeakingList(textList, true);
	}
	
	public static int startSpeakingList (String[] textList, boolean saved) {
		if (!isTtsEnabled()) {
			Log.v(sDebug, TAG, "TTS disabled");
			return 0;
		}
		
		// Only the first entry is logged; a null or empty array logs "" and is still forwarded to
		// the service.
		Log.i(sDebug, TAG, "enter startSpeakingList(), textList = "
				+ (textList != null && textList.length > 0 ? textList[0] : "") + " ...");
			
		try {
			if (sService != null) {
				return sService.startSpeakingList(textList, saved);
			} else {
				Log.w(TAG, "startSpeaking: sService is null!");
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return -1;
	}
	
	public static int repeatSpeaking () {
		if (!isTtsEnabled()) {
			Log.v(sDebug, TAG, "TTS disabled");
			return 0;
		}
		
		Log.i(sDebug, TAG, "enter repeatSpeaking()");
			
		try {
			if (sService != null) {
				return sService.repeatSpeaking();
			} else {
				Log.w(TAG, "repeatSpeakingCommand: sService is null!");
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return -1;
	}
	
	/**
	 * Changes only the local flag; nothing is sent to the service. While the flag is false, every
	 * TTS method, stopSpeaking included, returns 0 without a remote call.
	 */
	public static int setEnableTts (boolean flag) {
		sTtsEnabled = flag;
		
		return 0;
	}
	
	public static int createTtsWavFile (String text, String dstpath) {
		if (!isTtsEnabled()) {
			Log.v(sDebug, TAG, "TTS disabled");
			return 0;
		}
		
		Log.i(sDebug, TAG, "enter createTtsWavFile(), text = " + text);
		
		try {
			if (sService != null) {
				return sService.createTtsWavFile(text, dstpath);
			} else {
				Log.w(TAG, "initWavFile: sService is null!");
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return -1;
	}
	
	public static int stopSpeaking() {
		if (!isTtsEnabled()) {
			return 0;
		}
		
		Log.i(sDebug, TAG, "enter stopSpeaking()");
		
		try {
			if (sService != null) {
				return sService.stopSpeaking();
			} else {
				Log.w(TAG, "stopSpeaking: sService is null!");
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return -1;
	}
	
	public static boolean isTtsEnabled () {
		return sTtsEnabled;
	}
	
	/**
	 * Only part of the effective state: isVoiceCmdEnabled also returns false on an emulator.
	 */
	public static int setEnableVoiceCmd (boolean flag) {
		sVoiceCmdEnabled = flag;
		return 0;
	}
	
	public static int setNativeScene (String sceneName) {
		if(!isVoiceCmdEnabled()) {
			Log.v(sDebug, TAG, "Voice command disabled");
			return 0;
		}
		
		Log.i(sDebug, TAG, "enter setNativeScene(), sceneName = " + sceneName);
		
		try {
			if (sService != null) {
				return sService.setNativeScene(sceneName);
			} else {
				Log.w(TAG, "setNativeScene: sService is null!");
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return -1;
	}
	
	/**
	 * path and sceneName go to the service as given.
	 */
	public static int setSceneWithFile (String path, String sceneName) {
		if(!isVoiceCmdEnabled()) {
			Log.v(TAG, "Voice command disabled");
			return 0;
		}
		
		Log.i(sDebug, TAG, "enter setSceneWithFile(), sceneName = " + sceneName);
		
		try {
			if (sService != null) {
				return sService.setSceneWithFile(path, sceneName);
			} else {
				Log.w(TAG, "setSceneWithFile: sService is null!");
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return -1;
	}
	
	public static int addLexicon (String name, String[] pronArray) {
		if(!isVoiceCmdEnabled()) {
			Log.v(sDebug, TAG, "Voice command disabled");
			return 0;
		}
		
		Log.i(sDebug, TAG, "enter addLexicon(), name = " + name);
		
		try {
			if (sService != null) {
				return sService.addLexicon(name, pronArray);
			} else {
				Log.w(TAG, "addLexicon: sService is null!");
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return -1;
	}
	
	public static int releaseLexicon (String name) {
		if(!isVoiceCmdEnabled()) {
			Log.v(sDebug, TAG, "Voice command disabled");
			return 0;
		}
		
		Log.i(sDebug, TAG, "enter releaseLexicon()");
		
		try {
			if (sService != null) {
				return sService.releaseLexicon(name);
			} else {
				Log.w(TAG, "releaseLexicon: sService is null!");
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return -1;
	}
	
	/**
	 * The return value is only the service's immediate answer. Recognition events and results come
	 * back later through sCallback as MSG_RECOG_* messages.
	 */
	public static int startRecognizing () {
		if(!isVoiceCmdEnabled()) {
			Log.v(sDebug, TAG, "Voice command disabled");
			return 0;
		}
		
		Log.i(sDebug, TAG, "enter startRecognizing()");
		
		try {
			if (sService != null) {
				return sService.startRecognizing();
			} else {
				Log.w(TAG, "startRecognizing: sService is null!");
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return -1;
	}
	
	public static int stopRecognizing () {
		if(!isVoiceCmdEnabled()) {
			Log.v(sDebug, TAG, "Voice command disabled");
			return 0;
		}
		
		Log.i(sDebug, TAG, "enter stopRecognizing()");
		
		try {
			if (sService != null) {
				return sService.stopRecognizing();
			} else {
				Log.w(TAG, "stopRecognizing: sService is null!");
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return -1;
	}
	
	/**
	 * Example: with the flag true on a device whose Build.MODEL is "sdk", this returns false, so
	 * every voice-command method returns 0.
	 */
	public static boolean isVoiceCmdEnabled () {
		if (!sVoiceCmdEnabled) return false;
		
		if (isEmulator()) return false;
		
		return true;
	}
	
	/**
	 * No enabled check applies here. The flag goes only to the service and does not change the
	 * local sDebug.
	 */
	public static int setDebugEngineFlag (boolean flag) {
		Log.i(sDebug, TAG, "enter setDebugEngineFlag()");
		
		try {
			if (sService != null) {
				return sService.setDebugFlag(flag);
			} else {
				Log.w(TAG, "setDebugEngineFlag: sService is null!");
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return -1;
	}
	
	/**
	 * An exact, case-sensitive match: "sdk" gives true, while "SDK" or any other model string
	 * gives false.
	 */
	public static boolean isEmulator () {
		String model = Build.MODEL; 
		
		if (model.equals("sdk"))
			return true;
		return false; 
	}
	
	/**
	 * Maps MSG_* codes to their names for logging. Unknown ids return an empty string: for
	 * example, 640 gives "MSG_RECOG_ERROR", while an error code such as 7 gives "".
	 */
	public static String getMessageString(int msgId) {
		String str = "";
		
		switch (msgId) {
			case MSG_VOICE_ENGINE_READY:
				str = "MSG_VOICE_ENGINE_READY";
				break;
			case MSG_TTS_FINISHED:
				str = "MSG_TTS_FINISHED";
				break;
			case MSG_RECOG_BEGIN_OF_SPEECH:
				str = "MSG_RECOG_BEGIN_OF_SPEECH";
				break;
			case MSG_RECOG_BUFFER_RECEIVERD:
				str = "MSG_RECOG_BUFFER_RECEIVERD";
				break;
			case MSG_RECOG_END_OF_SPEECH:
				str = "MSG_RECOG_END_OF_SPEECH";
				break;
			case MSG_RECOG_BEGINNING_OF_RECORD:
				str = "MSG_RECOG_BEGINNING_OF_RECORD";
				break;
			case MSG_RECOG_END_OF_RECORD:
				str = "MSG_RECOG_END_OF_RECORD";
				break;
			case MSG_RECOG_ERROR:
				str = "MSG_RECOG_ERROR";
				break;
			case MSG_RECOG_INIT_OK:
				str = "MSG_RECOG_INIT_OK";
				break;
			case MSG_RECOG_RESULTS:
				str = "MSG_RECOG_RESULTS";
				break;
		}
		
		return str;
	}
}
