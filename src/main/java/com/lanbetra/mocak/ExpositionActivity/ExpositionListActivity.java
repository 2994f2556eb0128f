/*
 * Does only wiring. onCreate styles the header, then builds the fragment and sets its arguments
 * before the transaction, so the fragment can read them in onCreateView.
 */
package com.lanbetra.mocak.ExpositionActivity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.lanbetra.mocak.Fragment.ExpositionListFragment;
import com.lanbetra.mocak.Helpers;
import com.lanbetra.mocak.R;

/**
 * Hosts ExpositionListFragment under the exposition header. The "type" extra (1 current, 2
 * archived, 3 announced) goes on to the fragment as its "type" argument.
 */
public class ExpositionListActivity extends FragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exposition_list_activity);

        TextView headerName = (TextView) findViewById(R.id.menu_header_name);
        Typeface face = Typeface.createFromAsset(getAssets(), "fonts/leiturasans-grot_4.otf");
        headerName.setTypeface(face);
        // The header text gets letter spacing 30 through Helpers and is set as a spannable.
        headerName.setText(Helpers.applyLetterSpacing(getString(R.string.exposition), 30.0F), TextView.BufferType.SPANNABLE);

        ExpositionListFragment fragment = new ExpositionListFragment();
        Bundle args = new Bundle();
        // A missing extra gives 1, which is also the fragment's own default.
        args.putInt("type", getIntent().getIntExtra("type", 1));
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }
}
