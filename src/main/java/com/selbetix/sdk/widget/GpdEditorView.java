/*
 * Turns text edits, D-pad center key presses and IME next/done actions into Handler messages that
 * carry the caller's token in arg1. Each edit runs processTextChange through a TextWatcher. It
 * reports the first non-empty change once, and while waiting for input finish is enabled it
 * registers a broadcast receiver and re-arms a one-shot AlarmManager alarm. When that alarm's
 * broadcast arrives, the receiver reports input finish and unregisters itself. No message is sent
 * until setHandler supplies a Handler, and enableWaitInputFinish sets the timeout used by later
 * edits.
 */
package com.selbetix.sdk.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.selbetix.sdk.util.Log;

public class GpdEditorView extends EditText {

	private static final String TAG = "GpdEditorView";
	private static final boolean DEFAULT_DEBUG = false;
	
	/**
	 * Message ids are offsets from this base, so the public ids run from 10001 to 10005.
	 */
	private static final int MSG_GPD_EDITOR_START_ENUM = 10000;
	public static final int MSG_GPD_EDITOR_TEXT_FIRST_CHANGE = MSG_GPD_EDITOR_START_ENUM + 1;
	public static final int MSG_GPD_EDITOR_TEXT_INPUT_FINISH = MSG_GPD_EDITOR_START_ENUM + 2;
	public static final int MSG_GPD_EDITOR_CENTER_KEY_PRESSED = MSG_GPD_EDITOR_START_ENUM + 3;
	public static final int MSG_GPD_EDITOR_IME_ACTION_DONE = MSG_GPD_EDITOR_START_ENUM + 4;
	public static final int MSG_GPD_EDITOR_IME_ACTION_NEXT = MSG_GPD_EDITOR_START_ENUM + 5;
	
	
	private static final String PRIVATE_INTENT_HANDLE_TEXT_CHANGE_TIMER = "PRIVATE_INTENT_HANDLE_TEXT_CHANGE_TIMER";
	
	private Context mContext;
	private Handler mHandler = null;
    /**
     * Copied into arg1 of every message, so a handler shared by several editors can tell which one
     * sent it.
     */
    private int mToken; 
	/**
	 * Set once the first non-empty change is reported, and cleared only by resetFirstChangeFlag,
	 * so later edits send no further first-change messages.
	 */
	private boolean mHasReportFirstChange = false;
	private int mTimeOutInMsec;
	private boolean mIsWaitingInputFinish = false;
	private boolean mIsTimerReceiverRegistered = false;
	private AlarmManager mAlarmManager;
	private IntentFilter mIntentFilter;
	// each editor has an alarm of its own
	private Intent mAlarmIntent = new Intent(PRIVATE_INTENT_HANDLE_TEXT_CHANGE_TIMER + "." + System.identityHashCode(this));
	
	private boolean mDebug = DEFAULT_DEBUG;
	
	public GpdEditorView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);  
		mContext = context;
		init();
	}
	
	public GpdEditorView(Context context, AttributeSet attrs) {
		super(context, attrs);  
		mContext = context;
		init();
	}
	
	public GpdEditorView(Context context) {
		super(context);
		mContext = context;
		init();
	}
	
	public void setHandler(Handler handler) {
		setHandler(handler, 0);
	}
	
	/**
	 * The one-argument overload passes token 0.
	 */
	public void setHandler(Handler handler, int token) {
		mHandler = handler;
        mToken = token;        
	}
	
	public void resetFirstChangeFlag() {
		mHasReportFirstChange = false;
	}
	
	/**
	 * Only later edits use this timeout, because an alarm already set keeps its original trigger
	 * time.
	 */
	public void enableWaitInputFinish(int timeOutInMsec) {
		mTimeOutInMsec = timeOutInMsec;
		mIsWaitingInputFinish = true;
	}
	
	
	/**
	 * An alarm already pending still fires, but processInputFinish then sends nothing and only
	 * unregisters the receiver.
	 */
	public void disableWaitInputFinish() {
		mIsWaitingInputFinish = false;
	}
	
	public void disableIME() {
		this.setInputType(InputType.TYPE_NULL);
	}
	
	public void setDebugFlag(boolean debug) {
		mDebug = debug;
	}
	
	private void init() {
		mAlarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
		// The filter matches only this editor's own action, so the receiver hears only this
		// editor's alarm.
		mIntentFilter = new IntentFilter(mAlarmIntent.getAction());
		
		addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// do nothing here
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// do nothing here
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				processTextChange();			
			}
		});
		
		setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_NEXT) {
					reportEvent(MSG_GPD_EDITOR_IME_ACTION_NEXT);
				} else if (actionId == EditorInfo.IME_ACTION_DONE) {
					reportEvent(MSG_GPD_EDITOR_IME_ACTION_DONE);
				}
				// Returning false lets the default editor-action handling run after the event is
				// reported.
				return false;
			}
		});
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Both the down and up events of DPAD_CENTER are consumed, so the parent never handles the
		// key. Only the up event reports, which gives one message per press.
		if (event.getAction() == KeyEvent.ACTION_UP) {
			int keyCode = event.getKeyCode();
			if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
				Log.v(mDebug, TAG, "pressed key with code = " + keyCode);
				reportEvent(MSG_GPD_EDITOR_CENTER_KEY_PRESSED);
				return true;
			}
		} else if (event.getAction() == KeyEvent.ACTION_DOWN) {
			int keyCode = event.getKeyCode();
			if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}
	
	private void processTextChange() {
		int length = this.getText().length();
		// The length check keeps an edit that leaves the field empty, such as deleting the last
		// character, from counting as the first change.
		if (!mHasReportFirstChange && (length > 0)) {
			reportEvent(MSG_GPD_EDITOR_TEXT_FIRST_CHANGE);
			Log.v(mDebug, TAG, "processTextChange: length = " + length);
			mHasReportFirstChange = true;
		}
		if (mIsWaitingInputFinish) {
			// The registration flag makes repeated edits register the receiver only once, while
			// each edit pushes the alarm further out.
			registerTimerReceiver();
			resetTimerToWaitInputFinish();
		}
	}
	
	private void processInputFinish() {
		if (mIsWaitingInputFinish) {
			reportEvent(MSG_GPD_EDITOR_TEXT_INPUT_FINISH);
		}
		// The receiver is unregistered even when waiting has been disabled, so the next edit with
		// waiting enabled registers it again.
		unregisterTimerReceiver();
	}
	
	private void reportEvent(int messageId) {
		if (mHandler != null) {
			Message msg = mHandler.obtainMessage(messageId);
	        msg.arg1 = mToken;
	        mHandler.sendMessage(msg);
		}
	}	
	
	private void registerTimerReceiver() {
		if (!mIsTimerReceiverRegistered) {
			mContext.registerReceiver(mAlarmReceiver, mIntentFilter);
			mIsTimerReceiverRegistered = true;
		}
	}
	
	private void unregisterTimerReceiver() {
		mContext.unregisterReceiver(mAlarmReceiver);
		mIsTimerReceiverRegistered = false;
	}

    private BroadcastReceiver mAlarmReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The action is compared again here as a guard, in addition to the filter.
            if (action.equals(mAlarmIntent.getAction())) {
            	Log.v(mDebug, TAG, "=== receive intent: " + PRIVATE_INTENT_HANDLE_TEXT_CHANGE_TIMER);
            	processInputFinish();
            }
        }
    };

    /**
     * PendingIntent.getBroadcast with this editor's intent and request code 0 returns the same
     * PendingIntent, so set() replaces this editor's pending alarm. With a 500 ms timeout and
     * edits at 0 and 300 ms, the finish event fires near 800 ms.
     */
    private void resetTimerToWaitInputFinish() {
    	PendingIntent pIntent = PendingIntent.getBroadcast(mContext, 0, mAlarmIntent, 0);
	    // 1 shot timer
	    long firstPoll = System.currentTimeMillis() + mTimeOutInMsec;
	    // RTC measures from wall-clock time, which matches the currentTimeMillis base used for
	    // firstPoll.
	    mAlarmManager.set(AlarmManager.RTC, firstPoll, pIntent);
    }
}
