package com.selbetix.sdk.util.impl;

import android.content.Context;
import android.os.Environment;

import com.selbetix.sdk.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.ArrayList;

/**
 * Static helpers over java.io.File. Failures come back as false, null or an empty list; exceptions
 * are caught and logged, not thrown.
 */
public class UtilFile {
	private static final String TAG = "UtilFile";
	private static final boolean DEBUG = false;
	private static final int IO_BUFFER_SIZE = 4096;
	
	/** Test whether the file exists in the path
	 * @param fileName contains the path
	 * @return true if file exists
	 */
	public static boolean isFileExisted(String fileName) {
		File f = new File(fileName);
		if(f.isFile() && f.exists()) {
			return true;
		}
		return false;
	}

	/** Test whether the folder exists in the path
	 * @param folderName contains the path
	 * @return true if file exists
	 */
	public static boolean isFolderExisted(String folderName) {
		File f = new File(folderName);
		if(!f.isFile() && f.exists()) {
			return true;
		}
		return false;
	}
	
	/** Get the extension of a file, including the dot "."
	 * @param fileName
	 * @return file extension
	 */
	public static String getExtension(String fileName) {
		if(fileName == null) {
			return null;
		}

		// Only the last dot counts, and dots in folder names count too: "a.tar.gz" gives ".gz",
		// "dir.v1/readme" gives ".v1/readme".
		int dot = fileName.lastIndexOf(".");
		if (dot >= 0) {
			return fileName.substring(dot);
		} else { 
			// An empty string rather than null lets callers use equals() directly; null is
			// returned only for a null name.
			return ""; // No extension.
		}
	}
	
	/** Get the extension of a file, including the dot "."
	 * @param file
	 * @return file extension
	 */
	public static String getExtension(File file){
		return UtilFile.getExtension(file.getName());
	}
	
	/** return the pure name of a file without extension, including the path
	 * @param fileName
	 * @return pure name of the file without extension
	 */
	public static String getPureName(String fileName) {
		if (fileName == null){	
			return null;
		}

		// Same last-dot rule, and the path is kept: "/sd/a.png" gives "/sd/a", but
		// "/sd/v1.2/readme" gives "/sd/v1".
		int dot = fileName.lastIndexOf(".");
		if (dot >= 0) {
			return fileName.substring(0, dot);
		} else {
			return fileName; // No extension.
		}
	}
	
	/** Whether the file is a png file
	 * @param file
	 * @return
	 */
	public static boolean isPngFile(File file) {
		if(file.isDirectory()) {
			return false;
		}
		String ext = UtilFile.getExtension(file);
		// Only all-lower or all-upper case matches, so ".Png" is rejected.
		if(ext.equals(".png") || ext.equals(".PNG")) {
			return true;
		}

		return false;
	}
	
	/** Copy a file to the new path
	 * @param oldPathFile old file that will be copied
	 * @param newPath new file path
	 * @return true - file copy is successful, otherwise failed
	 */
	public static boolean copy(File oldPathFile, File newPath) {
		// newPath is a folder. The copy gets the source's own name inside it and replaces any file
		// already there. The result is false if newPath is a regular file or cannot be created.
		boolean ret = false;
		try {
			ret = ensureDirectoryExists(newPath);
			if (!ret) {
				return false;
			}

			FileInputStream input = new FileInputStream(oldPathFile);
			File newFile = new File(newPath, oldPathFile.getName());

			FileOutputStream output = new FileOutputStream(newFile);

			byte[] buffer = new byte[IO_BUFFER_SIZE];
			int bytes;
			// read() returns -1 at end of stream, which ends the loop.
			while ((bytes = input.read(buffer)) > 0) {
				output.write(buffer, 0, bytes);
			}

			output.close();
			input.close();
			ret = true;
		} catch(Exception e) {
			e.printStackTrace();
			ret = false;
		}

		return ret;
	}
	
	/** Copy a file to the new path
	 * @param oldFile old file that will be copied
	 * @param newPath new file path
	 * @return true - file copy is successful, otherwise failed
	 */
	public static boolean copy(String oldFile, String newPath) {
		return copy(new File(oldFile), new File(newPath));
	}
	
	/** Copy a file to an internal file
	 * @param pathFile destination file name, contains the path
	 * @param rawId text file id in raw directory
	 * @return file copy is successful
	 */
	public static boolean copyRawDataFile(Context context, String pathFile, int rawId, boolean debug) {
		boolean ret = false;
		// An existing destination is never overwritten and still counts as success, so a changed
		// raw resource is not copied again. The parent folder must already exist, because
		// createNewFile() does not create it.
		File dstFile = new File(pathFile);
		if( !dstFile.exists() ) {	
			try {
				dstFile.createNewFile();
				InputStream src = context.getResources().openRawResource(rawId);
				FileOutputStream fos = new FileOutputStream(dstFile);

				byte[] buffer = new byte[IO_BUFFER_SIZE];
				int count = 0;
				while( (count = src.read(buffer)) > 0 ) {
					fos.write(buffer, 0, count);
				}

				fos.close();
				src.close();
				Log.i(TAG, "copied file from raw data: " + pathFile );
				ret = true;
			} 
			catch(Exception e){
				
				e.printStackTrace();
				// a copy that failed, at its source or midway, leaves no file that a later call would take as copied
				dstFile.delete();
				ret = false;
			}
		} else {
			if(debug) {
				Log.v(TAG, "file " + pathFile + " exists");
			}
			ret = true;
		}
		return ret;
	}
	
	/** copy asset file to a target path
	 * @param context
	 * @param assetFileName file name in the asset 
	 * @param target the destination path or the destination file 
	 * @return true - copy is done
	 */
	public static boolean copyAssetFile(Context context, String assetFileName, String target, boolean debug) {
		boolean ret = false;
		// A trailing "/" marks target as a folder and the asset name is appended: "/sdcard/app/"
		// and "cfg.xml" give "/sdcard/app/cfg.xml". Without it, target is the file name itself.
		String dstPathFile = (target.endsWith("/")) ? (target + assetFileName) : target;
		Log.v(debug, TAG, "copyAssetFile: " + assetFileName + " to " + dstPathFile);
		File dstFile = new File(dstPathFile);
		// As with raw data, an existing file is kept and true is returned.
		if(!dstFile.exists()) {			
			try {
				dstFile.createNewFile();
				InputStream src = context.getAssets().open(assetFileName);
				FileOutputStream fos = new FileOutputStream(dstFile);
				byte[] buffer = new byte[IO_BUFFER_SIZE];
				int count = 0;
				while( (count = src.read(buffer)) > 0 ) {
					fos.write(buffer, 0, count);
				}
				fos.close();
				src.close();
				Log.i(TAG, "copied file from asset to " + dstPathFile);
				ret = true;
			} 
			catch(Exception e){
				Log.w(TAG, "copyAssetFile error: " + e);
				dstFile.delete();
				ret = false;
			}
		} else {
			if(debug) {
				Log.v(TAG, "file " + dstPathFile + " exists");
			}
			ret = true;
		}
		
		return ret;
	}
	
	/** Move a file to the new path
	 * @param oldPathStr old file path, without file name
	 * @param fileNameStr file name
	 * @param newPathStr new file path, without file name
	 * @return true - file movement is successful, otherwise failed
	 */
	public static boolean movePath(String oldPathStr, String fileNameStr, String newPathStr)
    {	
    	
        // The strings are joined with no separator added, so oldPathStr and newPathStr must both
        // end with "/", e.g. "/a/" + "x.txt". Otherwise this path and the one copy() writes to
        // differ.
        File oldPathFile = new File(oldPathStr+fileNameStr);
        File newPath = new File(newPathStr);
        
        if (oldPathFile.exists()){
        	File newPathFile = new File(newPathStr+fileNameStr);
        	if (newPathFile.exists()){
        		newPathFile.delete();
        	}
        	
        	// The move is a copy followed by deleting the source.
        	return movePath(oldPathFile, newPath);      	
        }
        
        return false;
    }
	
	/** Move a file to the new path
	 * @param oldPathFile old file that will be moved to
	 * @param newPath new file path
	 * @return true - file movement is successful, otherwise failed
	 */
    public static boolean movePath(File oldPathFile, File newPath)
    {
    	boolean ret = false;

		try {
			ret = copy(oldPathFile, newPath);
			if (ret) {
				// If the delete fails, the result is false but the copy stays, so the file then
				// exists in both places.
				ret = oldPathFile.delete();
			}
        } catch (Exception e) { 
        	e.printStackTrace();
        	ret = false;
        }
	    
	    return ret;
    }
    
	/** determine whether sdcard is available
	 * @return true if sd card is available
	 */
	public static boolean isSdCardAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());		
	}
		
	/** ensure that a directory is existed, if not then create it
	 * @param strDir string of a directory to be verified or created
	 */
	public static boolean ensureDirectoryExists(String strDir) {
		File dir = new File(strDir);
		return ensureDirectoryExists(dir);
	}
	
	/**
	 * An existing folder returns true at once. Only a newly created folder gets chmod, and only
	 * the last folder in the path, not parents made by mkdirs().
	 */
	public static boolean ensureDirectoryExists(File dir) {
		if (dir.isFile()) {
			Log.w(TAG, "dir shouldn't be a file:" + dir);
			return false;
		}

		if (!dir.exists()) {
			Log.i(TAG, "create folder " + dir);
			if (!dir.mkdirs()){
				Log.w(TAG, "create fail");
				return false;
			}
			
			try{
				// Others may read and enter the folder, not write to it. True is returned once the
				// chmod process starts; its exit status is not read. Failing to start it returns
				// false even though the folder now exists.
				Runtime.getRuntime().exec(new String[] { "/system/bin/chmod", "755", dir.getPath() });
				Log.v(TAG, "chmod 755 " + dir.getPath());
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}			
		}

		return true;
	}
	
	/** Make a file readable by non-root application
	 * @param strFile absolute file path
	 * @return success, false no 
	 */
	public static boolean setReadable(String strFile) {
		File file = new File(strFile);
		if (file.exists()) {
			try {
				// A missing file returns false without running anything.
				Runtime.getRuntime().exec(new String[] { "/system/bin/chmod", "644", strFile });
				return true;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	
	/** create a new file and open it
	 * @param filePath file to be create and open
	 * @return a print stream of new file
	 */
	public static PrintStream openNewFile(String filePath) {
		File file = new File(filePath);
		if(file.exists()) {
			// Any previous content is discarded. On failure null is returned, and saveInfoToFile
			// and closeFile both accept null.
			file.delete();
		}
		
		PrintStream outStream = null;
		try {
			outStream = new PrintStream(new FileOutputStream(filePath));	
		} catch (IOException e) { 
			Log.e(TAG, "Fail to open file: " + filePath);
			e.printStackTrace();
		}

		return outStream;
	}
	
	/** save string info to file
	 * @param outStream the Print stream
	 * @param message message to be saved
	 */
	public static void saveInfoToFile(PrintStream outStream, String message) {		
		if(outStream != null) {	
        	// Each message ends in CRLF and is flushed at once, so written lines reach the file
        	// even if the stream is never closed.
        	outStream.print(message + "\r\n");
        	outStream.flush();
		}
		else {
			Log.w(TAG, "fail to saveInfoToFile, outStream is null");
		}
	}
	
	/** close a file
	 * @param outStream the Print stream
	 */
	public static void closeFile(PrintStream outStream) {
		if(outStream != null) {	
			outStream.close();
			// This clears only the parameter; the caller's own reference still points to the
			// closed stream.
			outStream = null;
		}		
	}
	
	/** remove expired log files 
	 * @param pathStr the path of the file saved
	 * @param keepDays number of days the files are kept
	 */
	public static void removeExpiredFile(String pathStr, int keepDays) {
		// Delete files modified before the keep period
		File path = new File(pathStr);
		long now = System.currentTimeMillis();
		// 24L forces long arithmetic. In int, anything over 24 days would overflow (2^31 ms is
		// about 24.8 days). Example: keepDays 7 gives 604,800,000 ms, plus 60,000 ms of slack.
		// With keepDays 0, files older than one minute are removed.
		long expired = now - keepDays*24L*3600*1000 - 60*1000;
		long lastModified;

		int removedCount = 0;
		File files[] = path.listFiles();
		if(files != null) {
			for(int i=0; i<files.length; i++) {
				// Only files directly in pathStr are considered; subfolders and their contents are
				// untouched.
				if(files[i].isDirectory()) {
					continue; // ignore directory
				}
				lastModified = files[i].lastModified();
				if(lastModified < expired) {
            		// removedCount counts delete attempts; the result of delete() is not checked.
            		files[i].delete(); // delete file modified earlier than keepDays ago
            		Log.v(TAG, "File " + files[i].getName() + " is removed");
            		removedCount++;
            	}
			}
			
			if(removedCount > 0) {
				Log.v(DEBUG, TAG, "removeExpiredFile: Total " 
						+ files.length + " log files, " + removedCount + " is removed");
			}
		}
		else {
			Log.v(DEBUG, TAG, "removeExpiredFile: no files in the path " + path);
		}
	}
	
	/** remove all the files with extension 
	 * @param pathStr the path of the file saved
	 * @param extension of the files
	 */
	public static void removeAllFiles(String pathStr, String extension) {
		File path = new File(pathStr);

		int removedCount = 0;
		File files[] = path.listFiles();		
		if(files != null) {
			for(File file: files) {
				if(file.isDirectory()) {
					continue; // ignore directory
				}
				// The match is exact and case-sensitive, dot included: pass ".log", not "log".
				// Passing "" matches files with no extension.
				if(getExtension(file).equals(extension)) {
            		file.delete(); 
            		Log.v(TAG, "File " + file.getName() + " is removed");
            		removedCount++;
            	}
			}
						
			if(removedCount > 0) {
				Log.v(DEBUG, TAG, "removeExpiredFile: Total " 
						+ files.length + " log files, " + removedCount + " is removed");
			}
		}
		else {
			Log.v(DEBUG, TAG, "removeAllFiles: no files in the path " + path);
		}
	}
	
	/** get file list 
	 * @param path the path of the file saved
	 * @param extension of the files
	 * @return list of file names with the extension
	 */
	public static ArrayList<String> getFileList(String path, String extension) {
		// Never null: a missing folder or an error gives an empty list. Entries are bare names,
		// not paths.
		ArrayList<String> fileList = new ArrayList<String>();
		try {
			File f = new File(path);
			File files[] = f.listFiles();
			if(files != null) {
				// This count includes folders and files that did not match.
				int count = files.length;
				for(File file: files) {
					if(file.isDirectory()) {
						continue; // ignore directory
					}
					if(getExtension(file).equals(extension)) {
						fileList.add(file.getName());
	            	}
				}
				Log.v(TAG, "total file count = " + count +", " + extension + " files = " + fileList.size());
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		return fileList;
	}
}
