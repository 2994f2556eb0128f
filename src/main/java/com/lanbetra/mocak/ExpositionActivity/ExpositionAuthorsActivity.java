/*
 * Lists an exposition's artists. The "authors" intent extra holds names separated by semicolons,
 * and each name becomes an upper-cased TextView added, in order, to the container layout below a
 * letter-spaced header.
 */
package com.lanbetra.mocak.ExpositionActivity;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanbetra.mocak.Helpers;
import com.lanbetra.mocak.R;

public class ExpositionAuthorsActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.authors_activity);

        TextView headerName = (TextView) findViewById(R.id.menu_header_name);

        Typeface face = Typeface.createFromAsset(getAssets(), "fonts/leiturasans-grot_4.otf");
        headerName.setTypeface(face);
        headerName.setText(Helpers.applyLetterSpacing(getString(R.string.artists), 30), TextView.BufferType.SPANNABLE);

        // For example, "Anna;Jan" gives two lines, ANNA and JAN. A trailing semicolon adds no
        // empty line, but an empty extra still yields one empty name and so one blank view.
        String[] authorsArray = getIntent().getStringExtra("authors").split(";");

        // One typeface is loaded and shared by every author line, rather than loaded once per
        // line.
        Typeface faceDesc = Typeface.createFromAsset(getAssets(), "fonts/leiturasans_grot_2.otf");

        LinearLayout container = (LinearLayout)findViewById(R.id.container);

        Helpers.sendScreenInformation("Artists", this);

        for(int i=0; i<authorsArray.length; i++) {
            // one line per author
            TextView textView = new TextView(this);
            // Each line sizes itself to its text in both directions.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);

            textView.setLayoutParams(layoutParams);
            textView.setText(authorsArray[i].toUpperCase());
            textView.setTypeface(faceDesc);

            // setTextSize with a plain number uses scaled pixels, so the size follows the user's
            // font scale setting.
            textView.setTextSize(18);
            textView.setTextColor(Color.rgb(49, 49, 49));

            container.addView(textView);
        }

    }
}
