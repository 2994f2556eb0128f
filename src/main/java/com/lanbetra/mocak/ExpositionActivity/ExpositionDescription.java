/*
 * Shows an exposition's description screen built from string extras: an HTML description, an
 * optional single author, the title, and JSON arrays of curators, coordinators and images.
 * onCreate parses the three arrays and passes them to builders that append name rows to the
 * container layout and fill a ViewFlipper with image pages plus a row of indicator dots. Each
 * dot's id equals its flipper child index, so swipes (through the gesture detector) and dot taps
 * (through setFlipperVisible) can find the dot for the shown image. Four translate animations give
 * the slide directions for both paths.
 */
package com.lanbetra.mocak.ExpositionActivity;

import android.app.Activity;
import android.content.Context;
import android.gesture.GestureOverlayView;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.lanbetra.mocak.Helpers;
import com.lanbetra.mocak.R;
import com.lanbetra.mocak.Views.UrlImageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExpositionDescription extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.exposition_description);

        // Raw HTML description, rendered below with Html.fromHtml so markup in the extra becomes
        // styled text.
        String desctiption = getIntent().getStringExtra("description");
        TextView description = (TextView) findViewById(R.id.description);

        Helpers.sendScreenInformation("Description: " + getIntent().getStringExtra("title"), this);

        // All three arrays share one try block, so if the curators or coordinators extra is not
        // valid JSON the later builders are skipped too and no images appear. Curators are added
        // before coordinators, which fixes their order in the container.
        try {

            JSONArray curators = new JSONArray(getIntent().getStringExtra("curators"));
            JSONArray coordinators = new JSONArray(getIntent().getStringExtra("coordinators"));

            addCurators(curators);
            addCoordinators(coordinators);
            addImages(new JSONArray(getIntent().getStringExtra("images")));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        Typeface faceDesc = Typeface.createFromAsset(getAssets(), "fonts/leiturasans_grot_1.otf");

        description.setText(Html.fromHtml(desctiption));
        description.setTypeface(faceDesc);

        TextView headerName = (TextView) findViewById(R.id.menu_header_name);

        Typeface face = Typeface.createFromAsset(this.getAssets(), "fonts/leiturasans-grot_4.otf");

        headerName.setTypeface(face);

        headerName.setText(Helpers.applyLetterSpacing(getString(R.string.description), 30.0F), TextView.BufferType.SPANNABLE);

        String author = getIntent().getStringExtra("author");

        String title = getIntent().getStringExtra("title");

        TextView authorText = (TextView) findViewById(R.id.author);
        TextView titleText = (TextView) findViewById(R.id.title);

        // A null author gives an empty array instead of a split, so the check below can read
        // authors.length without a separate null test.
        String[] authors = author != null ? author.split(";") : new String[0];

        // The author line appears only for exactly one non-empty name: "A" splits to length 1 and
        // is shown, while "A;B" splits to 2 and the view is set GONE.
        if (author != null && !author.isEmpty() && authors.length < 2) {

            authorText.setText(Helpers.applyLetterSpacing(author.toUpperCase(), 10.0F), TextView.BufferType.SPANNABLE);
        } else {

            authorText.setVisibility(View.GONE);
        }

        titleText.setText(Helpers.applyLetterSpacing(title.toUpperCase(), 10.0F), TextView.BufferType.SPANNABLE);

    }


    /**
     * Both are created in addImages, and the touch listeners installed there read gestureDetector.
     */
    private ExpositionDescription.CustomGestureDetector customGestureDetector;
    private GestureDetector gestureDetector;

    /**
     * Turns horizontal flings over the image area into ViewFlipper page changes, then reapplies
     * the indicator dot state for the displayed child.
     */
    private class CustomGestureDetector extends GestureDetector.SimpleOnGestureListener implements GestureDetector.OnGestureListener {

        /**
         * Distance thresholds are in pixels and the velocity threshold in pixels per second; a
         * fling must pass them to count as a page swipe.
         */
        private static final int SWIPE_MIN_DISTANCE = 120;
        private static final int SWIPE_MAX_OFF_PATH = 250;
        private static final int SWIPE_THRESHOLD_VELOCITY = 200;

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {


            try {

                // A fling that drifts more than 250 px vertically is rejected and reported
                // unhandled, so mostly vertical motion is left alone.
                if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
                    return false;

                // right to left swipe
                ViewFlipper viewFlipper = (ViewFlipper) findViewById(R.id.flipper_view);

                // Worked case: a fling from x=400 to x=250 at 300 px/s gives 150 > 120 and 300 >
                // 200, so the next image slides in from the right. The mirrored branch shows the
                // previous image, and anything shorter or slower changes nothing.
                if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {

                    viewFlipper.setInAnimation(inFromRightAnimation());
                    viewFlipper.setOutAnimation(outToLeftAnimation());
                    viewFlipper.showNext();

                } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {

                    viewFlipper.setInAnimation(inFromLeftAnimation());
                    viewFlipper.setOutAnimation(outToRightAnimation());
                    viewFlipper.showPrevious();
                }

                // Runs even when neither branch fired, so the dot state is reapplied for the
                // current child on every fling that passes the vertical check.
                setActivPointer(viewFlipper.getDisplayedChild());
                setPointerHeight();

            } catch (Exception e) {

            }

            // Any exception inside the block is swallowed, and every fling that passes the
            // vertical check is reported as consumed.
            return true;
        }
    }

    /**
     * Appends a coordinators heading and one "first_name last_name" row per entry to the shared
     * container. An empty array adds nothing, not even the heading.
     */
    private void addCoordinators(JSONArray coordinators) {

        Typeface faceDesc = Typeface.createFromAsset(getAssets(), "fonts/leiturasans_grot_1.otf");
        Typeface faceDesc2 = Typeface.createFromAsset(getAssets(), "fonts/leiturasans_grot_2.otf");

        if (coordinators.length() > 0) {

            LinearLayout container = (LinearLayout) findViewById(R.id.container);

            TextView textView = new TextView(this);

            // Heading at 17sp in the second font; the names below use 16sp and the first font, in
            // the same dark grey.
            textView.setTextSize(17);
            textView.setTextColor(Color.rgb(45, 45, 45));
            textView.setText(getString(R.string.coordinators));
            textView.setTypeface(faceDesc2);

            container.addView(textView);

            for (int i = 0; i < coordinators.length(); i++) {

                try {

                    // An entry that fails to parse, for example one without last_name, is logged
                    // and skipped, and the remaining names are still added.
                    JSONObject o = coordinators.getJSONObject(i);

                    textView = new TextView(this);

                    textView.setTextSize(16);
                    textView.setText(o.getString("first_name") + " " + o.getString("last_name"));
                    textView.setTypeface(faceDesc);
                    textView.setTextColor(Color.rgb(45, 45, 45));

                    container.addView(textView);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Same layout as addCoordinators but for curators and their heading. It is called first, so
     * its rows sit above the coordinator rows.
     */
    private void addCurators(JSONArray curators) {

        Typeface faceDesc = Typeface.createFromAsset(getAssets(), "fonts/leiturasans_grot_1.otf");
        Typeface faceDesc2 = Typeface.createFromAsset(getAssets(), "fonts/leiturasans_grot_2.otf");

        if (curators.length() > 0) {

            LinearLayout container = (LinearLayout) findViewById(R.id.container);

            TextView textView = new TextView(this);

            textView.setTextSize(17);
            textView.setTextColor(Color.rgb(45, 45, 45));
            textView.setText(getString(R.string.curators));
            textView.setTypeface(faceDesc2);

            container.addView(textView);

            for (int i = 0; i < curators.length(); i++) {

                try {

                    JSONObject o = curators.getJSONObject(i);

                    textView = new TextView(this);

                    textView.setTextSize(16);
                    textView.setText(o.getString("first_name") + " " + o.getString("last_name"));
                    textView.setTypeface(faceDesc);
                    textView.setTextColor(Color.rgb(45, 45, 45));

                    container.addView(textView);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Marks the dot whose view id equals the given flipper index as active and all others
     * inactive. This relies on addImages giving each dot its loop index as id and on every child
     * of flipper_points being an ImageView.
     */
    protected void setActivPointer(int id) {

        LinearLayout pointer = (LinearLayout) findViewById(R.id.flipper_points);

        for (int i = 0; i < pointer.getChildCount(); i++) {

            ImageView child = (ImageView) pointer.getChildAt(i);

            if (child.getId() == id) {

                child.setImageDrawable(getResources().getDrawable(R.drawable.point_active));

            } else {

                child.setImageDrawable(getResources().getDrawable(R.drawable.point_unactive));
            }
        }
    }


    /**
     * Jumps to a child index from a dot tap and picks the slide direction by comparing it with the
     * current index. Going from 0 to 2 slides in from the right; going from 2 to 0, or tapping the
     * current dot, takes the left-side pair.
     */
    private void setFlipperVisible(int child) {

        ViewFlipper viewFlipper = (ViewFlipper) findViewById(R.id.flipper_view);

        if (child > viewFlipper.getDisplayedChild()) {

            viewFlipper.setInAnimation(inFromRightAnimation());
            viewFlipper.setOutAnimation(outToLeftAnimation());

        } else {

            viewFlipper.setInAnimation(inFromLeftAnimation());
            viewFlipper.setOutAnimation(outToRightAnimation());
        }

        viewFlipper.setDisplayedChild(child);
    }


    /**
     * Builds one image page and one indicator dot per JSON entry, then wires the gesture overlay
     * and the flipper's touch handling. Each entry needs media_file_name and id; a missing key
     * throws out of the method, keeping earlier pages but skipping the gesture setup.
     */
    private void addImages(JSONArray json) throws JSONException {

        ViewFlipper flipper = (ViewFlipper) findViewById(R.id.flipper_view);
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager window = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        window.getDefaultDisplay().getMetrics(metrics);

        // Sent as the w parameter, e.g. w=1080 on a display 1080 px wide.
        final int screenWidth = metrics.widthPixels;

        final LinearLayout pointer = (LinearLayout) findViewById(R.id.flipper_points);

        for (int i = 0; i < json.length(); i++) {

            UrlImageView image = new UrlImageView(this);
            JSONObject o = json.getJSONObject(i);

            image.setImageDrawable(getResources().getDrawable(R.drawable.logo));
            // URL shape: api_host + image_url + "?file=<media_file_name>&id=<id>&w=<screenWidth>".
            image.setUrl(getString(R.string.api_host) + getString(R.string.image_url) + "?file=" + o.getString("media_file_name") + "&id=" + o.getInt("id") + "&w=" + screenWidth);

            image.setScaleType(ImageView.ScaleType.CENTER_CROP);

            flipper.addView(image);

            ImageView point = new ImageView(this);

            // Dot 0 starts active because the flipper first shows child 0.
            if (i == 0) {

                point.setImageDrawable(getResources().getDrawable(R.drawable.point_active));

            } else {

                point.setImageDrawable(getResources().getDrawable(R.drawable.point_unactive));
            }

            // This id doubles as the flipper index that the click listener and setActivPointer
            // read back.
            point.setId(i);

            point.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    int id = v.getId();

                    setFlipperVisible(id);
                }
            });

            // Every dot after the first gets a 16-pixel left margin, since setMargins takes
            // pixels, to space the row.
            if (i != 0) {

                LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                p.setMargins(16, 0, 0, 0);
                point.setLayoutParams(p);
            }

            pointer.addView(point);
        }

        customGestureDetector = new ExpositionDescription.CustomGestureDetector();
        gestureDetector = new GestureDetector(this, customGestureDetector);
        GestureOverlayView gesture = (GestureOverlayView) findViewById(R.id.gestureOverlayView);
        gesture.setGestureColor(Color.WHITE);
        gesture.setGestureVisible(false);

        // The ScrollView may intercept only while the detector reads the event. Interception is
        // disallowed again afterwards, so the scroll container does not take over a horizontal
        // swipe in progress.
        gesture.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                ((ScrollView) findViewById(R.id.scroll_view_container)).requestDisallowInterceptTouchEvent(false);

                boolean res = gestureDetector.onTouchEvent(event);

                ((ScrollView) findViewById(R.id.scroll_view_container)).requestDisallowInterceptTouchEvent(true);

                return res;
            }
        });

        // Raising the overlay and the dot row above the flipper in z-order keeps them drawn on top
        // and first to receive touches.
        gesture.bringToFront();
        pointer.bringToFront();

        // The flipper feeds the same detector, so flings are recognised whether touches land on
        // the overlay or on the flipper itself.
        flipper.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                return gestureDetector.onTouchEvent(event);
            }
        });

        setPointerHeight();
    }

    private void setPointerHeight() {
    }

    /**
     * Enters from one parent width to the right and settles in place over 250 ms, accelerating; it
     * pairs with outToLeftAnimation for forward moves.
     */
    private Animation inFromRightAnimation() {

        Animation inFromRight = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, +1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
                0.0f);
        inFromRight.setDuration(250);
        inFromRight.setInterpolator(new AccelerateInterpolator());
        return inFromRight;
    }

    private Animation outToLeftAnimation() {

        // Moves the outgoing view from rest to one parent width to the left.
        Animation outtoLeft = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        outtoLeft.setDuration(250);
        outtoLeft.setInterpolator(new AccelerateInterpolator());
        return outtoLeft;
    }

    private Animation inFromLeftAnimation() {

        // Mirror for backward moves: the incoming view starts one parent width to the left.
        Animation inFromLeft = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        inFromLeft.setDuration(250);
        inFromLeft.setInterpolator(new AccelerateInterpolator());
        return inFromLeft;
    }

    private Animation outToRightAnimation() {

        // Pairs with inFromLeftAnimation; the outgoing view leaves one parent width to the right.
        Animation outtoRight = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, +1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        outtoRight.setDuration(250);
        outtoRight.setInterpolator(new AccelerateInterpolator());
        return outtoRight;
    }

}
