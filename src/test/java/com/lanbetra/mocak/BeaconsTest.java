/*
 * Exercises the beacon pipeline under Robolectric: raw scan records parsed into Beacon objects,
 * BeaconLeScan's per-window counter and distance rules, the server check, log entry and
 * notification that follow a heard beacon, the intent a notification opens, and the settings
 * screen that schedules or stops the scanning service. Scan windows are driven by hand: onPreScan
 * opens one, onLeScan feeds each reading and onPostScan closes it. Tests that reach the network
 * start the local server first and poll with TestSupport.waitFor, because checks, logging and
 * timers finish on other threads.
 */
package com.lanbetra.mocak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.lanbetra.mocak.ExpositionActivity.ExpositionWorks;
import com.lanbetra.mocak.Model.ModelBeacon;
import com.lanbetra.mocak.Services.BluetoothServiceNewApi;
import com.lanbetra.mocak.beacons.Beacon;
import com.lanbetra.mocak.beacons.BeaconLeScan;
import com.lanbetra.mocak.beacons.IBeaconRecordParser;
import com.lanbetra.mocak.settings.BluetoothSettings;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.List;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class BeaconsTest {

    /**
     * The UUID that record() encodes; the parser and the server lookups are expected to report it
     * in this upper-case, hyphenated form.
     */
    private static final String UUID = "E0357084-D48E-49FF-B014-BF6E6C61B193";

    /** A real scan record: flags, then the iBeacon structure (major 46329, tx -59), zero padded. */
    private static byte[] record(int companyLow, int minor) {
        // Only the first 30 bytes are set. The minor is written high byte first, so 0x0102 becomes
        // 0x01, 0x02 and parses back as 258. Changing companyLow builds a record from another
        // company.
        int[] head = {0x02, 0x01, 0x06, 0x1A, 0xFF, companyLow, 0x00, 0x02, 0x15,
                0xE0, 0x35, 0x70, 0x84, 0xD4, 0x8E, 0x49, 0xFF, 0xB0, 0x14, 0xBF, 0x6E, 0x6C, 0x61, 0xB1, 0x93,
                0xB4, 0xF9, minor >> 8, minor & 0xFF, 0xC5};
        // Every byte after the head stays zero.
        byte[] record = new byte[62];
        for (int i = 0; i < head.length; i++) {
            record[i] = (byte) head[i];
        }
        return record;
    }

    /**
     * Every reading comes from this one fixed address, so beacons are told apart only by the minor
     * inside the record.
     */
    private static BluetoothDevice device() {
        return BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
    }

    /**
     * Starts the local server before the scanner exists, since heard beacons lead to HTTP checks
     * and log posts; the context is set before any scan call.
     */
    private static BeaconLeScan scanner() throws Exception {
        TestSupport.startServer();
        BeaconLeScan scan = new BeaconLeScan();
        scan.setContext(RuntimeEnvironment.getApplication());
        return scan;
    }

    @Test
    public void parserReadsIBeaconsOnly() {
        Beacon beacon = IBeaconRecordParser.scanRecord(record(0x4C, 0x0102));
        assertTrue(beacon.isIBeacon());
        assertEquals(UUID, beacon.getUUID());
        assertEquals(46329, beacon.getMajor());
        assertEquals(258, beacon.getMinor());
        beacon.setRssi(-59); // rssi equal to the tx power: ratio 1
        // With a ratio of 1 the expected distance is 0.89976 + 0.111 = 1.01076 m.
        assertEquals(0.89976 + 0.111, beacon.getDistance(), 1e-9);

        assertFalse(IBeaconRecordParser.scanRecord(record(0x59, 1)).isIBeacon()); // another company
        // A record cut short after the company bytes and a null record must each still yield a
        // Beacon, not throw, marked as not an iBeacon.
        assertFalse(IBeaconRecordParser.scanRecord(new byte[] {0x1A, (byte) 0xFF, 0x4C, 0x00}).isIBeacon());
        assertFalse(IBeaconRecordParser.scanRecord(null).isIBeacon());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void counterAndDistanceRules() throws Exception {
        BeaconLeScan scan = scanner();
        // beaconsList is private, so reflection reads the scanner's live list; the later size
        // checks see every change the scan methods make to it.
        Field field = BeaconLeScan.class.getDeclaredField("beaconsList");
        field.setAccessible(true);
        List<Beacon> list = (List<Beacon>) field.get(scan);

        scan.onPreScan();
        scan.onLeScan(device(), -40, record(0x4C, 2));
        scan.onLeScan(device(), -60, record(0x4C, 2)); // the same beacon again: one entry, two readings
        assertEquals(1, list.size());
        Beacon beacon = list.get(0);
        // The expected value uses the mean of the two readings, (-40 + -60) / 2 = -50, against a
        // tx power of -59: 50/59 ≈ 0.847, raised to the tenth power ≈ 0.19 m.
        assertEquals(Math.pow(50 / 59.0, 10), beacon.getDistance(), 1e-9);
        scan.onPostScan();

        // Each unheard window must leave the beacon with a negative distance; it stays listed
        // after the first two such windows and is dropped at the end of the third.
        for (int round = 1; round <= 3; round++) { // unseen rounds: counter 2 -> 1 -> 0 -> -1
            scan.onPreScan();
            assertTrue(beacon.getDistance() < 0);
            scan.onPostScan();
            assertEquals(round < 3 ? 1 : 0, list.size());
        }
    }

    /**
     * Polls until the local database holds this beacon's model with BEACON_IS_OK status, which
     * marks the server check as finished.
     */
    private static void checked(final int minor) throws Exception {
        TestSupport.waitFor("check_beacon", new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                ModelBeacon model = ModelBeacon.getBeacon(UUID, minor, 46329);
                return model != null && model.status == BeaconLeScan.BEACON_IS_OK;
            }
        });
    }

    /** Waits for a /log-data entry of this beacon with a distance between 0 and below. */
    private static void logged(final int minor, final double below) throws Exception {
        // Reads the whole body as one token with the \A delimiter, then needs one entry matching
        // uuid, minor and a positive distance under the bound, so far readings or other beacons
        // don't satisfy it.
        TestSupport.waitFor("log-data", new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() throws Exception {
                InputStream in = new URL("http://localhost:8765/log-data").openStream();
                JSONArray log = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
                in.close();
                for (int i = 0; i < log.length(); i++) {
                    double distance = Double.parseDouble(log.getJSONObject(i).getString("distance"));
                    if (log.getJSONObject(i).getString("minor").equals(String.valueOf(minor))
                            && log.getJSONObject(i).getString("uuid").equals(UUID) && distance > 0 && distance < below) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Test
    public void scannedBeaconIsCheckedLoggedAndNotified() throws Exception {
        BeaconLeScan scan = scanner();
        scan.onPreScan();
        scan.onLeScan(device(), -59, record(0x4C, 1));
        // The check is awaited before the window closes, so onPostScan finds the beacon already
        // verified; the later bound of 1.5 m covers the ratio-1 distance of about 1.01 m.
        checked(1);
        scan.onPostScan();
        logged(1, 1.5);

        Application app = RuntimeEnvironment.getApplication();
        ShadowNotificationManager notifications =
                shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // The notification id equals the beacon's minor: id 1 here, id 3 for minor 3 below.
        Notification notification = notifications.getNotification(1);
        assertNotNull(notification);
        // The content intent targets StartActivity and carries the work's id, gallery and title as
        // extras.
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(StartActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("go_works", 0));
        assertEquals(1, intent.getIntExtra("id", 0));
        assertEquals(101, intent.getIntExtra("gallery", 0));
        assertEquals("Dom nad rzeką", intent.getStringExtra("title"));

        scan.onPostScan(); // within 15 minutes: no new notification
        // assertSame shows the stored notification was not replaced, and size 1 that no other id
        // was posted.
        assertSame(notification, notifications.getNotification(1));
        assertEquals(1, notifications.size());

        // Next window hears only minor 3, at about 0.2 m: minor 1, still listed, is not the nearest.
        scan.onPreScan();
        // -50 against -59 gives (50/59)^10 ≈ 0.19 m, inside the 0.3 bound checked below.
        scan.onLeScan(device(), -50, record(0x4C, 3));
        checked(3);
        scan.onPostScan();
        logged(3, 0.3);
        assertNotNull(notifications.getNotification(3));
        // This notification carries a url extra in place of the work extras.
        assertEquals("http://museum.example/bilety",
                shadowOf(notifications.getNotification(3).contentIntent).getSavedIntent().getStringExtra("url"));

        // Both heard: the nearer, minor 3 at about 0.07 m, is picked over minor 1 at about 0.5 m.
        scan.onPreScan();
        // -55 gives (55/59)^10 ≈ 0.50 m for minor 1 and -45 gives (45/59)^10 ≈ 0.067 m for minor
        // 3; only the nearer beacon's entry falls under the 0.1 bound.
        scan.onLeScan(device(), -55, record(0x4C, 1));
        scan.onLeScan(device(), -45, record(0x4C, 3));
        scan.onPostScan();
        logged(3, 0.1);
    }

    @Test
    public void notificationIntentOpensTheWork() {
        // Builds the extras the beacon notification carries, then expects StartActivity to pass
        // id, gallery and title on to ExpositionWorks and finish itself.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StartActivity.class);
        intent.putExtra("go_works", 1);
        intent.putExtra("id", 1);
        intent.putExtra("gallery", 101);
        intent.putExtra("title", "Dom nad rzeką");
        StartActivity activity = Robolectric.buildActivity(StartActivity.class, intent).create().get();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ExpositionWorks.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("id", 0));
        assertEquals(101, next.getIntExtra("gallery", 0));
        assertEquals("Dom nad rzeką", next.getStringExtra("title"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void settingsStoreTheModeAndScheduleOrStopTheService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = app.getSharedPreferences("mocak_prefs", Context.MODE_PRIVATE);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // setup() leaves the activity resumed, which is why only the later passes call resume()
        // after the previous pause.
        ActivityController<BluetoothSettings> settings = Robolectric.buildActivity(BluetoothSettings.class).setup();
        int[] buttons = {R.id.always_run_bluetooth, R.id.scan_if_bluetooth_on, R.id.never_scan};
        ServiceController<BluetoothServiceNewApi> service = null;

        // Each pass clicks one radio button and pauses; the stored mode and the alarm count are
        // checked only after the pause. Modes 1 and 2 leave one scheduled alarm, mode 3 none.
        for (int mode = 1; mode <= 3; mode++) {
            if (mode == 3) { // the radio is on and the service runs: "never scan" must stop it
                shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
                // serviceIsRun() is static, so the checks below need no service instance.
                service = Robolectric.buildService(BluetoothServiceNewApi.class).create();
                assertTrue(BluetoothServiceNewApi.serviceIsRun());
                scanning(true);
            }
            if (mode > 1) {
                settings.resume();
            }
            settings.get().findViewById(buttons[mode - 1]).performClick();
            settings.pause();
            assertEquals(mode, prefs.getInt("bluetoot_prefs", 0));
            assertEquals(mode < 3 ? 1 : 0, alarms.getScheduledAlarms().size());
        }
        // The shadow application records stop requests, so this shows a stop of
        // BluetoothServiceNewApi was asked for.
        assertEquals(BluetoothServiceNewApi.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // The running timer reads "never scan" and closes the open scan window.
        TestSupport.waitFor("the timer to stop", new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() { return !BluetoothServiceNewApi.serviceIsRun(); }
        });
        // The scan window must close once the timer has stopped; destroy then ends the
        // controller's service.
        scanning(false);
        service.destroy();

        // A service destroyed during a scan window stops that scan.
        prefs.edit().putInt("bluetoot_prefs", 1).commit();
        service = Robolectric.buildService(BluetoothServiceNewApi.class).create();
        scanning(true);
        service.destroy();
        scanning(false);
    }

    /**
     * An open scan window shows up as a registered LE scan callback on the shadow adapter; the
     * poll waits until the emptiness of that list matches the wanted state.
     */
    private static void scanning(final boolean open) throws Exception {
        TestSupport.waitFor("scan window open: " + open, new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty() != open;
            }
        });
    }
}
