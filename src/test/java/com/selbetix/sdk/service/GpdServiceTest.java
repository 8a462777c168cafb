/*
 * Drives the device service through GpdService's static calls, as an app would, while
 * GpdServiceServer presents barcodes, tags and key presses to the reader. Two Inbox handlers,
 * registered as the scan and system handlers before each test, collect what the service sends
 * back, and each check reads the last message of one what after the main looper has run. connect
 * starts the service for a device type, idles so the connection is handled, and only then calls
 * initScan, the same order ScanActivity follows. tearDown removes both handlers, stops the service
 * and idles, so nothing from one test is handled during the next.
 */
package com.selbetix.sdk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Message;

import com.selbetix.sdk.Inbox;
import com.selbetix.service.GpdServiceServer;
import com.selbetix.stubs.Host;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The device service, through GpdService as an app calls it. */
@RunWith(RobolectricTestRunner.class)
public class GpdServiceTest {
    /**
     * The id of the presented UHF tag; every tag read reply begins with it and a comma.
     */
    private static final String TAG_ID = "E2003412";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * New Inbox objects come with each test instance, so no messages are carried over between
     * tests.
     */
    private final Inbox scan = new Inbox();
    private final Inbox sys = new Inbox();
    private Application app;
    private Activity activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Host.start(app);
        // This activity is the context passed to startService, initSound and requestTTS.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        GpdService.setScanHandler(scan);
        GpdService.setSysHandler(sys);
    }

    @After
    public void tearDown() {
        GpdService.removeScanHandler(scan);
        GpdService.removeSysHandler(sys);
        GpdService.stopService();
        Inbox.idle();
    }

    /**
     * The idle between startService and initScan lets the connection message be handled first, as
     * an app only scans after MSG_SYS_GPD_SERVICE_CONNECTED.
     */
    private void connect(int device) {
        GpdService.startService(activity, device);
        Inbox.idle();
        GpdService.initScan(device);
    }

    @Test
    public void connectsAndReplaysTheDefaults() {
        // There is no explicit idle here: last idles the looper itself before searching, so the
        // connection message is still found.
        GpdService.startService(activity, GpdService.DEVICE_TYPE_RFID);

        assertNotNull(sys.last(GpdService.MSG_SYS_GPD_SERVICE_CONNECTED));
        assertEquals(GpdServiceServer.VERSION, GpdService.getNativeGpdSdkVersion());
        assertEquals(GpdService.DEVICE_TYPE_RFID, GpdService.getActiveScanDevice());
        // A power level arrives on the scan handler although no test call asked for one.
        assertNotNull(scan.last(GpdService.MSG_RFID_POWER_LEVEL));

        GpdService.stopService();
        Inbox.idle();
        assertNull(GpdService.getNativeGpdSdkVersion());
    }

    @Test
    public void callsBeforeTheConnectionAreKeptForIt() throws Exception {
        // Before startService these report -1, yet the protocol chosen now reads back after the
        // connection as "PROTOCOL,4": 15693 alone gives 4, where all three HF protocols give 7.
        assertEquals(-1, GpdService.requestScan());
        assertEquals(-1, GpdService.setDefaultScanMode(GpdService.MODE_ENDLESS));
        GpdService.setHFprotocal(GpdService.RFID_HF_PROTOCOL_15693);

        GpdService.startService(activity);
        Inbox.idle();
        GpdServiceServer.presentBarcode("1".getBytes(), 1, "CODE128");
        GpdService.requestScan();
        GpdService.stopScan();
        GpdService.readRfidConfig("PROTOCOL");

        // With the endless default chosen before the connection, requestScan followed by stopScan
        // ends in MSG_SCAN_AUTO_STOPPED.
        assertNotNull(scan.last(GpdService.MSG_SCAN_AUTO_STOPPED));
        assertEquals("PROTOCOL,4", scan.last(GpdService.MSG_RFID_READ_CONFIG).obj);
        // Puts the default mode back to single after this test's endless mode.
        GpdService.setDefaultScanMode(GpdService.MODE_SINGLE);
    }

    @Test
    public void scansBarcodes() throws Exception {
        connect(GpdService.DEVICE_TYPE_SCANNER);
        // MSG_SCAN_RESULT carries the data, the number given here and the symbology, joined by
        // commas, e.g. "6901234567892,13,EAN13"; MSG_SCAN_BARCODE carries the data alone.
        GpdServiceServer.presentBarcode("6901234567892".getBytes(), 13, "EAN13");

        assertEquals(0, GpdService.requestScan());
        assertEquals("6901234567892,13,EAN13", scan.last(GpdService.MSG_SCAN_RESULT).obj);
        assertEquals("6901234567892", scan.last(GpdService.MSG_SCAN_BARCODE).obj);

        // With ENCODING_GBK set, bytes presented in GBK decode back to the original Chinese text.
        GpdService.setBarcodeEncoding(GpdService.ENCODING_GBK);
        GpdServiceServer.presentBarcode("条码".getBytes("GBK"), 3, "QR");
        GpdService.requestScan(GpdService.MODE_SINGLE);
        assertEquals("条码", scan.last(GpdService.MSG_SCAN_BARCODE).obj);
        assertEquals(0, GpdService.enableScanSound(true));
        assertEquals(0, GpdService.playScanSound(true));
    }

    @Test
    public void scanErrorsWhenNothingIsInFrontOfTheReader() {
        connect(GpdService.DEVICE_TYPE_SCANNER);
        GpdService.requestScan();

        String error = (String) scan.last(GpdService.MSG_SCAN_ERROR).obj;
        // The error text begins with "Err(", the server's error code and "): ", and no barcode
        // message is sent.
        assertTrue(error, error.startsWith("Err(" + GpdServiceServer.ERR_NOTHING_TO_READ + "): "));
        assertNull(scan.last(GpdService.MSG_SCAN_BARCODE));
    }

    @Test
    public void configuresScannerAndRfidReader() {
        connect(GpdService.DEVICE_TYPE_RFID);
        assertTrue(GpdService.writeScannerConfig("PREFIX", "]C"));
        assertTrue(GpdService.writeRfidConfig("SESSION", "1"));
        GpdService.setHFprotocal(GpdService.RFID_HF_PROTOCOL_ALL);

        GpdService.readScannerConfig("PREFIX");
        assertEquals("PREFIX,]C", scan.last(GpdService.MSG_SCAN_READ_CONFIG).obj);
        GpdService.readRfidConfig("SESSION");
        assertEquals("SESSION,1", scan.last(GpdService.MSG_RFID_READ_CONFIG).obj);
        GpdService.readRfidConfig("PROTOCOL");
        assertEquals("PROTOCOL,7", scan.last(GpdService.MSG_RFID_READ_CONFIG).obj); // 14443A, 14443B and 15693
    }

    @Test
    public void readsAndWritesRfidTags() throws Exception {
        connect(GpdService.DEVICE_TYPE_RFID);
        // The signal value -52 given here comes back as arg1 of MSG_RFID_RESULT, and obj holds the
        // id, 1 and the type name.
        GpdServiceServer.presentTag(TAG_ID, GpdService.RfidType.UHF, "UHF", -52);

        GpdService.requestScan();
        Message result = scan.last(GpdService.MSG_RFID_RESULT);
        assertEquals(TAG_ID + ",1,UHF", result.obj);
        assertEquals(-52, result.arg1);
        assertEquals(TAG_ID, scan.last(GpdService.MSG_RFID_TAG_ID).obj);

        // Each write is acknowledged by MSG_RFID_FINISH_WRITE_DATA with the tag id in obj and the
        // written bank in arg1.
        GpdService.writeRfidUserData(TAG_ID, "*hello");
        Message written = scan.last(GpdService.MSG_RFID_FINISH_WRITE_DATA);
        assertEquals(TAG_ID, written.obj);
        assertEquals(GpdService.RFID_BANK_USER_DATA, written.arg1);
        GpdService.writeRfidUiiData(TAG_ID, "&3000");
        // The reserved bank is written with a password of eight zeros, the TID bank with a null
        // one.
        GpdService.writeRfidData(TAG_ID, GpdService.RFID_BANK_RESERVED_DATA, 0, "00000000", -1, "&12345678");
        GpdService.writeRfidData(TAG_ID, GpdService.RFID_BANK_TID, 0, null, -1, "&E200");

        // All reads are sent before any check, since each bank answers under its own what and last
        // still finds each reply.
        GpdService.readRfidUserData(TAG_ID);
        GpdService.readRfidData(TAG_ID, GpdService.RFID_BANK_EPC, 0, null, -1);
        GpdService.readRfidData(TAG_ID, GpdService.RFID_BANK_RESERVED_DATA, 0, "00000000", -1);
        GpdService.readRfidTid(TAG_ID);
        assertEquals(TAG_ID + ",*hello", scan.last(GpdService.MSG_RFID_USER_DATA).obj);
        assertEquals(TAG_ID + ",&3000", scan.last(GpdService.MSG_RFID_EPC).obj);
        assertEquals(TAG_ID + ",&12345678", scan.last(GpdService.MSG_RFID_RESERVED_DATA).obj);
        assertEquals(TAG_ID + ",&E200", scan.last(GpdService.MSG_RFID_TID).obj);

        // The bytes 1 and 'A' read back as "&0141": 0x01 and 0x41 as hex after "&".
        assertTrue(GpdService.writeRfidDataArray(TAG_ID, GpdService.RFID_BANK_USER_DATA, 0, null, -1, new byte[] { 1, 'A' }));
        GpdService.readRfidUserData(TAG_ID);
        assertEquals(TAG_ID + ",&0141", scan.last(GpdService.MSG_RFID_USER_DATA).obj);
    }

    @Test
    public void blocksAndHfBanksComeBackAsBlockData() {
        connect(GpdService.DEVICE_TYPE_RFID);
        // Block 4 written with key A reads back as MSG_RFID_BLOCK_DATA with the block number in
        // arg1 and an obj that starts with a comma, with no tag id before it.
        GpdService.writeMifareDataByKeyA("FFFFFFFFFFFF", 4, "&00112233");
        GpdService.readMifareDataByKeyA("FFFFFFFFFFFF", 4);
        Message block = scan.last(GpdService.MSG_RFID_BLOCK_DATA);
        assertEquals(4, block.arg1);
        assertEquals(",&00112233", block.obj);

        // The 15693 AFI answers through the same block message, with RFID_BANK_15693_AFI in place
        // of a block number.
        GpdService.write15693AFI("&07");
        GpdService.read15693AFI();
        block = scan.last(GpdService.MSG_RFID_BLOCK_DATA);
        assertEquals(GpdService.RFID_BANK_15693_AFI, block.arg1);
        assertEquals(",&07", block.obj);
    }

    @Test
    public void reportsLockInfoAndPowerLevel() {
        connect(GpdService.DEVICE_TYPE_RFID);
        // After writing 1 for 2, reading with 1 and 3 gives 1 and 3 in arg1 and arg2 and three
        // values in obj, only the middle one 1.
        GpdService.write15693LockInfo(2, 1);
        GpdService.read15693LockInfo(1, 3, 0);
        Message lock = scan.last(GpdService.MSG_RFID_LOCK_INFO);
        assertEquals(1, lock.arg1);
        assertEquals(3, lock.arg2);
        assertEquals("0,1,0", lock.obj);

        // The level set here is what getRfidPowerLevel reports in arg1.
        GpdService.setRfidPowerLevel(20);
        GpdService.getRfidPowerLevel();
        assertEquals(20, scan.last(GpdService.MSG_RFID_POWER_LEVEL).arg1);
    }

    @Test
    public void readingAnEmptyBankIsAnRfidError() {
        connect(GpdService.DEVICE_TYPE_RFID);
        // No TID was written, so the read ends in MSG_RFID_ERROR with the operation in arg1 and
        // ERR_EMPTY_BANK in arg2, and no TID message is sent.
        GpdService.readRfidTid(TAG_ID);

        Message error = scan.last(GpdService.MSG_RFID_ERROR);
        assertEquals(GpdService.RFID_OPERATION_READ_BANK, error.arg1);
        assertEquals(GpdServiceServer.ERR_EMPTY_BANK, error.arg2);
        assertNull(scan.last(GpdService.MSG_RFID_TID));
    }

    @Test
    public void beeperAndVibrator() {
        // Before the service is connected the beeper frequency reads -1.
        assertEquals(-1, GpdService.getDefaultBeeperFreq());
        connect(GpdService.DEVICE_TYPE_SCANNER);
        GpdService.setDefaultBeeperFreq(2700);
        GpdService.setDefaultBeeperDuration(150);

        assertEquals(2700, GpdService.getDefaultBeeperFreq());
        assertEquals(150, GpdService.getDefaultBeeperDuration());
        assertEquals(0, GpdService.playBeeper());
        assertEquals(0, GpdService.playBeeper(3000, 50));
        assertEquals(0, GpdService.stopBeeper());
        assertEquals(0, GpdService.playVibrator(100));
        assertEquals(0, GpdService.playVibratorWithPattern(new long[] { 0, 100, 50, 100 }, -1));
        assertEquals(0, GpdService.stopVibrator());
        // hasBeeper is expected true once the system property persist.device.beeper is "1".
        ShadowSystemProperties.override("persist.device.beeper", "1");
        assertTrue(GpdService.hasBeeper());
    }

    @Test
    public void speaksThroughTheDeviceService() throws Exception {
        // Before the service is connected there is nothing to repeat, so this gives -1.
        assertEquals(-1, GpdService.repeatTTS());
        connect(GpdService.DEVICE_TYPE_SCANNER);

        assertEquals(0, GpdService.requestTTS(activity, android.R.string.ok));
        assertEquals(0, GpdService.repeatTTS());
        assertEquals(0, GpdService.requestTTS(new String[] { "one", "two" }));
        assertEquals(0, GpdService.stopSpeaking());
        File shortWav = new File(tmp.getRoot(), "short.wav");
        File longWav = new File(tmp.getRoot(), "long.wav");
        assertEquals(0, GpdService.createTtsWavFile("hi", shortWav.getPath()));
        assertEquals(0, GpdService.createTtsWavFile("hello there", longWav.getPath()));
        // The longer text must give the longer file, and each file starts with the "RIFF" header
        // of a wav file.
        assertTrue(longWav.length() > shortWav.length());
        assertTrue(new String(java.nio.file.Files.readAllBytes(shortWav.toPath()), StandardCharsets.US_ASCII).startsWith("RIFF"));
    }

    @Test
    public void playsSoundClips() throws Exception {
        File clip = tmp.newFile("beep.wav");
        // Robolectric's MediaPlayer only plays a data source it has media info for: here a 200 ms
        // clip with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.getPath()), new ShadowMediaPlayer.MediaInfo(200, 0));

        // No connect is needed, since clips are played without the device service.
        assertEquals(0, GpdService.initSound(activity, 7, clip.getPath()));
        // A second initSound with the same id fails; after releaseSound the id can't be played,
        // and id 8, never initialised, can't be stopped.
        assertEquals(-1, GpdService.initSound(activity, 7, clip.getPath()));
        assertEquals(0, GpdService.playSoundByPlayer(7));
        assertEquals(0, GpdService.stopSoundByPlayer(7));
        assertEquals(0, GpdService.releaseSound(7));
        assertEquals(-1, GpdService.playSoundByPlayer(7));
        assertEquals(-1, GpdService.stopSoundByPlayer(8));
    }

    @Test
    public void keepsAndAuthenticatesUsers() {
        connect(GpdService.DEVICE_TYPE_SCANNER);
        GpdService.setLastUser("alice");
        assertEquals("alice", GpdService.getLastUser());

        // true comes back as arg1 1 in MSG_SYS_REQUEST_USER_AUTH, with the user name in obj.
        GpdService.requestUserAuth("alice", true);
        Message request = sys.last(GpdService.MSG_SYS_REQUEST_USER_AUTH);
        assertEquals("alice", request.obj);
        assertEquals(1, request.arg1);

        // Reporting a successful auth for bob also makes bob the last user.
        GpdService.notifyAuthResult(true, "bob");
        Message result = sys.last(GpdService.MSG_SYS_NOTIFY_AUTH_RESULT);
        assertEquals("bob", result.obj);
        assertEquals(1, result.arg1);
        assertEquals("bob", GpdService.getLastUser());
    }

    @Test
    public void globalKeysGoToTheirHandler() throws Exception {
        connect(GpdService.DEVICE_TYPE_SCANNER);
        Inbox keys = new Inbox();
        GpdService.registerGlobalKey(GpdService.KeyCode.F2, keys);

        // While F2 is registered, its press goes to the keys handler.
        GpdServiceServer.pressKey(GpdService.KeyCode.F2, true);
        assertNotNull(keys.last(GpdService.MSG_SYS_KEY_F2_PRESSED));

        GpdService.unregisterGlobalKey(GpdService.KeyCode.F2, keys);
        // The old message is cleared first, because last searches every message kept, and would
        // otherwise still find the earlier press.
        keys.messages.clear();
        GpdServiceServer.pressKey(GpdService.KeyCode.F2, true);
        assertNull(keys.last(GpdService.MSG_SYS_KEY_F2_PRESSED));
    }

    @Test
    public void settingsKeyWithoutHandlerStartsSettings() throws Exception {
        // GpdService keeps the first context it was started with, for the life of the process;
        // this test's app is a new process, where none was kept yet.
        Field context = GpdService.class.getDeclaredField("sContext");
        context.setAccessible(true);
        context.set(null, null);
        connect(GpdService.DEVICE_TYPE_SCANNER);
        // No handler is registered for SETTINGS: false starts nothing, while true starts the
        // Settings activity.
        GpdServiceServer.pressKey(GpdService.KeyCode.SETTINGS, false);
        assertNull(shadowOf(app).getNextStartedActivity());

        GpdServiceServer.pressKey(GpdService.KeyCode.SETTINGS, true);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("com.selbetix.settings.Settings", started.getComponent().getClassName());
    }

    @Test
    public void terminalInformationAndControl() {
        connect(GpdService.DEVICE_TYPE_SCANNER);
        // The battery capacity set on the shadow BatteryManager is what getBatteryLevel is
        // expected to return.
        shadowOf((BatteryManager) app.getSystemService(Context.BATTERY_SERVICE))
                .setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 77);
        // The URL is stored in the server's shared preferences under the app's name; commit writes
        // it before getAppServerUrl reads it.
        app.getSharedPreferences(GpdServiceServer.PREFS_APP_SERVER_URLS, Context.MODE_PRIVATE).edit()
                .putString("stock", "http://127.0.0.1:8080/stock").commit();

        assertEquals(Build.SERIAL, GpdService.getSerialNo());
        assertEquals(77, GpdService.getBatteryLevel());
        assertEquals("http://127.0.0.1:8080/stock", GpdService.getAppServerUrl("stock"));
        assertEquals(0, GpdService.setDeviceLockStatus(true));
        assertTrue(GpdService.getDeviceLockStatus());
        assertEquals(0, GpdService.triggerPollServer());
        assertEquals(0, GpdService.setDebugServiceFlag(false));

        // The three arguments come back joined by commas in MSG_CUSTOMIZED_CALLBACK on the system
        // handler.
        GpdService.customerizedApi("printer", "print", "hello");
        assertEquals("printer,print,hello", sys.last(GpdService.MSG_CUSTOMIZED_CALLBACK).obj);
        // An unmount broadcast is reported as MSG_SYS_SDCARD_STATUS_CHANGE with arg1 0.
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_UNMOUNTED, Uri.parse("file:///sdcard")));
        assertEquals(0, sys.last(GpdService.MSG_SYS_SDCARD_STATUS_CHANGE).arg1);
        GpdService.showToast("ready");
        assertEquals("ready", ShadowToast.getTextOfLatestToast());
    }
}
