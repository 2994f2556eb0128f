/*
 * Shows partner logos grouped under headings, loaded from the API. onCreate reads the
 * "exposition_id" extra: 0 (or absent) asks for the general partner list in the saved language,
 * and any other value asks for that exposition's partners. It starts an AsyncConnection with this
 * activity as the listener, then styles the headers while the request runs.
 * SuccessLoadData(Response) reads the extra again to pick the parser, because the two endpoints
 * answer in different shapes. Both parsers add a heading and a row of logos for each group, then
 * hide the loader. The error and no-connection callbacks do nothing, so the loader stays on screen
 * in those cases.
 */
package com.lanbetra.mocak.AboutMuseum;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewManager;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanbetra.mocak.Communication.AsyncConnection;
import com.lanbetra.mocak.Communication.CommunicationListenerInterface;
import com.lanbetra.mocak.Communication.ConnectionListenerInterface;
import com.lanbetra.mocak.Communication.Request;
import com.lanbetra.mocak.Communication.Response;
import com.lanbetra.mocak.Helpers;
import com.lanbetra.mocak.R;
import com.lanbetra.mocak.Views.LoadEndListener;
import com.lanbetra.mocak.Views.UrlImageView;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PartnersActivity extends Activity implements ConnectionListenerInterface, CommunicationListenerInterface {

    int screenWidth;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.building);

        SharedPreferences prefs = this.getSharedPreferences(
                "mocak_prefs", Context.MODE_PRIVATE);
        // Falls back to "pl" when no language has been stored; the value becomes the last part of
        // the general partners URL.
        String lang = prefs.getString("lang", "pl");

        int exhibitionID = getIntent().getIntExtra("exposition_id", 0);

        String url = "";
        // For example, exhibitionID 0 with lang "en" gives api_host + api_get_parners + "en",
        // while exhibitionID 12 gives api_host + api_get_exposition_partners + "12".
        if (exhibitionID == 0) {
            url = getString(R.string.api_host) + getString(R.string.api_get_parners) + lang;
        }else{
            url = getString(R.string.api_host) + getString(R.string.api_get_exposition_partners) + exhibitionID;
        }
        
        Request request = new Request();
        request.setType(1);
        request.setUrl(url);
        request.setMethod(1);
        request.setCache(true);

        // Because this activity is the listener, the result comes back through SuccessLoadData,
        // ErrorLoadData or NoConnection below.
        AsyncConnection conn = new AsyncConnection();
        conn.setContext(this);
        conn.setListenerInterface(this);
        conn.execute(request);

        TextView secondHeader = (TextView)findViewById(R.id.second_header);
        secondHeader.setText(Helpers.applyLetterSpacing(getString(R.string.partners), 8f), TextView.BufferType.SPANNABLE);
        Typeface font2 = Typeface.createFromAsset(getAssets(), "fonts/leiturasans_grot_1.otf");
        secondHeader.setTypeface(font2);

        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager window = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        window.getDefaultDisplay().getMetrics(metrics);
        // Pixel width of the default display, stored in the field.
        screenWidth = metrics.widthPixels;

        Helpers.sendScreenInformation("PartnersActivity", this);

        TextView menu_name = (TextView) findViewById(R.id.menu_header_name);
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/leiturasans-grot_4.otf");
        menu_name.setTypeface(font);
        menu_name.setText(Helpers.applyLetterSpacing(getString(R.string.about_museum), 30f), TextView.BufferType.SPANNABLE);
    }

    /**
     * Parses the exposition-partners shape: an array of objects, each with a "name" string and a
     * "logos" array. Each logo needs "media_file_name", "id", "width" and "height". A missing key
     * throws JSONException, which is only printed. Views added before the failure stay in the
     * container, and the loader is not hidden because the last step is skipped.
     */
    private void loadDataFormString(JSONArray logoGroups){
        try {
            LinearLayout container = (LinearLayout) findViewById(R.id.container_view);

            Typeface font2 = Typeface.createFromAsset(getAssets(), "fonts/leiturasans-grot_3.otf");

            for(int j = 0; j < logoGroups.length(); j++){

                JSONObject logos = logoGroups.getJSONObject(j);
                String logos_key_name = logos.getString("name");
                JSONArray logo = logos.getJSONArray("logos");
                // Heading for one group, placed above that group's logos in the vertical
                // container.
                TextView text = new TextView(this);
                text.setTextColor(Color.rgb(47, 47, 47));
                text.setTextSize(22);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER_HORIZONTAL;
                text.setLayoutParams(params);
                text.setTypeface(font2);
                text.setText(logos_key_name);

                container.addView(text);

                LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                for (int i = 0; i < logo.length(); i++) {

                    JSONObject partner_logo_data = logo.getJSONObject(i);
                    // Each logo gets its own copy of image_view_with_preloader, which holds both
                    // the image and its progress bar.
                    View layout = inflater.inflate(R.layout.image_view_with_preloader, null);
                    UrlImageView imageView = (UrlImageView) layout.findViewById(R.id.image_view);
                    // When the image finishes loading, its parent is the inflated row. The
                    // progress bar is looked up in that row and removed, so only this logo's
                    // spinner goes away.
                    imageView.setListener(new LoadEndListener() {
                        @Override
                        public void imageLoaded(ImageView imageView) {
                            ViewManager parent = (ViewManager) imageView.getParent();
                            parent.removeView(((View) imageView.getParent()).findViewById(R.id.progressBar));

                        }
                    });
                    // For a logo with media_file_name "a.png", id "7" and width 200, the query
                    // ends in "?file=a.png&id=7&w=200". The same width also sizes the view below.
                    imageView.setUrl(getString(R.string.api_host) + getString(R.string.image_url) + "?file=" + partner_logo_data.getString("media_file_name") + "&id=" + partner_logo_data.getString("id") + "&w=" + partner_logo_data.getInt("width"));

                    // Width and height come straight from the JSON and are used as pixel sizes,
                    // centred inside the row.
                    RelativeLayout.LayoutParams imageParam = new RelativeLayout.LayoutParams(partner_logo_data.getInt("width"), partner_logo_data.getInt("height"));
                    imageParam.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                    imageParam.setMargins(0, 5, 0, 5);
                    imageView.setLayoutParams(imageParam);

                    container.addView(layout);
                }
            }
            // Reached only after every group and logo has been added without an exception.
            findViewById(R.id.dataLoader).setVisibility(View.INVISIBLE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void SuccessLoadData(JSONObject jsonObject) {
        try {
            String status = jsonObject.getString("status");
            // Any status other than "ok" draws nothing and leaves the loader visible.
            if(status.equals("ok")){
                JSONObject content = jsonObject.getJSONObject("content");
                JSONObject logos = content.getJSONObject("logos");
                Iterator<String> it = logos.keys();

                LinearLayout container = (LinearLayout) findViewById(R.id.container_view);

                Typeface font2 = Typeface.createFromAsset(getAssets(), "fonts/leiturasans-grot_3.otf");

                while (it.hasNext()){
                    String logos_key_name = it.next();
                    JSONArray logo = logos.getJSONArray(logos_key_name);
                    TextView text = new TextView(this);
                    text.setTextColor(Color.rgb(47, 47, 47));
                    text.setTextSize(22);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.gravity = Gravity.CENTER_HORIZONTAL;
                    text.setLayoutParams(params);
                    text.setTypeface(font2);
                    text.setText(logos_key_name);

                    container.addView(text);

                    LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                    for (int i = 0; i < logo.length(); i++) {

                        JSONObject partner_logo_data = logo.getJSONObject(i);

                        View layout = inflater.inflate(R.layout.image_view_with_preloader, null);
                        UrlImageView imageView = (UrlImageView) layout.findViewById(R.id.image_view);
                        imageView.setListener(new LoadEndListener() {
                            @Override
                            public void imageLoaded(ImageView imageView) {
                                ViewManager parent = (ViewManager) imageView.getParent();
                                parent.removeView(((View) imageView.getParent()).findViewById(R.id.progressBar));

                            }
                        });
                        imageView.setUrl(getString(R.string.api_host) + getString(R.string.image_url) + "?file=" + partner_logo_data.getString("media_file_name") + "&id=" + partner_logo_data.getString("id") + "&w=" + partner_logo_data.getInt("width"));

                        RelativeLayout.LayoutParams imageParam = new RelativeLayout.LayoutParams(partner_logo_data.getInt("width"), partner_logo_data.getInt("height"));
                        imageParam.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

                        imageParam.setMargins(0, 5, 0, 5);
                        imageView.setLayoutParams(imageParam);

                        container.addView(layout);
                    }
                }
                findViewById(R.id.dataLoader).setVisibility(View.INVISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Left empty: no message is shown and the loader keeps spinning.
     */
    @Override public void NoConnection() {
    }

    @Override
    public void SuccessLoadData(Response response) {
        int exhibitionID = getIntent().getIntExtra("exposition_id", 0);
        if (exhibitionID == 0) {
            SuccessLoadData(response.getJsonResponse());
        }else{
            try {
                JSONObject jsonObject = response.getJsonResponse();
                String status = jsonObject.getString("status");
                if(status.equals("ok")){
                    // Exposition responses carry the groups as an array under "exposition" instead
                    // of a keyed object.
                    JSONArray logos = jsonObject.getJSONArray("exposition");
                    loadDataFormString(logos);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void ErrorLoadData(Response response) {
    }

    @Override
    public void ErrorLoadData(String error) {

    }
}
