/*
 * Gathers the SDK's helpers behind one static facade. Almost every method forwards its arguments
 * to one of UtilFile, UtilParseFile, UtilParsePara, UtilNetwork, UtilString, UtilSystem, UtilGui,
 * UtilTime or UtilSound and returns that result, so results and behaviour on bad input are decided
 * there. Only getImageUri and isValid compute anything themselves. Several overloads just fill in
 * a debug flag of false. setHookException installs a process-wide uncaught-exception handler that
 * logs the full stack trace and then passes the exception to the handler that was in place before
 * it.
 */
package com.selbetix.sdk.util;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.selbetix.sdk.util.impl.UtilFile;
import com.selbetix.sdk.util.impl.UtilGui;
import com.selbetix.sdk.util.impl.UtilNetwork;
import com.selbetix.sdk.util.impl.UtilParseFile;
import com.selbetix.sdk.util.impl.UtilParsePara;
import com.selbetix.sdk.util.impl.UtilSound;
import com.selbetix.sdk.util.impl.UtilString;
import com.selbetix.sdk.util.impl.UtilSystem;
import com.selbetix.sdk.util.impl.UtilTime;

import java.io.File;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;

public class GpdUtils
{
    private static final String TAG = "GpdUtils";
    /**
     * Passed as the per-call flag to Log, so the exception handler's messages are written even
     * when Log's global debug flag is off.
     */
    private static final boolean DEBUG = true;

    /**
     * The generic and Chinese charset names both resolve to GBK and only CHAR_SET_EN is UTF-8, so
     * changing CHAR_SET also changes CHAR_SET_CN.
     */
    public static final String CHAR_SET = "GBK";
    public static final String CHAR_SET_CN = CHAR_SET;
    public static final String CHAR_SET_EN = "UTF-8";

    public static final String TIME_STR_TYPE_FULL = "full";
    public static final String TIME_STR_TYPE_FULL_CN = "full_cn";
    public static final String TIME_STR_TYPE_DATE_TIME = "date_time";
    /**
     * Differs from TIME_STR_TYPE_DATE_TIME only by a pound sign in place of the underscore.
     */
    public static final String TIME_STR_TYPE_DATE_TIME_POUND = "date#time";
    public static final String TIME_STR_TYPE_DATE = "date";
    public static final String TIME_STR_TYPE_TIME = "time";


//========================================================================================================
// Util-File
//========================================================================================================
    public static boolean isFileExisted(String fileName)
    {
        // Each method in this section passes its arguments straight to UtilFile, so what counts as
        // existing, and the result for null or empty names, is decided there.
        return UtilFile.isFileExisted(fileName);
    }

    public static boolean isFolderExisted(String folderName)
    {
        return UtilFile.isFolderExisted(folderName);
    }

    public static boolean ensureDirectoryExists(String strDir)
    {
        return UtilFile.ensureDirectoryExists(strDir);
    }

    public static boolean copyRawDataFile(Context context, String pathFile, int rawId)
    {
        // Same copy with debug output off: debug is fixed to false.
        return copyRawDataFile(context, pathFile, rawId, false);
    }

    public static boolean copyRawDataFile(Context context, String pathFile, int rawId, boolean debug)
    {
        return UtilFile.copyRawDataFile(context, pathFile, rawId, debug);
    }

    public static boolean copyAssetFile(Context context, String assetFileName, String dstPathFile)
    {
        // Same copy with debug output off: debug is fixed to false.
        return copyAssetFile(context, assetFileName, dstPathFile, false);
    }

    public static boolean copyAssetFile(Context context, String assetFileName, String dstPathFile, boolean debug)
    {
        return UtilFile.copyAssetFile(context, assetFileName, dstPathFile, debug);
    }

    public static boolean copyFile(String srcPathFile, String destPath)
    {
        // The destination is handed to UtilFile.copy as given; whether it must be a folder or a
        // full file path is decided there.
        return UtilFile.copy(srcPathFile, destPath);
    }

    public static boolean movePath(String oldPath, String fileName, String newPath)
    {
        return UtilFile.movePath(oldPath, fileName, newPath);
    }

    public static String getExtension(String fileName)
    {
        return UtilFile.getExtension(fileName);
    }

    public static String getExtension(File file)
    {
        return UtilFile.getExtension(file);
    }

    public static String getPureName(String fileName)
    {
        return UtilFile.getPureName(fileName);
    }

    public static boolean setReadable(String strFile)
    {
        return UtilFile.setReadable(strFile);
    }

    /**
     * openNewFile returns the same PrintStream type that saveInfoToFile and closeFile take, so one
     * stream can be opened, written and closed through these three calls.
     */
    public static PrintStream openNewFile(String filePath)
    {
        return UtilFile.openNewFile(filePath);
    }

    public static void saveInfoToFile(PrintStream outStream, String message)
    {
        UtilFile.saveInfoToFile(outStream, message);
    }

    public static void closeFile(PrintStream outStream)
    {
        UtilFile.closeFile(outStream);
    }

    public static void removeExpiredFile(String path, int keepDays)
    {
        UtilFile.removeExpiredFile(path, keepDays);
    }

    public static void removeAllFiles(String pathStr, String extension)
    {
        UtilFile.removeAllFiles(pathStr, extension);
    }

    public static ArrayList<String> getFileList(String path, String extension)
    {
        return UtilFile.getFileList(path, extension);
    }

//========================================================================================================
// Util-ParseFile
//========================================================================================================
    public static Bundle parseSimpleConfigFile(String pathFile)
    {
        // Parsing forwards unchanged to UtilParseFile, which also builds the ParseResult
        // containers returned below.
        return UtilParseFile.parseSimpleConfigFile(pathFile);
    }

    public static ParseResult.SectionList1 parseFileWithSection1(String pathFile, String markStart, String markEnd)
    {
        return UtilParseFile.parseFileWithSection1(pathFile, markStart, markEnd);
    }

    public static ParseResult.SectionList2 parseFileWithSection2(String pathFile, String parentMarkStart, String parentMarkEnd, String subMarkStart, String subMarkEnd)
    {
        return UtilParseFile.parseFileWithSection2(pathFile, parentMarkStart, parentMarkEnd, subMarkStart, subMarkEnd);
    }

    public static ParseResult.DataLineList parseFileWithLineSection(String pathFile, String markStart, String markEnd)
    {
        return UtilParseFile.parseFileWithLineSection(pathFile, markStart, markEnd);
    }

    public static ArrayList<String> parseCsvFile(String pathFile, boolean hasHeader)
    {
        return UtilParseFile.parseCsvFile(pathFile, hasHeader);
    }

//========================================================================================================
// Util-ParsePara
//========================================================================================================
    public static String getStringPara(Bundle config, String key, String defaultValue)
    {
        // The Bundle parameter matches what parseSimpleConfigFile returns, so a parsed config can
        // be queried directly with these getters.
        return UtilParsePara.getString(config, key, defaultValue);
    }

    public static int getIntPara(Bundle config, String key, String defaultValue)
    {
        // The two getIntPara overloads differ only in the default's type. How a String default
        // becomes an int is left to UtilParsePara.
        return UtilParsePara.getInt(config, key, defaultValue);
    }

    public static int getIntPara(Bundle config, String key, int defaultValue)
    {
        return UtilParsePara.getInt(config, key, defaultValue);
    }

    public static boolean getBooleanPara(Bundle config, String key, boolean defaultValue)
    {
        return UtilParsePara.getBoolean(config, key, defaultValue);
    }

//========================================================================================================
// Util-Network
//========================================================================================================
    public static String getIMEI(Context context)
    {
        // Network queries forward to UtilNetwork unchanged.
        return UtilNetwork.getIMEI(context);
    }

    public static boolean hasConnectivity(Context context)
    {
        return UtilNetwork.hasConnectivity(context);
    }

    public static String getActiveNetworkType(Context context)
    {
        return UtilNetwork.getActiveNetworkType(context);
    }

    public static String getLocalIpAddress()
    {
        return UtilNetwork.getLocalIpAddress();
    }

    public static String getLocalMacAddress(Context context)
    {
        return UtilNetwork.getLocalMacAddress(context);
    }

//========================================================================================================
// Util-String
//========================================================================================================
    public static String getAbbr(String input)
    {
        // String helpers forward to UtilString unchanged.
        return UtilString.getAbbr(input);
    }

    public static String getNumberKeypadCode(String input)
    {
        return UtilString.getNumberKeypadCode(input);
    }

    public static String getHashString(String input)
    {
        return UtilString.getHashString(input);
    }

    public static String getHexString(String str, boolean hasSpace)
    {
        return UtilString.getHexString(str, hasSpace);
    }

    public static String getStringFromHex(String bytes)
    {
        return UtilString.getStringFromHex(bytes);
    }

    public static String stripQuotationMarks(String input)
    {
        return UtilString.stripQuotationMarks(input);
    }

    public static String stripAsciiPrefix(String data, String prefix)
    {
        return UtilString.stripAsciiPrefix(data, prefix);
    }

    public static String openHTMLString(Context context, int id, String enc)
    {
        return UtilString.openHTMLString(context, id, enc);
    }

//========================================================================================================
// Util-System
//========================================================================================================
    public static String getVersionName(Context context)
    {
        // System helpers forward to UtilSystem unchanged.
        return UtilSystem.getVersionName(context);
    }

    public static int getVersionCode(Context context)
    {
        return UtilSystem.getVersionCode(context);
    }

    public static boolean isPackageInstalled(Context context, String packageName)
    {
        return UtilSystem.isPackageInstalled(context, packageName);
    }

    public static String getAndroidVersion()
    {
        return UtilSystem.getAndroidVersion();
    }

    public static boolean isEmulator()
    {
        return UtilSystem.isEmulator();
    }

    public static String getPropertyString(String propertyName)
    {
        return UtilSystem.getPropertyString(propertyName);
    }

    public static void sleepInMsec(int periodInMsec)
    {
        UtilSystem.sleepInMsec(periodInMsec);
    }

    public static void installPackage(Context context, String pathFile)
    {
        UtilSystem.installPackage(context, pathFile);
    }

    public static boolean launchApp(Context context, String packageName, String className)
    {
        return UtilSystem.launchApp(context, packageName, className);
    }

    public static void ensureScreenOn(Context context)
    {
        UtilSystem.ensureScreenOn(context);
    }

    public static void acquireWakeLock(Context context)
    {
        // The release methods take no argument, so whatever lock they release is kept inside
        // UtilSystem between the acquire and release calls. The full-wake-lock pair below works
        // the same way.
        UtilSystem.acquireWakeLock(context);
    }

    public static void releaseWakeLock()
    {
        UtilSystem.releaseWakeLock();
    }

    public static void acquireFullWakeLock(Context context)
    {
        UtilSystem.acquireFullWakeLock(context);
    }

    public static void releaseFullWakeLock()
    {
        UtilSystem.releaseFullWakeLock();
    }

//========================================================================================================
// Util-Gui
//========================================================================================================
    public static void hideSoftInputWindow(Context context, View view)
    {
        // GUI helpers forward to UtilGui unchanged.
        UtilGui.hideSoftInputWindow(context, view);
    }
    
    public static int getInputNumFromEditView(EditText editView)
    {
        return UtilGui.getInputNumFromEditView(editView);
    }

//========================================================================================================
// Util-Time
//========================================================================================================
    public static String getNowString(String type)
    {
        // Time formatting and parsing forward to UtilTime unchanged.
        return UtilTime.getNowString(type);
    }

    public static String getNowString(Context context, String type)
    {
        return UtilTime.getNowString(context, type);
    }

    public static String getUTCString(long utc, String type)
    {
        return UtilTime.getUTCString(utc, type);
    }

    public static long getTimeInUTCFromTimeStr(String strTime)
    {
        return UtilTime.getTimeInUTCFromTimeStr(strTime);
    }

    public static long getTimeInUTCFromDateStr(String strDate)
    {
        return UtilTime.getTimeInUTCFromDateStr(strDate);
    }

    public static long getTimeInUTCFromDateTimeStr(String strDate, String strTime)
    {
        return UtilTime.getTimeInUTCFromDateTimeStr(strDate, strTime);
    }

    public static boolean isNowAfter(String checkDateStr)
    {
        return UtilTime.isNowAfter(checkDateStr);
    }

//========================================================================================================
// Util-Sound
//========================================================================================================
    public static void initSoundPool(Context context)
    {
        // Only initSoundPool takes a Context; the later sound calls take none, so the pool they
        // act on is held inside UtilSound.
        UtilSound.initSoundPool(context);
    }

    public static void destroySoundPool()
    {
        // Named destroy here but delegates to UtilSound.releaseSoundPool.
        UtilSound.releaseSoundPool();
    }

    public static void registerSound(int soundId, int resId)
    {
        UtilSound.registerSound(soundId, resId);
    }

    public static void playSound(int soundId)
    {
        UtilSound.playSound(soundId);
    }

    public static void playSoundByLoop(int soundId)
    {
        UtilSound.playSoundByLoop(soundId);
    }

    public static void stopSound()
    {
        UtilSound.stopSound();
    }

    public static Uri getImageUri(String path, String imageFile)
    {
        Uri uri = null;
        // A null or empty imageFile gives null without touching path.
        if (imageFile != null && imageFile.length() > 0) {
            uri = Uri.parse(path + imageFile);
        }
        return uri;
    }

    public static boolean isValid(String value)
    {
        // No trimming is done: " " counts as valid, while null and "" do not.
        if (value != null && value.length() > 0) {
            return true;
        }
        return false;
    }

//========================================================================================================
// Log
//========================================================================================================
    public static void setHookException()
    {
        // Each call wraps whatever default handler is current at that moment. Calling it twice
        // chains two wrappers, and the trace is logged twice.
        Thread.setDefaultUncaughtExceptionHandler(new MyExceptionHandler());
    }

    private static class MyExceptionHandler implements Thread.UncaughtExceptionHandler
    {
        /**
         * The default handler in place before this one; every uncaught exception is passed on to
         * it after logging.
         */
        private Thread.UncaughtExceptionHandler exceptionHandler;

        public MyExceptionHandler()
        {
            // Captured before setHookException replaces the default, which is why the instance is
            // created inside that call.
            this.exceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        }

        @Override
        public void uncaughtException(Thread t, Throwable ex)
        {
            // Log here is this package's Log class, not android.util.Log, since the latter is not
            // imported. With DEBUG true the message is written whatever Log's global flag is.
            Log.w(DEBUG, TAG, "==== MyExceptionHandler: I got it!!=====");

            String errStr = getExceptionStr(ex);
            Log.e(DEBUG, TAG, errStr);

            // Passing the exception on keeps the earlier handler's behaviour, such as the
            // runtime's default crash handling, after the trace is logged.
            exceptionHandler.uncaughtException(t, ex);
        }

        private String getExceptionStr(Throwable ex)
        {
            Writer writer = new StringWriter();
            PrintWriter pw = new PrintWriter(writer);
            // printStackTrace writes the whole trace, including causes, into the StringWriter.
            ex.printStackTrace(pw);
            // Closing flushes the PrintWriter so toString sees the complete text.
            pw.close();
            return writer.toString();
        }

    }

}
