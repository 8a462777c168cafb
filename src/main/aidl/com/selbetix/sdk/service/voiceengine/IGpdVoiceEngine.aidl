package com.selbetix.sdk.service.voiceengine;

import com.selbetix.sdk.service.voiceengine.IGpdVoiceEngineCallback;

/** The speech engine (com.selbetix.voiceengine), as GpdVoiceEngine calls it. */
interface IGpdVoiceEngine {
    void registerCallback(IGpdVoiceEngineCallback cb);
    int setDebugFlag(boolean flag);

    int startSpeaking(String text, boolean saved);
    int startSpeakingList(in String[] textList, boolean saved);
    int repeatSpeaking();
    int stopSpeaking();
    int createTtsWavFile(String text, String dstpath);

    int setNativeScene(String sceneName);
    int setSceneWithFile(String path, String sceneName);
    int addLexicon(String name, in String[] pronArray);
    int releaseLexicon(String name);
    int startRecognizing();
    int stopRecognizing();
}
