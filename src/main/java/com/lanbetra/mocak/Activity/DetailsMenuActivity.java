/*
 * A single activity shows one of three submenus: about the museum, exposition or sightseeing. The
 * integer extra under MENU_ID_NAME picks which one. prepareView sets the layout, the header text
 * and the font for the chosen submenu, and hooks its items up to this activity's onClick. onClick
 * then maps the tapped view's id to the screen to open, along with any "type" extra that screen
 * expects. The menu constants and the layout ids therefore have to stay in step with the cases in
 * both switches.
 */
package com.lanbetra.mocak.Activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lanbetra.mocak.AboutMuseum.BuildingActivity;
import com.lanbetra.mocak.AboutMuseum.ContactActivity;
import com.lanbetra.mocak.AboutMuseum.HistoryActivity;
import com.lanbetra.mocak.AboutMuseum.LocalizationActivity;
import com.lanbetra.mocak.AboutMuseum.PartnersActivity;
import com.lanbetra.mocak.ExpositionActivity.ExpositionListActivity;
import com.lanbetra.mocak.Helpers;
import com.lanbetra.mocak.R;
import com.lanbetra.mocak.Sightseeing.StaticPage;

public class DetailsMenuActivity extends Activity implements View.OnClickListener {

    public static final int ABOUT_MUSEUM_MENU = 1;
    public static final int EXPOSITION_MENU = 2;
    public static final int SIGHTSEEING_MENU = 3;

    /**
     * Intent extra key that callers use to pass ABOUT_MUSEUM_MENU, EXPOSITION_MENU or
     * SIGHTSEEING_MENU.
     */
    public static String MENU_ID_NAME = "menu_detail_id";

    private int detailsMenuID;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to 0 when the extra is absent, and 0 matches none of the menu cases.
        detailsMenuID = getIntent().getIntExtra(MENU_ID_NAME, 0);

        prepareView();
    }

    private void prepareView() {
        String titleBarValue = "";
        // Only 1, 2 and 3 set a layout. The header lookup after the switch needs a layout that
        // contains menu_header_name.
        switch (detailsMenuID) {
            case ABOUT_MUSEUM_MENU:
                setContentView(R.layout.details_menu_about_museum);
                titleBarValue = getString(R.string.about_museum);
                addAboutMuseumListeners();

                Helpers.sendScreenInformation("AboutMuseumMenu", this);

                break;
            case EXPOSITION_MENU:
                setContentView(R.layout.details_manu_exposition);
                titleBarValue = getString(R.string.exposition);
                addExpositionListeners();

                Helpers.sendScreenInformation("ExpositionMenu", this);

                break;
            case SIGHTSEEING_MENU:
                setContentView(R.layout.details_menu_sightseeing);
                titleBarValue = getString(R.string.sightseeing);
                addSightseeingListeners();

                Helpers.sendScreenInformation("SightseeingMenu", this);

                break;
        }

        TextView titleBar = (TextView) findViewById(R.id.menu_header_name);

        // The header uses a wider spacing (30f) than the menu items (10f).
        titleBar.setText(Helpers.applyLetterSpacing(titleBarValue, 30f), TextView.BufferType.SPANNABLE);
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/leiturasans-grot_4.otf");
        titleBar.setTypeface(font);
    }

    /**
     * Applies one font to the five about-museum items and re-spaces their text taken from the
     * layout. All five are then routed to onClick.
     */
    private void addAboutMuseumListeners() {
        Typeface font= Typeface.createFromAsset(getAssets(), "fonts/leiturasans_grot_2.otf");

        TextView history = (TextView) findViewById(R.id.history);
        TextView building = (TextView) findViewById(R.id.building);
        TextView localization = (TextView) findViewById(R.id.localization);
        TextView partners = (TextView) findViewById(R.id.partners);
        TextView contact = (TextView) findViewById(R.id.contact);

        history.setTypeface(font);
        history.setText(Helpers.applyLetterSpacing(history.getText().toString(), 10f));
        building.setTypeface(font);
        building.setText(Helpers.applyLetterSpacing(building.getText().toString(), 10f));
        localization.setTypeface(font);
        localization.setText(Helpers.applyLetterSpacing(localization.getText().toString(), 10f));
        partners.setTypeface(font);
        partners.setText(Helpers.applyLetterSpacing(partners.getText().toString(), 10f));
        contact.setTypeface(font);
        contact.setText(Helpers.applyLetterSpacing(contact.getText().toString(), 10f));

        building.setOnClickListener(this);
        history.setOnClickListener(this);
        localization.setOnClickListener(this);
        partners.setOnClickListener(this);
        contact.setOnClickListener(this);
    }

    /**
     * The three exposition items share one font. Their ids map to list types 1, 2 and 3 in
     * onClick.
     */
    private void addExpositionListeners() {
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/leiturasans_grot_2.otf");
        TextView actual = (TextView) findViewById(R.id.current);
        TextView archive = (TextView) findViewById(R.id.archives);
        TextView announcement = (TextView) findViewById(R.id.announcement);

        actual.setTypeface(font);
        archive.setTypeface(font);
        announcement.setTypeface(font);

        actual.setText(Helpers.applyLetterSpacing(actual.getText().toString(), 10f));
        archive.setText(Helpers.applyLetterSpacing(archive.getText().toString(), 10f));
        announcement.setText(Helpers.applyLetterSpacing(announcement.getText().toString(), 10f));

        actual.setOnClickListener(this);
        archive.setOnClickListener(this);
        announcement.setOnClickListener(this);
    }

    private void addSightseeingListeners() {
        // Listeners are attached before the views are fetched again as TextViews. The order does
        // not matter because the same views are found both times.
        findViewById(R.id.opening_hours).setOnClickListener(this);
        findViewById(R.id.tickets).setOnClickListener(this);
        findViewById(R.id.guided_tours).setOnClickListener(this);

        TextView openingHours = (TextView) findViewById(R.id.opening_hours);
        TextView tickets = (TextView) findViewById(R.id.tickets);
        TextView guidedTours = (TextView) findViewById(R.id.guided_tours);
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/leiturasans_grot_2.otf");

        openingHours.setTypeface(font);
        tickets.setTypeface(font);
        guidedTours.setTypeface(font);

        openingHours.setText(Helpers.applyLetterSpacing(openingHours.getText().toString(), 10f));
        tickets.setText(Helpers.applyLetterSpacing(tickets.getText().toString(), 10f));
        guidedTours.setText(Helpers.applyLetterSpacing(guidedTours.getText().toString(), 10f));

    }

    private boolean isCameraAvailable(){
        // True only when the device reports a camera feature through PackageManager.
        return getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // ExpositionListActivity takes "type" 1 for current, 2 for archives and 3 for
        // announcements. StaticPage takes 1 for opening hours, 2 for tickets and 3 for guided
        // tours. Ids that are not listed do nothing.
        switch (v.getId()) {
            case R.id.current:
                 intent = new Intent(this, ExpositionListActivity.class);
                intent.putExtra("type", 1);
                startActivity(intent);
                break;
            case R.id.announcement:
                 intent = new Intent(this, ExpositionListActivity.class);
                intent.putExtra("type", 3);
                startActivity(intent);
                break;
            case R.id.archives:
                 intent = new Intent(this, ExpositionListActivity.class);
                intent.putExtra("type", 2);
                startActivity(intent);
                break;
            case R.id.history:
                Intent historyIntent = new Intent(this, HistoryActivity.class);
                startActivity(historyIntent);
                break;
            case R.id.building:
                Intent building = new Intent(this, BuildingActivity.class);
                startActivity(building);
                break;
            case R.id.localization:
                Intent lintent = new Intent(this, LocalizationActivity.class);
                startActivity(lintent);
                break;
            case R.id.partners:
                // No "exposition_id" extra is put, so PartnersActivity reads 0 and loads the
                // general partner list.
                Intent partners = new Intent(this, PartnersActivity.class);
                startActivity(partners);
                break;
            case R.id.contact:
                Intent contactIntent = new Intent(this, ContactActivity.class);
                startActivity(contactIntent);
                break;
            case R.id.opening_hours:
                Intent openHours = new Intent(this, StaticPage.class);
                openHours.putExtra("type",1);
                startActivity(openHours);
                break;
            case R.id.tickets:
                Intent tickets = new Intent(this, StaticPage.class);
                tickets.putExtra("type",2);
                startActivity(tickets);
                break;
            case R.id.guided_tours:
                Intent guidedTours = new Intent(this, StaticPage.class);
                guidedTours.putExtra("type",3);
                startActivity(guidedTours);
                break;
        }
    }
}
