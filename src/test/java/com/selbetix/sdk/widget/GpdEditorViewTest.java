/*
 * Drives GpdEditorView inside a Robolectric activity and checks the messages it sends to the
 * Handler given through setHandler. Each message carries TOKEN in arg1. The input-finish wait is
 * scheduled with AlarmManager, and the tests fire that alarm's PendingIntent themselves instead of
 * waiting. Inbox records every message, so the tests can count them as well as read the last of
 * each type.
 */
package com.selbetix.sdk.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;

import com.selbetix.sdk.Inbox;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** GpdEditorView reports its events to its Handler. */
@RunWith(RobolectricTestRunner.class)
public class GpdEditorViewTest {
    /**
     * Value given to setHandler, expected back in arg1 of each message.
     */
    private static final int TOKEN = 5;

    private final Inbox inbox = new Inbox();
    private Activity activity;
    private GpdEditorView editor;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        editor = new GpdEditorView(activity);
        editor.setHandler(inbox, TOKEN);
    }

    @Test
    public void reportsInputEvents() throws Exception {
        // Turns on the wait, which schedules an alarm once text changes.
        editor.enableWaitInputFinish(500);
        editor.setText("69012");
        assertEquals(TOKEN, inbox.last(GpdEditorView.MSG_GPD_EDITOR_TEXT_FIRST_CHANGE).arg1);
        // No finish is reported before the alarm fires.
        assertNull(inbox.last(GpdEditorView.MSG_GPD_EDITOR_TEXT_INPUT_FINISH));

        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        shadowOf(alarms).getNextScheduledAlarm().operation.send();
        assertEquals(TOKEN, inbox.last(GpdEditorView.MSG_GPD_EDITOR_TEXT_INPUT_FINISH).arg1);

        assertTrue(editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER)));
        // The key press is consumed on ACTION_DOWN, but only ACTION_UP reports it.
        assertNull(inbox.last(GpdEditorView.MSG_GPD_EDITOR_CENTER_KEY_PRESSED));
        assertTrue(editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER)));
        assertEquals(TOKEN, inbox.last(GpdEditorView.MSG_GPD_EDITOR_CENTER_KEY_PRESSED).arg1);

        editor.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        assertEquals(TOKEN, inbox.last(GpdEditorView.MSG_GPD_EDITOR_IME_ACTION_NEXT).arg1);
        editor.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(TOKEN, inbox.last(GpdEditorView.MSG_GPD_EDITOR_IME_ACTION_DONE).arg1);

        editor.disableIME();
        // With IME disabled, the input type is TYPE_NULL.
        assertEquals(InputType.TYPE_NULL, editor.getInputType());
    }

    @Test
    public void inputFinishIsSentOncePerWaitHoweverManyEdits() throws Exception {
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        editor.enableWaitInputFinish(400);
        editor.append("5");
        editor.append("0");
        editor.append("1");
        // Three appends before the alarm give one finish message. The later append schedules a new
        // alarm, so the total is two.
        shadowOf(alarms).getNextScheduledAlarm().operation.send();
        Inbox.idle();
        editor.append("2");
        shadowOf(alarms).getNextScheduledAlarm().operation.send();
        Inbox.idle();

        assertEquals(2, inbox.messages.stream().filter(m -> m.what == GpdEditorView.MSG_GPD_EDITOR_TEXT_INPUT_FINISH).count());
    }

    @Test
    public void firstChangeIsSentOnceUntilReset() {
        editor.setText("1");
        editor.setText("12");
        Inbox.idle();
        // The second change does not send a first-change message again.
        assertEquals(1, inbox.messages.size());

        editor.resetFirstChangeFlag();
        editor.setText("");
        editor.setText("3");
        Inbox.idle();
        // After resetFirstChangeFlag, exactly one more first-change message arrives, which is the
        // second message recorded.
        assertEquals(2, inbox.messages.size());
        assertEquals(GpdEditorView.MSG_GPD_EDITOR_TEXT_FIRST_CHANGE, inbox.messages.get(1).what);
    }
}
