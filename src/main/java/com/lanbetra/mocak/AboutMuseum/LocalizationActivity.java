/*
 * Shows location information: a map image that can be pinched smaller and a list of tram stops
 * fetched from the API. onCreate sends a cached request for the saved language through
 * AsyncConnection and registers this activity as its listener. The JSON reply becomes one row per
 * stop. Touches on the image container go to a ScaleGestureDetector, whose listener keeps a
 * running factor and resizes the map through changeScale. changeScale only ever shrinks the map
 * below its decoded size.
 */
package com.lanbetra.mocak.AboutMuseum;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanbetra.mocak.Communication.AsyncConnection;
import com.lanbetra.mocak.Communication.CommunicationListenerInterface;
import com.lanbetra.mocak.Communication.ConnectionListenerInterface;
import com.lanbetra.mocak.Communication.Request;
import com.lanbetra.mocak.Communication.Response;
import com.lanbetra.mocak.Debuger.Log;
import com.lanbetra.mocak.Helpers;
import com.lanbetra.mocak.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalizationActivity extends Activity implements ConnectionListenerInterface, View.OnTouchListener, CommunicationListenerInterface{



    private ScaleGestureDetector mScaleDetector;
    /**
     * Running product of every pinch step, clamped to 0.3 to 5.0 in onScale; starts at 1.
     */
    private float mScaleFactor = 1.f;
    private ImageView imageView;
    /**
     * Decoded pixel size of the map drawable, read once in onCreate; changeScale treats it as the
     * largest allowed size.
     */
    private int width;
    private int height;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.localization_activity);
        SharedPreferences prefs = getSharedPreferences("mocak_prefs",MODE_PRIVATE);
        // The language defaults to "pl" when none is stored, and it is appended last to the
        // localization URL.
        String lang = prefs.getString("lang","pl");
        String url = getString(R.string.api_host)+getString(R.string.api_get_localization)+lang;
        Request request = new Request();
        request.setType(1);
        request.setUrl(url);
        request.setMethod(1);
        request.setCache(true);
        AsyncConnection connection = new AsyncConnection();
        connection.setContext(this);
        connection.setListenerInterface(this);
        connection.execute(request);
        Helpers.sendScreenInformation("LocalizationActivity", this);
        TextView headerName = (TextView)findViewById(R.id.menu_header_name);
        Typeface font3 = Typeface.createFromAsset(getAssets(), "fonts/leiturasans-grot_4.otf");
        headerName.setTypeface(font3);
        headerName.setText(Helpers.applyLetterSpacing(getString(R.string.about_museum), 30), TextView.BufferType.SPANNABLE);
        TextView secondHeader = (TextView)findViewById(R.id.second_header);
        secondHeader.setText(Helpers.applyLetterSpacing(getString(R.string.localization), 8), TextView.BufferType.SPANNABLE);
        Typeface font2 = Typeface.createFromAsset(getAssets(), "fonts/leiturasans_grot_1.otf");
        secondHeader.setTypeface(font2);
        imageView = (ImageView)findViewById(R.id.map_view);
        findViewById(R.id.image_container).setOnTouchListener(this);
        // Decoded only to read its size, then recycled. decodeResource scales for screen density,
        // so these are density-adjusted pixels.
        Bitmap bit = BitmapFactory.decodeResource(getResources(), R.drawable.contact_map);
        width = bit.getWidth();
        height = bit.getHeight();
        bit.recycle();
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        wm.getDefaultDisplay().getMetrics(metrics);

        int widthDis = metrics.widthPixels;
        // The container becomes the screen width minus twice Helpers.dpToPx(20), with its height
        // left to the content. For example, a 1080 pixel screen with that call yielding 60 gives
        // 960.
        widthDis -= (int)(2 * Helpers.dpToPx(20,this));
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(widthDis,LinearLayout.LayoutParams.WRAP_CONTENT);
        findViewById(R.id.image_container).setLayoutParams(p);
        mScaleDetector = new ScaleGestureDetector(getApplicationContext(), new ScaleListener());
    }

    @Override
    public void SuccessLoadData(JSONObject json) {
        Log.d("json",json.toString());
        try {
            if(json.getString("status").equals("ok")){
                Typeface font2 = Typeface.createFromAsset(getAssets(), "fonts/leiturasans_grot_1.otf");
                Typeface font3 = Typeface.createFromAsset(getAssets(), "fonts/leiturasans-grot_3.otf");
                JSONObject result = json.getJSONObject("localization");
                JSONArray items = result.getJSONArray("tram_line");
                // Text size follows horizontal density: xdpi 320 gives scale 2 and px 12, which
                // setTextSize reads as scaled pixels.
                float scale = getResources().getDisplayMetrics().xdpi/160;
                int px = Math.round(6*scale);

                LinearLayout l = (LinearLayout)findViewById(R.id.bus_stop);
                for(int i = 0; i < items.length(); i++){
                    JSONObject o = items.getJSONObject(i);
                    LinearLayout layout = new LinearLayout(this);
                    layout.setOrientation(LinearLayout.HORIZONTAL);
                    TextView name = new TextView(this);
                    name.setTypeface(font2);
                    name.setTextSize(px);
                    name.setTextColor(getResources().getColor(R.color.color_summary_text));
                    name.setText(o.getString("bus_stop_name"));
                    TextView number = new TextView(this);
                    number.setTypeface(font3);
                    number.setTextSize(px);
                    number.setTextColor(getResources().getColor(R.color.color_summary_text));
                    number.setText(o.getString("line_number"));
                    LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    p.setMargins(10,0,0,0);
                    LinearLayout.LayoutParams p2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    p2.setMargins(0,0,0,5);
                    layout.addView(name);
                    layout.addView(number, p);
                    l.addView(layout, p2);

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void ErrorLoadData(String e) {

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returns whether a pinch is in progress, so touches outside a pinch are left unconsumed.
        mScaleDetector.onTouchEvent(event);
        return mScaleDetector.isInProgress();
    }

    @Override
    public void SuccessLoadData(Response response) {
        // Forwards the response's JSON to the JSON overload, so both success paths build the stop
        // list the same way.
        this.SuccessLoadData(response.getJsonResponse());
    }

    @Override
    public void ErrorLoadData(Response response) {

    }

    @Override
    public void NoConnection() {

    }
    private class ScaleListener
            extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            mScaleFactor *= detector.getScaleFactor();
            // Example: a factor of 0.9 and a step of 0.2 give 0.18, which is clamped up to 0.3.
            mScaleFactor = Math.max(0.3f, Math.min(mScaleFactor, 5.0f));
            changeScale(mScaleFactor);
            return true;
        }
    }

    /**
     * Multiplies the stored size by scale and truncates. The new size is applied only when neither
     * side grows past the stored size, so scales above 1 leave the image as it is. With an 800 by
     * 600 map, 0.5 gives 400 by 300, while 1.2 gives 960 by 720 and is ignored.
     */
    public void changeScale(float scale){
        int w = (int)(width*scale);
        int h = (int)(height*scale);
        if(w <= width && h <= height){
            LinearLayout.LayoutParams pI = new LinearLayout.LayoutParams(w,h);
            imageView.setLayoutParams(pI);
        }

    }


}
