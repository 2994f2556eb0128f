/*
 * Shows one exposition's header details and navigation links once its JSON arrives from an
 * asynchronous, cached API request started in onCreate. The exposition field stays null until the
 * response is accepted, so the launch methods catch NullPointerException and early taps do
 * nothing. SuccessLoadData fills in title, author, dates and place, and decides which of the
 * description, map, works, partners and other-description links stay visible. The click handlers
 * pass parts of that object and of the incoming intent extras to the next screens, and addToFav
 * toggles the exposition in the local favourites database.
 */
package com.lanbetra.mocak.ExpositionActivity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanbetra.mocak.AboutMuseum.PartnersActivity;
import com.lanbetra.mocak.Activity.MapActivity;
import com.lanbetra.mocak.Communication.AsyncConnection;
import com.lanbetra.mocak.Communication.CommunicationListenerInterface;
import com.lanbetra.mocak.Communication.ConnectionListenerInterface;
import com.lanbetra.mocak.Communication.Request;
import com.lanbetra.mocak.Communication.Response;
import com.lanbetra.mocak.Database.ExpositionDatabase;
import com.lanbetra.mocak.Debuger.Log;
import com.lanbetra.mocak.Helpers;
import com.lanbetra.mocak.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExpositionDetailActivity extends Activity implements View.OnClickListener, ConnectionListenerInterface, CommunicationListenerInterface {

    /**
     * Exposition id from the "id" extra, 0 when absent; used in the request URL, as the favourites
     * key and in the works intent.
     */
    private int id;
    /**
     * Loaded exposition object, null until SuccessLoadData accepts a response.
     */
    private JSONObject exposition;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.exposition_detail_activity);

        id = getIntent().getIntExtra("id", 0);

        // The id is appended directly to the endpoint path, e.g. id 42 gives api_host +
        // api_get_exposition + "42".
        String url = getString(R.string.api_host) + getString(R.string.api_get_exposition) + id;
        Request request = new Request();

        request.setMethod(1);
        request.setType(1);
        request.setUrl(url);
        request.setCache(true);

        AsyncConnection connection = new AsyncConnection();
        connection.setContext(this);
        connection.setListenerInterface(this);
        // Runs in the background and reports back through this activity's listener methods, while
        // the static labels below are set in the meantime.
        connection.execute(request);


        TextView headerName = (TextView) findViewById(R.id.menu_header_name);

        Typeface face = Typeface.createFromAsset(this.getAssets(), "fonts/leiturasans-grot_4.otf");

        headerName.setTypeface(face);

        headerName.setText(Helpers.applyLetterSpacing(getString(R.string.exposition), 30.0F), TextView.BufferType.SPANNABLE);


        TextView placeTitle = (TextView) findViewById(R.id.place_title);
        TextView dateTitle = (TextView) findViewById(R.id.date_title);

        placeTitle.setText(Helpers.applyLetterSpacing(getString(R.string.place).toUpperCase(), 8.0F), TextView.BufferType.SPANNABLE);
        dateTitle.setText(Helpers.applyLetterSpacing(getString(R.string.date).toUpperCase(), 8.0F), TextView.BufferType.SPANNABLE);


        TextView descriptionClick = (TextView) findViewById(R.id.description_click);
        TextView mapClick = (TextView) findViewById(R.id.map_click);
        TextView worksClick = (TextView) findViewById(R.id.works_click);

        descriptionClick.setText(Helpers.applyLetterSpacing(getString(R.string.description).toUpperCase(), 10.0F), TextView.BufferType.SPANNABLE);
        mapClick.setText(Helpers.applyLetterSpacing(getString(R.string.map).toUpperCase(), 10.0F), TextView.BufferType.SPANNABLE);
        worksClick.setText(Helpers.applyLetterSpacing(getString(R.string.works).toUpperCase(), 10.0F), TextView.BufferType.SPANNABLE);




        // partners_click is not wired here; SuccessLoadData attaches this listener to it only when
        // the partners extra is non-zero.
        mapClick.setOnClickListener(this);
        descriptionClick.setOnClickListener(this);
        worksClick.setOnClickListener(this);
        findViewById(R.id.add_to_fav_click).setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

    /**
     * Toggles favourite state. An existing entry is removed and the icon reset; otherwise a row is
     * stored from the loaded title plus the description, image and file extras of this activity,
     * and the icon turns active.
     */
    private void addToFav() {

        ExpositionDatabase expositionDatabase = new ExpositionDatabase(this);

        if (expositionDatabase.isFav(id)) {

            expositionDatabase.removeFav(id);

            ((ImageView) findViewById(R.id.add_to_fav_click)).setImageDrawable(getResources().getDrawable(R.drawable.add_to_fav));

        } else {

            ContentValues val = new ContentValues();

            // If the exposition has not loaded yet, reading its title throws NullPointerException,
            // which is caught, so nothing is stored and the icon stays unchanged.
            try {

                val.put("title", exposition.getString("title"));
                val.put("id", id);
                val.put("description", getIntent().getStringExtra("description"));
                val.put("imageID", getIntent().getIntExtra("image", 0));
                val.put("mediaFileName", getIntent().getStringExtra("file"));

                expositionDatabase.addNewExposition(val);

                ((ImageView) findViewById(R.id.add_to_fav_click)).setImageDrawable(getResources().getDrawable(R.drawable.fav_active));

            } catch (JSONException e) {

                e.printStackTrace();
            } catch (NullPointerException e) {

            }
        }
    }


    @Override
    public void onClick(View v) {

        // Routes the five clickable ids; partners_click arrives here only after SuccessLoadData
        // has registered this listener for it.
        switch (v.getId()) {

            case R.id.add_to_fav_click:

                addToFav();
                break;

            case R.id.description_click:

                startDescription();
                break;

            case R.id.map_click:

                startMap();
                break;

            case R.id.works_click:

                startWorks();
                break;

            case R.id.partners_click:

                startPartners();
                break;
        }
    }

    /**
     * Opens the map with the trimmed "mapid" string of the first mapid entry. An empty array, or
     * an exposition not yet loaded, starts nothing.
     */
    private void startMap() {

        Intent intent = new Intent(this, MapActivity.class);

        try {

            JSONArray mapid = exposition.getJSONArray("mapid");

            if (mapid.length() > 0) {

                intent.putExtra("map", mapid.getJSONObject(0).getString("mapid").trim());

                startActivity(intent);
            }

        } catch (JSONException e) {
            e.printStackTrace();

        } catch (NullPointerException e) {

        }
    }

    private void startWorks() {

        // Forwards this activity's own extras (type defaults to 1) plus the loaded title to the
        // works list.
        Intent intent = new Intent(this, ExpositionListWorks.class);

        intent.putExtra("id", id);
        intent.putExtra("description", getIntent().getStringExtra("description"));
        intent.putExtra("image", getIntent().getIntExtra("image", 0));
        intent.putExtra("file", getIntent().getStringExtra("file"));
        intent.putExtra("type", getIntent().getIntExtra("type", 1));

        // exposition stays null until the response arrives, so an early tap does nothing.
        try {
            intent.putExtra("title", exposition.getString("title"));

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            return;
        }

        startActivity(intent);
    }

    private void startDescription() {

        // Passes the content as the HTML description, the title, artist_list as the author, and
        // the images, coordinators and curators arrays as strings that ExpositionDescription
        // parses back with JSONArray. Any missing key cancels the launch.
        Intent intent = new Intent(this, ExpositionDescription.class);

        try {

            intent.putExtra("description", exposition.getString("content"));
            intent.putExtra("title", exposition.getString("title"));

            JSONArray images = exposition.getJSONArray("images");
            JSONArray coordinators = exposition.getJSONArray("coordinators");
            JSONArray curators = exposition.getJSONArray("curators");


            intent.putExtra("images", images.toString());
            intent.putExtra("coordinators", coordinators.toString());
            intent.putExtra("curators", curators.toString());

            intent.putExtra("author", exposition.getString("artist_list"));

            startActivity(intent);

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {

        }
    }

    private void starOtherDescription() {

        // Reached only through the listener that is set when the description object's status is 1;
        // passes description_pl, the title and menu_name.
        Intent intent = new Intent(this, ExpositionOtherDescription.class);

        try {

            JSONObject description = exposition.getJSONObject("description");

            intent.putExtra("description", description.getString("description_pl"));
            intent.putExtra("title", exposition.getString("title"));
            intent.putExtra("menu_item", description.getString("menu_name"));

            startActivity(intent);

        } catch (JSONException e) {

            e.printStackTrace();
        } catch (NullPointerException e) {

        }

    }

    private void startPartners() {

        // Reads the id extra again with the same default, so it matches the id field.
        Intent intent = new Intent(this, PartnersActivity.class);

        intent.putExtra("exposition_id", getIntent().getIntExtra("id", 0));

        startActivity(intent);
    }


    /**
     * Handles the decoded response. Keys are read in order, and a JSONException from a missing
     * artist_list, title, start_at, finish_at or place ends the update before dataLoader is
     * hidden, so the loader stays on screen.
     */
    @Override
    public void SuccessLoadData(JSONObject json) {

        try {

            String status;

            // With a "json" extra, the status counts as "loaded" and the exposition comes from
            // that extra instead of the response's "exposition" object.
            if (getIntent().hasExtra("json")) {

                status = "loaded";

            } else status = json.getString("status");


            // Any other status leaves the screen untouched, with the loader still showing.
            if (status.equals("ok") || status.equals("loaded")) {

                TextView author = (TextView) findViewById(R.id.author);
                TextView title = (TextView) findViewById(R.id.title);
                TextView date = (TextView) findViewById(R.id.date);
                TextView place = (TextView) findViewById(R.id.place);


                if (status.equals("ok")) {

                    exposition = json.getJSONObject("exposition");
                } else exposition = new JSONObject(getIntent().getStringExtra("json"));

                // A single artist is shown inline and the authors link is hidden. Two or more,
                // e.g. "A;B", remove the inline view from its parent and open the full list
                // instead.
                String[] list = exposition.getString("artist_list").split(";");

                if (list.length < 2) {

                    author.setText(Helpers.applyLetterSpacing(exposition.getString("artist_list").toUpperCase(), 10.0F), TextView.BufferType.SPANNABLE);
                    author.setVisibility(View.VISIBLE);
                    findViewById(R.id.authors_click).setVisibility(View.GONE);
                    findViewById(R.id.authors_divider).setVisibility(View.GONE);

                } else {

                    ((ViewManager) author.getParent()).removeView(author);

                    findViewById(R.id.authors_click).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            Intent intent = new Intent(ExpositionDetailActivity.this, ExpositionAuthorsActivity.class);

                            try {
                                intent.putExtra("authors", exposition.getString("artist_list"));

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            startActivity(intent);
                        }
                    });
                }

                // Every "//" is removed from both the displayed and the reported title.
                title.setText(Helpers.applyLetterSpacing(exposition.getString("title").toUpperCase().replaceAll("//", ""), 10.0F), TextView.BufferType.SPANNABLE);

                Helpers.sendScreenInformation("ExpositionDetails: "+ exposition.getString("title").replaceAll("//", ""), this);

                // org.json returns the text "null" for a JSON null, so this branch shows start_at
                // alone when there is no end; otherwise the line reads "start - finish".
                if (exposition.getString("finish_at").trim().equals("null")) {

                    date.setText(Helpers.applyLetterSpacing(exposition.getString("start_at").toUpperCase(), 10.0F), TextView.BufferType.SPANNABLE);
                } else {
                    date.setText(Helpers.applyLetterSpacing(exposition.getString("start_at").toUpperCase() + " - " + exposition.getString("finish_at").toUpperCase(), 10.0F), TextView.BufferType.SPANNABLE);

                }

                place.setText(Helpers.applyLetterSpacing(exposition.getString("place").toUpperCase(), 10.0F), TextView.BufferType.SPANNABLE);

                findViewById(R.id.dataLoader).setVisibility(View.INVISIBLE);

                date.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/leiturasans-grot_3.otf"));
                place.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/leiturasans-grot_3.otf"));

                // A missing works key throws here, after the loader is hidden, and skips the link
                // visibility and partners setup.
                int works = exposition.getInt("works");

                if (works == 0) {

                    findViewById(R.id.works_click).setVisibility(View.GONE);
                    findViewById(R.id.partners_divider).setVisibility(View.GONE);
                }

                // The map link needs works, type 1 (the default) and a non-empty mapid array; type
                // 2 hides it even when works > 0. A mapid that serialises as "[]" counts as empty.
                if (works == 0 || getIntent().getIntExtra("type", 1) != 1 || !exposition.has("mapid") || exposition.getString("mapid").trim().equals("[]")) {

                    findViewById(R.id.map_click).setVisibility(View.GONE);
                    findViewById(R.id.works_divider).setVisibility(View.GONE);
                }

                // The partner count comes from the caller's "partners" extra, not from the
                // response.
                int partnersSize = getIntent().getIntExtra("partners", 0);

                JSONObject description = null;

                // This inner try keeps a malformed description object from stopping the partners
                // handling below.
                try {

                    if (exposition.has("description")) {

                        description = exposition.getJSONObject("description");

                        // The extra link appears only when the object's status is exactly 1.
                        if (description.getInt("status") == 1) {

                            findViewById(R.id.other_description).setVisibility(View.VISIBLE);

                            ((TextView) findViewById(R.id.others_description_click)).setText(Helpers.applyLetterSpacing(description.getString("menu_name").toUpperCase(), 10.0F), TextView.BufferType.SPANNABLE);

                            findViewById(R.id.others_description_click).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    starOtherDescription();
                                }
                            });
                        }
                    }

                } catch (JSONException e) {

                }


                // With no partners, both views are removed from their parent rather than hidden;
                // otherwise this activity handles the click.
                if (partnersSize == 0) {

                    ViewManager manager = (ViewManager) findViewById(R.id.partners_click).getParent();
                    manager.removeView(findViewById(R.id.partners_click));
                    manager.removeView(findViewById(R.id.partners_divider));

                } else {

                    findViewById(R.id.partners_click).setOnClickListener(this);
                }
            }

        } catch (JSONException e) {

            e.printStackTrace();
        }
    }

    @Override
    public void ErrorLoadData(String e) {

        Log.d("error", e);
    }

    @Override
    public void NoConnection() {

    }

    @Override
    public void SuccessLoadData(Response response) {

        // Unwraps the response to its JSON and reuses the JSONObject handler.
        SuccessLoadData(response.getJsonResponse());
    }

    @Override
    public void ErrorLoadData(Response response) {

    }
}
