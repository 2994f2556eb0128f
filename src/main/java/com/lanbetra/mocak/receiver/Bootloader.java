/*
 * On any broadcast it receives, schedules an inexact repeating wakeup alarm that starts
 * BluetoothServiceNewApi about every 30 seconds, but only on devices that report Bluetooth LE and
 * run API 18 or later.
 */
package com.lanbetra.mocak.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import com.lanbetra.mocak.Services.BluetoothServiceNewApi;

public class Bootloader extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        AlarmManager mgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE) && android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                Intent i = new Intent(context, BluetoothServiceNewApi.class);
                // Request code 0 with this same intent matches the PendingIntent that
                // BluetoothSettings cancels, so the settings screen can stop this alarm.
                PendingIntent pi = PendingIntent.getService(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
                // A trigger time of 0 is already past, so the first start happens soon after the
                // broadcast.
                mgr.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, 0,
                        30 * 1000, pi);
        }
    }
}
