/*
 * Each time it is started, deletes app-private files last modified more than seven days ago, and
 * returns START_STICKY so the system may restart it after killing it.
 */
package com.lanbetra.mocak.Services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.lanbetra.mocak.Debuger.Log;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class CashCleaner extends Service {

    @Override
    public IBinder onBind(Intent intent) {

        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Log.d(getClass().getCanonicalName().toUpperCase(),"Service start");

        String[] fileList = getApplicationContext().fileList();

        Calendar cal = GregorianCalendar.getInstance();
        long currentTime = cal.getTimeInMillis();

        // Delete internal files older than seven days.
        for (int i = 0; i < fileList.length; i++) {

            long time = getApplicationContext().getFileStreamPath(fileList[i]).lastModified();

            // 604800000 ms is 7 × 24 × 3600 × 1000, seven days.
            if( time < (currentTime - (604800000))){
                getApplicationContext().deleteFile(fileList[i]);
            }

        }
        return START_STICKY;
    }

}
