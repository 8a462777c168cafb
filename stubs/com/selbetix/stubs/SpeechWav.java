package com.selbetix.stubs;

import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for a speech engine's wav output, shared by the stand-ins of stubs/: it synthesizes
 * no voice, only a valid PCM wav file of silence whose length follows the text.
 */
public class SpeechWav {
	private static final int SAMPLE_RATE = 8000;
	/** 16-bit mono samples per character of text: 100 ms each */
	private static final int SAMPLES_PER_CHAR = SAMPLE_RATE / 10;

	/**
	 * @return 0, or -1 if the file can't be written
	 */
	public static int write(String text, String filePath) {
		int dataSize = text.length() * SAMPLES_PER_CHAR * 2;
		try {
			DataOutputStream out = new DataOutputStream(new FileOutputStream(filePath));
			out.writeBytes("RIFF");
			out.writeInt(Integer.reverseBytes(36 + dataSize));
			out.writeBytes("WAVEfmt ");
			out.writeInt(Integer.reverseBytes(16));
			out.writeShort(Short.reverseBytes((short) 1));             // PCM
			out.writeShort(Short.reverseBytes((short) 1));             // mono
			out.writeInt(Integer.reverseBytes(SAMPLE_RATE));
			out.writeInt(Integer.reverseBytes(SAMPLE_RATE * 2));       // bytes per second
			out.writeShort(Short.reverseBytes((short) 2));             // block align
			out.writeShort(Short.reverseBytes((short) 16));            // bits per sample
			out.writeBytes("data");
			out.writeInt(Integer.reverseBytes(dataSize));
			out.write(new byte[dataSize]);
			out.close();
			return 0;
		} catch (IOException e) {
			return -1;
		}
	}
}
