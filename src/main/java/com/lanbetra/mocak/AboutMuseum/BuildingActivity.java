/*
 * Shows the building page of the about-museum section. onCreate reads the saved language (default
 * "pl"), starts an AsyncConnection request to the building endpoint for that language, stores the
 * screen width and styles both headers. Results come back through the listener callbacks. The
 * Response variant unwraps its JSON and passes it to the JSONObject variant, which builds the
 * page. That builder appends each text paragraph, followed by the image at the same index when one
 * exists, to the container, then hides the loader.
 */
package com.lanbetra.mocak.AboutMuseum;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.util.Linkify;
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
import com.lanbetra.mocak.Communication.ConnectionListenerInterface;
import com.lanbetra.mocak.Communication.Request;
import com.lanbetra.mocak.Communication.Response;
import com.lanbetra.mocak.Debuger.Log;
import com.lanbetra.mocak.Helpers;
import com.lanbetra.mocak.R;
import com.lanbetra.mocak.Views.LoadEndListener;
import com.lanbetra.mocak.Views.UrlImageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuildingActivity extends Activity
						      implements ConnectionListenerInterface, CommunicationListenerInterface
{
	/**
	 * Display width in pixels, set in onCreate and sent as the w value of every image URL built in
	 * SuccessLoadData.
	 */
	private int screenWidth;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.building);
		SharedPreferences preferences = getSharedPreferences("mocak_prefs", Context.MODE_PRIVATE);
		String lang = preferences.getString("lang", "pl");
		// Endpoint is host, then building path, then the language code, e.g. lang "en" ends the
		// URL with "en".
		String url = getString(R.string.api_host) + getString(R.string.api_get_building) + lang;
		Request request = new Request();
		request.setType(1);
		request.setUrl(url);
		request.setMethod(1);
		request.setCache(true);
		AsyncConnection connection = new AsyncConnection();
		connection.setContext(this);
		connection.setListenerInterface(this);
		connection.execute(request);
		// Reads the default display's metrics only to get the width passed to the image requests.
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager window = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		window.getDefaultDisplay().getMetrics(metrics);
		screenWidth = metrics.widthPixels;
		TextView secondHeader = (TextView)findViewById(R.id.second_header);
		secondHeader.setText(Helpers.applyLetterSpacing(getString(R.string.building), 8), TextView.BufferType.SPANNABLE);
		Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/leiturasans_grot_1.otf");
		secondHeader.setTypeface(typeface);
		Helpers.sendScreenInformation("BuildingActivity", this);
		TextView headerName = (TextView)findViewById(R.id.menu_header_name);
		Typeface face = Typeface.createFromAsset(getAssets(), "fonts/leiturasans-grot_4.otf");
		headerName.setTypeface(face);
		headerName.setText(Helpers.applyLetterSpacing(getString(R.string.about_museum), 30), TextView.BufferType.SPANNABLE);
	}


	@Override
	public void NoConnection() { }


	/**
	 * Adds views only when status is "ok": content.content holds HTML paragraphs and
	 * content.images holds image objects or nulls at matching indexes. Any other status adds
	 * nothing but still hides the loader. A JSONException stops the loop with the views added so
	 * far kept and the loader left visible.
	 */
	@Override
	public void SuccessLoadData(JSONObject json)
	{
		try
		{
			if(json.getString("status").equals("ok"))
			{
				JSONObject content = json.getJSONObject("content");
				JSONArray images = content.getJSONArray("images");
				JSONArray text = content.getJSONArray("content");
				Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/leiturasans_grot_1.otf");
				LinearLayout layout = (LinearLayout)findViewById(R.id.container_view);
				LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// Loops over the text array only, so image i follows paragraph i. For example,
				// texts [a, b] with images [null, x] give a, b, x, and an images array shorter
				// than the text reads as null for the missing indexes.
				for(int i = 0; i < text.length(); i++)
				{
					TextView textView = new TextView(this);
					// The auto-link mask is set before setText because links are found when the
					// text is set.
					textView.setAutoLinkMask(Linkify.WEB_URLS);
					textView.setLinksClickable(true);
					textView.setText(Html.fromHtml(text.getString(i)));
					textView.setTypeface(typeface);
					textView.setTextSize(15);
					textView.setLineSpacing(1.2f, 1.2f);
					textView.setTextColor(Color.rgb(47, 47, 47));
					layout.addView(textView);
					if(!images.isNull(i))
					{
						JSONObject img = images.getJSONObject(i);
						// Wrapper layout holds the image and a progress bar; it is inflated
						// without a parent so it can be added to the container below.
						View v = inflater.inflate(R.layout.image_view_with_preloader, null);
						UrlImageView imageView = (UrlImageView)v.findViewById(R.id.image_view);
						imageView.setListener(new LoadEndListener()
						{
							@Override
							public void imageLoaded(ImageView imageView)
							{
								// When loading ends, the wrapper that holds the image removes its
								// own progress bar.
								ViewManager container = ((ViewManager)imageView.getParent());
								container.removeView(((View)imageView.getParent()).findViewById(R.id.progressBar));
							}
						});
						imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
						// For example, file a.jpg, id 7 and width 1080 give
						// ...?file=a.jpg&id=7&w=1080.
						imageView.setUrl(getString(R.string.api_host) + getString(R.string.image_url) +
							"?file=" + img.getString("media_file_name") + "&id=" + img.getString("id") + "&w=" + screenWidth);
						layout.addView(v);
					}
				}
			}
			findViewById(R.id.dataLoader).setVisibility(View.INVISIBLE);
		}
		catch(JSONException e)
		{
			e.printStackTrace();
		}
	}


	@Override
	public void ErrorLoadData(String e)
	{
		Log.d("error", e);
	}


	/**
	 * Unwraps the Response and reuses the JSONObject handler.
	 */
	@Override
	public void SuccessLoadData(Response response)
	{
		SuccessLoadData(response.getJsonResponse());
	}


	@Override
	public void ErrorLoadData(Response response)
	{

	}
}
