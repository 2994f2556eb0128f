/*
 * Shows the museum contact page. onCreate loads a header image behind a progress bar, sets fonts
 * and requests contact data for the saved language (default "pl") through AsyncConnection. The
 * JSON callback fills the museum's name, street, e-mail, phone and opening hours, then the e-mail,
 * hours, fax and phone of the first department. Opening-hour keys are split at "-", and
 * loadStringFromResources turns each part into the string resource of that name. The hours
 * themselves come from the server's value. Both e-mail views open a send chooser with the shown
 * address as recipient.
 */
package com.lanbetra.mocak.AboutMuseum;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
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

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactActivity extends Activity
							 implements ConnectionListenerInterface, CommunicationListenerInterface
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_activity);
		UrlImageView main_image = (UrlImageView)findViewById(R.id.main_image_contact);
		main_image.setResizeImage(true);
		// When the header image has loaded, the progress bar beside it is hidden rather than
		// removed.
		main_image.setListener(new LoadEndListener() {
			@Override
			public void imageLoaded(ImageView imageView)
			{
				((View)imageView.getParent()).findViewById(R.id.progressBar).setVisibility(View.INVISIBLE);
			}
		});
		main_image.setUrl("http://museum.example/system/images/2275/ad4882a3f9_large.jpg?1347960801");
		setFonts();
		SharedPreferences preferences = getSharedPreferences("mocak_prefs", Context.MODE_PRIVATE);
		String lang = preferences.getString("lang", "pl");
		String url = getString(R.string.api_host) + getString(R.string.api_get_contact) + lang;
		Request request = new Request();
		request.setType(1);
		request.setUrl(url);
		request.setMethod(1);
		request.setCache(true);
		AsyncConnection connection = new AsyncConnection();
		connection.setContext(this);
		connection.setListenerInterface(this);
		connection.execute(request);
		Helpers.sendScreenInformation("ContactActivity", this);
		TextView headerName = (TextView)findViewById(R.id.menu_header_name);
		Typeface face = Typeface.createFromAsset(getAssets(), "fonts/leiturasans-grot_4.otf");
		headerName.setTypeface(face);
		headerName.setText(Helpers.applyLetterSpacing(getString(R.string.about_museum), 30), TextView.BufferType.SPANNABLE);
		TextView secondHeader = (TextView)findViewById(R.id.second_header);
		secondHeader.setText(Helpers.applyLetterSpacing(getString(R.string.contact), 8), TextView.BufferType.SPANNABLE);
		Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/leiturasans_grot_1.otf");
		secondHeader.setTypeface(typeface);
	}


	/**
	 * Uses font 3 for full_name, time_open_title and office and font 1 for every other listed
	 * view. It needs setContentView to have run so that each findViewById finds its view.
	 */
	private void setFonts()
	{
		Typeface typeface1 = Typeface.createFromAsset(getAssets(), "fonts/leiturasans_grot_1.otf");
		Typeface typeface3 = Typeface.createFromAsset(getAssets(), "fonts/leiturasans-grot_3.otf");
		((TextView)findViewById(R.id.mocak)).setTypeface(typeface1);
		((TextView)findViewById(R.id.full_name)).setTypeface(typeface3);
		((TextView)findViewById(R.id.street_address)).setTypeface(typeface1);
		((TextView)findViewById(R.id.time_open_title)).setTypeface(typeface3);
		((TextView)findViewById(R.id.time_open)).setTypeface(typeface1);
		((TextView)findViewById(R.id.email)).setTypeface(typeface1);
		((TextView)findViewById(R.id.office)).setTypeface(typeface3);
		((TextView)findViewById(R.id.time_open_office)).setTypeface(typeface1);
		((TextView)findViewById(R.id.email_office)).setTypeface(typeface1);
		((TextView)findViewById(R.id.phone)).setTypeface(typeface1);
		((TextView)findViewById(R.id.fax_office)).setTypeface(typeface1);
		((TextView)findViewById(R.id.phone_office)).setTypeface(typeface1);
		((TextView)findViewById(R.id.email_label)).setTypeface(typeface1);
		((TextView)findViewById(R.id.email_office_label)).setTypeface(typeface1);
	}


	@Override
	public void SuccessLoadData(JSONObject json)
	{
		Log.d("error", json.toString());
		// Hiding the loader first means it disappears even when a missing field stops parsing
		// partway and leaves later views unfilled.
		findViewById(R.id.dataLoader).setVisibility(View.INVISIBLE);
		try
		{
			String name = json.getString("name");
			// Splits at the first whitespace only, e.g. "A B C" puts "A" in the mocak view and "B
			// C" in the full name.
			String[] split = name.split("\\s", 2);
			((TextView)findViewById(R.id.mocak)).setText(split[0]);
			((TextView)findViewById(R.id.full_name)).setText(split[1]);
			((TextView)findViewById(R.id.street_address)).setText(json.getString("street"));
			JSONObject contact = json.getJSONObject("contact");
			((TextView)findViewById(R.id.email)).setText(contact.getString("email"));
			findViewById(R.id.email).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					final TextView textView = (TextView)view;
					// ACTION_SEND with text/plain and EXTRA_EMAIL fills in the recipient from the
					// view's current text, and createChooser lets the user pick the sending app.
					Intent email = new Intent(Intent.ACTION_SEND);
					email.setType("text/plain");
					email.putExtra(Intent.EXTRA_EMAIL, new String[] { textView.getText().toString() });
					startActivity(Intent.createChooser(email, ""));
				}
			});
			((TextView)findViewById(R.id.phone)).setText(contact.getString("phone"));
			JSONObject open = contact.getJSONObject("open_hour");
			// Only the first key that keys() returns is used. A key such as "x-y" gives resource
			// lookups for "x" and "y", and the value for that key is appended after a space.
			String k = open.keys().next();
			String[] key = k.split("-");
			((TextView)findViewById(R.id.time_open))
				.setText(loadStringFromResources(key[0]) + "-" + loadStringFromResources(key[1]) + " " +
				open.getString(k));
			// Only the first entry of the department array is shown.
			JSONObject d = json.getJSONArray("department").getJSONObject(0);
			Iterator opKeys = d.getJSONObject("open_hour").keys();
			String k2 = opKeys.next().toString();
			String[] key2 = k2.split("-");
			// For a department key with no dash, the museum's day parts label the hours, while the
			// hours text is still read with the department's own key k2.
			if(key2.length < 2)
				key2 = key;
			((TextView)findViewById(R.id.time_open_office))
				.setText(loadStringFromResources(key2[0]) + "-" + loadStringFromResources(key2[1]) + " " +
				d.getJSONObject("open_hour").getString(k2));
			((TextView)findViewById(R.id.email_office)).setText(d.getString("email"));
			findViewById(R.id.email_office).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					final TextView textView = (TextView)view;
					Intent email = new Intent(Intent.ACTION_SEND);
					email.setType("text/plain");
					email.putExtra(Intent.EXTRA_EMAIL, new String[] { textView.getText().toString() });
					startActivity(Intent.createChooser(email, ""));
				}
			});
			((TextView)findViewById(R.id.fax_office)).setText(d.getString("fax"));
			((TextView)findViewById(R.id.phone_office)).setText(d.getString("phone"));
		}
		catch(JSONException e)
		{
			e.printStackTrace();
		}
	}


	@Override
	public void NoConnection() { }


	@Override
	public void ErrorLoadData(String e)
	{
		Log.d("error", e);
	}


	/**
	 * getIdentifier returns 0 for a name with no string resource in this package, and getString
	 * then throws NotFoundException. The method therefore returns an empty string for an unknown
	 * name, just as it does for null.
	 */
	protected String loadStringFromResources(String s)
	{
		String result = "";
		if(s != null)
		{
			String nazwa = "string";
			String pakiet = getPackageName();
			int id = getResources().getIdentifier(s, nazwa, pakiet); // przy pomocy metody obj. Resources, odszukanie zasobu z kluczem(id)
			try
			{
				result = getResources().getString(id); // przy pomocy Resources i metody getString()
			}
			catch(Resources.NotFoundException exception)
			{
			}
		}
		return result;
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
