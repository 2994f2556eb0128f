package com.lanbetra.mocak;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.activeandroid.query.Select;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.zxing.client.android.CaptureActivity;
import com.lanbetra.mocak.ExpositionActivity.ExpositionWorks;
import com.lanbetra.mocak.Model.ModelBeacon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * QR scan from the menu (the scanner's answer is played through ShadowActivity.receiveResult)
 * and the beacon list sync, through the ActiveAndroid, analytics and scanner stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanAndSyncTest {

    /**
     * One UUID is shared by the stale beacon and the API's beacons, so only minor and major tell
     * them apart.
     */
    private static final String UUID = "E0357084-D48E-49FF-B014-BF6E6C61B193";

    @Test
    public void menuScanOpensTheScannedWorkAndBadScansOpenNothing() throws Exception {
        TestSupport.startServer();
        // The language is stored in "mocak_prefs" before `MainActivity` is built.
        RuntimeEnvironment.getApplication().getSharedPreferences("mocak_prefs", 0).edit().putString("lang", "pl").commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.onNavigationDrawerItemSelected(3);
        // Runs the work posted by the drawer selection so the scan button of the chosen screen
        // exists before the click.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.scan_qr_code).performClick();

        ShadowActivity shadow = shadowOf(activity);
        // The scanner launch is read both as a result request, with request code 0, and as a plain
        // start naming `CaptureActivity`.
        ShadowActivity.IntentForResult scan = shadow.getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, scan.requestCode);

        // The answer is read as `key=value` pairs joined by `&`: `expositionID` becomes "id",
        // `galleryID` becomes "gallery", and the title is passed on as "title".
        shadow.receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "expositionID=3&galleryID=7&title=Hall"));
        Intent works = shadow.getNextStartedActivity();
        assertEquals(ExpositionWorks.class.getName(), works.getComponent().getClassName());
        assertEquals(3, works.getIntExtra("id", 0));
        assertEquals(7, works.getIntExtra("gallery", 0));
        assertEquals("Hall", works.getStringExtra("title"));

        // A non-numeric `galleryID`, or a missing `galleryID` with a title that has no value, each
        // record an "error_scan" event label.
        shadow.receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "expositionID=3&galleryID=x7"));
        assertEquals("error_scan", lastHit(activity).get("&el"));
        shadow.receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "expositionID=3&title"));
        assertEquals("error_scan", lastHit(activity).get("&el"));
        shadow.receiveResult(scan.intent, Activity.RESULT_CANCELED, null);
        assertEquals("scanner_cancel", lastHit(activity).get("&el"));
        // None of the bad or cancelled scans started an activity.
        assertNull(shadow.getNextStartedActivity());
    }

    @Test
    public void beaconSyncReplacesTheStoredBeaconsWithTheApiList() throws Exception {
        TestSupport.startServer();
        // Minor 99 is not in the API list, so the sync must delete this row.
        ModelBeacon stale = new ModelBeacon();
        stale.uuid = UUID;
        stale.major = 46329;
        stale.minor = 99;
        stale.status = 1;
        stale.save();

        // Building and setting up the activity starts the beacon sync; the wait ends once the
        // stale row is gone.
        Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.waitFor("the stale beacon to go", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ModelBeacon.getBeacon(UUID, 99, 46329) == null;
            }
        });

        List<ModelBeacon> rows = new Select().from(ModelBeacon.class).execute();
        // After the sync exactly three rows remain, minors 1 to 3, with ids 501 to 503 and status
        // 1.
        assertEquals(3, rows.size());
        int[] beaconIds = { 501, 502, 503 };
        for (int minor = 1; minor <= 3; minor++) {
            ModelBeacon b = ModelBeacon.getBeacon(UUID, minor, 46329);
            assertEquals(beaconIds[minor - 1], b.beaconID);
            assertEquals(1, b.status);
        }
        assertEquals("Sala A, wejście", ModelBeacon.getBeacon(UUID, 1, 46329).description);
        assertEquals(101, ModelBeacon.getBeacon(UUID, 1, 46329).worksID);
        assertEquals("Witamy", ModelBeacon.getBeacon(UUID, 3, 46329).notificationTitle);
        assertEquals(3.0f, ModelBeacon.getBeacon(UUID, 3, 46329).distance, 0f);
    }

    private static Map<String, String> lastHit(Activity activity) {
        List<Map<String, String>> hits = EasyTracker.getInstance(activity).getHits();
        return hits.get(hits.size() - 1);
    }
}
