package com.selbetix.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.selbetix.sdk.ext.IGpdServiceExt;
import com.selbetix.sdk.ext.IGpdServiceExtCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

/**
 * Small working replacement of the terminal's Excel service (app com.selbetix.service.ext): the
 * workbooks (.xls, first sheet) are handled by Apache POI's HSSF and known by the ids handed out
 * here.
 */
public class GpdServiceExtServer extends Service {
	private static final String TAG = "GpdServiceExtServer";

	private IGpdServiceExtCallback mCallback;
	private boolean mDebug;
	private int mLastId = 0;
	private final Map<Integer, HSSFWorkbook> mWorkbooks = new HashMap<Integer, HSSFWorkbook>();
	private final Map<Integer, String> mPaths = new HashMap<Integer, String>();

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	private Sheet getSheet(int fileId) {
		HSSFWorkbook workbook = mWorkbooks.get(fileId);
		return (workbook != null) ? workbook.getSheetAt(0) : null;
	}

	private final IGpdServiceExt.Stub mBinder = new IGpdServiceExt.Stub() {
		@Override
		public void registerCallback(IGpdServiceExtCallback cb) {
			mCallback = cb;
		}

		@Override
		public int setDebugFlag(boolean flag) {
			mDebug = flag;
			return 0;
		}

		/**
		 * Opens the template if one is given, else the workbook at pathFile if it exists, else a
		 * new one; save() writes pathFile. -1 if the file can't be read.
		 */
		@Override
		public int getExcelObjId(String templatePathFile, String pathFile) {
			String source = (templatePathFile != null) ? templatePathFile : pathFile;
			HSSFWorkbook workbook;
			try {
				if (templatePathFile != null || new File(pathFile).exists()) {
					FileInputStream input = new FileInputStream(source);
					workbook = new HSSFWorkbook(input);
					input.close();
				} else {
					workbook = new HSSFWorkbook();
					workbook.createSheet();
				}
			} catch (IOException | RuntimeException e) {
				Log.w(TAG, "can't read " + source + ": " + e);
				return -1;
			}
			mLastId++;
			mWorkbooks.put(mLastId, workbook);
			mPaths.put(mLastId, pathFile);
			return mLastId;
		}

		@Override
		public int releaseExcelObj(int fileId) {
			mPaths.remove(fileId);
			return (mWorkbooks.remove(fileId) != null) ? 0 : -1;
		}

		@Override
		public int dumpContent(int fileId) {
			int count = getRowCount(fileId);
			for (int i = 0; i < count; i++) {
				Log.i(TAG, i + ": " + String.join(",", getRowContent(fileId, i)));
			}
			return (count >= 0) ? 0 : -1;
		}

		@Override
		public int getRowCount(int fileId) {
			Sheet sheet = getSheet(fileId);
			if (sheet == null) {
				return -1;
			}
			return (sheet.getPhysicalNumberOfRows() == 0) ? 0 : sheet.getLastRowNum() + 1;
		}

		/** The row's cells as text; an empty array for an empty row. */
		@Override
		public String[] getRowContent(int fileId, int rowIndex) {
			Sheet sheet = getSheet(fileId);
			if (sheet == null) {
				return null;
			}
			Row row = sheet.getRow(rowIndex);
			if (row == null) {
				return new String[0];
			}
			DataFormatter formatter = new DataFormatter();
			String[] values = new String[Math.max(row.getLastCellNum(), 0)];
			for (int i = 0; i < values.length; i++) {
				Cell cell = row.getCell(i);
				values[i] = (cell != null) ? formatter.formatCellValue(cell) : "";
			}
			return values;
		}

		@Override
		public int setRowValues(int fileId, int rowIndex, String[] values) {
			return setRowValuesFromCol(fileId, rowIndex, 0, values);
		}

		@Override
		public int setRowValuesFromCol(int fileId, int rowIndex, int startColIndex, String[] values) {
			Sheet sheet = getSheet(fileId);
			if (sheet == null) {
				return -1;
			}
			Row row = sheet.getRow(rowIndex);
			if (row == null) {
				row = sheet.createRow(rowIndex);
			}
			for (int i = 0; i < values.length; i++) {
				row.createCell(startColIndex + i).setCellValue(values[i]);
			}
			return 0;
		}

		@Override
		public int save(int fileId) {
			HSSFWorkbook workbook = mWorkbooks.get(fileId);
			if (workbook == null) {
				return -1;
			}
			try {
				FileOutputStream output = new FileOutputStream(mPaths.get(fileId));
				workbook.write(output);
				output.close();
				return 0;
			} catch (IOException e) {
				Log.w(TAG, "can't save " + mPaths.get(fileId) + ": " + e);
				return -1;
			}
		}
	};
}
