/*
 * Shows one floor map chosen by the "map" intent extra and overlays exhibition points fetched from
 * the API for that map, language and exposition. onCreate picks the drawable and sends the screen
 * name through loadMap, then starts an AsyncConnection whose results come back through
 * SuccessLoadData, which parses the points into surf. Tapping a point on surf opens a dialog whose
 * OK button starts ExpositionWorks for that point's work. Pinch handling in onTouch reads
 * currentSpan, which ScaleListener accumulates, to rescale the maps view and redraw it through
 * loadOnlyMap.
 */
package com.lanbetra.mocak.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanbetra.mocak.Communication.AsyncConnection;
import com.lanbetra.mocak.Communication.CommunicationListenerInterface;
import com.lanbetra.mocak.Communication.ConnectionListenerInterface;
import com.lanbetra.mocak.Communication.Request;
import com.lanbetra.mocak.Communication.Response;
import com.lanbetra.mocak.Debuger.Log;
import com.lanbetra.mocak.ExpositionActivity.ExpositionWorks;
import com.lanbetra.mocak.Helpers;
import com.lanbetra.mocak.Model.MapPoint;
import com.lanbetra.mocak.R;
import com.lanbetra.mocak.Views.MapsSurf;
import com.lanbetra.mocak.Views.NewMocakMaps;
import com.lanbetra.mocak.Views.WorksClickListenerInterface;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapActivity extends Activity implements ConnectionListenerInterface, View.OnTouchListener, CommunicationListenerInterface {

    /**
     * View added to the layout that draws the map and its points; its selected point starts from
     * the "works" extra and goes back to 0 whenever the point dialog closes.
     */
    private MapsSurf surf;
    private int changeWorks = 0;
    private ScaleGestureDetector scaleGestureDetector;
    /**
     * Running pinch factor kept by ScaleListener, clamped to 0.1..5; onTouch computes its own
     * local factor from currentSpan instead.
     */
    private float scaleFactor;
    private float startScale;
    private float lastY;
    private float lastX;
    /**
     * Last accepted scale from onTouch, always in 0.4 up to but not including 2.0.
     */
    private float scale = 1f;
    private NewMocakMaps maps;
    private boolean isScaled = false;
    /**
     * Sum of all span changes in pixels over every pinch so far; it is never reset, so each pinch
     * continues from where the last one ended.
     */
    private float currentSpan;
    /**
     * Map key such as "a1"; it selects the drawable and is also a path segment of the API URL.
     */
    private String map;
    /**
     * Holds the most recently created point dialog so its button listeners can dismiss it.
     */
    private AlertDialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        surf = new MapsSurf(this);
        maps = new NewMocakMaps(this);
        // The detector reports to ScaleListener, which updates currentSpan and scaleFactor;
        // onTouch feeds it only multi-touch events.
        scaleGestureDetector = new ScaleGestureDetector(this, new ScaleListener());
        setContentView(R.layout.map_activity);

        LinearLayout container = (LinearLayout) findViewById(R.id.maps);

        container.addView(surf);
        // Defaults to 0 when the caller gives no "works" extra, as MapListActivity does.
        changeWorks = getIntent().getIntExtra("works", 0);
        surf.setCurrentPoint(changeWorks);
        Typeface.createFromAsset(getAssets(), "fonts/leiturasans-grot_4.otf");
        // The extra must be present: a missing extra gives null and loadMap's map.equals throws.
        map = getIntent().getStringExtra("map");

        loadMap(map);

        SharedPreferences preferences = getSharedPreferences("mocak_prefs", MODE_PRIVATE);

        String lang = preferences.getString("lang", "pl");
        int expositionID = getIntent().getIntExtra("exposition", 0);
        // For lang "pl", map "a1" and exposition 0 the URL ends in "pl/a1/0"; a missing
        // "exposition" extra becomes 0.
        String url = getString(R.string.api_host) + getString(R.string.api_get_point_maps) + lang + "/" + map + "/" + expositionID;

        Request request = new Request();
        request.setUrl(url);
        request.setType(1);
        request.setMethod(1);

        AsyncConnection connection = new AsyncConnection();
        connection.setContext(this);
        // Replies arrive through this activity's SuccessLoadData, ErrorLoadData and NoConnection
        // callbacks.
        connection.setListenerInterface(this);
        connection.execute(request);

        //open dialog with exposition info
        surf.setClickListenerInterface(new WorksClickListenerInterface() {
            @Override
            public void onWorksClick(final MapPoint point) {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(MapActivity.this);

                LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                View v = inflater.inflate(R.layout.custom_dialog, null);

                TextView exposition = (TextView) v.findViewById(R.id.title_exposition);

                // Every "//" in the exposition title is removed before letter spacing is applied.
                exposition.setText(Helpers.applyLetterSpacing(point.getExpositionTitle().replaceAll("//", ""), 6), TextView.BufferType.SPANNABLE);

                TextView works = (TextView) v.findViewById(R.id.title_works);

                works.setText(Helpers.applyLetterSpacing(point.getWorksTitle(), 6), TextView.BufferType.SPANNABLE);

                v.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The dialog field was set before show(), so by the time this button can
                        // be tapped it refers to this dialog.
                        dialog.dismiss();
                    }
                });

                v.findViewById(R.id.dialog_ok).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent productStart = new Intent(MapActivity.this, ExpositionWorks.class);
                        // ExpositionWorks receives the point's exposition id, works id and works
                        // title; the dialog is closed only after the activity has started.
                        productStart.putExtra("id", point.getExpositionID());
                        productStart.putExtra("gallery", point.getWorksID());
                        productStart.putExtra("title", point.getWorksTitle());
                        startActivity(productStart);

                        dialog.dismiss();
                    }
                });

                dialog = dialogBuilder.create();
                // The title feature has to be requested before show(), because the window is set
                // up at that point.
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Runs on every dismissal (cancel, OK or back), so the highlighted point
                        // is cleared in each case.
                        surf.setCurrentPoint(0);
                    }
                });

                dialog.show();
                // The builder was given no view, so the inflated layout replaces the dialog's
                // content once its window exists after show().
                dialog.setContentView(v);
            }
        });

        // The surf view was added to the layout after inflation, so the return button is raised to
        // stay visible and tappable above it.
        findViewById(R.id.return_from_map).bringToFront();

        findViewById(R.id.return_from_map).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Uses the same key-to-drawable mapping as loadMap but sends no screen analytics, so repeated
     * rescaling does not log repeat screen views.
     */
    private void loadOnlyMap(String map) {
        /** w zaleznosci od tego co wybrał użytkownik ustawiamy podstawowy rysunek do cienia i powiązujemy nim surfaceview */
        if (map.equals("a1")) {
            surf.setMapResourceId(R.drawable.mapa_budynek_a_1);
        } else if (map.equals("a0")) {
            surf.setMapResourceId(R.drawable.mapa_budynek_a_0);
        } else if (map.equals("b0")) {
            surf.setMapResourceId(R.drawable.mapa_budynek_b);
        } else if (map.equals("re1")) {
            surf.setMapResourceId(R.drawable.mapa_galeria_re1);
        } else {
            surf.setMapResourceId(R.drawable.mapa_galeria_re0);
        }
    }

    /**
     * Any key not listed, including "re0", falls through to the re0 gallery drawable and its
     * screen name.
     */
    private void loadMap(String map) {
        /** w zaleznosci od tego co wybrał użytkownik ustawiamy podstawowy rysunek do cienia i powiązujemy nim surfaceview */
        if (map.equals("a1")) {
            surf.setMapResourceId(R.drawable.mapa_budynek_a_1);
            Helpers.sendScreenInformation("Map Building A -1", this);
        } else if (map.equals("a0")) {
            surf.setMapResourceId(R.drawable.mapa_budynek_a_0);
            Helpers.sendScreenInformation("Map Building A0", this);
        } else if (map.equals("b0")) {
            surf.setMapResourceId(R.drawable.mapa_budynek_b);
            Helpers.sendScreenInformation("Map Building B", this);
        } else if (map.equals("re1")) {
            surf.setMapResourceId(R.drawable.mapa_galeria_re1);
            Helpers.sendScreenInformation("Map Re Gallery 1", this);
        } else {
            surf.setMapResourceId(R.drawable.mapa_galeria_re0);
            Helpers.sendScreenInformation("Map Re Gallery 0", this);
        }
    }

    @Override
    public void SuccessLoadData(JSONObject json) {
        // Points parsed before a JSONException stay on surf; the exception only prints a stack
        // trace.
        try {
            Log.d("json", json.toString());
            String status = json.getString("status");

            // The loader is hidden for any status, but stays visible if "status" is missing,
            // because getString throws first.
            findViewById(R.id.dataLoader).setVisibility(View.INVISIBLE);

            if (status.equals("ok")) {
                JSONArray points = json.getJSONArray("data");
                // Each element of "data" becomes one MapPoint, in array order; an empty array adds
                // nothing.
                for (int i = 0; i < points.length(); i++) {
                    MapPoint p = new MapPoint(points.getJSONObject(i));
                    surf.addMapPoint(p);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void ErrorLoadData(String e) {
        Log.d("error", e);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {

        // Only multi-pointer events reach the scale detector; single-finger events skip straight
        // to the ACTION_UP check.
        if (motionEvent.getPointerCount() > 1) {
            scaleGestureDetector.onTouchEvent(motionEvent);


            Runnable r = new Runnable() {
                @Override
                public void run() {

                    // define dp size
                    DisplayMetrics dm = getResources().getDisplayMetrics();
                    // Converts 170 units at 160 dpi to pixels using the horizontal dpi: an xdpi of
                    // 320 gives 340 px.
                    int heightOffset = Math.round(170f * (dm.xdpi / 160.0f));

                    // With heightPixels 1920, offset 340 and currentSpan 158: d = 1738 and the
                    // factor is 1738 / 1580 = 1.1, which is accepted.
                    float d = ((dm.heightPixels - heightOffset) + currentSpan);

                    float scaleFactor = d / (dm.heightPixels - heightOffset);

                    // With base 1580 px, currentSpan must lie between -948 and 1580 (exclusive) to
                    // pass; outside that range the pinch is ignored.
                    if (scaleFactor >= 0.4 && scaleFactor < 2.0f) {
                        scale = scaleFactor;
                        maps.setScaleSize(scale);
                        maps.setCanvasHeight((int) d);
                        isScaled = true;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadOnlyMap(map);
                                maps.invalidate();
                            }
                        });
                    }
                }
            };
            runOnUiThread(r);
        }

        // A finger lift after at least one accepted rescale asks the maps view to draw its image
        // again.
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            if (isScaled) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        maps.setDrawImage(true);
                        maps.invalidate();
                    }
                });
            }
        }

        // Consumes the event only while a pinch is in progress.
        return scaleGestureDetector.isInProgress();
    }

    @Override
    public void SuccessLoadData(Response response) {
        // The Response overload unwraps the JSON body and reuses the JSONObject handler.
        SuccessLoadData(response.getJsonResponse());
    }

    @Override
    public void ErrorLoadData(Response response) {

    }

    @Override
    public void NoConnection() {

    }

    // Inner class to process pinch event
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {

            // Adds the span change for this step, e.g. 300 px to 350 px adds 50.
            currentSpan += (detector.getCurrentSpan() - detector.getPreviousSpan());

            // scaleFactor starts at 0, so the first call gives 0 and the clamp lifts it to 0.1;
            // later calls multiply from there.
            scaleFactor = detector.getScaleFactor() * scaleFactor;
            // Don't let the object get too small or too large.
            scaleFactor = Math.max(0.1f, Math.min(scaleFactor, 5.0f));
            return true;
        }
    }
}
