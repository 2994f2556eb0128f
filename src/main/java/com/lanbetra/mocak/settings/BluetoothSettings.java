/*
 * Shows three radio buttons for how the Bluetooth service should behave, keeps the choice in
 * bluetoothStatus, and stores it under "bluetoot_prefs" in a private preferences file. onResume
 * loads the stored value and redraws the buttons from it. onPause saves the choice, then either
 * cancels the service's 30-second alarm and stops the service, or schedules that alarm, depending
 * on whether the service runs and whether the choice is NOT_USE_BLUETOOTH.
 */
package com.lanbetra.mocak.settings;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lanbetra.mocak.Helpers;
import com.lanbetra.mocak.R;
import com.lanbetra.mocak.Services.BluetoothServiceNewApi;

public class BluetoothSettings extends Activity {
    private RadioButton alwaysRun,runScanIfBluetoothRun,neverScan;
    /**
     * Holds one of the three BluetoothServiceNewApi mode constants; the buttons are always redrawn
     * from this value, not read back from the widgets.
     */
    private int bluetoothStatus;
    SharedPreferences prefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bluetooth_settings);

        prefs = getSharedPreferences("mocak_prefs", Context.MODE_PRIVATE);
        TextView headerName = (TextView) findViewById(R.id.menu_header_name);
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/leiturasans-grot_4.otf");
        headerName.setTypeface(font);
        headerName.setText(Helpers.applyLetterSpacing(getString(R.string.settings),30), TextView.BufferType.SPANNABLE);

        alwaysRun = (RadioButton) findViewById(R.id.always_run_bluetooth);
        runScanIfBluetoothRun = (RadioButton) findViewById(R.id.scan_if_bluetooth_on);
        neverScan = (RadioButton) findViewById(R.id.never_scan);

        alwaysRun.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only a check event changes the mode, but every event redraws all three buttons
                // so the checked one follows bluetoothStatus.
                if(isChecked) bluetoothStatus = BluetoothServiceNewApi.RUN_BLUETOOTH_IF_OFF;
                setRadioButtons();
            }
        });
        runScanIfBluetoothRun.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) bluetoothStatus = BluetoothServiceNewApi.USE_BLUETOOT_IF_ON;
                setRadioButtons();
            }
        });

        neverScan.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) bluetoothStatus = BluetoothServiceNewApi.NOT_USE_BLUETOOTH;
                setRadioButtons();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Falls back to RUN_BLUETOOTH_IF_OFF when nothing has been stored yet, for example on
        // first launch.
        bluetoothStatus = prefs.getInt("bluetoot_prefs",BluetoothServiceNewApi.RUN_BLUETOOTH_IF_OFF);
        setRadioButtons();
    }

    @Override
    public void onPause() {
        super.onPause();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("bluetoot_prefs",bluetoothStatus);
        // commit writes synchronously, so the value is stored before the alarm logic below runs.
        editor.commit();
        AlarmManager mgr = (AlarmManager)getSystemService(ALARM_SERVICE);

        // Service running but mode now off: cancel the alarm using an equal PendingIntent (same
        // service class, request code 0), then stop the service.
        if(BluetoothServiceNewApi.serviceIsRun() && bluetoothStatus == BluetoothServiceNewApi.NOT_USE_BLUETOOTH){
                Intent i = new Intent(this, BluetoothServiceNewApi.class);
                PendingIntent pi = PendingIntent.getService(this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
                mgr.cancel(pi);
            stopService(i);
        }
        // Service not running and mode is either on mode: schedule the alarm. If the service
        // already runs with an on mode, or is stopped with the off mode, neither branch runs.
        if(!BluetoothServiceNewApi.serviceIsRun() && bluetoothStatus != BluetoothServiceNewApi.NOT_USE_BLUETOOTH){
            Log.d("Settings app", "service must star");
                Intent i = new Intent(this, BluetoothServiceNewApi.class);
                PendingIntent pi = PendingIntent.getService(this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
                // Trigger time 0 is already past, so the first start happens right away, then
                // repeats every 30 000 ms.
                mgr.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, 0,
                        30 * 1000, pi);
        }
    }

    /**
     * Unchecks all three buttons first, then checks the one that matches bluetoothStatus; a value
     * outside the three constants leaves all of them unchecked.
     */
    protected void setRadioButtons(){
        alwaysRun.setChecked(false);
        runScanIfBluetoothRun.setChecked(false);
        neverScan.setChecked(false);
        switch(bluetoothStatus){
            case BluetoothServiceNewApi.RUN_BLUETOOTH_IF_OFF:
                alwaysRun.setChecked(true);
                break;
            case BluetoothServiceNewApi.USE_BLUETOOT_IF_ON:
                runScanIfBluetoothRun.setChecked(true);
                break;
            case BluetoothServiceNewApi.NOT_USE_BLUETOOTH:
                neverScan.setChecked(true);
                break;
        }
    }
}
