package com.selbetix.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

/** An app's Handler on the main thread that keeps every message it gets. */
public class Inbox extends Handler {
    public final List<Message> messages = new ArrayList<Message>();

    public Inbox() {
        super(Looper.getMainLooper());
    }

    @Override
    public void handleMessage(Message msg) {
        messages.add(Message.obtain(msg));
    }

    /** Runs the main thread until it is idle. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits up to ten seconds for a message with this what, sent from another thread. */
    public Message await(int what) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            Message msg = last(what);
            if (msg != null) {
                return msg;
            }
            Thread.sleep(20);
        }
        return null;
    }

    /** The last message with this what, after the main thread has run; null if none came. */
    public Message last(int what) {
        idle();
        for (int i = messages.size() - 1; i >= 0; i--) {
            if (messages.get(i).what == what) {
                return messages.get(i);
            }
        }
        return null;
    }
}
