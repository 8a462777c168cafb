/*
 * Two static helpers for input views: one hides the on-screen keyboard of the window that holds a
 * given view, and the other reads a whole number from an edit field.
 */
package com.selbetix.sdk.util.impl;

import android.content.Context;
import android.os.IBinder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class UtilGui {
	
	/**
	 * Hide the SoftInputWindow
	 */
	public static void hideSoftInputWindow(Context context, View view)
	{
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		IBinder windowToken = view.getWindowToken();
		imm.hideSoftInputFromWindow(windowToken, 0); 
	}
	
	/**
	 * @return value of integer if EditText contains a integer, 
	 * -1 if failed
	 */
	public static int getInputNumFromEditView(EditText editView) {
		int num = 0;
		try {
			String text = editView.getText().toString();
			// An empty field falls back to its hint, so a hint of "10" gives 10; empty text with
			// no hint fails to parse and returns -1.
			if(text.length() == 0 && editView.getHint() != null) {
				text = editView.getHint().toString();
			}
			num = Integer.parseInt(text);
		} catch (NumberFormatException e) {
			return -1;
		}
		return num;
	}
	
}
