package com.selbetix.sdk.util.impl;

import android.os.Bundle;

import com.selbetix.sdk.util.GpdUtils;
import com.selbetix.sdk.util.Log;
import com.selbetix.sdk.util.ParseResult;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Parsers of plain text files in GpdUtils.CHAR_SET: "key=value" lines, and blocks of lines
 * between a start-mark line and an end-mark line. A missing or unreadable file gives empty
 * results; exceptions are caught and logged, not thrown.
 */
public class UtilParseFile {
	private static final String TAG = "UtilParseFile";

	/** Every "key=value" line becomes a string entry; other lines are ignored.
	 * @param pathFile config file, contains the path
	 * @return keys and values, both trimmed
	 */
	public static Bundle parseSimpleConfigFile(String pathFile) {
		Bundle config = new Bundle();
		for (String line : readLines(pathFile)) {
			putKeyValue(config, line);
		}
		return config;
	}

	/** The key=value lines between markStart and markEnd make one Bundle of sectionList each;
	 * those outside go into info.
	 */
	public static ParseResult.SectionList1 parseFileWithSection1(String pathFile, String markStart, String markEnd) {
		ParseResult.SectionList1 result = new ParseResult().new SectionList1();
		parseSections(readLines(pathFile), markStart, markEnd, result.info, result.sectionList);
		return result;
	}

	/** Each parent block is parsed as a SectionList1 of its own, with the sub marks; the
	 * key=value lines outside any parent block go into info.
	 */
	public static ParseResult.SectionList2 parseFileWithSection2(String pathFile, String parentMarkStart, String parentMarkEnd,
			String subMarkStart, String subMarkEnd) {
		ParseResult parseResult = new ParseResult();
		ParseResult.SectionList2 result = parseResult.new SectionList2();
		ArrayList<String> block = null;
		for (String line : readLines(pathFile)) {
			String mark = line.trim();
			if (block == null) {
				if (mark.equals(parentMarkStart)) {
					block = new ArrayList<String>();
				} else {
					putKeyValue(result.info, line);
				}
			} else if (mark.equals(parentMarkEnd)) {
				ParseResult.SectionList1 parent = parseResult.new SectionList1();
				parseSections(block, subMarkStart, subMarkEnd, parent.info, parent.sectionList);
				result.sectionParentList.add(parent);
				block = null;
			} else {
				block.add(line);
			}
		}
		return result;
	}

	/** The lines between markStart and markEnd are kept as they are in lineList; the key=value
	 * lines outside go into info.
	 */
	public static ParseResult.DataLineList parseFileWithLineSection(String pathFile, String markStart, String markEnd) {
		ParseResult.DataLineList result = new ParseResult().new DataLineList();
		boolean inSection = false;
		for (String line : readLines(pathFile)) {
			String mark = line.trim();
			if (!inSection) {
				if (mark.equals(markStart)) {
					inSection = true;
				} else {
					putKeyValue(result.info, line);
				}
			} else if (mark.equals(markEnd)) {
				inSection = false;
			} else {
				result.lineList.add(line);
			}
		}
		return result;
	}

	/** Get the data lines of a csv file
	 * @param hasHeader true drops the first line
	 * @return the lines, not split into fields
	 */
	public static ArrayList<String> parseCsvFile(String pathFile, boolean hasHeader) {
		ArrayList<String> lines = readLines(pathFile);
		if (hasHeader && lines.size() > 0) {
			lines.remove(0);
		}
		return lines;
	}

	/**
	 * A section begins at a line that is markStart and is added to sectionList at its markEnd
	 * line; a section left open at the end of the lines is dropped.
	 */
	private static void parseSections(ArrayList<String> lines, String markStart, String markEnd,
			Bundle info, ArrayList<Bundle> sectionList) {
		Bundle section = null;
		for (String line : lines) {
			String mark = line.trim();
			if (section == null) {
				if (mark.equals(markStart)) {
					section = new Bundle();
				} else {
					putKeyValue(info, line);
				}
			} else if (mark.equals(markEnd)) {
				sectionList.add(section);
				section = null;
			} else {
				putKeyValue(section, line);
			}
		}
	}

	/** Only the first "=" splits, so a value may hold "=" itself. */
	private static void putKeyValue(Bundle bundle, String line) {
		int index = line.indexOf("=");
		if (index > 0) {
			bundle.putString(line.substring(0, index).trim(), line.substring(index + 1).trim());
		}
	}

	private static ArrayList<String> readLines(String pathFile) {
		ArrayList<String> lines = new ArrayList<String>();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(pathFile), GpdUtils.CHAR_SET));
			String line;
			while ((line = reader.readLine()) != null) {
				lines.add(line);
			}
			reader.close();
		} catch (IOException e) {
			Log.w(TAG, "fail to read " + pathFile + ": " + e);
		}
		return lines;
	}
}
