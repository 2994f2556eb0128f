/*
 * The request starts in onCreateView, so the list is loaded each time the fragment's view is
 * created; SuccessLoadData later fills the inflated list_container. The host activity is kept from
 * onAttach and used for preferences, system services, assets and intents once the answer arrives.
 * type and screenWidth are set in onCreateView and read by the row code and the click handlers.
 * The language comes from the "mocak_prefs" preferences and is part of the URL.
 */
package com.lanbetra.mocak.Fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanbetra.mocak.Communication.AsyncConnection;
import com.lanbetra.mocak.Communication.CommunicationListenerInterface;
import com.lanbetra.mocak.Communication.Request;
import com.lanbetra.mocak.Communication.Response;
import com.lanbetra.mocak.ExpositionActivity.ExpositionDetailActivity;
import com.lanbetra.mocak.Helpers;
import com.lanbetra.mocak.Model.ExpositionModel;
import com.lanbetra.mocak.R;
import com.lanbetra.mocak.Views.LoadEndListener;
import com.lanbetra.mocak.Views.UrlImageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * List of the expositions of one type from the API: 1 current (the default), 2 archived, 3
 * announced, taken from the "type" argument. Each row shows what a MainFragment page shows, and a
 * tap opens ExpositionDetailActivity with the same extras plus "type".
 */
public class ExpositionListFragment extends Fragment implements CommunicationListenerInterface {
    /**
     * Set in onAttach and used for the context, fonts and intents in the callbacks that run after
     * the load.
     */
    private Activity activity;
    private View rootView;
    /**
     * Default 1, replaced by the "type" argument when arguments are present.
     */
    private int type = 1;
    private int screenWidth;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.exposition_list_fragment, container, false);
        if (getArguments() != null) {
            // Arguments that exist but lack "type" also give 1.
            type = getArguments().getInt("type", 1);
        }
        // A missing "lang" gives "pl". With "en" and type 2 the URL ends in "en/2/100/1/0".
        String lang = activity.getSharedPreferences("mocak_prefs", Context.MODE_PRIVATE).getString("lang", "pl");
        // lang/type/per_page/page/offset: up to 100 expositions of this type on one page.
        String url = getString(R.string.api_host) + getString(R.string.api_get_exposition_list) + lang + "/" + type + "/100/1/0";
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager window = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        window.getDefaultDisplay().getMetrics(metrics);
        // Pixel width of the default display, sent as w in each image URL.
        screenWidth = metrics.widthPixels;
        Request request = new Request();
        request.setCache(true);
        request.setUrl(url);
        request.setMethod(1);
        // Cached with lifetime type 1, so an answer is reused for an hour.
        request.setType(1);
        AsyncConnection connection = new AsyncConnection();
        // The activity is the context for the connectivity check and the cache.
        connection.setContext(activity);
        connection.setListenerInterface(this);
        connection.execute(request);
        return rootView;
    }

    /**
     * Rows are built only for status "ok". As in MainFragment, a missing key or a fragment that
     * was detached before the answer came is only printed.
     */
    @Override
    public void SuccessLoadData(Response response) {
        try {
            JSONObject json = response.getJsonResponse();
            if (json.getString("status").equals("ok")) {
                JSONArray exposition = json.getJSONArray("exposition");
                LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                LinearLayout list = (LinearLayout) rootView.findViewById(R.id.list_container);
                // The two fonts are created once per answer and shared by all rows.
                Typeface titleTypeface = Typeface.createFromAsset(activity.getAssets(), "fonts/leiturasans_grot_1.otf");
                Typeface authorTypeface = Typeface.createFromAsset(activity.getAssets(), "fonts/leiturasans-grot_3.otf");
                for (int i = 0; i < exposition.length(); i++) {
                    // Each array entry is wrapped in an ExpositionModel, whose getters supply the
                    // row text, image and extras.
                    final ExpositionModel item = new ExpositionModel(exposition.getJSONObject(i));
                    View row = inflater.inflate(R.layout.exposition_list_item, null);
                    TextView title = (TextView) row.findViewById(R.id.exposition_title);
                    TextView dateLine = (TextView) row.findViewById(R.id.small_title);
                    TextView authors = (TextView) row.findViewById(R.id.author);
                    UrlImageView image = (UrlImageView) row.findViewById(R.id.image_view);

                    // The same rules as a MainFragment page: one author line only when the list
                    // has no ';', "//" pairs in italics, and " - finish" only for a real finish
                    // date.
                    if (item.getArtistList().split(";").length == 1) {
                        // "A;B" splits into two parts and leaves the line as the layout has it.
                        // "A;" gives one part, because split drops trailing empty strings, so "A;"
                        // is shown as it stands.
                        authors.setText(item.getArtistList());
                        authors.setVisibility(View.VISIBLE);
                        authors.setTypeface(authorTypeface);
                    }
                    // "Show //Name//" becomes "SHOW <I>NAME</I>" before Html.fromHtml reads the
                    // tags. Its text is then given letter spacing 10.
                    title.setText(Helpers.applyLetterSpacing(Html.fromHtml(item.getTitle().replaceAll("(//)(.*?)(//)", "<i>$2</i>").toUpperCase()).toString(), 10), TextView.BufferType.SPANNABLE);
                    title.setTypeface(titleTypeface);
                    String date = item.getStartAt().trim();
                    // "F" is appended only when it is neither blank nor the text "null". Start "S"
                    // with finish "F" shows "S - F"; the finish is appended untrimmed.
                    if (item.getFinishAt() != null && !item.getFinishAt().trim().equals("") && !item.getFinishAt().trim().equals("null")) {
                        date += " - " + item.getFinishAt();
                    }
                    dateLine.setText(Helpers.applyLetterSpacing(date, 10), TextView.BufferType.SPANNABLE);

                    // The spinner is made INVISIBLE, so it keeps its space in the row.
                    image.setListener(new LoadEndListener() {
                        @Override
                        public void imageLoaded(ImageView imageView) {
                            ((View) imageView.getParent()).findViewById(R.id.progressBar).setVisibility(View.INVISIBLE);
                        }
                    });
                    // This URL has no type parameter and takes the image id from the model, unlike
                    // the works list.
                    image.setUrl(getString(R.string.api_host) + getString(R.string.image_url) + "?file=" + item.getMediaFileName() + "&id=" + item.getImageID() + "&w=" + screenWidth);

                    row.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(activity, ExpositionDetailActivity.class);
                            intent.putExtra("id", item.getId());
                            intent.putExtra("description", item.getDescription());
                            intent.putExtra("image", item.getImageID());
                            intent.putExtra("file", item.getMediaFileName());
                            intent.putExtra("partners", item.getPartners());
                            // Sends the type that was read in onCreateView.
                            intent.putExtra("type", type);
                            startActivity(intent);
                        }
                    });
                    // Rows are appended in array order.
                    list.addView(row);
                }
                // The loader is hidden only after every row is built. Another status or an
                // exception leaves it showing.
                rootView.findViewById(R.id.dataLoader).setVisibility(View.INVISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Nothing is done; the loader stays visible.
     */
    @Override
    public void ErrorLoadData(Response response) {

    }

    /**
     * Nothing is done; the loader stays visible.
     */
    @Override
    public void NoConnection() {

    }
}
