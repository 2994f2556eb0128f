/*
 * Shows one news item fetched by id. onCreate reads the "news_id" extra, sets up the header and
 * share button, and starts an AsyncConnection request. The result comes back through
 * SuccessLoadData(Response), which hands the JSON to SuccessLoadData(JSONObject); that handler
 * fills the title, HTML body and image flipper, sizes the share panel from screen height and
 * density, and wires the three network buttons. shareButtonClick slides that panel by endMargin
 * and flips shareIsOpen, which onBackPressed checks so that Back closes an open panel first. Each
 * share method gathers ACTION_SEND intents for installed apps whose package name contains a
 * keyword, adds a Facebook sharer link, logs a tracker event and opens a chooser.
 */
package com.lanbetra.mocak.NewsActivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Html;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.lanbetra.mocak.Communication.AsyncConnection;
import com.lanbetra.mocak.Communication.CommunicationListenerInterface;
import com.lanbetra.mocak.Communication.ConnectionListenerInterface;
import com.lanbetra.mocak.Communication.Request;
import com.lanbetra.mocak.Communication.Response;
import com.lanbetra.mocak.Debuger.Log;
import com.lanbetra.mocak.Helpers;
import com.lanbetra.mocak.R;
import com.lanbetra.mocak.Views.UrlImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailsNewsActivity extends Activity implements ConnectionListenerInterface, View.OnClickListener, CommunicationListenerInterface {
    /**
     * Pixel allowances added back to the negated screen height in SuccessLoadData, chosen by
     * density bucket; densities other than these three use the medium value.
     */
    private static final int LOW_DPI_STATUS_BAR_HEIGHT = 44;
    private static final int MEDIUM_DPI_STATUS_BAR_HEIGHT = 55;
    private static final int HIGH_DPI_STATUS_BAR_HEIGHT = 63;
    /**
     * Defaults to 0 when the extra is absent, and is appended unchanged to the request URL.
     */
    private int newsID;
    private int screenWidth;
    /**
     * Changed only in the animation-end callbacks, so it flips when the 400 ms slide finishes, not
     * when the tap happens.
     */
    private boolean shareIsOpen = false;
    /**
     * Set from the loaded news JSON; the share methods append it to their link, and Java string
     * concatenation writes "null" if it is still unset.
     */
    private String permalink;
    private LinearLayout shareContainer;
    /**
     * Negative offset equal to minus the screen height plus the density allowance, e.g. 800 px
     * tall at 240 dpi gives -800 + 63 = -737; it stays 0 until a successful load sets it.
     */
    private int endMargin;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.details_news_activity);
        TextView headerName = (TextView) findViewById(R.id.menu_header_name);
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/leiturasans-grot_4.otf");
        headerName.setTypeface(tf);

        // Letter spacing 20 here, while the list screen uses 30 for the same header string.
        headerName.setText(Helpers.applyLetterSpacing(getString(R.string.news), 20), TextView.BufferType.SPANNABLE);
        newsID = this.getIntent().getIntExtra("news_id", 0);
        
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        // Pixel width is passed as the w query parameter of every image URL built in
        // SuccessLoadData.
        screenWidth = metrics.widthPixels;
        
        shareContainer = (LinearLayout) findViewById(R.id.share_container);
        
        ImageView shareButton = (ImageView) findViewById(R.id.share_button);
        shareButton.setOnClickListener(this);
        shareButton.setVisibility(View.VISIBLE);
        // The id goes straight after the endpoint path, e.g. host + path + "42".
        String url = getString(R.string.api_host) + getString(R.string.api_get_news) + newsID;
        Request request = new Request();
        request.setType(1);
        request.setUrl(url);
        request.setMethod(1);
        request.setCache(true);

        AsyncConnection connection = new AsyncConnection();
        connection.setContext(this);
        connection.setListenerInterface(this);
        // execute runs asynchronously, so onCreate returns before any news is shown and the
        // dataLoader view stays visible until SuccessLoadData hides it.
        connection.execute(request);

    }
    
    @Override
    public void onBackPressed()
    {
    	// While the panel is open, Back slides it shut instead of leaving; a later Back, once the
    	// panel is closed, finishes the activity.
    	if(shareIsOpen){
    		shareButtonClick();
    	} else {
    		super.onBackPressed();
    	}
    }

    @Override
    public void SuccessLoadData(JSONObject data) {
        // Any missing key throws JSONException, which is only printed, so the steps after the
        // failing one do not run, including hiding the loader.
        try {
            String status = data.getString("status");
            Log.d("JSON", data.toString());
            // A status other than "ok" is ignored without any message.
            if (status.equals("ok")) {
                Typeface tf1 = Typeface.createFromAsset(getAssets(), "fonts/leiturasans_grot_1.otf");
                Typeface tf2 = Typeface.createFromAsset(getAssets(), "fonts/leiturasans_grot_2.otf");
                JSONObject news = data.getJSONObject("news");
                TextView titleNews = (TextView) findViewById(R.id.title_news);
                TextView descriptionNews = (TextView) findViewById(R.id.description);
                ViewFlipper imageFlipper = (ViewFlipper) findViewById(R.id.flipper_view);
                String titleDate = news.getString("updated_at");
                // Shows the updated_at value, a CRLF, then the title with every "//" removed and
                // uppercased, e.g. "a //b// c" becomes "A B C".
                titleNews.setText(titleDate + "\r\n" + news.getString("title").replaceAll("//", "").toUpperCase());
                // The analytics screen name uses the same stripped title, but not uppercased.
                Helpers.sendScreenInformation("DetailsNews: " + news.getString("title").replaceAll("//", ""),this);
                // Content is parsed as HTML, so its tags become styled spans rather than literal
                // text.
                descriptionNews.setText(Html.fromHtml(news.getString("content")));
                descriptionNews.setAutoLinkMask(Linkify.WEB_URLS);
                descriptionNews.setLinksClickable(true);
                
                titleNews.setTypeface(tf1);
                descriptionNews.setTypeface(tf2);
                permalink = news.getString("permalink");

                // Adds one resizing UrlImageView per image entry, in array order, each built from
                // file name, id and width, e.g. "?file=x.jpg&id=7&w=720"; an empty array leaves
                // the flipper empty.
                JSONArray images = news.getJSONArray("images");
                for (int i = 0; i < images.length(); i++) {
                    UrlImageView imageView = new UrlImageView(getApplicationContext());
                    imageView.setResizeImage(true);
                    JSONObject image = images.getJSONObject(i);
                    imageView.setUrl(getString(R.string.api_host) + getString(R.string.image_url) + "?file=" + image.getString("media_file_name") + "&id=" + image.getString("id") + "&w=" + screenWidth);
                    imageFlipper.addView(imageView);
                }
                DisplayMetrics metrics = getResources().getDisplayMetrics();
                Math.round(15 * (metrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
 
                // For example, an xhdpi screen matches no case and takes the default, which gives
                // the same result as 160 dpi.
                switch (metrics.densityDpi) {
                    case DisplayMetrics.DENSITY_HIGH: // 240dpi
                        endMargin = metrics.heightPixels*(-1) + HIGH_DPI_STATUS_BAR_HEIGHT;
                        break;
                    case DisplayMetrics.DENSITY_MEDIUM: // 160dpi
                        endMargin = metrics.heightPixels*(-1) + MEDIUM_DPI_STATUS_BAR_HEIGHT;
                        break;
                    case DisplayMetrics.DENSITY_LOW: // 120dpi
                        endMargin = metrics.heightPixels*(-1) + LOW_DPI_STATUS_BAR_HEIGHT;
                        break;
                    default:
                    		endMargin = metrics.heightPixels*(-1) + MEDIUM_DPI_STATUS_BAR_HEIGHT;
                }
                
                // The panel height is the positive value, screen height minus the allowance, e.g.
                // 737 px, so a translation by endMargin moves it up by exactly its own height.
                shareContainer.getLayoutParams().height = endMargin*(-1);
                
                // The three network buttons get listeners only after a successful load; before
                // that, only the main share button reacts.
                findViewById(R.id.share_twitter).setOnClickListener(this);
                findViewById(R.id.share_facebook).setOnClickListener(this);
                findViewById(R.id.share_google).setOnClickListener(this);

                findViewById(R.id.dataLoader).setVisibility(View.INVISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing, so after a failed load the dataLoader view stays visible.
     */
    @Override
    public void ErrorLoadData(String data) {
    }

    @Override
    public void onClick(View v) {
    	// Dispatches by view id; the main share button is registered in onCreate and the three
    	// network buttons in SuccessLoadData.
    	switch(v.getId()){
    		case R.id.share_button:
    			shareButtonClick();
    		break;
    		case R.id.share_facebook:
    			shareFacebook();
    		break;
    		case R.id.share_twitter:
    			shareNewsOnTwitter();
    		break;
    		case R.id.share_google:
    			shareGoogle();
    		break;
    		default:
    		break;
    	}
    }
    
    /**
     * Both directions animate from 0 to a target offset and then, in onAnimationEnd, set the real
     * top margin so the panel stays where the slide ended: opening moves by endMargin and sets
     * that margin, and closing moves by -endMargin and resets the margin to zero.
     */
    protected void shareButtonClick(){
    	if(shareIsOpen){
        	// An open panel already sits endMargin away through its margin, so translating by
        	// -endMargin, e.g. +737 px, brings it back to the closed spot before the margin is
        	// cleared.
        	TranslateAnimation translate = new TranslateAnimation(0, 0, 0, -endMargin);
        	translate.setDuration(400);
        	translate.setAnimationListener(new Animation.AnimationListener()
        	{
        		public void onAnimationStart(Animation animation) {}
        		public void onAnimationEnd(Animation animation) {
        			LinearLayout.LayoutParams buttonLayoutParams = (LinearLayout.LayoutParams) shareContainer.getLayoutParams();   
        			buttonLayoutParams.setMargins(0,0,0,0);
        			shareContainer.setLayoutParams(buttonLayoutParams);
        			shareIsOpen = false;
        		}
        		public void onAnimationRepeat(Animation animation) {}
        	});
        	shareContainer.clearAnimation();
        	shareContainer.startAnimation(translate);
        } else {
        	TranslateAnimation translate = new TranslateAnimation(0, 0, 0, endMargin);
        	translate.setDuration(400);
        	translate.setAnimationListener(new Animation.AnimationListener()
        	{
        		public void onAnimationStart(Animation animation) {}
        		public void onAnimationEnd(Animation animation) {
        			shareContainer.clearAnimation();
        			LinearLayout.LayoutParams buttonLayoutParams = (LinearLayout.LayoutParams) shareContainer.getLayoutParams();   
        			buttonLayoutParams.setMargins(0,endMargin,0,0);
        			shareContainer.setLayoutParams(buttonLayoutParams);
        			shareIsOpen = true;
        		}
        		public void onAnimationRepeat(Animation animation) {}
        	});
        	shareContainer.clearAnimation();
        	shareContainer.startAnimation(translate);
        }
    }

    /**
     * Collects text ACTION_SEND intents for installed apps whose package contains "google", each
     * with the title view text as subject and the share link as text. It then appends a browser
     * intent for the Facebook sharer URL, so remove(0) has an element even when no package
     * matches. The first intent becomes the chooser's main target, and the rest go in
     * EXTRA_INITIAL_INTENTS.
     */
    public void shareGoogle(){
        try {
			String shareLink = "http://gallery.example/" + this.permalink;

			List<Intent> targetedShareIntents = new ArrayList<Intent>();

			Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
			shareIntent.setType("text/plain");
			List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(shareIntent, 0);

			if (!resInfo.isEmpty()) {
				for (ResolveInfo resolveInfo : resInfo) {
					String packageName = resolveInfo.activityInfo.packageName;
					// matches() must cover the whole name, so the (.)* on each side turns it into
					// a case-sensitive contains test; "com.google.android.apps.plus" passes.
					if (packageName.matches("(.)*google(.)*")){
						Intent targetedShareIntent = new Intent(android.content.Intent.ACTION_SEND);
						targetedShareIntent.setType("text/plain");
						// The subject is the title view's text, which includes the date line set
						// in SuccessLoadData.
						targetedShareIntent.putExtra(Intent.EXTRA_SUBJECT, ((TextView)findViewById(R.id.title_news)).getText());
						targetedShareIntent.putExtra(Intent.EXTRA_TEXT, shareLink);
						targetedShareIntent.setPackage(packageName);
						targetedShareIntents.add(targetedShareIntent);
					}
				}
			}

			// The event label carries the same title text, prefixed with the network name.
			EasyTracker easyTracker = EasyTracker.getInstance(getApplicationContext());
            easyTracker.send(MapBuilder
	            .createEvent("ui_action",     // Event category (required)
	                         "button_press",  // Event action (required)
	                         "share_news_google: " + ((TextView)findViewById(R.id.title_news)).getText(),   // Event label
	                         null)            // Event value
	            .build()
	        );
            
			String shareFace = "http://www.facebook.com/sharer.php?u=" + shareLink;

			try {
				Intent faceShare = new Intent(Intent.ACTION_VIEW);

				faceShare.setData(Uri.parse(shareFace));
				targetedShareIntents.add(faceShare);
			}
			catch (Exception e) {
				System.out.print(e.getMessage());
			}

			// Entries from EXTRA_INITIAL_INTENTS are listed in addition to the targets resolved
			// for the main intent.
			Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), "Wybierz aplikację do share");
			chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, 
					targetedShareIntents.toArray(new Parcelable[]{}));

			startActivity(chooserIntent);

		}catch (NullPointerException e){
			e.printStackTrace();
		}
    }
    
	/**
	 * Same sequence as shareGoogle, using the keyword "facebook"; with the Facebook app installed,
	 * the chooser offers it alongside the sharer page.
	 */
	public void shareFacebook(){
		try {
			String shareLink = "http://gallery.example/" + this.permalink;

			List<Intent> targetedShareIntents = new ArrayList<Intent>();

			Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
			shareIntent.setType("text/plain");
			List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(shareIntent, 0);

			if (!resInfo.isEmpty()) {
				for (ResolveInfo resolveInfo : resInfo) {
					String packageName = resolveInfo.activityInfo.packageName;
					if (packageName.matches("(.)*facebook(.)*")){
						Intent targetedShareIntent = new Intent(android.content.Intent.ACTION_SEND);
						targetedShareIntent.setType("text/plain");
						targetedShareIntent.putExtra(Intent.EXTRA_SUBJECT, ((TextView)findViewById(R.id.title_news)).getText());
						targetedShareIntent.putExtra(Intent.EXTRA_TEXT, shareLink);
						targetedShareIntent.setPackage(packageName);
						targetedShareIntents.add(targetedShareIntent);
					}
				}
			}

			EasyTracker easyTracker = EasyTracker.getInstance(getApplicationContext());
            easyTracker.send(MapBuilder
	            .createEvent("ui_action",     // Event category (required)
	                         "button_press",  // Event action (required)
	                         "share_news_facebook: " + ((TextView)findViewById(R.id.title_news)).getText(),   // Event label
	                         null)            // Event value
	            .build()
	        );
            
			String shareFace = "http://www.facebook.com/sharer.php?u=" + shareLink;

			try {
				Intent faceShare = new Intent(Intent.ACTION_VIEW);

				faceShare.setData(Uri.parse(shareFace));
				targetedShareIntents.add(faceShare);
			}
			catch (Exception e) {
				System.out.print(e.getMessage());
			}

			Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), "Wybierz aplikację do share");
			chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, 
					targetedShareIntents.toArray(new Parcelable[]{}));

			startActivity(chooserIntent);

		}catch (NullPointerException e){
			e.printStackTrace();
		}
	}
    
    /**
     * Same sequence with the keyword "twitter"; the appended browser intent is the Facebook sharer
     * URL, as in the other two methods.
     */
    private void shareNewsOnTwitter(){
		try {
			String shareLink = "http://gallery.example/" + this.permalink;

			List<Intent> targetedShareIntents = new ArrayList<Intent>();

			Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
			shareIntent.setType("text/plain");
			List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(shareIntent, 0);

			if (!resInfo.isEmpty()) {
				for (ResolveInfo resolveInfo : resInfo) {
					String packageName = resolveInfo.activityInfo.packageName;
					if (packageName.matches("(.)*twitter(.)*")){
						Intent targetedShareIntent = new Intent(android.content.Intent.ACTION_SEND);
						targetedShareIntent.setType("text/plain");
						targetedShareIntent.putExtra(Intent.EXTRA_SUBJECT, ((TextView)findViewById(R.id.title_news)).getText());
						targetedShareIntent.putExtra(Intent.EXTRA_TEXT, shareLink);
						targetedShareIntent.setPackage(packageName);
						targetedShareIntents.add(targetedShareIntent);
					}
				}
			}

			EasyTracker easyTracker = EasyTracker.getInstance(getApplicationContext());
            easyTracker.send(MapBuilder
	            .createEvent("ui_action",     // Event category (required)
	                         "button_press",  // Event action (required)
	                         "share_news_twitter: " + ((TextView)findViewById(R.id.title_news)).getText(),   // Event label
	                         null)            // Event value
	            .build()
	        );
            
			String shareFace = "http://www.facebook.com/sharer.php?u=" + shareLink;

			try {
				Intent faceShare = new Intent(Intent.ACTION_VIEW);

				faceShare.setData(Uri.parse(shareFace));
				targetedShareIntents.add(faceShare);
			}
			catch (Exception e) {
				System.out.print(e.getMessage());
			}

			Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), "Wybierz aplikację do share");
			chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, 
					targetedShareIntents.toArray(new Parcelable[]{}));

			startActivity(chooserIntent);

		}catch (NullPointerException e){
			e.printStackTrace();
		}
	}

    /**
     * AsyncConnection callback; it unwraps the JSON and reuses the JSONObject handler, so both
     * callback paths render the same way.
     */
    @Override
	public void SuccessLoadData(Response response) {
    	this.SuccessLoadData(response.getJsonResponse());
	}

	@Override
	public void ErrorLoadData(Response response) {
	}

	/**
	 * Does nothing; when there is no connection the screen stays in its loading state.
	 */
	@Override
	public void NoConnection() {
	}
}
