/*
 * Exercises the static GpdVoiceEngine facade under Robolectric: each test starts the service from
 * an activity, lets an Inbox collect the handler messages, then checks both those messages and the
 * int return codes (0 accepted, -1 failed). Text-to-speech, WAV export, scene and lexicon setup,
 * recognition results and errors, and the emulator and no-engine cases are covered. Engine state
 * is static, so setUp and tearDown must pair handler registration with removal and put the TTS
 * flag back.
 */
package com.selbetix.sdk.service.voiceengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Message;

import com.selbetix.sdk.Inbox;
import com.selbetix.stubs.Host;
import com.selbetix.voiceengine.GpdVoiceEngineServer;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

/** Speech and voice commands through the voice engine. */
@RunWith(RobolectricTestRunner.class)
public class GpdVoiceEngineTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Receives every engine message; last(code) yields a message with that code or null when none
     * arrived, and the tests assert both outcomes.
     */
    private final Inbox engine = new Inbox();
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        GpdVoiceEngine.setVoiceEngineHandler(engine);
    }

    /**
     * Undoes setUp and stops the service so the next test starts from nothing; setEnableTts(true)
     * is needed because one test turns TTS off on the shared static engine.
     */
    @After
    public void tearDown() {
        GpdVoiceEngine.removeVoiceEngineHandler(engine);
        GpdVoiceEngine.stopService();
        Inbox.idle();
        GpdVoiceEngine.setEnableTts(true);
    }

    /**
     * Differs from the no-engine test only by Host.start, which that test shows is what lets the
     * service report MSG_VOICE_ENGINE_READY; Inbox.idle follows so the ready message is in the
     * Inbox before any assertion.
     */
    private void start() {
        Host.start(RuntimeEnvironment.getApplication());
        GpdVoiceEngine.startService(activity);
        Inbox.idle();
    }

    @Test
    public void speaks() throws Exception {
        start();
        assertNotNull(engine.last(GpdVoiceEngine.MSG_VOICE_ENGINE_READY));

        assertEquals(0, GpdVoiceEngine.startSpeakingList(new String[] { "scan", "the next box" }));
        assertNotNull(engine.last(GpdVoiceEngine.MSG_TTS_FINISHED));
        // Without the clear, the MSG_TTS_FINISHED from the list above would already satisfy the
        // next check, and repeatSpeaking would not be tested.
        engine.messages.clear();
        assertEquals(0, GpdVoiceEngine.repeatSpeaking());
        assertNotNull(engine.last(GpdVoiceEngine.MSG_TTS_FINISHED));
        assertEquals(0, GpdVoiceEngine.stopSpeaking());

        File wav = new File(tmp.getRoot(), "box.wav");
        assertEquals(0, GpdVoiceEngine.createTtsWavFile("the next box", wav.getPath()));
        // A standard RIFF/WAVE header is 44 bytes, so a longer file holds audio data and not only
        // a header.
        assertTrue(wav.length() > 44);
    }

    @Test
    public void disabledTtsAnswersWithoutTheEngine() {
        start();
        // Turned off after start; the call below still returns 0 yet no MSG_TTS_FINISHED arrives.
        GpdVoiceEngine.setEnableTts(false);

        assertEquals(0, GpdVoiceEngine.startSpeaking("hello"));
        assertNull(engine.last(GpdVoiceEngine.MSG_TTS_FINISHED));
    }

    @Test
    public void recognizesWordsOfItsLexicons() throws Exception {
        start();
        File sceneFile = tmp.newFile("orders.scene");
        // Scene, then lexicon, then recognition start; the scene file is a fresh empty file.
        assertEquals(0, GpdVoiceEngine.setNativeScene("main"));
        assertEquals(0, GpdVoiceEngine.setSceneWithFile(sceneFile.getPath(), "orders"));
        assertEquals(0, GpdVoiceEngine.addLexicon("colors", new String[] { "red", "green" }));
        assertEquals(0, GpdVoiceEngine.startRecognizing());

        // Feeds an utterance to the engine side as if spoken, producing the begin, end and result
        // messages checked below.
        GpdVoiceEngineServer.speak("green please");
        assertNotNull(engine.last(GpdVoiceEngine.MSG_RECOG_BEGIN_OF_SPEECH));
        assertNotNull(engine.last(GpdVoiceEngine.MSG_RECOG_END_OF_SPEECH));
        Message result = engine.last(GpdVoiceEngine.MSG_RECOG_RESULTS);
        assertEquals("green", result.obj);
        // 100 * 5 / 12 is 41 in integer arithmetic; 5 and 12 are the lengths of "green" and "green
        // please".
        assertEquals(100 * 5 / 12, result.arg1);

        GpdVoiceEngineServer.speak("blue");
        // "blue" is in no lexicon, so no result comes, only MSG_RECOG_ERROR with the error code in
        // arg1.
        assertEquals(GpdVoiceEngine.ERR_RECOG_NO_MATCH, engine.last(GpdVoiceEngine.MSG_RECOG_ERROR).arg1);

        assertEquals(0, GpdVoiceEngine.releaseLexicon("colors"));
        // Cleared so the earlier "green" result cannot answer the check below; after releasing
        // "colors", "red" yields no result.
        engine.messages.clear();
        GpdVoiceEngineServer.speak("red");
        assertNull(engine.last(GpdVoiceEngine.MSG_RECOG_RESULTS));
        assertEquals(0, GpdVoiceEngine.stopRecognizing());
        assertEquals("MSG_RECOG_RESULTS", GpdVoiceEngine.getMessageString(GpdVoiceEngine.MSG_RECOG_RESULTS));
    }

    @Test
    public void voiceCommandsAreOffOnAnEmulator() {
        start();
        // The model is set after start(); startRecognizing still returns 0 but no begin-of-record
        // message follows.
        ShadowBuild.setModel("sdk");

        assertFalse(GpdVoiceEngine.isVoiceCmdEnabled());
        assertEquals(0, GpdVoiceEngine.startRecognizing());
        assertNull(engine.last(GpdVoiceEngine.MSG_RECOG_BEGINNING_OF_RECORD));
    }

    @Test
    public void withoutTheEngineInstalledCallsFail() {
        // Host.start is skipped, so no ready message arrives and calls return -1.
        GpdVoiceEngine.startService(activity);
        Inbox.idle();

        assertNull(engine.last(GpdVoiceEngine.MSG_VOICE_ENGINE_READY));
        assertEquals(-1, GpdVoiceEngine.startSpeaking("hello"));
        assertEquals(-1, GpdVoiceEngine.addLexicon("colors", new String[] { "red" }));
    }
}
