/*
 * Shows one of three information screens (opening hours, tickets or guided tours), chosen by the
 * integer "type" extra of the launching intent. onCreate styles the headers, builds an API URL
 * from the chosen endpoint and the saved language, and starts an AsyncConnection with this
 * activity as its listener. The reply comes back through SuccessLoadData(Response), which passes
 * its JSON to SuccessLoadData(JSONObject). That method hides the loader and either renders HTML
 * text for opening hours or hands the content to loadTickets or loadGiudetTours, which add views
 * to container_view. The type is read again from the intent at each of these steps.
 */
package com.lanbetra.mocak.Sightseeing;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.BufferType;
import android.widget.ViewFlipper;

import com.lanbetra.mocak.Communication.AsyncConnection;
import com.lanbetra.mocak.Communication.CommunicationListenerInterface;
import com.lanbetra.mocak.Communication.ConnectionListenerInterface;
import com.lanbetra.mocak.Communication.Request;
import com.lanbetra.mocak.Communication.Response;
import com.lanbetra.mocak.Debuger.Log;
import com.lanbetra.mocak.Helpers;
import com.lanbetra.mocak.R;
import com.lanbetra.mocak.Views.UrlImageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StaticPage extends Activity implements ConnectionListenerInterface, CommunicationListenerInterface {

    /**
     * Values of the intent's "type" extra. onCreate and SuccessLoadData both fall back to
     * PAGE_OPEN_HOUR when the extra is absent.
     */
    public final static int PAGE_OPEN_HOUR = 1;
    public final static int PAGE_TICKETS = 2;
    public final static int PAGE_GUIDED_TOURS = 3;
    /**
     * textTextView is the second header line, and its text is replaced with an uppercase title
     * once data arrives. summaryTextView receives the rendered HTML body of the opening-hours
     * page.
     */
    TextView textTextView, summaryTextView;
    ViewFlipper viewFlipper;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.static_page);

        // getting link depending of the page
        SharedPreferences prefs = getSharedPreferences("mocak_prefs", MODE_PRIVATE);
        // Language code appended to the endpoint path, e.g. api_host + api_get_hours + "pl". "pl"
        // is used when no language has been saved.
        String lang = prefs.getString("lang", "pl");
        String url = "";
        TextView headerName = (TextView) findViewById(R.id.menu_header_name);
        Typeface menuHeaderTextFont = Typeface.createFromAsset(getAssets(), "fonts/leiturasans-grot_4.otf");
        headerName.setTypeface(menuHeaderTextFont);
        headerName.setText(Helpers.applyLetterSpacing(getString(R.string.sightseeing), 30.0f), BufferType.SPANNABLE);

        textTextView = (TextView) findViewById(R.id.second_header);
        // Picks the endpoint, a provisional header and the reported screen name. An unknown type
        // leaves url empty and the header unchanged, but the request below is still sent.
        switch (getIntent().getIntExtra("type", PAGE_OPEN_HOUR)) {
            case PAGE_OPEN_HOUR:
                url = getString(R.string.api_host) + getString(R.string.api_get_hours) + lang;
                // This header is provisional: SuccessLoadData replaces it with the uppercase
                // title, or with the server's title for opening hours.
                textTextView.setText(Helpers.applyLetterSpacing(getString(R.string.opening_hours), 8.f), BufferType.SPANNABLE);
                Helpers.sendScreenInformation("OpeningHours", this);
                break;
            case PAGE_TICKETS:
                url = getString(R.string.api_host) + getString(R.string.api_get_tickets) + lang;
                textTextView.setText(Helpers.applyLetterSpacing(getString(R.string.tickets), 8.f), BufferType.SPANNABLE);
                Helpers.sendScreenInformation("Tickets", this);
                break;
            case PAGE_GUIDED_TOURS:
                url = getString(R.string.api_host) + getString(R.string.api_get_tours) + lang;
                textTextView.setText(Helpers.applyLetterSpacing(getString(R.string.guided_tours), 8.f), BufferType.SPANNABLE);
                Helpers.sendScreenInformation("GuidedTours", this);
                break;
            default:
                break;
        }

        // creating connection and downloading data
        Request request = new Request();
        request.setType(1);
        request.setUrl(url);
        request.setMethod(1);
        // The request is marked cacheable, and its reply reaches this activity only through the
        // listener methods further down.
        request.setCache(true);
        AsyncConnection connection = new AsyncConnection();
        connection.setContext(this);
        connection.setListenerInterface(this);
        // execute only starts the download. The page content is filled in later, when
        // SuccessLoadData is called.
        connection.execute(request);

        summaryTextView = (TextView) findViewById(R.id.summary_history);
        viewFlipper = (ViewFlipper) findViewById(R.id.image_flipper);

        // Body text uses grot_2 and the second header uses grot_1. Each createFromAsset call loads
        // the font file from assets again.
        Typeface textFont = Typeface.createFromAsset(getAssets(), "fonts/leiturasans_grot_2.otf");
        Typeface textFont2 = Typeface.createFromAsset(getAssets(), "fonts/leiturasans_grot_1.otf");

        summaryTextView.setTypeface(textFont);
        textTextView.setTypeface(textFont2);
    }

    @Override
    public void SuccessLoadData(JSONObject json) {

        // The loader is hidden before parsing. If the status is not "ok" or the JSON is malformed,
        // the loader still disappears and the content area stays empty.
        findViewById(R.id.dataLoader).setVisibility(View.INVISIBLE);
        try {
            if (json.getString("status").equals("ok")) {
                // Tickets expect "content" to be an array, and guided tours expect an object
                // holding an "option" array. Opening hours expect an object with title, content
                // and images.
                if (getIntent().getIntExtra("type", PAGE_OPEN_HOUR) == PAGE_TICKETS || getIntent().getIntExtra("type", PAGE_OPEN_HOUR) == PAGE_GUIDED_TOURS) {

                    LinearLayout l = (LinearLayout) findViewById(R.id.container_view);
                    // Children from the layout are removed first, so only the downloaded rows
                    // remain in the container.
                    l.removeAllViews();

                    if (getIntent().getIntExtra("type", PAGE_OPEN_HOUR) == PAGE_TICKETS) {
                        textTextView.setText(Helpers.applyLetterSpacing(getString(R.string.tickets).toUpperCase(), 8.f), BufferType.SPANNABLE);
                        loadTickets(json.getJSONArray("content"));
                    } else {
                        textTextView.setText(Helpers.applyLetterSpacing(getString(R.string.guided_tours).toUpperCase(), 8.f), BufferType.SPANNABLE);
                        loadGiudetTours(json.getJSONObject("content"));
                    }

                } else {
                    // Opening hours: the body is HTML taken from "content", and the server's title
                    // becomes the header.
                    JSONObject j = json.getJSONObject("content");
                    String title = j.getString("title");
                    String content = j.getString("content");
                    JSONArray images = j.getJSONArray("images");

                    textTextView.setText(Helpers.applyLetterSpacing(title.toUpperCase(), 8.f), BufferType.SPANNABLE);
                    // Removes each anchor element together with its link text before HTML rendering.
                    // The lazy "*?" stops at the first "</a>", and "." does not cross line breaks.
                    content = content.replaceAll("<a[^>]*>(.)*?</a>", "");
                    // Drops self-closing image tags from "<img" up to the first "/>", so "a<img
                    // src="x.png"/>b" becomes "ab" and fromHtml gets no image tags to render.
                    content = content.replaceAll("<img.*?/>", "");


                    // fromHtml turns the remaining markup into styled text, e.g. <b> becomes bold.
                    summaryTextView.setText(Html.fromHtml(content));

                    if (images.length() == 0) {
                    }
                }
            }
        } catch (JSONException e) {
            // A missing key or a wrong value type stops rendering at that point, and any views
            // already added stay on screen.
            e.printStackTrace();
        }
    }

    /**
     * Builds the guided-tours list: maintitle at the top, then one "name value" line per entry of
     * "option" with its description when that is not blank, and finally maindescription with a 15
     * px top margin.
     */
    private void loadGiudetTours(JSONObject object) {

        Typeface textFont = Typeface.createFromAsset(getAssets(), "fonts/leiturasans_grot_1.otf");
        Typeface.createFromAsset(getAssets(), "fonts/leiturasans_grot_2.otf");
        Typeface.createFromAsset(getAssets(), "fonts/leiturasans-grot_3.otf");

        TextView maintitle = new TextView(this);
        TextView maindescription = new TextView(this);

        maintitle.setTextColor(Color.rgb(45,45,45));
        maindescription.setTextColor(Color.rgb(45,45,45));

        maintitle.setTextSize(20f);
        maindescription.setTextSize(16f);

        maindescription.setTypeface(textFont);
        maintitle.setTypeface(textFont);

        FrameLayout.LayoutParams paramsTitle = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        paramsTitle.setMargins(0, 0, 0, 10);

        LinearLayout l = (LinearLayout) findViewById(R.id.container_view);

        // maintitle is added before the loop so it sits above every option.
        l.addView(maintitle);
        try {
            JSONArray array = object.getJSONArray("option");
            for (int i = 0; i < array.length(); i += 1) {
                JSONObject o = array.getJSONObject(i);
                TextView title = new TextView(this);
                TextView description = new TextView(this);
                new UrlImageView(this);

                title.setTextColor(Color.rgb(45, 45, 45));
                description.setTextColor(Color.rgb(45, 45, 45));

                title.setTextSize(18f);
                description.setTextSize(16f);

                // Name and value are joined with a space, e.g. name "Adults" and value "20" give
                // "Adults 20".
                title.setText(o.getString("name") + " " + o.getString("value"));
                description.setText(o.getString("description"));

                FrameLayout.LayoutParams paramsTitle2 = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);
                paramsTitle2.setMargins(0, 10, 0, 0);

                title.setLayoutParams(paramsTitle2);
                l.addView(title);

                // Descriptions that are empty or only whitespace after trim are skipped, so that
                // option shows just its title line.
                if (!o.getString("description").trim().equals("")) {
                    l.addView(description);
                }
            }

            FrameLayout.LayoutParams paramsTitle3 = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            paramsTitle3.setMargins(0, 15, 0, 0);
            maindescription.setLayoutParams(paramsTitle3);
            // Added after the loop, so the main description ends the list. A JSONException in the
            // loop jumps past this and leaves it out.
            l.addView(maindescription);


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one block per ticket: a horizontal row holding a 50x50 px icon and a "name value"
     * title, then an optional description and a 1 px divider.
     */
    private void loadTickets(JSONArray json) {
        Typeface textFont = Typeface.createFromAsset(getAssets(), "fonts/leiturasans_grot_1.otf");
        Typeface.createFromAsset(getAssets(), "fonts/leiturasans_grot_2.otf");
        Typeface.createFromAsset(getAssets(), "fonts/leiturasans-grot_3.otf");

        LinearLayout l = (LinearLayout) findViewById(R.id.container_view);

        for (int i = 0; i < json.length(); i++) {
            TextView title = new TextView(this);
            TextView description = new TextView(this);
            UrlImageView icon = new UrlImageView(this);
            title.setTextColor(Color.rgb(45, 45, 45));
            description.setTextColor(Color.rgb(45, 45, 45));
            title.setTextSize(18f);
            description.setTextSize(16f);

            LinearLayout firstContainer = new LinearLayout(this);
            firstContainer.setOrientation(LinearLayout.HORIZONTAL);
            firstContainer.setGravity(Gravity.CENTER_VERTICAL);

            // Rows after the first get a 15 px top margin and 20 px top padding to set them apart
            // from the previous divider. The first row sits at the top without them.
            if (i > 0) {
                FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);
                p.setMargins(0, 15, 0, 0);
                firstContainer.setPadding(0, 20, 0, 0);
                firstContainer.setLayoutParams(p);
            }

            // The try covers one ticket at a time. A missing key skips the rest of that ticket's
            // views, and the loop goes on with the next ticket.
            try {
                // Icon URL: for icon "a.png" it is api_host + image_url +
                // "?file=a.png&id=0&w=50&type=locale". w=50 is the same number as the 50x50 size
                // set below.
                icon.setUrl(getString(R.string.api_host) + getString(R.string.image_url) + "?file=" + json.getJSONObject(i).getString("icon") + "&id=0&w=50&type=locale");
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        50,  // Width
                        50    // Height
                );
                params.setMargins(0, 40, 0, 5);
                icon.setLayoutParams(params);

                title.setText(json.getJSONObject(i).getString("name") + " " + json.getJSONObject(i).getString("value"));

                description.setText(json.getJSONObject(i).getString("description"));


                firstContainer.addView(icon);
                firstContainer.addView(title);
                // The row is added before the description is read. If "description" is missing,
                // the row stays but no description or divider follows it.
                l.addView(firstContainer);
                title.setPadding(15, 0, 0, 0);
                View divider = new View(this);
                divider.setBackgroundColor(getResources().getColor(R.color.details_divider));
                FrameLayout.LayoutParams vP = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        1);
                vP.setMargins(0, 20, 0, 20);
                divider.setLayoutParams(vP);
                // Same blank test as for guided tours: a description that is empty after trim is
                // not added.
                if (!json.getJSONObject(i).getString("description").trim().equals("")) {
                    description.setPadding(0, 0, 0, 20);
                    l.addView(description);
                    description.setTypeface(textFont);
                }

                // The divider closes every ticket that parsed fully, even when its description was
                // skipped.
                l.addView(divider);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


    }


    @Override
    public void NoConnection() {

    }

    @Override
    public void ErrorLoadData(String e) {
        // The error text is only logged under the tag "error", and the loader is not hidden.
        Log.d("error", e);
    }

    @Override
    public void SuccessLoadData(Response response) {
        // Unwraps the parsed JSON and reuses the JSON handler, so both listener paths render the
        // page the same way.
        SuccessLoadData(response.getJsonResponse());
    }

    @Override
    public void ErrorLoadData(Response response) {

    }
}
