/*
 * Shows one author's biography. It reads the "biogram" and "author" string extras from the
 * starting intent, renders the biography as HTML in the description view and puts the upper-cased,
 * letter-spaced author name in the header. It also reports the screen to
 * Helpers.sendScreenInformation under the author's name.
 */
package com.lanbetra.mocak.ExpositionActivity;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.lanbetra.mocak.Helpers;
import com.lanbetra.mocak.R;

public class ExpositionAuthorBiogram extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exposition_author_biogram);

        TextView description = (TextView) findViewById(R.id.description);

        // Markup in the extra becomes styled text instead of being shown as raw tags.
        description.setText(Html.fromHtml(getIntent().getStringExtra("biogram")));

        Typeface faceDesc = Typeface.createFromAsset(getAssets(), "fonts/leiturasans_grot_1.otf");

        description.setTypeface(faceDesc);

        TextView headerName = (TextView) findViewById(R.id.menu_header_name);

        Typeface face = Typeface.createFromAsset(getAssets(), "fonts/leiturasans-grot_4.otf");
        headerName.setTypeface(face);
        // The "author" extra must be set, since toUpperCase is called on it directly; the spacing
        // value 30 is passed to Helpers.applyLetterSpacing.
        headerName.setText(Helpers.applyLetterSpacing(getIntent().getStringExtra("author").toUpperCase(), 30), TextView.BufferType.SPANNABLE);

        Helpers.sendScreenInformation("Biogram " + getIntent().getStringExtra("author"), this);
    }
}
