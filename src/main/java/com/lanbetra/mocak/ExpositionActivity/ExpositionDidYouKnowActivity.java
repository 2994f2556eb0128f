/*
 * Builds its whole content at runtime from the intent extra, without any network call. onCreate
 * loads the three fonts, parses the array and appends a title view and a description view per
 * entry to the container, in array order.
 */
package com.lanbetra.mocak.ExpositionActivity;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanbetra.mocak.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the "did you know" entries of one work, sent by ExpositionWorks as the JSON array string
 * "did_you_know". Each entry gives a title line and its description below it.
 */
public class ExpositionDidYouKnowActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.did_you_know_activity);

        // Titles use grot_2, descriptions grot_1 and the header grot_4, all read from assets on
        // each create.
        Typeface faceTitle = Typeface.createFromAsset(getAssets(), "fonts/leiturasans_grot_2.otf");
        Typeface faceDesc = Typeface.createFromAsset(getAssets(), "fonts/leiturasans_grot_1.otf");
        ((TextView) findViewById(R.id.menu_header_name)).setTypeface(Typeface.createFromAsset(getAssets(), "fonts/leiturasans-grot_4.otf"));

        LinearLayout container = (LinearLayout) findViewById(R.id.container);

        // An extra that does not parse leaves the container empty.
        try {
            JSONArray entries = new JSONArray(getIntent().getStringExtra("did_you_know"));
            for (int i = 0; i < entries.length(); i++) {
                // If an entry lacks "description", its title has already been added when the
                // exception ends the loop, so that title shows without a description. Earlier
                // entries stay.
                JSONObject entry = entries.getJSONObject(i);

                TextView title = new TextView(this);
                title.setTextSize(17);
                title.setTextColor(Color.rgb(45, 45, 45));
                title.setTypeface(faceTitle);
                title.setText(entry.getString("title"));
                container.addView(title);

                TextView description = new TextView(this);
                description.setTextSize(16);
                description.setTextColor(Color.rgb(45, 45, 45));
                description.setTypeface(faceDesc);
                // Descriptions are rendered as HTML; titles are plain text.
                description.setText(Html.fromHtml(entry.getString("description")));
                container.addView(description);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
