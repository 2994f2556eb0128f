/*
 * Tracks nearby beacons of one fixed uuid and major between scan rounds and acts on the nearest
 * one. Besides beaconsList, onLeScan keeps a stored ModelBeacon per minor. A model seen for the
 * first time goes to the server through BeaconConnection, whose answer marks it OK with
 * notification text or IGNORED; IGNORED also removes it from the list. onPostScan reports the
 * nearest beacon through logBeacon and may show a notification through notifyBeacon. setContext
 * has to be called before any of these, since the server calls, preferences and notifications all
 * use context.
 */
package com.lanbetra.mocak.beacons;

import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.lanbetra.mocak.Communication.AsyncConnection;
import com.lanbetra.mocak.Communication.MD5;
import com.lanbetra.mocak.Communication.Request;
import com.lanbetra.mocak.Model.ModelBeacon;
import com.lanbetra.mocak.R;
import com.lanbetra.mocak.StartActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.GregorianCalendar;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * BLE scan callback that tracks beacons with the fixed major and uuid. Each beacon's counter is
 * lowered in onPreScan and raised on every sighting; onPostScan drops counters below zero.
 * Example: sighted once gives counter 1. One unseen round brings it to 0 and it is kept. A second
 * unseen round brings it to -1 and it is removed. Stored status moves from FIND to CHECKED to OK
 * or IGNORED, and only OK beacons notify. Scan callbacks, the scan rounds and the server answers
 * come on different threads, so each change of the list holds this object's lock.
 */
@TargetApi(18)
public class BeaconLeScan implements BluetoothAdapter.LeScanCallback  {


    /**
     * Stored in ModelBeacon.status, which persists across runs, unlike the counters that live only
     * in beaconsList.
     */
    public static final int BEACON_IS_OK =  1;
    public static final int BEACON_IS_CHECKED = 2;
    public static final int BEACON_IS_IGNORED = 3;
    public static final int BEACON_IS_FIND = 4;

    /**
     * Only advertisements with this major and uuid are tracked; the uuid is compared as a string,
     * so it must match the parser's text form, case included.
     */
    public static final int major = 46329;
    public static final String uuid = "E0357084-D48E-49FF-B014-BF6E6C61B193";

    private static final long timeUpdateStatus = 60 * 60 * 1000; // 60 minut
    /**
     * A model notifies at most once in this span, measured against its timeNotification.
     */
    private static final long timeTriggerStatus = 15 * 60 * 1000; // 15 minut

    private static int start = 0;

    /**
     * Beacons heard recently, found by equals in findBeaconOnList and changed only while this
     * object's lock is held.
     */
    private ArrayList<Beacon> beaconsList;
    private Context context;

    public BeaconLeScan() {
        beaconsList = new ArrayList<Beacon>();
    }

    @Override
    public synchronized void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {

        ScanRecordParser.getAdvertisements(scanRecord);
        // Parses the iBeacon fields from the record; rssi, mac and name come from the device
        // instead.
        Beacon beacon = IBeaconRecordParser.scanRecord(scanRecord);

        beacon.setRssi(rssi);
        beacon.setMac(device.getAddress());
        beacon.setName(device.getName());
        int index;


        // Any other advertisement is dropped here without touching the list or the database.
        if (beacon.isIBeacon() && beacon.getMajor() == major && beacon.getUUID().equals(uuid)) {
            index = findBeaconOnList(beacon);
            if (index == -1)
            {
                beacon.setCounter(1);
                beaconsList.add(beacon);
            }
            else
            {
                // The stored entry is updated, not replaced, so its counter carries over; beacon
                // then points to that entry.
                beaconsList.get(index).setRssi(rssi);
                beaconsList.get(index).setCounter(beaconsList.get(index).getCounter() + 1);
                beacon = beaconsList.get(index);
            }

            // Looked up by the fixed uuid and major plus the heard minor, so each minor maps to
            // one model.
            ModelBeacon model = ModelBeacon.getBeacon(uuid, beacon.getMinor(), major);

            Log.d("beacon_data", beacon.getUUID() + ", " + beacon.getMinor() + ", " + beacon.getMajor());
            // Unknown minor: a fresh model with status FIND, which the check below sends to the
            // server.
            if(model == null)
            {
                Log.d("beacon_not_found_in_db", String.valueOf(beacon.getMinor()));
                model = new ModelBeacon();
                model.status = BEACON_IS_FIND;
            }
            model.major = major;
            model.minor = beacon.getMinor();
            model.uuid = uuid;

            // Saved on every sighting, so the model is in the database before any request for it
            // starts.
            model.save();
            // Models in any other status are not sent again.
            if(model.status == BEACON_IS_FIND)
                checkBeacon(model);
        }
    }
    /**
     * Shows one notification for an OK model unless one was shown in the last 15 minutes. Example:
     * last shown at 10:00, a call at 10:14 does nothing and one at 10:16 notifies and stores the
     * new time.
     */
    private void notifyBeacon(ModelBeacon b)
    {
        long time = GregorianCalendar.getInstance().getTimeInMillis();
        if(b.timeNotification < time - timeTriggerStatus && b.status == BEACON_IS_OK)
        {
            // The time is stored first, so calls during the next 15 minutes are skipped.
            b.timeNotification = time;
            b.save();
            NotificationCompat.Builder builder = new NotificationCompat.Builder(
                    context);
            Log.d("show_notification ", b.notificationMessage);
            builder.setContentInfo(b.notificationMessage);
            builder.setContentTitle(b.notificationTitle);
            builder.setSmallIcon(R.drawable.ic_launcher);
            builder.setAutoCancel(true);
            builder.setVibrate(new long[] { 100, 200, 300, 500, 800 });
            builder.setGroup("MOCAK");
            builder.setGroupSummary(true);

            //Ustawienie dźwięku powiadomienia
            Uri alarmSound = RingtoneManager
                    .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            builder.setSound(alarmSound);

            // Ustawienie startowe działania aplikacji
            Intent result_intent = new Intent(context.getApplicationContext(),
                    StartActivity.class);
            // isWorks 1 opens a works gallery in StartActivity with the exposition and works ids;
            // any other value passes a url instead, with go_works 2.
            if (b.isWorks == 1) {
                result_intent.putExtra("go_works", 1);
                result_intent.putExtra("id", b.idExposition);
                result_intent.putExtra("gallery", b.worksID);
                result_intent.putExtra("title", b.notificationTitle);
            } else {
                result_intent.putExtra("go_works", 2);
                result_intent.putExtra("url", b.url);
            }
            // NEW_TASK lets the activity start from a context that is not an Activity; CLEAR_TOP
            // brings an existing StartActivity to the top instead of stacking another.
            result_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // PendingIntent indeksowane przez pole minor
            PendingIntent resultPendingIntent = PendingIntent.getActivity(
                    context.getApplicationContext(), b.minor, result_intent,
                    PendingIntent.FLAG_UPDATE_CURRENT); // W przypadku kliknięcia w
            // powiadomienie
            // uruchamiane jest StartActivity
            builder.setContentIntent(resultPendingIntent);

            NotificationManager mNotificationManager = (NotificationManager) context
                    .getApplicationContext().getSystemService(
                            Context.NOTIFICATION_SERVICE);
            // minor jako ID pozwala później zaktualizować powiadomienie
            mNotificationManager.notify(b.minor, builder.build());
        }
    }

    /**
     * Marks the model CHECKED and saves it before the request starts, so the FIND test in onLeScan
     * starts no second request for this minor while the first runs.
     */
    private void checkBeacon(ModelBeacon beacon)
    {
        BeaconConnection beaconConnection = new BeaconConnection();
        beacon.status = BEACON_IS_CHECKED;
        beacon.save();
        beaconConnection.execute(beacon);
    }

    /**
     * Linear search by equals; returns -1 when the beacon is absent.
     */
    private int findBeaconOnList(Beacon c)
    {
        int index = -1;
        for (int i = 0; i < beaconsList.size(); i ++)
        {
            if (beaconsList.get(i).equals(c)) {index = i; break;}
        }
        return index;
    }

    /**
     * Picks the beacon with the smallest distance among those heard this round (a positive
     * distance) and logs it to the server on every call. Example: distances 3.2, 1.5, -1 and 4.0
     * pick 1.5. That beacon notifies only if its model is OK, the distance is positive and the
     * server's model.distance is at least that, e.g. 2.0.
     */
    public synchronized void onPostScan()
    {
        // One pass both removes stale beacons and finds the nearest one.
        Iterator<Beacon> it = beaconsList.iterator();

        double distance = 0;
        Beacon nearBeacon = null;

        Log.d("beacon_list_size", String.valueOf(beaconsList.size()));

        // Seeds the minimum with the first entry when its distance is positive; the loop can still
        // replace it.
        if (beaconsList.size() > 0 && beaconsList.get(0).getDistance() > 0) {
            distance = beaconsList.get(0).getDistance();
            nearBeacon = beaconsList.get(0);
        }

        while (it.hasNext())
        {
            Beacon temp;
            try{
                temp = it.next();
            }
            catch(ConcurrentModificationException e)
            {
                continue;
            }

            if (temp.getCounter() < 0) {
                it.remove();
                Log.d("removed", "Beacon is removed");
            }
            else if (temp.getDistance() > 0 && (nearBeacon == null || distance > temp.getDistance())) {
                 distance = temp.getDistance();
                 nearBeacon = temp;
            }
        }

        if (nearBeacon != null)
        {
            logBeacon(nearBeacon);
            // Read fresh from storage, so a server answer that arrived since the last round is
            // already seen here.
            ModelBeacon model = ModelBeacon.getBeacon(nearBeacon.getUUID(), nearBeacon.getMinor(), nearBeacon.getMajor());
            if(model != null)
            {
                if(model.status == BEACON_IS_OK)
                    if(nearBeacon.getDistance() > 0 && model.distance >= nearBeacon.getDistance() )
                        notifyBeacon(model);

            }

        }
    }

    /**
     * Runs before each scan round: every counter drops by one and every distance is cleared, so
     * only sightings in the coming round count in onPostScan.
     */
    public synchronized void onPreScan()
    {
        Iterator<Beacon> it = beaconsList.iterator();
        while (it.hasNext())
        {
            Beacon temp = it.next();
            temp.setCounter(temp.getCounter() - 1);
            temp.clearDistance();
        }
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Asks the server about one model on a background thread, fills it from the answer and saves
     * it; onPostExecute runs on the main thread and drops an IGNORED beacon from the list.
     */
    private class BeaconConnection extends AsyncTask<ModelBeacon, Void, ModelBeacon> {

        @Override
        protected ModelBeacon doInBackground(ModelBeacon... params)
        {
            ModelBeacon b = params[0];
            // Language falls back to pl when the preference was never set.
            SharedPreferences preferences = context.getSharedPreferences("mocak_prefs", Context.MODE_PRIVATE);

            String lang = preferences.getString("lang", "pl");
            try
            {
                // Path is check_beacon followed by minor/major/uuid/lang; e.g. minor 7 gives
                // .../7/46329/E0357084-D48E-49FF-B014-BF6E6C61B193/pl.
                URL url = new URL(
                        context.getString(R.string.api_host)
                        + context.getString(R.string.check_beacon)
                        + b.minor + "/" + b.major + "/" + b.uuid + "/" + lang);
                Log.d(getClass().getCanonicalName(),
                        context.getString(R.string.api_host)
                        + context.getString(R.string.check_beacon)
                        + b.minor + "/" + b.major + "/" + b.uuid + "/" + lang);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

                urlConnection.setDoOutput(false);
                urlConnection.setDoInput(true);
                urlConnection.setUseCaches(false);

                urlConnection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                urlConnection.setRequestProperty("Accept", "application/json");

                BufferedReader bufferedReader;
                // An error status makes getInputStream throw, so the body is read from the error
                // stream and still parsed as JSON.
                try{

                     bufferedReader = new BufferedReader(
                             new InputStreamReader(urlConnection.getInputStream()));
                }
                catch(Exception e)
                {
                    bufferedReader =  new BufferedReader(
                                new InputStreamReader(urlConnection.getErrorStream()));
                }
                // Lines are joined without separators, which JSON parsing does not need.
                String respnse = "";
                String line = bufferedReader.readLine();
                while( line != null)
                {
                    respnse += line;
                    line = bufferedReader.readLine();
                }
                bufferedReader.close();
                urlConnection.disconnect();
                Log.d("beacon_respnse", respnse);
                JSONObject beacon = new JSONObject(respnse);

                // Any status other than ok, including an error body that carries the field, makes
                // the beacon IGNORED; a body without status throws JSONException instead.
                if (beacon.getString("status").equals("ok")) {
                    JSONObject temp = beacon.getJSONObject("beacon");

                    b.isWorks = temp.getInt("is_works");
                    b.description = temp.getString("description");
                    // The server's trigger range, which onPostScan compares with the measured
                    // distance.
                    b.distance = (float) temp.getDouble("distance");
                    b.beaconID = temp.getInt("beacon_id");
                    // Reset to the constants so onPostExecute can match list entries by major,
                    // minor and uuid.
                    b.major = major;
                    b.uuid = uuid;

                    if (b.isWorks == 1) {
                        b.notificationMessage = temp.getString("exposition_title");
                        b.notificationTitle = temp.getString("title");
                        b.idExposition = temp.getInt("idExposition");
                        b.worksID = temp.getInt("works_id");
                        Log.d("beacon_data", String.valueOf(b.distance));
                    } else {
                        b.notificationMessage = temp.getString("not_message");
                        b.notificationTitle = temp.getString("not_title");
                        b.url = temp.getString("url");
                    }
                    b.status = BEACON_IS_OK;
                } else {
                    b.status = BEACON_IS_IGNORED;
                }
                // Reached only when parsing succeeded; after an exception the stored model keeps
                // CHECKED, and onLeScan never asks about it again.
                b.save();
                
            } catch (IOException e) {
                e.printStackTrace();

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException ex)
            {

            }
            // Returned even after an error, so onPostExecute always gets a model; its status is
            // then CHECKED and nothing is removed.
            return b;
        }

        @Override
        protected void onPostExecute(ModelBeacon response)
        {
            if(response.status == BEACON_IS_IGNORED)
            {
                // Only the first matching entry is removed. If the beacon is heard again it is
                // added back to the list, but its stored model is IGNORED, so no new check starts.
                synchronized (BeaconLeScan.this)
                {
                    for (int i = 0; i < beaconsList.size(); i++)
                    {
                        Beacon temp = beaconsList.get(i);
                        if (temp.getMajor() == response.major && temp.getMinor() == response.minor && temp.getUUID().equals(response.uuid))
                        {
                            beaconsList.remove(i);
                            break;
                        }
                    }
                }
            }
        }
    }


    /**
     * Sends device, OS, app version, beacon ids and distance to the log-data endpoint through
     * AsyncConnection, without waiting for the answer.
     */
    private void logBeacon(Beacon beacon)
    {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        String device = manufacturer + " " + model;
        String os = Build.VERSION.RELEASE;
        String version = String.valueOf(getAppVersion());
        Request request = new Request();
        request.setCache(false);
        request.setUrl(context.getString(R.string.api_host) + "/log-data");
        request.addParam("device", device);
        request.addParam("minor", String.valueOf(beacon.getMinor()));
        request.addParam("major", String.valueOf(beacon.getMajor()));
        request.addParam("uuid", beacon.getUUID());
        request.addParam("distance", String.valueOf(beacon.getDistance()));
        request.addParam("os_version", os);
        request.addParam("app_version", version);
        // The hash is the MD5 of the device name, a fixed string, minor and major, joined in that
        // order.
        request.addParam("hash", MD5.MD5(device + "HASH_SALT_PLACEHOLDER"+beacon.getMinor() + beacon.getMajor()) );
        request.setMethod(0);
        request.setType(4);

        AsyncConnection connection = new AsyncConnection();
        connection.setContext(context);
        connection.execute(request);
    }

    /**
     * Returns versionCode; a NameNotFoundException for the app's own package is rethrown as
     * RuntimeException.
     */
    private int getAppVersion()
    {
        try
        {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }
}
