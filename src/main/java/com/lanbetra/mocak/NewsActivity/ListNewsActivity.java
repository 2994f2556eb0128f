/*
 * Shows a paged list of news, requesting four items per page in the saved language and appending
 * one tappable row per item as the user nears the bottom. onCreate builds the first page URL and
 * starts the request. SuccessLoadData(Response) forwards to SuccessLoadData(JSONObject), which
 * inflates the rows, records total_page and advances currentPage. onScrollChanged asks for another
 * page only while dataIsLoad is false and currentPage has not passed totalPage, which keeps
 * scroll-triggered loads to one at a time. Tapping a row opens DetailsNewsActivity with the row's
 * view id as the news id.
 */
package com.lanbetra.mocak.NewsActivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanbetra.mocak.Communication.AsyncConnection;
import com.lanbetra.mocak.Communication.CommunicationListenerInterface;
import com.lanbetra.mocak.Communication.ConnectionListenerInterface;
import com.lanbetra.mocak.Communication.Request;
import com.lanbetra.mocak.Communication.Response;
import com.lanbetra.mocak.Helpers;
import com.lanbetra.mocak.Model.NewsListItemModel;
import com.lanbetra.mocak.R;
import com.lanbetra.mocak.Views.CustomScrollView;
import com.lanbetra.mocak.Views.LoadEndListener;
import com.lanbetra.mocak.Views.ScrollViewListener;
import com.lanbetra.mocak.Views.UrlImageView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListNewsActivity extends Activity implements ConnectionListenerInterface, View.OnClickListener, ScrollViewListener, CommunicationListenerInterface {

    /**
     * The next page to request, counted from 1; SuccessLoadData increments it after every
     * response, including ones whose status is not "ok".
     */
    private int currentPage = 1;
    private static int itemCountPerPage = 4;
    private String lang = "pl";
    /**
     * Stays 0 until an "ok" response arrives, so no scroll-triggered load happens before the first
     * page succeeds.
     */
    private int totalPage = 0;
    /**
     * Set when a scroll-triggered request starts, and cleared by SuccessLoadData and
     * ErrorLoadData(String); the first load in onCreate does not set it.
     */
    private boolean dataIsLoad = false;
	private ArrayList<NewsListItemModel> newsListItemModel;
	private int screenWidth;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_news_activity);
        TextView headerName = (TextView) findViewById(R.id.menu_header_name);
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/leiturasans-grot_4.otf");
        headerName.setTypeface(tf);
        
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        
        headerName.setText(Helpers.applyLetterSpacing(getString(R.string.news), 30), TextView.BufferType.SPANNABLE);
        
        SharedPreferences preferences = getSharedPreferences("mocak_prefs", MODE_PRIVATE);
        this.lang = preferences.getString("lang", "pl");
        // URL shape is host + list path + lang/page/count, e.g. ".../pl/1/4".
        String url = getString(R.string.api_host) + getString(R.string.api_get_news_list) + lang + "/" + this.currentPage + "/" + itemCountPerPage;
		this.newsListItemModel = new ArrayList<NewsListItemModel>();
        loadData(url);

        // Registered after the first request starts; scroll events before its reply see totalPage
        // 0 and load nothing.
        CustomScrollView scroll = (CustomScrollView) findViewById(R.id.scroll_view_container);
        scroll.setScrollViewListener(this);
        Helpers.sendScreenInformation("ListNewsActivity",this);
    }
    
    private void loadData(String url){
        Request request = new Request();
        request.setType(1);
        request.setUrl(url);
        request.setMethod(1);
        request.setCache(true);

        AsyncConnection connection = new AsyncConnection();
        connection.setContext(this);
        connection.setListenerInterface(this);
        connection.execute(request);
    }

    @Override
    public void SuccessLoadData(JSONObject data) {
        // Defaults to "error" so that a missing status skips the rows but still runs the reset
        // steps at the end.
        String status = "error";
        try {
            status = data.getString("status");
        } catch (JSONException e) {}
        LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        LinearLayout container = (LinearLayout) findViewById(R.id.list_container);
        Typeface tf1 = Typeface.createFromAsset(getAssets(), "fonts/leiturasans_grot_1.otf");
        Typeface.createFromAsset(getAssets(), "fonts/leiturasans_grot_2.otf");
        if (status.equals("ok")) {
            try {
                totalPage = data.getInt("total_page");
                JSONArray news = data.getJSONArray("news");
                for (int i = 0; i < news.length(); i++) {
					// Each pair of markers is replaced on its own, so "a //b// c //d//" italicizes b
					// and d; a "//" right after ":", as in "http://", is no marker. In the title,
					// uppercasing after replacement yields "<I>", which Html.fromHtml still treats
					// as italics.
					NewsListItemModel model = new NewsListItemModel(news.getJSONObject(i));
                    
                    View v = inflater.inflate(R.layout.list_news_list_item, null);
                    
                    // With a usable date, the date view is filled; otherwise it keeps its layout
                    // text, and both branches set the same title.
                    if (model.getUpdatedAt() != "" && !model.getUpdatedAt().equals("null")) {
                    	((TextView) v.findViewById(R.id.title_news)).setText(Html.fromHtml(model.getTitle().replaceAll("(?<!:)(//)(.*?)(?<!:)(//)", "<i>$2</i>").toUpperCase()));
                    	((TextView) v.findViewById(R.id.date_news)).setText(model.getUpdatedAt());
					} else {
                        ((TextView) v.findViewById(R.id.title_news)).setText(Html.fromHtml(model.getTitle().replaceAll("(?<!:)(//)(.*?)(?<!:)(//)", "<i>$2</i>").toUpperCase()));
                    }

                    ((TextView) v.findViewById(R.id.title_news)).setTypeface(tf1);
                    ((TextView) v.findViewById(R.id.date_news)).setTypeface(tf1);
                    ((TextView) v.findViewById(R.id.description)).setText(Html.fromHtml(model.getDescription().replaceAll("(?<!:)(//)(.*?)(?<!:)(//)", "<i>$2</i>")));
                    ((TextView) v.findViewById(R.id.description)).setTypeface(tf1);

                    String imageUrl = model.getImage();
                    // An empty image name leaves the row's image and its progress bar untouched;
                    // otherwise the load listener hides the progressBar inside the image's parent,
                    // which is the row's own spinner and not the screen-wide one.
                    if (!imageUrl.equals("")) {
                        imageUrl.replaceAll("\\.", "_original.");
                        ((UrlImageView) v.findViewById(R.id.news_image)).setResizeImage(false);
                        ((UrlImageView) v.findViewById(R.id.news_image)).setListener(new LoadEndListener(){
                        	@Override
                        	public void imageLoaded(ImageView view){
                        		((View)view.getParent()).findViewById(R.id.progressBar).setVisibility(View.INVISIBLE);
                        	}
                        });
                        ((UrlImageView) v.findViewById(R.id.news_image)).setUrl(getString(R.string.api_host) + getString(R.string.image_url) + "?file=" + model.getImage() + "&id=" + model.getImageID() + "&w=" + screenWidth);
                    }
                    // onClick reads this id back and sends it as "news_id".
                    v.setId(model.getId());
                    v.setOnClickListener(this);

                    container.addView(v);
					this.newsListItemModel.add(model);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Runs after every reply, ok or not, hiding both loaders and moving to the next page;
        // after page 1 arrives, the next scroll asks for page 2.
        dataIsLoad = false;
        findViewById(R.id.progressBar).setVisibility(View.INVISIBLE);
        findViewById(R.id.dataLoader).setVisibility(View.INVISIBLE);
        currentPage = currentPage + 1;
    }

    @Override
    public void ErrorLoadData(String data) {
        dataIsLoad = false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        Intent intent = new Intent(this, DetailsNewsActivity.class);
        intent.putExtra("news_id", id);
        startActivity(intent);
    }

    @Override
    public void onScrollChanged(CustomScrollView scrollView, int x, int y, int oldx, int oldy) {
        int scrollSize = scrollView.getChildAt(0).getHeight();
        scrollView.setVerticalFadingEdgeEnabled(false);
        // Fires within 40 px of the bottom; with a 2000 px child and an 800 px viewport, any y
        // above 1160 qualifies.
        if (scrollView.getHeight() + y > scrollSize - 40) { //here we are getting "Bottom of LinearLayout"

                if (!dataIsLoad && currentPage <= totalPage) {

                    dataIsLoad = true;
                    findViewById(R.id.progressBar).setVisibility(View.VISIBLE);

                    String url = getString(R.string.api_host) + getString(R.string.api_get_news_list) + this.lang + "/" + this.currentPage + "/" + itemCountPerPage;
                    loadData(url);
                }
        }
    }

	/**
	 * Unwraps the Response so both callback paths share one row-building handler.
	 */
	@Override
	public void SuccessLoadData(Response response) {
		this.SuccessLoadData(response.getJsonResponse());
	}

	/**
	 * Leaves dataIsLoad as it is; only ErrorLoadData(String) clears the flag.
	 */
	@Override
	public void ErrorLoadData(Response response) {
	}

	@Override
	public void NoConnection() {
	}
}
