/*
 * onCreate reads the exposition id, measures the screen width and starts one cached GET for the
 * works. SuccessLoadData then hides the loaders and inflates one works_list_item per work into the
 * container. The id and screenWidth fields are set in onCreate and read later by the row builder
 * and the click handlers. The error and no-connection handlers are empty, so the screen does not
 * change in those cases.
 */
package com.lanbetra.mocak.ExpositionActivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewManager;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanbetra.mocak.Communication.AsyncConnection;
import com.lanbetra.mocak.Communication.CommunicationListenerInterface;
import com.lanbetra.mocak.Communication.Request;
import com.lanbetra.mocak.Communication.Response;
import com.lanbetra.mocak.Helpers;
import com.lanbetra.mocak.R;
import com.lanbetra.mocak.Views.LoadEndListener;
import com.lanbetra.mocak.Views.UrlImageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the works of the exposition given by the "id" extra, with rows built as in FavActivity. A
 * row opens ExpositionWorks on that work and hands it the loaded works as the "exposition" extra,
 * so ExpositionWorks does not load them again.
 */
public class ExpositionListWorks extends Activity implements CommunicationListenerInterface {

    /**
     * Comes from the intent, 0 when missing. It is appended to the works URL and passed on in each
     * row's intent.
     */
    private int id;
    /**
     * Pixel width of the default display, sent as the w parameter of each image URL.
     */
    private int screenWidth;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.works_list);

        id = getIntent().getIntExtra("id", 0);

        TextView title = (TextView) findViewById(R.id.menu_header_name);
        title.setText(Helpers.applyLetterSpacing(getString(R.string.works), 30f), TextView.BufferType.SPANNABLE);
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/leiturasans-grot_4.otf");
        title.setTypeface(font);

        // The screen name includes the "title" extra; a missing extra is concatenated as "null".
        Helpers.sendScreenInformation("ExpositionWorksList: " + getIntent().getStringExtra("title"), this);

        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager window = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        window.getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;

        // The same request ExpositionWorks makes when it has no works in its intent.
        Request request = new Request();
        request.setCache(true);
        // The id is appended straight to the path: id 12 gives api_get_works followed by "12".
        request.setUrl(getString(R.string.api_host) + getString(R.string.api_get_works) + id);
        request.setMethod(1);
        // Lifetime type 1, so the answer is kept in the cache for an hour.
        request.setType(1);
        AsyncConnection connection = new AsyncConnection();
        connection.setContext(this);
        connection.setListenerInterface(this);
        connection.execute(request);
    }

    /**
     * Only status "ok" builds rows; an empty array shows the "empty" view. A missing key is only
     * printed and leaves the rows built so far.
     */
    @Override
    public void SuccessLoadData(Response response) {
        // The loaders are hidden before any parsing, so they go away even when the status is
        // missing or not "ok".
        findViewById(R.id.dataLoader).setVisibility(View.INVISIBLE);
        findViewById(R.id.progressBarList).setVisibility(View.GONE);
        try {
            JSONObject json = response.getJsonResponse();
            // Any other status leaves the list empty and does not show the "empty" view.
            if (json.getString("status").equals("ok")) {
                final JSONArray works = json.getJSONArray("exposition");
                if (works.length() == 0) {
                    // The loop below then runs zero times.
                    findViewById(R.id.empty).setVisibility(View.VISIBLE);
                }

                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                LinearLayout container = (LinearLayout) findViewById(R.id.container);
                Typeface leitura2 = Typeface.createFromAsset(getAssets(), "fonts/leiturasans_grot_2.otf");
                Typeface leitura1 = Typeface.createFromAsset(getAssets(), "fonts/leiturasans_grot_1.otf");

                for (int i = 0; i < works.length(); i++) {
                    final JSONObject work = works.getJSONObject(i);
                    View layout = inflater.inflate(R.layout.works_list_item, null);

                    TextView titleWork = (TextView) layout.findViewById(R.id.works_title);
                    TextView authorWork = (TextView) layout.findViewById(R.id.author_value);
                    // Name and surname are each trimmed and joined by a space. Two blank parts
                    // give " ", which the check below trims to "".
                    String author = work.getString("name").trim() + " " + work.getString("surname").trim();
                    // A blank author removes the view, as in FavActivity.
                    if (author.trim().equals("")) {
                        ((ViewManager) authorWork.getParent()).removeView(authorWork);
                    } else {
                        authorWork.setTypeface(leitura2);
                        // The author line is upper-cased and given letter spacing 10.
                        authorWork.setText(Helpers.applyLetterSpacing(author.trim().toUpperCase(), 10f), TextView.BufferType.SPANNABLE);
                    }

                    UrlImageView image = (UrlImageView) layout.findViewById(R.id.image_view);
                    JSONArray images = work.getJSONArray("images");
                    // The first image is shown; a work without images has none to load.
                    if (images.length() > 0) {
                        image.setListener(new LoadEndListener() {
                            @Override
                            public void imageLoaded(ImageView imageView) {
                                // When the image finishes loading, the row's spinner is removed
                                // from its parent.
                                View parentView = (View) imageView.getParent();
                                ((ViewManager) parentView).removeView(parentView.findViewById(R.id.progressBar));
                            }
                        });
                        // The URL is built as host + image path + ?file=<trimmed
                        // path>&id=0&w=<screen width>&type=local. The path is inserted as it
                        // stands.
                        image.setUrl(getString(R.string.api_host) + getString(R.string.image_url) + "?file=" + images.getJSONObject(0).getString("path").trim() + "&id=" + 0 + "&w=" + screenWidth + "&type=local");
                    } else {
                        // With no image to load, the spinner is hidden so it does not keep
                        // spinning.
                        layout.findViewById(R.id.progressBar).setVisibility(View.GONE);
                    }

                    // The title is upper-cased and, unlike the author, set without letter spacing.
                    titleWork.setText(work.getString("title").toUpperCase());
                    titleWork.setTypeface(leitura1);

                    layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(ExpositionListWorks.this, ExpositionWorks.class);
                            // Both ids are sent: "id" for the exposition, and "gallery" for the
                            // work, read with optInt so a missing id gives 0.
                            intent.putExtra("id", id);
                            intent.putExtra("gallery", work.optInt("id"));
                            intent.putExtra("type", getIntent().getIntExtra("type", 1));
                            // Every row sends the same full array; "gallery" tells ExpositionWorks
                            // which work was tapped.
                            intent.putExtra("exposition", works.toString());
                            startActivity(intent);
                        }
                    });

                    // Rows are appended in array order.
                    container.addView(layout);
                }
            }
        } catch (JSONException e) {
            // A JSONException ends the loop; rows added before it stay on screen.
            e.printStackTrace();
        }
    }

    /**
     * Nothing is done, so the list stays empty.
     */
    @Override
    public void ErrorLoadData(Response response) {

    }

    /**
     * Nothing is done, so the list stays empty.
     */
    @Override
    public void NoConnection() {

    }
}
