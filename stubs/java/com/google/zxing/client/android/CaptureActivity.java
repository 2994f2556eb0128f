/*
 * Stand-in for the ZXing barcode scanner's CaptureActivity (com.google.zxing.client.android, a
 * camera device), written from the app's callers (Fragment/MainMenuFragment, ExpositionWorks),
 * which start it for a result with SCAN_MODE. There is no camera here, so it ends at once with
 * RESULT_CANCELED. The real scanner answers RESULT_OK with SCAN_RESULT, such as
 * "expositionID=3&galleryID=7&title=Hall".
 */
package com.google.zxing.client.android;

import android.app.Activity;
import android.os.Bundle;

public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
