/*
 * Shows the main menu: a set of buttons that each open another screen. onCreateView inflates the
 * layout, then setListeners makes this fragment the click handler for all seven buttons and
 * setFonts gives six labels one shared typeface. onClick maps the clicked view's id to a target
 * activity, adding a menu id extra when the target is DetailsMenuActivity. The QR button is
 * handled apart from the others: it records an analytics event and starts the scanner for a
 * result.
 */
package com.lanbetra.mocak.Fragment;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.zxing.client.android.CaptureActivity;
import com.lanbetra.mocak.Activity.DetailsMenuActivity;
import com.lanbetra.mocak.Activity.FavActivity;
import com.lanbetra.mocak.Activity.MapListActivity;
import com.lanbetra.mocak.NavigationDrawerFragment;
import com.lanbetra.mocak.NewsActivity.ListNewsActivity;
import com.lanbetra.mocak.R;

public class MainMenuFragment extends Fragment implements View.OnClickListener {
    public static final int MAIN_MENU_FRAGMENT_ID = 3;
    private NavigationDrawerFragment.NavigationDrawerCallbacks mCallbacks;
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false lets the fragment manager attach the view; the container only supplies
        // layout parameters.
        rootView = inflater.inflate(R.layout.main_menu_fragment, container, false);
        setListeners();
        setFonts();
        return rootView;
    }

    /**
     * Loads the typeface once and applies it to all six labels.
     */
    private void setFonts() {
        Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/leiturasans-grot_3.otf");
        ((TextView) rootView.findViewById(R.id.about_text)).setTypeface(typeface);
        ((TextView) rootView.findViewById(R.id.exposition_text)).setTypeface(typeface);
        ((TextView) rootView.findViewById(R.id.map_text)).setTypeface(typeface);
        ((TextView) rootView.findViewById(R.id.sightseeing_text)).setTypeface(typeface);
        ((TextView) rootView.findViewById(R.id.news_text)).setTypeface(typeface);
        ((TextView) rootView.findViewById(R.id.fav_text)).setTypeface(typeface);
    }

    @Override
    public void onClick(View v) {
        // Every id registered in setListeners has a case that either sets c or returns, so c is
        // set by the time it is used.
        Class c = null;
        Intent i = new Intent();
        switch (v.getId()) {
            // The scanner gets its own intent and is started through the host activity with
            // request code 0, so the result goes to the activity's onActivityResult; the return
            // skips the shared launch below.
            case R.id.scan_qr_code:
                Intent scanIntent = new Intent(getActivity(), CaptureActivity.class);
                scanIntent.putExtra("SCAN_MODE", "QR_CODE_MODE");
                EasyTracker easyTracker = EasyTracker.getInstance(getActivity().getApplicationContext());
                easyTracker.send(MapBuilder
                                .createEvent("ui_action",     // Event category (required)
                                        "button_press",  // Event action (required)
                                        "scan_qr_code",   // Event label
                                        null)            // Event value
                                .build()
                );
                getActivity().startActivityForResult(scanIntent, 0);
                return;
            case R.id.about_museum:
                // The three DetailsMenuActivity buttons differ only in the menu constant they
                // pass.
                c = DetailsMenuActivity.class;
                // DetailsMenuActivity picks its content from MENU_ID_NAME.
                i.putExtra(DetailsMenuActivity.MENU_ID_NAME, DetailsMenuActivity.ABOUT_MUSEUM_MENU);
                break;
            case R.id.exposition:
                c = DetailsMenuActivity.class;
                i.putExtra(DetailsMenuActivity.MENU_ID_NAME, DetailsMenuActivity.EXPOSITION_MENU);
                break;
            case R.id.map:
                c = MapListActivity.class;
                break;
            case R.id.sightseeing:
                c = DetailsMenuActivity.class;
                i.putExtra(DetailsMenuActivity.MENU_ID_NAME, DetailsMenuActivity.SIGHTSEEING_MENU);
                break;
            case R.id.news:
                c = ListNewsActivity.class;
                break;
            case R.id.fav:
                c = FavActivity.class;
                break;
        }
        // A single launch point serves all the remaining buttons, with extras already attached in
        // the switch.
        i.setClass(getActivity(), c);
        getActivity().startActivity(i);
    }

    /**
     * Registers the fragment for the seven buttons that onClick handles; a new button needs both a
     * line here and a case there.
     */
    private void setListeners() {
        rootView.findViewById(R.id.exposition).setOnClickListener(this);
        rootView.findViewById(R.id.about_museum).setOnClickListener(this);
        rootView.findViewById(R.id.sightseeing).setOnClickListener(this);
        rootView.findViewById(R.id.map).setOnClickListener(this);
        rootView.findViewById(R.id.news).setOnClickListener(this);
        rootView.findViewById(R.id.scan_qr_code).setOnClickListener(this);
        rootView.findViewById(R.id.fav).setOnClickListener(this);
    }

    public NavigationDrawerFragment.NavigationDrawerCallbacks getmCallbacks() {
        return mCallbacks;
    }

    public void setmCallbacks(NavigationDrawerFragment.NavigationDrawerCallbacks mCallbacks) {
        this.mCallbacks = mCallbacks;
    }
}
