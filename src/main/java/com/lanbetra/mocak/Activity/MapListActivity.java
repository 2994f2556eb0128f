/*
 * Menu of five floor maps, grouped under building and gallery headers styled with custom fonts and
 * letter spacing. Tapping a floor entry starts MapActivity with that floor's key in the "map"
 * extra.
 */
package com.lanbetra.mocak.Activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lanbetra.mocak.Helpers;
import com.lanbetra.mocak.R;

public class MapListActivity extends Activity implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.maps_list_view);
        TextView t = (TextView) findViewById(R.id.menu_header_name);

        // The header text gets wide letter spacing (30) and the base font loaded on the next line.
        t.setText(Helpers.applyLetterSpacing(getString(R.string.map), 30), TextView.BufferType.SPANNABLE);
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/leiturasans-grot_4.otf");
        t.setTypeface(font);
        TextView buildigA0 = (TextView) findViewById(R.id.building_a_0);
        TextView buildingA1 = (TextView) findViewById(R.id.building_a_1);
        TextView buildingb = (TextView) findViewById(R.id.building_b);
        TextView galleryRe1 = (TextView) findViewById(R.id.re_1);
        TextView galleryRe0 = (TextView) findViewById(R.id.re_0);

        TextView galleryRe = (TextView) findViewById(R.id.gallery_re_text);
        TextView buildingA = (TextView) findViewById(R.id.building_a_text);

        buildingA.setTypeface(font);

        // Floor entries use this lighter font, except building B, which uses the base font like
        // the group headers.
        Typeface h2 = Typeface.createFromAsset(getAssets(), "fonts/leiturasans_grot_1.otf");
        // Each label's text from the layout is re-set with letter spacing 10 as a spannable.
        buildigA0.setText(Helpers.applyLetterSpacing(buildigA0.getText().toString(), 10), TextView.BufferType.SPANNABLE);
        buildingA1.setText(Helpers.applyLetterSpacing(buildingA1.getText().toString(), 10), TextView.BufferType.SPANNABLE);
        buildingb.setText(Helpers.applyLetterSpacing(buildingb.getText().toString(), 10), TextView.BufferType.SPANNABLE);
        buildingA.setText(Helpers.applyLetterSpacing(buildingA.getText().toString(), 10), TextView.BufferType.SPANNABLE);
        galleryRe.setText(Helpers.applyLetterSpacing(galleryRe.getText().toString(), 10), TextView.BufferType.SPANNABLE);
        galleryRe1.setText(Helpers.applyLetterSpacing(galleryRe1.getText().toString(), 10), TextView.BufferType.SPANNABLE);
        galleryRe0.setText(Helpers.applyLetterSpacing(galleryRe0.getText().toString(), 10), TextView.BufferType.SPANNABLE);

        buildigA0.setTypeface(h2);
        buildingA1.setTypeface(h2);
        buildingb.setTypeface(font);

        galleryRe.setTypeface(font);
        buildingA.setTypeface(font);

        galleryRe1.setTypeface(h2);
        galleryRe0.setTypeface(h2);

        // Only the five floor entries are clickable; the group header labels get no listener.
        buildigA0.setOnClickListener(this);
        buildingA1.setOnClickListener(this);
        buildingb.setOnClickListener(this);
        galleryRe1.setOnClickListener(this);
        galleryRe0.setOnClickListener(this);
        Helpers.sendScreenInformation("MapListMenu", this);
    }

    @Override
    public void onClick(View view) {
        // Each floor key matches one branch of MapActivity.loadMap; no "works" or "exposition"
        // extra is added, so MapActivity uses 0 for both.
        Intent i = new Intent(MapListActivity.this, MapActivity.class);

        switch (view.getId()) {
            case R.id.building_a_0:
                i.putExtra("map", "a0");
                break;
            case R.id.building_a_1:
                i.putExtra("map", "a1");
                break;
            case R.id.building_b:
                i.putExtra("map", "b0");
                break;
            case R.id.re_1:
                i.putExtra("map", "re1");
                break;
            case R.id.re_0:
                i.putExtra("map", "re0");
                break;
        }

        // Only the five registered views call this method, so every intent started here carries a
        // "map" key.
        startActivity(i);
    }
}
