/*
 * Shows a description screen that renders the HTML string from the launching intent's
 * "description" extra in a bundled font. It reports the screen with the "title" extra, and puts
 * the "menu_item" extra in the header, upper-cased and letter-spaced.
 */
package com.lanbetra.mocak.ExpositionActivity;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.lanbetra.mocak.Helpers;
import com.lanbetra.mocak.R;

public class ExpositionOtherDescription extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.exposition_description);
        String desctiption = getIntent().getStringExtra("description");
        TextView description = (TextView)findViewById(R.id.description);
        Helpers.sendScreenInformation("Other description: " + getIntent().getStringExtra("title"), this);
        Typeface faceDesc = Typeface.createFromAsset(
                getAssets(), "fonts/leiturasans_grot_1.otf");
        // Html.fromHtml turns the markup into styled text, so tags in the extra show as formatting
        // rather than as raw text.
        description.setText(Html.fromHtml(desctiption));
        description.setTypeface(faceDesc);
        TextView headerName = (TextView)findViewById(R.id.menu_header_name);
        Typeface face = Typeface.createFromAsset(
                getAssets(), "fonts/leiturasans-grot_4.otf");
        headerName.setTypeface(face);
        // The intent must carry "menu_item", because toUpperCase is called on it directly; 30 is
        // the spacing value passed to Helpers.applyLetterSpacing.
        headerName.setText(Helpers.applyLetterSpacing(getIntent().getStringExtra("menu_item").toUpperCase(), 30),
                TextView.BufferType.SPANNABLE);
    }
}
