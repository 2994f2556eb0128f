/*
 * Runs a background Bluetooth LE scan loop controlled by an int preference in mocak_prefs: 3
 * disables scanning, 2 scans only while the adapter is already on, and 1 switches the adapter on
 * and then stores 2. onCreate and onStartCommand both go through onStartScannerTimer. It creates
 * the BeaconLeScan callback and the adapter once and, if checkStartService allows, starts a Timer
 * whose task alternates scan windows and pauses. The static serviceRunStatus flag records whether
 * that timer is running and blocks a second one.
 */
package com.lanbetra.mocak.Services;

import android.annotation.TargetApi;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.lanbetra.mocak.Model.Device;
import com.lanbetra.mocak.beacons.BeaconLeScan;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class BluetoothServiceNewApi extends Service {
    public static final int NOT_USE_BLUETOOTH = 3;
    public static final int RUN_BLUETOOTH_IF_OFF = 1;
    public static final int USE_BLUETOOT_IF_ON = 2;
    private final IBinder localBinder = new LocalBinder();
    /**
     * Scan window length, the age of the last scan start after which onStartCommand restarts the
     * timer, and the pause between windows, all in milliseconds.
     */
    private static final long timeScan = 3000;
    private static final long maxTimePause = 10000;
    private static final long timePauseScan = 4000;
    private static HashMap<String, Device> deviceMap;
    private static Object deviceMapSynch = new Object();
    /**
     * Static, so it is shared by every instance and readable through serviceIsRun without binding.
     */
    private static boolean serviceRunStatus = false;
    private BeaconLeScan beaconLeScan;
    private Timer discoverManager;
    private Handler handler;
    private boolean scann = false;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Both start at 0, so the first timer tick finds the pause already elapsed and starts a scan
     * at once.
     */
    private long startScanTime = 0;
    private long startPauseTime = 0;
    private static final String UUID = "00001101-0000-1000-8000-00805F9B34FB";

    public static boolean serviceIsRun() {
        return serviceRunStatus;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        Log.d(getClass().getCanonicalName(), "onCreate");
        onStartScannerTimer();
    }

    protected boolean checkStartService() {
        boolean result = false;
        SharedPreferences preferences = getSharedPreferences("mocak_prefs", Context.MODE_PRIVATE);
        int scanMode = preferences.getInt("bluetoot_prefs", RUN_BLUETOOTH_IF_OFF);
        // True for mode 1 always, for mode 2 only while the adapter is on, and never for mode 3.
        // After a success the mode is rewritten to 2, so later checks need the adapter to be on
        // already.
        if (scanMode != NOT_USE_BLUETOOTH
                && (bluetoothAdapter.isEnabled() || scanMode != USE_BLUETOOT_IF_ON)) {
            result = true;
            if (!bluetoothAdapter.isEnabled()) {
                bluetoothAdapter.enable();
            }
            SharedPreferences.Editor edit = preferences.edit();
            edit.putInt("bluetoot_prefs", USE_BLUETOOT_IF_ON);
            edit.commit();
        }
        return result;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(getClass().getCanonicalName(), "onStartCommand");
        long curentTime = GregorianCalendar.getInstance().getTimeInMillis();
        // Restarts the loop when no scan window has started within the last 10 s, which includes
        // startScanTime still being 0. Clearing serviceRunStatus lets onStartScannerTimer pass its
        // guard, and cancelling the old Timer leaves only one task running.
        if (curentTime - maxTimePause > startScanTime) {
            Log.d(getClass().getCanonicalName(), "timer_has_reset");
            serviceRunStatus = false;
            if (discoverManager != null) {
                discoverManager.cancel();
            }
            // The new timer starts in the pause phase, timed from the existing startPauseTime.
            scann = false;
            onStartScannerTimer();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void onStartScannerTimer() {
        // Does nothing while a timer is already running.
        if (!serviceRunStatus) {
            if (beaconLeScan == null) {
                beaconLeScan = new BeaconLeScan();
                beaconLeScan.setContext(getApplicationContext());
            }
            if (deviceMap == null) {
                deviceMap = new HashMap<String, Device>();
            }
            if (bluetoothAdapter == null) {
                bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            }
            if (checkStartService()) {
                // A new Timer each time, because a cancelled Timer cannot schedule again.
                discoverManager = new Timer();
                serviceRunStatus = true;
                // Alternates LE scan windows and pauses, checked every 500 ms.
                discoverManager.schedule(
                        new TimerTask() {
                            @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
                            @Override
                            public void run() {
                                SharedPreferences preferences = getSharedPreferences("mocak_prefs", Context.MODE_PRIVATE);
                                int scanMode = preferences.getInt("bluetoot_prefs", RUN_BLUETOOTH_IF_OFF);
                                // The preference is reread on every tick, so switching to mode 3
                                // stops the timer and an open scan window from inside its own task.
                                if (scanMode == NOT_USE_BLUETOOTH) {
                                    bluetoothAdapter.stopLeScan(beaconLeScan);
                                    discoverManager.cancel();
                                    serviceRunStatus = false;
                                } else {
                                    try {
                                        // When mode 2 finds the adapter off, this tick does
                                        // nothing; the timer keeps ticking and resumes once the
                                        // adapter is on.
                                        if (!(scanMode == USE_BLUETOOT_IF_ON && !bluetoothAdapter.isEnabled())) {
                                            if (scanMode == RUN_BLUETOOTH_IF_OFF && !bluetoothAdapter.isEnabled()) {
                                                bluetoothAdapter.enable();
                                                SharedPreferences.Editor edit = preferences.edit();
                                                edit.putInt("bluetoot_prefs", USE_BLUETOOT_IF_ON);
                                                edit.commit();
                                            }
                                            long now = new Date().getTime();
                                            // Two-phase loop on scann. With ticks at 0, 500, 1000
                                            // ms and so on, a scan starts at 0 and stops at the
                                            // 3500 ms tick, the first over 3000. The next scan
                                            // starts at 8000 ms, the first tick with a pause over
                                            // 4000, so a cycle takes about 8 s; onPreScan and
                                            // onPostScan bracket each window.
                                            if (scann && (now - startScanTime) > timeScan) {
                                                bluetoothAdapter.stopLeScan(beaconLeScan);
                                                beaconLeScan.onPostScan();
                                                startPauseTime = now;
                                                scann = false;
                                            } else if (!scann && (now - startPauseTime) > timePauseScan) {
                                                scann = true;
                                                startScanTime = now;
                                                beaconLeScan.onPreScan();
                                                bluetoothAdapter.startLeScan(beaconLeScan);
                                            }
                                        }

                                    } catch (Exception e) {
                                        // An exception escaping run would end the Timer's thread,
                                        // so catching it here keeps later ticks running.
                                        e.printStackTrace();
                                    }
                                }
                            }
                        },
                        0,
                        500);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("beacon_service", "service_destroy");
        // Stops discovery, the timer and any open LE scan, and clears the shared flag so a new
        // instance can start its own timer.
        bluetoothAdapter.cancelDiscovery();
        serviceRunStatus = false;
        if (discoverManager != null) {
            discoverManager.cancel();
        }
        bluetoothAdapter.stopLeScan(beaconLeScan);
    }

    public class LocalBinder extends Binder {
        BluetoothServiceNewApi getService() {
            return BluetoothServiceNewApi.this;
        }
    }
}
