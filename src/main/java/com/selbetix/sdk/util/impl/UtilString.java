package com.selbetix.sdk.util.impl;

import android.content.Context;
import android.content.res.Resources;

import com.selbetix.sdk.util.GpdUtils;
import com.selbetix.sdk.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * String helpers. Text goes to and from bytes in GpdUtils.CHAR_SET (GBK).
 */
public class UtilString {
	private static final String TAG = "UtilString";
	private static final int IO_BUFFER_SIZE = 4096;

	/**
	 * GB2312's first-level characters are sorted by pinyin: each of these characters is the first
	 * one whose pinyin starts with the letter at the same index of PINYIN_INITIALS, and the last
	 * character closes the range.
	 */
	private static final String PINYIN_FIRST_CHARS = "啊芭擦搭蛾发噶哈击喀垃妈拿哦啪期然撒塌挖昔压匝座";
	private static final String PINYIN_INITIALS = "ABCDEFGHJKLMNOPQRSTWXYZ";
	private static final String KEYPAD_LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	private static final String KEYPAD_DIGITS = "22233344455566677778889999";

	/** Get the initials of a string
	 * @param input e.g. "北京 Gpd2"
	 * @return a Chinese character gives its pinyin initial, a letter itself in upper case and a
	 * digit itself; anything else is left out, so the example gives "BJGPD2"
	 */
	public static String getAbbr(String input) {
		StringBuilder abbr = new StringBuilder();
		for (char c : input.toCharArray()) {
			if (c < 0x80) {
				if (Character.isLetterOrDigit(c)) {
					abbr.append(Character.toUpperCase(c));
				}
			} else {
				int code = getGbkCode(c);
				int i = PINYIN_INITIALS.length();
				if (code >= getGbkCode(PINYIN_FIRST_CHARS.charAt(0)) && code <= getGbkCode(PINYIN_FIRST_CHARS.charAt(i))) {
					do {
						i--;
					} while (code < getGbkCode(PINYIN_FIRST_CHARS.charAt(i)));
					abbr.append(PINYIN_INITIALS.charAt(i));
				}
			}
		}
		return abbr.toString();
	}

	/** Get the phone keypad digits of a string's initials, e.g. "北京" gives "25"
	 */
	public static String getNumberKeypadCode(String input) {
		StringBuilder code = new StringBuilder();
		for (char c : getAbbr(input).toCharArray()) {
			int index = KEYPAD_LETTERS.indexOf(c);
			code.append(index >= 0 ? KEYPAD_DIGITS.charAt(index) : c);
		}
		return code.toString();
	}

	/** Get the MD5 digest of a string as 32 lower-case hex digits
	 */
	public static String getHashString(String input) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(input.getBytes(GpdUtils.CHAR_SET));
			StringBuilder hash = new StringBuilder();
			for (byte b : digest) {
				hash.append(String.format("%02x", b & 0xff));
			}
			return hash.toString();
		} catch (NoSuchAlgorithmException e) {
			Log.e(TAG, "getHashString", e);
		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, "getHashString", e);
		}
		return null;
	}

	/** Get the bytes of a string as upper-case hex
	 * @param hasSpace true puts a space between bytes: "AB" gives "41 42", else "4142"
	 */
	public static String getHexString(String str, boolean hasSpace) {
		StringBuilder hex = new StringBuilder();
		try {
			for (byte b : str.getBytes(GpdUtils.CHAR_SET)) {
				if (hasSpace && hex.length() > 0) {
					hex.append(' ');
				}
				hex.append(String.format("%02X", b & 0xff));
			}
		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, "getHexString", e);
		}
		return hex.toString();
	}

	/** Get a string back from hex bytes, with or without spaces between them
	 * @return null if bytes is not hex
	 */
	public static String getStringFromHex(String bytes) {
		String hex = bytes.replace(" ", "");
		byte[] data = new byte[hex.length() / 2];
		try {
			for (int i = 0; i < data.length; i++) {
				data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
			}
			return new String(data, GpdUtils.CHAR_SET);
		} catch (NumberFormatException e) {
			Log.w(TAG, "getStringFromHex: not hex: " + bytes);
		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, "getStringFromHex", e);
		}
		return null;
	}

	/** Remove the double quotation marks around a string, e.g. "\"abc\"" gives "abc"
	 */
	public static String stripQuotationMarks(String input) {
		if (input != null && input.length() >= 2 && input.startsWith("\"") && input.endsWith("\"")) {
			return input.substring(1, input.length() - 1);
		}
		return input;
	}

	/** Remove a prefix, such as GpdService.RFID_PREFIX_STRING, from the start of data
	 * @return data unchanged when it does not start with prefix
	 */
	public static String stripAsciiPrefix(String data, String prefix) {
		if (data != null && data.startsWith(prefix)) {
			return data.substring(prefix.length());
		}
		return data;
	}

	/** Read a raw resource, such as an html page, as text
	 * @param enc charset of the resource
	 * @return the text, empty if the resource can't be read
	 */
	public static String openHTMLString(Context context, int id, String enc) {
		try {
			InputStream src = context.getResources().openRawResource(id);
			ByteArrayOutputStream content = new ByteArrayOutputStream();
			byte[] buffer = new byte[IO_BUFFER_SIZE];
			int count;
			while ((count = src.read(buffer)) > 0) {
				content.write(buffer, 0, count);
			}
			src.close();
			return content.toString(enc);
		} catch (IOException | Resources.NotFoundException e) {
			Log.w(TAG, "openHTMLString error: " + e);
		}
		return "";
	}

	private static int getGbkCode(char c) {
		try {
			byte[] bytes = String.valueOf(c).getBytes(GpdUtils.CHAR_SET);
			if (bytes.length == 2) {
				return ((bytes[0] & 0xff) << 8) | (bytes[1] & 0xff);
			}
		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, "getGbkCode", e);
		}
		return 0;
	}
}
