/*
 * Checks GpdUtils' device and network helpers, and UtilNetwork's cell lookups, under Robolectric.
 * Each test first sets up device state through Robolectric shadows, such as system properties, the
 * Build model, permissions, the telephony, Wi-Fi and connectivity services, and the power manager.
 * It then calls the helper and checks either the value it returns or what it left behind, such as
 * the intents it started and the wake locks it created. The tests share no state except the
 * Application.
 */
package com.selbetix.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import com.selbetix.sdk.util.impl.UtilNetwork;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowWifiInfo;

/** System and network information. */
@RunWith(RobolectricTestRunner.class)
public class SystemTest {
    /**
     * The Application of the running test. The emulator test reads the same object again through
     * RuntimeEnvironment.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void systemInformationAndControl() {
        assertEquals("0.1.0", GpdUtils.getVersionName(app));
        assertEquals(1, GpdUtils.getVersionCode(app));
        // Package lookup is by name: the test's own package is found, and an unknown name gives
        // false.
        assertTrue(GpdUtils.isPackageInstalled(app, "com.selbetix.sdk"));
        assertFalse(GpdUtils.isPackageInstalled(app, "com.selbetix.none"));
        assertEquals("15", GpdUtils.getAndroidVersion());
        // The default Robolectric Build does not count as an emulator. The emulator test sets the
        // model to make it one.
        assertFalse(GpdUtils.isEmulator());
        ShadowSystemProperties.override("persist.device.beeper", "1");
        // Reads back the value that ShadowSystemProperties was given.
        assertEquals("1", GpdUtils.getPropertyString("persist.device.beeper"));
        // A key that was never set gives an empty string, not null.
        assertEquals("", GpdUtils.getPropertyString("persist.device.none"));
        GpdUtils.sleepInMsec(1);

        GpdUtils.installPackage(app, "/sdcard/GpdWebServer/orders.apk");
        // getNextStartedActivity hands back the intent that installPackage started. The intent's
        // data is a file URI built from the path, and its type is the package-archive MIME type.
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("file:///sdcard/GpdWebServer/orders.apk", install.getDataString());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(GpdUtils.launchApp(app, "com.selbetix.settings", "com.selbetix.settings.Settings"));
        // A successful launch starts an intent for exactly the class name that was given.
        assertEquals("com.selbetix.settings.Settings", shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // The screen is marked off, so ensureScreenOn has to act.
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        GpdUtils.ensureScreenOn(app);
        PowerManager.WakeLock screen = ShadowPowerManager.getLatestWakeLock();
        // ensureScreenOn took its wake lock once and had released it again by the time it
        // returned.
        assertEquals(1, shadowOf(screen).getTimesHeld());
        assertFalse(screen.isHeld());
        GpdUtils.acquireWakeLock(app);
        // getLatestWakeLock gives the most recently created lock, so it must be read right after
        // each acquire call.
        PowerManager.WakeLock partial = ShadowPowerManager.getLatestWakeLock();
        assertTrue(partial.isHeld());
        GpdUtils.acquireFullWakeLock(app);
        PowerManager.WakeLock full = ShadowPowerManager.getLatestWakeLock();
        // The partial and full locks are separate: releasing one leaves the other held.
        GpdUtils.releaseWakeLock();
        assertFalse(partial.isHeld());
        assertTrue(full.isHeld());
        GpdUtils.releaseFullWakeLock();
        assertFalse(full.isHeld());
    }

    @Test
    public void emulatorAndUnstartableApp() {
        // A Build model of "sdk" is enough for isEmulator to return true.
        ShadowBuild.setModel("sdk");
        assertTrue(GpdUtils.isEmulator());
        // With checkActivities on, starting an activity that nothing resolves throws. The test
        // expects launchApp to turn that into false.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertFalse(GpdUtils.launchApp(app, "com.selbetix.none", "com.selbetix.none.Main"));
    }

    @Test
    public void networkInformation() {
        // The IMEI can only be read once the phone-state permission is granted.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        ShadowWifiInfo.newInstance();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Sets the MAC on the connection info that the Wi-Fi manager hands out, which
        // getLocalMacAddress then reads.
        shadowOf(wifi.getConnectionInfo()).setMacAddress("00:11:22:33:44:55");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);

        assertEquals("356938035643809", GpdUtils.getIMEI(app));
        assertTrue(GpdUtils.hasConnectivity(app));
        // The expected type is taken from the shadow's default network, not fixed in the test.
        assertEquals(cm.getActiveNetworkInfo().getTypeName(), GpdUtils.getActiveNetworkType(app));
        assertEquals("00:11:22:33:44:55", GpdUtils.getLocalMacAddress(app));
        String ip = GpdUtils.getLocalIpAddress();
        // null is allowed for a host without a non-loopback address. Any address returned must not
        // be loopback.
        assertTrue(ip == null || !ip.startsWith("127."));

        // Without an active network, connectivity is false and the type is null.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(GpdUtils.hasConnectivity(app));
        assertNull(GpdUtils.getActiveNetworkType(app));
    }

    @Test
    public void cellIdAndAreaCodeOnGsmOnly() {
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        GsmCellLocation gsm = new GsmCellLocation();
        gsm.setLacAndCid(4660, 22136);
        shadowOf(telephony).setCellLocation(gsm);
        // getCid returns the cid and getLac the lac from a GSM location.
        assertEquals(22136, UtilNetwork.getCid(app));
        assertEquals(4660, UtilNetwork.getLac(app));

        shadowOf(telephony).setCellLocation(new CdmaCellLocation());
        // For a location that is not GSM, both lookups give -1.
        assertEquals(-1, UtilNetwork.getCid(app));
        assertEquals(-1, UtilNetwork.getLac(app));
    }
}
