/*
 * Checks GpdUtils helpers for sound, input and logging. Sounds are registered under keys and read
 * back from the private SoundPool through reflection and Robolectric shadows. Numbers are read
 * from EditText fields and the soft keyboard is hidden. Image URIs and string validity are
 * checked, then Log output under the "GPD" tag, and a crash hook that logs a throwable and then
 * hands it to the prior handler.
 */
package com.selbetix.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.media.SoundPool;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.selbetix.sdk.util.impl.UtilSound;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Sound pool, GUI helpers, logging and the crash hook. */
@RunWith(RobolectricTestRunner.class)
public class GuiTest {
    /**
     * BEEP is the key sounds are played by; RAW is the resource registered under it.
     */
    private static final int BEEP = 3;
    private static final int RAW = 0x7f050005;

    @Test
    public void playsRegisteredSounds() throws Exception {
        GpdUtils.initSoundPool(RuntimeEnvironment.getApplication());
        GpdUtils.registerSound(BEEP, RAW);
        // The pool is a private static field, so it is read by reflection to let the shadow report
        // playbacks.
        Field pool = UtilSound.class.getDeclaredField("sSoundPool");
        pool.setAccessible(true);
        SoundPool soundPool = (SoundPool) pool.get(null);

        GpdUtils.playSound(BEEP);
        // loop 0 in SoundPool means play once.
        assertEquals(0, shadowOf(soundPool).getResourcePlaybacks(RAW).get(0).loop);
        GpdUtils.playSoundByLoop(BEEP);
        // loop -1 means repeat until stopped.
        assertEquals(-1, shadowOf(soundPool).getResourcePlaybacks(RAW).get(1).loop);
        GpdUtils.stopSound();
        // BEEP + 1 was never registered, so the count stays at the two plays above.
        GpdUtils.playSound(BEEP + 1);
        assertEquals(2, shadowOf(soundPool).getResourcePlaybacks(RAW).size());
        GpdUtils.destroySoundPool();
        // Destroying clears the static pool, so it must be set up again before further use.
        assertNull(pool.get(null));
    }

    @Test
    public void readsNumbersFromEditText() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EditText edit = new EditText(activity);
        edit.setText("42");
        assertEquals(42, GpdUtils.getInputNumFromEditView(edit));
        edit.setText("");
        // With empty text the hint is parsed instead.
        edit.setHint("7");
        assertEquals(7, GpdUtils.getInputNumFromEditView(edit));
        edit.setText("4x");
        // Text that is not a whole number gives -1, and so does empty text with no hint.
        assertEquals(-1, GpdUtils.getInputNumFromEditView(edit));
        edit.setText("");
        edit.setHint(null);
        assertEquals(-1, GpdUtils.getInputNumFromEditView(edit));

        // The view is attached first so the keyboard can be shown, making the hide measurable.
        activity.setContentView(edit);
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(edit, 0);
        GpdUtils.hideSoftInputWindow(activity, edit);
        assertFalse(shadowOf(imm).isSoftInputVisible());

        // Folder and name are joined as given; an empty name gives null.
        assertEquals("file:///sdcard/a.png", GpdUtils.getImageUri("file:///sdcard/", "a.png").toString());
        assertNull(GpdUtils.getImageUri("file:///sdcard/", ""));
        // Whitespace alone counts as valid; only the empty string fails.
        assertTrue(GpdUtils.isValid(" "));
        assertFalse(GpdUtils.isValid(""));
    }

    @Test
    public void logsUnderOneTagWhenDebugging() {
        // Output is written only while the debug flag is on; it is reset so other tests start
        // quiet.
        Log.setDebugFlag(false);
        Log.v(false, "Scan", "quiet");
        Log.setDebugFlag(true);
        Log.v(false, "Scan", "loud");
        Log.setDebugFlag(false);

        // Every entry goes under the tag "GPD", with the caller's tag put before the text as
        // "Scan: loud".
        String logs = ShadowLog.getLogsForTag("GPD").toString();
        assertFalse(logs.contains("quiet"));
        assertTrue(logs.contains("Scan: loud"));
    }

    @Test
    public void crashHookLogsAndPassesOn() {
        // Saved and restored in finally, as the default handler is global to the process.
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Throwable[] passedOn = new Throwable[1];
        Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> passedOn[0] = ex);
        try {
            // Installed after the capturing lambda, so the hook wraps it and must pass the very
            // same throwable on after logging.
            GpdUtils.setHookException();
            IllegalStateException crash = new IllegalStateException("scanner gone");
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

            assertSame(crash, passedOn[0]);
            assertTrue(ShadowLog.getLogsForTag("GPD").toString().contains("IllegalStateException: scanner gone"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }
}
