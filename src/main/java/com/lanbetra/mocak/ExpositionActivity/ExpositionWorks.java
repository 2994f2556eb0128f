/*
 * Shows the works of one exposition as swipeable pages and keeps the header and share controls in
 * step with them. The works arrive as a JSON array, either from the "exposition" intent extra or,
 * when that is absent or empty, from a cached server request whose reply reaches SuccessLoadData.
 * In both cases the pager adapter is attached only once the array exists, and the page whose id
 * equals the "gallery" extra is selected, or page 0 otherwise. Each page change refreshes the
 * shared permalink, favourite icon, map button and did-you-know button from the selected work. A
 * slide-up panel offers Facebook, Twitter and Google sharing built from permalink, the current
 * work and a cached image file, and a QR scan result can move the pager to another work.
 */
package com.lanbetra.mocak.ExpositionActivity;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.FacebookException;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.LoginButton;
import com.facebook.widget.WebDialog;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.zxing.client.android.CaptureActivity;
import com.lanbetra.mocak.Activity.MapActivity;
import com.lanbetra.mocak.Communication.AsyncConnection;
import com.lanbetra.mocak.Communication.CommunicationListenerInterface;
import com.lanbetra.mocak.Communication.ConnectionListenerInterface;
import com.lanbetra.mocak.Communication.Request;
import com.lanbetra.mocak.Communication.Response;
import com.lanbetra.mocak.Database.WorksDatabase;
import com.lanbetra.mocak.Debuger.Log;
import com.lanbetra.mocak.Fragment.WorksFragment;
import com.lanbetra.mocak.Communication.MD5;
import com.lanbetra.mocak.Helpers;
import com.lanbetra.mocak.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own listener for the server request callbacks and for most header and share clicks,
 * so all these paths share the exposition array, the pager and permalink.
 */
public class ExpositionWorks extends FragmentActivity implements ConnectionListenerInterface, View.OnClickListener, CommunicationListenerInterface
{

    /**
     * Works shown by the pager, one entry per page; getItem reads an entry as a JSONObject, and an
     * entry that is not one sends that page down the lazy-load path. Stays null until the intent
     * extra parses or the server reply arrives.
     */
    private JSONArray exposition;
    private AppSectionPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private int fragmentScreenWidth = 0;
    /**
     * Language code read once in onCreate; getItem picks the Polish biography only for "pl" and
     * the English one for every other value.
     */
    private String lang;
    /**
     * Exposition id from the intent; appended to the works URL and passed to lazily loaded
     * fragments as "exp_id".
     */
    private int id;
    private LinearLayout shareContainer;
    /**
     * Pixel heights subtracted from the screen height per density bucket when sizing the share
     * panel; the medium value also serves any bucket not listed in the switch.
     */
    private static final int LOW_DPI_STATUS_BAR_HEIGHT = 29;
    private static final int MEDIUM_DPI_STATUS_BAR_HEIGHT = 35;
    private static final int HIGH_DPI_STATUS_BAR_HEIGHT = 48;
    private int screenHeight;
    /**
     * Negative pixel offset, minus the screen height plus the status-bar constant. Opening the
     * panel moves it up by this amount and closing moves it back down by the same amount.
     */
    private int endMargin;
    private int moreData;
    private int lastPage;
    private int actualPage = 0;
    /**
     * Permalink of the selected work; every share method appends it to the site address, so it has
     * to be refreshed on each page change.
     */
    private String permalink;

    /**
     * Id sources for pages whose exposition entry is not a JSONObject: position i reads prev[i]
     * while i is below prev.length(), otherwise next[i - prev.length() - 1].
     */
    JSONArray prev;
    JSONArray next;

    /**
     * Facebook SDK helper that must receive this activity's lifecycle calls and activity results
     * to keep the session up to date.
     */
    private UiLifecycleHelper uiHelper;
    /**
     * Session status changes arrive here and are passed on to onSessionStateChange, whose body is
     * empty, so nothing on screen reacts to them directly.
     */
    private Session.StatusCallback calback = new Session.StatusCallback()
    {
        @Override
        public void call(Session session, SessionState state, Exception exception)
        {
            onSessionStateChange(session, state, exception);
        }
    };

    /**
     * Forwarded so the Facebook helper can store its pending session state together with the
     * activity's own saved state.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        uiHelper.onSaveInstanceState(outState);
    }

    private void onSessionStateChange(Session session, SessionState state, Exception exception)
    {
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.works_activity);

        // The helper has to exist before its onCreate receives the saved state;
        // onSaveInstanceState, onResume, onPause, onDestroy and onActivityResult all dereference
        // it later.
        uiHelper = new UiLifecycleHelper(this, calback);
        uiHelper.onCreate(savedInstanceState);

        // Read from the "mocak_prefs" shared preferences, "pl" when unset; the value stays fixed
        // for the life of this activity.
        lang = getSharedPreferences("mocak_prefs", MODE_PRIVATE).getString("lang", "pl");

        // If reading the "id" extra as an int throws ClassCastException, its string form is parsed
        // instead, which throws NumberFormatException for a non-numeric or missing string. Without
        // any extra the int read gives 0.
        try
        {
            id = getIntent().getIntExtra("id", 0);
        }
        catch (ClassCastException e)
        {
            id = Integer.parseInt(getIntent().getStringExtra("id"));
        }

        // Works endpoint for this exposition: the host and path resources followed by the numeric
        // id, e.g. id 12 makes the URL end in "12".
        String url = getString(R.string.api_host) + getString(R.string.api_get_works) + id;

        // The adapter is built here but handed to the pager only once the works array is
        // available, because getCount reads exposition.length().
        pagerAdapter = new AppSectionPagerAdapter(getSupportFragmentManager());
        viewPager = (ViewPager) findViewById(R.id.view_pager);

        // A malformed extra only prints a stack trace and leaves exposition null, which triggers
        // the server request below.
        if (getIntent().hasExtra("exposition"))
        {
            try
            {
                exposition = new JSONArray(getIntent().getStringExtra("exposition"));
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        // no works passed in the intent, load them from the server
        if (exposition == null || exposition.length() == 0)
        {
            // Cached request for the works list; the numeric method and type codes are interpreted
            // by Request and AsyncConnection.
            Request r = new Request();
            r.setCache(true);
            r.setUrl(url);
            r.setMethod(1);
            r.setType(1);
            // The connection reports back through this activity's callbacks, ending in
            // SuccessLoadData(JSONObject), which attaches the adapter on an "ok" reply.
            AsyncConnection request = new AsyncConnection();
            request.setListenerInterface(this);
            request.setContext(this);
            request.execute(r);
        }

        ImageView qrCodeScanner = (ImageView) findViewById(R.id.scan_qr_code);
        qrCodeScanner.setVisibility(View.VISIBLE);
        qrCodeScanner.setOnClickListener(this);

        shareContainer = (LinearLayout) findViewById(R.id.share_container);
        ImageView shareBottom = (ImageView) findViewById(R.id.share_button_bottom);
        shareBottom.setOnClickListener(this);

        findViewById(R.id.header);
        // headerHeight converts 60 dp using xdpi over the default 160 dpi, e.g. an xdpi of 320
        // gives a factor of 2 and 120 px.
        DisplayMetrics metrics = this.getResources().getDisplayMetrics();
        final float HEADER_HEIGHT_DP = 60;
        float dpi = metrics.xdpi / DisplayMetrics.DENSITY_DEFAULT;
        int headerHeight = Math.round(HEADER_HEIGHT_DP*dpi);

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        // getMetrics overwrites the same metrics object that was read from the resources above.
        screenHeight = metrics.heightPixels;

        // Example: a medium-density screen 800 px tall gives endMargin -800 + 35 = -765, so the
        // panel is 765 px tall and opens 765 px upward.
        switch (metrics.densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
                endMargin = -1 * screenHeight+LOW_DPI_STATUS_BAR_HEIGHT;
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                endMargin = -1 * screenHeight+MEDIUM_DPI_STATUS_BAR_HEIGHT;
                break;
            case DisplayMetrics.DENSITY_HIGH:
                endMargin = -1 * screenHeight+HIGH_DPI_STATUS_BAR_HEIGHT;
                break;

            default:
                endMargin = -1 * screenHeight+MEDIUM_DPI_STATUS_BAR_HEIGHT;
        }
        // The panel height is the positive counterpart of endMargin, that is the screen height
        // minus the status-bar allowance.
        shareContainer.getLayoutParams().height=endMargin*-1;
        // A tap anywhere on the panel toggles it, the same as the bottom share button, and the
        // Back key while the panel is open.
        shareContainer.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                shareButtonClick();
            }
        });

        // Each share target routes through onClick; the Facebook button opens the SDK feed dialog
        // rather than the intent-based shareFacebook.
        findViewById(R.id.share_twitter).setOnClickListener(this);
        findViewById(R.id.share_facebook).setOnClickListener(this);
        findViewById(R.id.share_google).setOnClickListener(this);


        TextView headerMenuName = (TextView) findViewById(R.id.menu_header_name);
        Typeface mLight = Typeface.createFromAsset(getAssets(), "fonts/leiturasans-grot_4.otf");
        headerMenuName.setTypeface(mLight);
        // Header title drawn with the asset font and a letter spacing of 30, passed as a spannable
        // so the spacing spans are kept.
        headerMenuName.setText(Helpers.applyLetterSpacing(getString(R.string.works), 30.0f), TextView.BufferType.SPANNABLE);
        findViewById(R.id.add_to_fav).setOnClickListener(this);

        // Hidden until a work is known to have did-you-know entries; its click is wired now so it
        // responds as soon as it becomes visible.
        findViewById(R.id.show_did_you_know).setVisibility(View.INVISIBLE);
        findViewById(R.id.show_did_you_know).setOnClickListener(this);

        findViewById(R.id.map_click).setOnClickListener(this);
        // Keeps the header controls and permalink in step with the page the user lands on;
        // addNewExposition repeats the same refresh when a lazily loaded entry is filled in.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int i, float v, int i2)
            {
            }

            @Override
            public void onPageSelected(int i)
            {
                try
                {
                    // The button shows only if the work has at least one did-you-know entry and
                    // the first entry's "type" is non-empty. A work without a "didyouknow" array
                    // throws here and skips every later update, so permalink keeps the previous
                    // page's value.
                    if (exposition.getJSONObject(i).getJSONArray("didyouknow").length() > 0 && !exposition.getJSONObject(i).getJSONArray("didyouknow").getJSONObject(0).getString("type").equals(""))
                    {
                        findViewById(R.id.show_did_you_know).setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        findViewById(R.id.show_did_you_know).setVisibility(View.INVISIBLE);
                    }

                    // Favourite state is read from the local database on each selection, so the
                    // icon reflects changes made on other screens.
                    WorksDatabase db = new WorksDatabase(getApplicationContext());
                    JSONObject object = exposition.getJSONObject(i);
                    permalink = object.getString("permalink");

                    if (!db.isFav(object.getInt("id")))
                    {
                        ((ImageView) findViewById(R.id.add_to_fav)).setImageDrawable(getResources().getDrawable(R.drawable.add_to_fav));
                    }
                    else
                    {
                        ((ImageView) findViewById(R.id.add_to_fav)).setImageDrawable(getResources().getDrawable(R.drawable.fav_active));
                    }

                    // The map button needs a non-blank "mapid" and a "type" extra of 1, which is
                    // also the value assumed when the extra is missing; GONE frees its space in
                    // the header.
                    if (!object.getString("mapid").trim().equals("") && getIntent().getIntExtra("type", 1) == 1)
                    {
                        findViewById(R.id.map_click).setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        findViewById(R.id.map_click).setVisibility(View.GONE);
                    }

                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPageScrollStateChanged(int i)
            {
            }
        });

        // Runs only when the intent supplied an array. An empty array parses, but
        // loadDataExposition then throws a JSONException that is printed here, while the server
        // request started above fills the pager later.
        if (exposition != null)
        {
            try
            {
                loadDataExposition();
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

    }

    public void setVisibility()
    {
        findViewById(R.id.bottom_side).setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed()
    {
        // While the share panel is open, Back closes it instead of leaving the activity; during
        // the 400 ms animation the flag still holds the previous state.
        if (shareIsOpen)
            shareButtonClick();
        else
            super.onBackPressed();
    }

    /**
     * Sets the disallow-intercept flag on the pager so it stops taking over touches and a child
     * view can handle horizontal drags; enabledViewPager clears the flag again.
     */
    public void disableViewPager()
    {
        viewPager.requestDisallowInterceptTouchEvent(true);
    }

    public void enabledViewPager()
    {
        viewPager.requestDisallowInterceptTouchEvent(false);
    }

    /**
     * The width WorksFragment asked the server for; the share methods rebuild the shared image's
     * cache key with it (shareFacebook still uses half of it). While it is still 0, the key
     * contains "w=0".
     */
    public void setFragmentScreenWidth(int s)
    {
        fragmentScreenWidth = s;
    }

    /**
     * FragmentPagerAdapter keeps created fragments in the fragment manager, so getItem runs only
     * when no fragment exists for a position yet, and later changes to exposition do not rebuild
     * an existing page by themselves.
     */
    private class AppSectionPagerAdapter extends FragmentPagerAdapter
    {

        public AppSectionPagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public Fragment getItem(int i)
        {
            // Builds a WorksFragment whose arguments take one of two forms: "load" 0 with every
            // field taken from a full work object, or "load" 1 with only ids and the position, for
            // a page whose data still has to be fetched.
            Fragment fragment = new WorksFragment();
            Bundle args = new Bundle();

            try
            {
                // getJSONObject throws JSONException when the entry is not an object or i is out
                // of range, and so does any field missing below; every such case falls through to
                // the lazy-load branch in the catch.
                JSONObject exp = exposition.getJSONObject(i);
                if (exp != null)
                {
                    args.putInt("id", exp.getInt("id"));
                    args.putString("images", exp.getJSONArray("images").toString());

                    args.putString("title", exp.getString("title"));

                    // One-based number of the work, e.g. the third page gets item 3.
                    args.putInt("item", i + 1);

                    // Author is name and surname, each trimmed, joined by a single space.
                    args.putString("author", exp.getString("name").trim() + " " + exp.getString("surname").trim());
                    args.putString("technique", exp.getString("technique"));
                    args.putString("size", exp.getString("size"));
                    args.putString("established", exp.getString("yearCreated"));
                    args.putString("works_description", exp.getString("descritpion"));
                    // "pl" selects "biogram"; any other language code selects "biogram_en".
                    if (lang.equals("pl"))
                        args.putString("description", exp.getString("biogram"));
                    else
                        args.putString("description", exp.getString("biogram_en"));

                    // Load 0 tells the fragment that its arguments already hold the complete work.
                    args.putInt("load", 0);
                }
                else
                {
                    if (i < prev.length())
                        args.putInt("work_id", prev.getInt(i));
                    else
                        args.putInt("work_id", next.getInt(i - prev.length() - 1));
                    args.putInt("exp_id", id);
                    args.putInt("load", 1);
                    args.putInt("position", i);
                }
            }
            catch (JSONException e)
            {
                // Example: with prev holding 3 entries, position 1 reads prev[1] and position 5
                // reads next[1]; position 3 maps to next[-1], throws again and leaves the
                // arguments without a work id.
                try
                {
                    if (i < prev.length())
                        args.putInt("work_id", prev.getJSONObject(i).getInt("id"));
                    else
                        args.putInt("work_id", next.getJSONObject(i - prev.length() - 1).getInt("id"));
                    args.putInt("exp_id", id);
                    // Load 1 makes the fragment fetch the work itself; position is the pager
                    // index, the same kind of index addNewExposition takes.
                    args.putInt("load", 1);
                    args.putInt("position", i);
                }

                catch (JSONException e1)
                {
                    e1.printStackTrace();

                }
            }


            fragment.setArguments(args);
            return fragment;
        }

        /**
         * Page count follows the array's current length; the pager calls it only after the adapter
         * is attached, by which point exposition is set.
         */
        @Override
        public int getCount()
        {
            return exposition.length();
        }
    }

    /**
     * Opens the map for the current page's work, passing its id and its trimmed map id; a JSON
     * error leaves the screen unchanged.
     */
    private void mapClick()
    {
        int p = viewPager.getCurrentItem();
        try
        {
            JSONObject obj = exposition.getJSONObject(p);
            Intent i = new Intent(this, MapActivity.class);
            i.putExtra("works", obj.getInt("id"));
            i.putExtra("map", obj.getString("mapid").trim());
            startActivity(i);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Toggles the current work's favourite state in the local database and swaps the header icon
     * to match.
     */
    private void addToFav()
    {
        WorksDatabase db = new WorksDatabase(this);

        int p = viewPager.getCurrentItem();
        try
        {
            JSONObject obj = exposition.getJSONObject(p);
            if (db.isFav(obj.getInt("id")))
            {
                db.removeFav(obj.getInt("id"));
                ((ImageView) findViewById(R.id.add_to_fav)).setImageDrawable(getResources().getDrawable(R.drawable.add_to_fav));
            }
            else
            {
                ContentValues cv = new ContentValues();
                // The analytics event is sent before the values are collected, so it goes out even
                // when a later field is missing and nothing is stored.
                EasyTracker easyTracker = EasyTracker.getInstance(getApplicationContext());
                easyTracker.send(MapBuilder
                        .createEvent("ui_action",     // Event category (required)
                                "button_press",  // Event action (required)
                                "add_to_fav: " + obj.getString("title"),   // Event label
                                null)            // Event value
                        .build()
                );
                cv.put("tile", obj.getString("title"));
                cv.put("id", obj.getInt("id"));
                cv.put("author", obj.getString("name").trim() + " " + obj.getString("surname").trim());
                // Only the first image's path is stored; a work without images throws here, and no
                // favourite row is added.
                cv.put("image_path", obj.getJSONArray("images").getJSONObject(0).getString("path"));
                cv.put("exposition_id", obj.getInt("idExposition"));
                db.addNewWorks(cv);
                ((ImageView) findViewById(R.id.add_to_fav)).setImageDrawable(getResources().getDrawable(R.drawable.fav_active));
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        catch (NullPointerException e)
        {

        }
    }

    /**
     * Sets up the pager for works passed in the intent. It selects the page whose id equals the
     * "gallery" extra and sets the header controls for that page directly, instead of through
     * onPageSelected.
     */
    private void loadDataExposition() throws JSONException
    {
        findViewById(R.id.dataLoader).setVisibility(View.INVISIBLE);
        int g = 0;

        // When several works match, the last one wins. With no match, or no "gallery" extra (read
        // as 0), page 0 is used unless some work has id 0.
        for (int j = 0; j < exposition.length(); j++)
        {
            if (exposition.getJSONObject(j).getInt("id") == getIntent().getIntExtra("gallery", 0))
                g = j;
        }


        permalink = exposition.getJSONObject(g).getString("permalink");

        // The adapter is attached only now that exposition holds data, because getCount and
        // getItem read it.
        viewPager.setAdapter(pagerAdapter);
        // Only the array length is checked here, while onPageSelected also requires the first
        // entry's "type" to be non-empty.
        if (exposition.getJSONObject(g).getJSONArray("didyouknow").length() > 0)
        {
            findViewById(R.id.show_did_you_know).setVisibility(View.VISIBLE);
        }
        else
        {
            findViewById(R.id.show_did_you_know).setVisibility(View.INVISIBLE);
        }
        if (!exposition.getJSONObject(g).getString("mapid").trim().equals("") && getIntent().getIntExtra("type", 1) == 1)
        {
            findViewById(R.id.map_click).setVisibility(View.VISIBLE);
        }
        else
        {
            findViewById(R.id.map_click).setVisibility(View.GONE);
        }


        ((ImageView) findViewById(R.id.add_to_fav)).setImageDrawable(getResources().getDrawable(new WorksDatabase(getApplicationContext()).isFav(exposition.getJSONObject(g).getInt("id")) ? R.drawable.fav_active : R.drawable.add_to_fav));

        // Has to follow setAdapter; before an adapter is attached the pager has no pages to move
        // to.
        viewPager.setCurrentItem(g);

    }

    /**
     * Server reply for the works list; it applies the same steps as loadDataExposition to the
     * received "exposition" array. A reply whose "status" is not "ok" hides the loader and leaves
     * the pager empty.
     */
    @Override
    public void SuccessLoadData(JSONObject json)
    {
        findViewById(R.id.dataLoader).setVisibility(View.INVISIBLE);
        try
        {
            Log.d("exposition", json.toString());
            // A reply without "status" or "exposition" throws JSONException and is only printed.
            if (json.getString("status").equals("ok"))
            {
                exposition = json.getJSONArray("exposition");
                int g = 0;
                for (int j = 0; j < exposition.length(); j++)
                {
                    if (exposition.getJSONObject(j).getInt("id") == getIntent().getIntExtra("gallery", 0))
                        g = j;
                }


                permalink = exposition.getJSONObject(g).getString("permalink");

                viewPager.setAdapter(pagerAdapter);
                if (exposition.getJSONObject(g).getJSONArray("didyouknow").length() > 0)
                {
                    findViewById(R.id.show_did_you_know).setVisibility(View.VISIBLE);
                }
                else
                {
                    findViewById(R.id.show_did_you_know).setVisibility(View.INVISIBLE);
                }
                if (!exposition.getJSONObject(g).getString("mapid").trim().equals("") && getIntent().getIntExtra("type", 1) == 1)
                {
                    findViewById(R.id.map_click).setVisibility(View.VISIBLE);
                }
                else
                {
                    findViewById(R.id.map_click).setVisibility(View.GONE);
                }
                ((ImageView) findViewById(R.id.add_to_fav)).setImageDrawable(getResources().getDrawable(new WorksDatabase(getApplicationContext()).isFav(exposition.getJSONObject(g).getInt("id")) ? R.drawable.fav_active : R.drawable.add_to_fav));
                viewPager.setCurrentItem(g);
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Unwraps the Response and hands its JSON body to the JSONObject overload, which holds all the
     * handling.
     */
    @Override
    public void SuccessLoadData(Response response)
    {
        SuccessLoadData(response.getJsonResponse());
    }

    /**
     * Failed requests and a missing connection are ignored; the loader stays as it was and no
     * adapter is attached.
     */
    @Override
    public void ErrorLoadData(Response response)
    {

    }

    @Override
    public void ErrorLoadData(String message)
    {

    }

    @Override
    public void NoConnection()
    {

    }

    /**
     * Routes every click registered with this activity; ids not listed here fall through without
     * effect.
     */
    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.scan_qr_code:
                Intent intentScanner = new Intent(this, CaptureActivity.class);
                intentScanner.putExtra("SCAN_MODE", "QR_CODE_MODE");
                // Request code 0 marks the scanner result in onActivityResult; every other code is
                // treated as a Facebook login result.
                startActivityForResult(intentScanner, 0);
                break;

            case R.id.show_did_you_know:
                Intent intentDYK = new Intent(this, ExpositionDidYouKnowActivity.class);
                try
                {
                    // If the current work lacks "didyouknow", the activity still starts, just
                    // without the extra.
                    intentDYK.putExtra("did_you_know", exposition.getJSONObject(viewPager.getCurrentItem()).getJSONArray("didyouknow").toString());
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
                startActivity(intentDYK);
                break;
            case R.id.share_facebook:
                publishFeedDialog();
                break;
            case R.id.share_twitter:
                shareNewsOnTwitter();
                break;
            case R.id.share_google:
                shareGoogle();
                break;
            case R.id.map_click:
                mapClick();
                break;
            case R.id.add_to_fav:
                addToFav();
                break;
            case R.id.share_button_bottom:
                shareButtonClick();
                break;


        }
    }

    /**
     * A QR result is read as "&"-separated key=value pairs. For example,
     * "expositionID=4&galleryID=17" moves the pager to the work with id 17. Both ids must be
     * non-zero. expositionID is never compared with this exposition's id. A pair without exactly
     * one "=" is skipped, and a non-numeric id leaves that id 0.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        if (requestCode == 0 && resultCode == RESULT_OK)
        {
            Log.d("return", intent.getStringExtra("SCAN_RESULT"));
            String value = intent.getStringExtra("SCAN_RESULT");

            String[] values = value.split("&");

            int galleryID = 0;
            int expositionID = 0;

            for (int i = 0; i < values.length; i++)
            {
                String[] a = values[i].split("=");
                if (a.length == 2)
                {
                    try
                    {
                        if (a[0].equals("expositionID"))
                            expositionID = Integer.parseInt(a[1]);
                        else if (a[0].equals("galleryID"))
                            galleryID = Integer.parseInt(a[1]);
                    }
                    catch (NumberFormatException e)
                    {
                    }
                }
            }
            // A scan with both ids moves the pager and ends here.
            if (galleryID != 0 && expositionID != 0)
            {
                // Every matching index calls setCurrentItem, so with duplicate ids the last match
                // is shown; no match leaves the pager where it was.
                for (int i = 0; i < exposition.length(); i++)
                {
                    try
                    {
                        if (galleryID == exposition.getJSONObject(i).getInt("id"))
                        {
                            viewPager.setCurrentItem(i);
                        }
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
                return;
            }
        }
        // Any other scan result, cancelled or without both ids, ends here.
        if (requestCode == 0)
            return;
        // Other request codes come from the Facebook login started in publishFeedDialog; the
        // helper completes the session first.
        uiHelper.onActivityResult(requestCode, resultCode, intent);
        Session session = Session.getActiveSession();
        if (session == null)
        {
            Log.d("session", "null");
            session = Session.openActiveSessionFromCache(getApplicationContext());
        }
        // A session that is now open resumes publishing by opening the feed dialog; without one,
        // nothing further happens.
        if (session != null && session.isOpened())
        {
            Log.d("session", "not null");
            publishFeedDialog();
        }
        Log.d("session", "zależny od tego co wyżej");
    }

    /**
     * True only once the opening animation has finished, and false once closing has finished; in
     * between it still holds the previous state.
     */
    private boolean shareIsOpen = false;

    /**
     * Replaces entry p with a full work object, as needed for a page created with "load" 1. It
     * then refreshes the header controls for the page currently shown, which need not be p.
     */
    public void addNewExposition(int p, JSONObject o)
    {
        try
        {
            // JSONArray.put at an existing index overwrites that entry; an index past the end pads
            // the array with nulls.
            exposition.put(p, o);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        int pagerp = viewPager.getCurrentItem();
        try
        {
            if (exposition.getJSONObject(pagerp).getJSONArray("didyouknow").length() > 0 && !exposition.getJSONObject(pagerp).getJSONArray("didyouknow").getJSONObject(0).getString("type").equals(""))
            {
                findViewById(R.id.show_did_you_know).setVisibility(View.VISIBLE);
            }
            else
            {
                findViewById(R.id.show_did_you_know).setVisibility(View.INVISIBLE);
            }

            WorksDatabase db = new WorksDatabase(getApplicationContext());
            JSONObject object = exposition.getJSONObject(pagerp);
            permalink = object.getString("permalink");

            if (!db.isFav(object.getInt("id")))
            {
                ((ImageView) findViewById(R.id.add_to_fav)).setImageDrawable(getResources().getDrawable(R.drawable.add_to_fav));
            }
            else
            {
                ((ImageView) findViewById(R.id.add_to_fav)).setImageDrawable(getResources().getDrawable(R.drawable.fav_active));
            }
            // Same rule as onPageSelected, inverted, but a hidden button here is INVISIBLE and
            // keeps its space, where the other paths use GONE.
            if (object.getString("mapid").trim().equals("") || getIntent().getIntExtra("type", 1) != 1)
            {
                findViewById(R.id.map_click).setVisibility(View.INVISIBLE);
            }
            else
            {
                findViewById(R.id.map_click).setVisibility(View.VISIBLE);
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Slides the share panel open or closed over 400 ms. A translate animation moves only the
     * drawing, so at its end the animation is cleared and the top margin is set to the final
     * offset; otherwise the panel would jump back.
     */
    protected void shareButtonClick()
    {
        if (shareIsOpen)
        {
            //param << float fromXdelta, float toXdelta, float fromYdelta, float toYdelta
            TranslateAnimation animation = new TranslateAnimation(0, 0, 0, -endMargin);
            // Closing: the panel sits at top margin endMargin, so translating by -endMargin ends
            // at its rest position, e.g. 765 px down for endMargin -765.
            animation.setDuration(400L);
            animation.setAnimationListener(new Animation.AnimationListener()
            {
                @Override
                public void onAnimationStart(Animation animation)
                {
                }

                @Override
                public void onAnimationEnd(Animation animation)
                {
                    // Clearing the animation and resetting the margin to 0 puts the view's real
                    // position where the animation ended.
                    shareContainer.clearAnimation();
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) shareContainer.getLayoutParams();
                    params.setMargins(0, 0, 0, 0);

                    shareContainer.setLayoutParams(params);
                    shareIsOpen = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation)
                {
                }
            });
            shareContainer.clearAnimation();
            shareContainer.startAnimation(animation);
        }
        else
        {
            //param << float fromXdelta, float toXdelta, float fromYdelta, float toYdelta
            TranslateAnimation animation = new TranslateAnimation(0, 0, 0, endMargin);
            // Opening: translating by endMargin from rest moves the panel up, e.g. 765 px.
            animation.setDuration(400L);
            animation.setAnimationListener(new Animation.AnimationListener()
            {
                @Override
                public void onAnimationStart(Animation animation)
                {
                }

                @Override
                public void onAnimationEnd(Animation animation)
                {
                    shareContainer.clearAnimation();
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) shareContainer.getLayoutParams();
                    // A top margin of endMargin keeps the panel where the animation left it after
                    // clearAnimation.
                    params.setMargins(0, endMargin, 0, 0);

                    shareContainer.setLayoutParams(params);
                    shareIsOpen = true;
                }

                @Override
                public void onAnimationRepeat(Animation animation)
                {
                }
            });
            ;
            shareContainer.clearAnimation();
            shareContainer.startAnimation(animation);
        }
    }

    /**
     * Offers a chooser for sharing the current work. Every installed app that accepts plain-text
     * shares and whose package name contains "google" gets a targeted intent with the text and the
     * cached image, followed by a browser intent for the web share page.
     */
    public void shareGoogle()
    {
        try
        {
            String shareLink =  "http://gallery.example/" + permalink;
            final List<Intent> targetedShareIntents = new ArrayList<Intent>();
            Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            // Apps are found with a text/plain query, but the targeted intents themselves are
            // typed image/jpeg.
            List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(shareIntent, 0);
            JSONObject o;
            int p = viewPager.getCurrentItem();
            o = exposition.getJSONObject(p);
            final JSONArray images = o.getJSONArray("images");
            if (!resInfo.isEmpty())
            {
                for (ResolveInfo resolveInfo : resInfo)
                {
                    String packageName = resolveInfo.activityInfo.packageName;
                    // The pattern matches any package name containing the word, so several apps
                    // may each get their own intent.
                    if (packageName.matches("(.)*google(.)*"))
                    {
                        Intent targetedShareIntent = new Intent(android.content.Intent.ACTION_SEND);
                        targetedShareIntent.setType("image/jpeg");


                        if (images.length() > 0)
                        {
                            // attachment.jpg in the external storage root is recreated for each
                            // matching app and is shared by all three share methods, so every
                            // intent in one chooser points at the same file.
                            File sdCard = Environment.getExternalStorageDirectory();
                            File directory = new File(sdCard, "attachment.jpg");
                            if (directory.exists())
                                directory.delete();
                            directory.createNewFile();
                            FileOutputStream fos = new FileOutputStream(directory);
                            FileInputStream file = null;
                            try
                            {
                                // The URL hashed here must match the one WorksFragment.addImages
                                // loaded and cached. Otherwise FileNotFoundException stops the
                                // whole share and no chooser opens.
                                file = getApplicationContext().openFileInput(MD5.MD5(getString(R.string.api_host) + getString(R.string.image_url) + "?file=" + images.getJSONObject(0).getString("path").trim() + "&id=0&w=" + fragmentScreenWidth + "&type=local&zc=2&h=" + Helpers.dpToPx(200, this)) + ".jpg");
                                // The cached image is decoded and re-encoded at JPEG quality 100.
                                // A file that cannot be decoded yields a null bitmap, and the
                                // resulting NullPointerException is caught at the end and cancels
                                // the share.
                                Bitmap bit = BitmapFactory.decodeStream(file);
                                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                bit.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                                byte[] byteArray = stream.toByteArray();

                                fos.write(byteArray);
                            }
                            finally
                            {
                                fos.close();
                                if (file != null)
                                    file.close();
                            }

                            // File URI of the copy; the receiving app reads the image from
                            // external storage.
                            targetedShareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(directory));
                        }
                        EasyTracker easyTracker = EasyTracker.getInstance(getApplicationContext());
                        easyTracker.send(MapBuilder
                                        .createEvent("ui_action",     // Event category (required)
                                                "button_press",  // Event action (required)
                                                "share_on_google: " + o.getString("meta_title"),   // Event label
                                                null)            // Event value
                                        .build()
                        );

                        targetedShareIntent.putExtra(Intent.EXTRA_SUBJECT, o.getString("meta_title"));
                        // Text holds the link, the title and the author on separate lines,
                        // separated by CRLF.
                        targetedShareIntent.putExtra(Intent.EXTRA_TEXT, shareLink+"\r\n"+ o.getString("title") + "\r\n" + o.getString("name").trim() + o.getString("surname").trim());

                        targetedShareIntent.setPackage(packageName);

                        targetedShareIntents.add(targetedShareIntent);
                    }
                }
            }
            // Browser fallback to the service's share page, with the link appended unencoded.
            String g = "https://plus.google.com/share?url="+shareLink;
            try
            {
                Intent linkShare = new Intent(Intent.ACTION_VIEW);

                linkShare.setData(Uri.parse(g));
                targetedShareIntents.add(linkShare);
            } catch (Exception e) {
                System.out.print(e.getMessage());
            }

            // The first intent becomes the chooser's main target and the rest are offered as extra
            // initial entries. With no matching app the list holds only the browser intent, which
            // then becomes the main one.
            Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), "Wybierz aplikację do share");
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[] { }));
            startActivity(chooserIntent);

        }
        catch (NullPointerException e)
        {
            // Each caught failure ends the method with only a stack trace and no chooser.
            e.printStackTrace();
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Publishes the current work to Facebook through the SDK feed dialog when a session is open or
     * can be restored from cache. Otherwise it starts login, and onActivityResult calls back here
     * once a session is open.
     */
    private void publishFeedDialog()
    {
        Session session = Session.getActiveSession();
        if (session == null)
        {
            session = Session.openActiveSessionFromCache(getApplicationContext());
        }
        if (session != null && session.isOpened())
        {
            int p = viewPager.getCurrentItem();
            String shareLink =  "http://gallery.example/" + permalink;


            try
            {
                JSONObject o = exposition.getJSONObject(p);
                JSONArray images = o.getJSONArray("images");
                Bundle params = new Bundle();
                EasyTracker easyTracker = EasyTracker.getInstance(getApplicationContext());
                easyTracker.send(MapBuilder
                                .createEvent("ui_action",     // Event category (required)
                                        "button_press",  // Event action (required)
                                        "share_on_facebook: " + o.getString("title"),   // Event label
                                        null)            // Event value
                                .build()
                );
                params.putString("name", o.getString("title"));
                params.putString("caption", o.getString("name").trim() + " " + o.getString("surname").trim());
                // Description joins technique and year, e.g. "oil, 1999".
                params.putString("description", o.getString("technique") + ", " + o.getString("yearCreated"));
                params.putString("link", shareLink);
                if (images.length() > 0)
                {
                    // Picture is the first image's trimmed path on the image host; without images
                    // the dialog gets no picture.
                    params.putString("picture", "http://gallery.example:9000" + images.getJSONObject(0).getString("path").trim());
                }
                // The dialog's completion listener is empty, so neither a published post nor a
                // cancel changes anything here.
                WebDialog feedDialog = (new WebDialog.FeedDialogBuilder(this, Session.openActiveSessionFromCache(this), params)).setOnCompleteListener(new WebDialog.OnCompleteListener()
                {
                    @Override
                    public void onComplete(Bundle bundle, FacebookException e)
                    {


                    }
                }).build();
                feedDialog.show();
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }

        }
        else
        {
            Log.d("session", "not work");

            // The button is created only to trigger its click and is not added to the layout; its
            // login result returns through onActivityResult.
            LoginButton login = new LoginButton(this);
            login.performClick();
        }
    }

    /**
     * Intent-based Facebook share, built like shareGoogle but for packages containing "facebook",
     * with plain-text intents and the half-width cached image.
     */
    public void shareFacebook()
    {
        try
        {
            String shareLink =  "http://gallery.example/" + permalink;

            final List<Intent> targetedShareIntents = new ArrayList<Intent>();
            Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(shareIntent, 0);
            JSONObject o;
            int position = viewPager.getCurrentItem();
            o = exposition.getJSONObject(position);
            final JSONArray images = o.getJSONArray("images");

            if (!resInfo.isEmpty())
            {
                for (ResolveInfo resolveInfo : resInfo)
                {
                    String packageName = resolveInfo.activityInfo.packageName;
                    if (packageName.matches("(.)*facebook(.)*"))
                    {
                        Intent targetedShareIntent = new Intent(android.content.Intent.ACTION_SEND);
                        targetedShareIntent.setType("text/plain");
                        targetedShareIntent.putExtra(Intent.EXTRA_SUBJECT, o.getString("meta_title"));
                        targetedShareIntent.putExtra(Intent.EXTRA_TEXT, shareLink+"\r\n"+ o.getString("title") + "\r\n" + o.getString("name").trim() + " " + o.getString("surname").trim());
                        if (images.length() > 0)
                        {
                            File sdCard = Environment.getExternalStorageDirectory();
                            File directory = new File(sdCard, "attachment.jpg");
                            if (directory.exists())
                                directory.delete();
                            directory.createNewFile();
                            FileOutputStream fos = new FileOutputStream(directory);
                            FileInputStream file = null;
                            try
                            {
                                // The cache key differs from the other two share methods: the
                                // width is halved with integer division, e.g. 1080 becomes 540,
                                // and there are no crop or height parameters.
                                file = getApplicationContext().openFileInput(
                                        MD5.MD5(getString(R.string.api_host) + getString(R.string.image_url) +
                                                "?file=" + images.getJSONObject(0).getString("path").trim() + "&id=0&w=" +
                                                fragmentScreenWidth / 2 + "&type=local") + ".jpg");
                                Bitmap bit = BitmapFactory.decodeStream(file);
                                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                bit.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                                byte[] byteArray = stream.toByteArray();

                                fos.write(byteArray);
                            }
                            finally
                            {
                                fos.close();
                                if (file != null)
                                    file.close();
                            }

                            targetedShareIntent.putExtra(Intent.EXTRA_STREAM,
                                    Uri.fromFile(directory));
                        }
                        else
                        {
                            // Without images, EXTRA_TEXT is overwritten with the bare link,
                            // dropping the title and author set above.
                            targetedShareIntent.putExtra(Intent.EXTRA_TEXT, shareLink);
                        }
                        targetedShareIntent.setPackage(packageName);

                        targetedShareIntents.add(targetedShareIntent);
                    }
                }
            }
            // Link and meta title are appended to the web share address without URL encoding.
            String g = "http://www.facebook.com/sharer.php?u=" +shareLink+"&t="+o.getString("meta_title");
            try
            {
                Intent linkShare = new Intent(Intent.ACTION_VIEW);

                linkShare.setData(Uri.parse(g));
                targetedShareIntents.add(linkShare);
            } catch (Exception e) {
                System.out.print(e.getMessage());
            }
            Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), "Wybierz aplikację do share");
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[] { }));

            startActivity(chooserIntent);

        }
        catch (NullPointerException e)
        {
            e.printStackTrace();
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }
   /**
    * Looks up the cached image for a URL in the app's files directory, under its MD5 hash plus
    * ".jpg", the same naming the share methods open; returns null when no such file exists.
    */
   private File loadFromCache(String url)
    {
        String md5Url = MD5.MD5(url);

        File f = getFileStreamPath(md5Url + ".jpg");

        if (f.exists()){
            Log.d("image","obrazek istnieje");

        }
        else {
            f=null;
        }

        return f;
    }

    /**
     * Twitter variant of shareGoogle: packages containing "twitter", image/jpeg intents, the same
     * cache key and the same text layout, with a space between name and surname.
     */
    private void shareNewsOnTwitter()
    {
        try
        {
            String shareLink =  "http://gallery.example/" + permalink;

            final List<Intent> targetedShareIntents = new ArrayList<Intent>();
            Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(shareIntent, 0);
            JSONObject o;
            int p = viewPager.getCurrentItem();
            o = exposition.getJSONObject(p);
            final JSONArray images = o.getJSONArray("images");
            if (!resInfo.isEmpty())
            {
                for (ResolveInfo resolveInfo : resInfo)
                {
                    String packageName = resolveInfo.activityInfo.packageName;
                    if (packageName.matches("(.)*twitter(.)*"))
                    {
                        Intent targetedShareIntent = new Intent(android.content.Intent.ACTION_SEND);
                        targetedShareIntent.setType("image/jpeg");


                        if (images.length() > 0)
                        {
                            File sdCard = Environment.getExternalStorageDirectory();
                            File directory = new File(sdCard, "attachment.jpg");
                            if (directory.exists())
                                directory.delete();
                            directory.createNewFile();
                            FileOutputStream fos = new FileOutputStream(directory);
                            FileInputStream file = null;
                            try
                            {
                                // Same key as in shareGoogle, so a missing cached file stops this
                                // share in the same way.
                                file = getApplicationContext().openFileInput(MD5.MD5(getString(R.string.api_host) + getString(R.string.image_url) + "?file=" + images.getJSONObject(0).getString("path").trim() + "&id=0&w=" + fragmentScreenWidth + "&type=local&zc=2&h=" + Helpers.dpToPx(200, this)) + ".jpg");
                                Bitmap bit = BitmapFactory.decodeStream(file);
                                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                bit.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                                byte[] byteArray = stream.toByteArray();

                                fos.write(byteArray);
                            }
                            finally
                            {
                                fos.close();
                                if (file != null)
                                    file.close();
                            }

                            targetedShareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(directory));
                        }
                        EasyTracker easyTracker = EasyTracker.getInstance(getApplicationContext());
                        easyTracker.send(MapBuilder
                                        .createEvent("ui_action",     // Event category (required)
                                                "button_press",  // Event action (required)
                                                "share_on_twitter: " + o.getString("meta_title"),   // Event label
                                                null)            // Event value
                                        .build()
                        );
                        targetedShareIntent.putExtra(Intent.EXTRA_SUBJECT, o.getString("meta_title"));
                        targetedShareIntent.putExtra(Intent.EXTRA_TEXT, shareLink+"\r\n"+o.getString("title") +"\r\n" + o.getString("name").trim() + " " + o.getString("surname").trim());

                        targetedShareIntent.setPackage(packageName);

                        targetedShareIntents.add(targetedShareIntent);
                    }
                }
            }

            // Browser fallback to the web share page, with the link as the url parameter.
            String g = "http://www.twitter.com/share?url=" +shareLink;
            try
            {
                Intent linkShare = new Intent(Intent.ACTION_VIEW);

                linkShare.setData(Uri.parse(g));
                targetedShareIntents.add(linkShare);
            } catch (Exception e) {
                System.out.print(e.getMessage());
            }

            // As in shareGoogle, the first collected intent leads the chooser and the browser
            // intent is last.
            Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), "Wybierz aplikację do share");
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[] { }));
            startActivity(chooserIntent);

        }
        catch (NullPointerException e)
        {
            e.printStackTrace();
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Forwarding resume, pause and destroy keeps the Facebook helper's session tracking tied to
     * this activity's lifecycle.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        uiHelper.onResume();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        uiHelper.onPause();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        uiHelper.onDestroy();
    }
}
