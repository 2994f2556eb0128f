/*
 * Shows a swipeable carousel of exhibitions on the home screen. onCreateView starts an
 * asynchronous request for the exhibition list, and SuccessLoadData turns the JSON reply into one
 * ViewFlipper page and one indicator dot per exhibition. It then sets up a gesture detector whose
 * listener pages the flipper on horizontal flings and opens the detail screen on a tap. Dot taps
 * and flings both call setActivPointer, so the highlighted dot follows the displayed page.
 * onAttach must run before onCreateView, because the stored activity is the connection's context,
 * and setmCallbacks must be called before the MENU label is tapped.
 */
package com.lanbetra.mocak.Fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.gesture.GestureOverlayView;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.lanbetra.mocak.Communication.AsyncConnection;
import com.lanbetra.mocak.Communication.CommunicationListenerInterface;
import com.lanbetra.mocak.Communication.ConnectionListenerInterface;
import com.lanbetra.mocak.Communication.Request;
import com.lanbetra.mocak.Communication.Response;
import com.lanbetra.mocak.Debuger.Log;
import com.lanbetra.mocak.ExpositionActivity.ExpositionDetailActivity;
import com.lanbetra.mocak.Helpers;
import com.lanbetra.mocak.Model.ExpositionModel;
import com.lanbetra.mocak.NavigationDrawerFragment;
import com.lanbetra.mocak.R;
import com.lanbetra.mocak.Views.LoadEndListener;
import com.lanbetra.mocak.Views.UrlImageView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainFragment extends Fragment implements ConnectionListenerInterface, CommunicationListenerInterface {
    public static final int MAIN_FRAGMENT_ID = 1;
    /**
     * Holds one model per flipper page, in page order; it is rebuilt on each successful reply and
     * stays null until then, and onSingleTapUp searches it by exposition id.
     */
    private ArrayList<ExpositionModel> list;
    /**
     * Set in onAttach and used as the context for the connection, the layout inflater and the font
     * assets.
     */
    private Activity activity;
    /**
     * Width of the default display in pixels, sent as the w parameter of every image URL.
     */
    private int screenWidth;
    private NavigationDrawerFragment.NavigationDrawerCallbacks mCallbacks;
    /**
     * Created only when a reply has status "ok"; the touch listeners that call it are installed in
     * the same branch, so it is never called before it exists.
     */
    private GestureDetector gestureDetector;
    private View rootView;
    private CustomGestureDetector customGestureDetector;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.main_fragment, null);
        rootView.findViewById(R.id.go_to_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setmCallbacks must have been called before this click, or mCallbacks is null
                // here.
                mCallbacks.onNavigationDrawerItemSelected(MainMenuFragment.MAIN_MENU_FRAGMENT_ID);
            }
        });
        ((TextView) rootView.findViewById(R.id.go_to_menu)).setText(Helpers.applyLetterSpacing("MENU", 30), TextView.BufferType.SPANNABLE);
        // Falls back to "pl" when no language has been saved; the code becomes part of the list
        // endpoint's path.
        String lang = getActivity().getSharedPreferences("mocak_prefs", Context.MODE_PRIVATE).getString("lang", "pl");
        String url = getString(R.string.api_host) + getString(R.string.api_get_exposition_list) + lang + "/1/5/1/0";
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager window = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        window.getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        Request request = new Request();
        // The request asks for caching.
        request.setCache(true);
        request.setUrl(url);
        request.setMethod(1);
        request.setType(1);
        AsyncConnection connection = new AsyncConnection();
        connection.setContext(activity);
        connection.setListenerInterface(this);
        // Runs in the background and returns at once; results come back through SuccessLoadData,
        // ErrorLoadData or NoConnection because this fragment is the listener, and the loader view
        // stays visible until then.
        connection.execute(request);
        return rootView;
    }

    /**
     * Takes a page index and picks the slide direction by comparing it with the displayed index.
     * Example: page 0 is shown and dot 2 is tapped, so 2 > 0 and the new page slides in from the
     * right; tapping the dot of the page already shown takes the else branch.
     */
    private void setFlipperVisible(int child) {
        ViewFlipper viewFlipper = (ViewFlipper) rootView.findViewById(R.id.flipper_view);
        if (child > viewFlipper.getDisplayedChild()) {
            viewFlipper.setInAnimation(inFromRightAnimation());
            viewFlipper.setOutAnimation(outToLeftAnimation());
        } else {
            viewFlipper.setInAnimation(inFromLeftAnimation());
            viewFlipper.setOutAnimation(outToRightAnimation());
        }
        viewFlipper.setDisplayedChild(child);
    }

    public NavigationDrawerFragment.NavigationDrawerCallbacks getmCallbacks() {
        return mCallbacks;
    }

    public void setmCallbacks(NavigationDrawerFragment.NavigationDrawerCallbacks mCallbacks) {
        this.mCallbacks = mCallbacks;
    }

    /**
     * Marks as active the dot whose id equals the given page index and every other dot as
     * inactive. This works because each dot's id is set to its loop index when built, and every
     * child of flipper_points is cast to ImageView.
     */
    protected void setActivPointer(int id) {
        LinearLayout pointer = (LinearLayout) rootView.findViewById(R.id.flipper_points);
        for (int i = 0; i < pointer.getChildCount(); i++) {
            ImageView child = (ImageView) pointer.getChildAt(i);
            if (child.getId() == id) {
                child.setImageDrawable(getResources().getDrawable(R.drawable.point_active));
            } else {
                child.setImageDrawable(getResources().getDrawable(R.drawable.point_unactive));
            }
        }
    }

    @Override
    public void SuccessLoadData(Response response) {
        SuccessLoadData(response.getJsonResponse());
    }

    @Override
    public void SuccessLoadData(JSONObject json) {
        try {
            Log.d("JSON", json.toString());
            String status = json.getString("status");
            LinearLayout pointer = (LinearLayout) rootView.findViewById(R.id.flipper_points);
            if (status.equals("ok")) {
                list = new ArrayList<ExpositionModel>();
                JSONArray exposition = json.getJSONArray("exposition");
                LayoutInflater inflater = (LayoutInflater) activity.getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
                // Both typefaces are loaded once per reply and shared by every page.
                Typeface titleTypeface = Typeface.createFromAsset(activity.getAssets(),
                        "fonts/leiturasans_grot_1.otf");
                Typeface authorTypeface = Typeface.createFromAsset(activity.getAssets(),
                        "fonts/leiturasans-grot_3.otf");
                for (int i = 0; i < exposition.length(); i++) {
                    ExpositionModel item = new ExpositionModel(exposition.getJSONObject(i));
                    View child = inflater.inflate(R.layout.flipper_children, null);
                    TextView expositionTitle = (TextView) child.findViewById(R.id.exposition_title);
                    UrlImageView image = (UrlImageView) child.findViewById(R.id.exposition_image);
                    TextView currator = (TextView) child.findViewById(R.id.small_title);
                    TextView authors = (TextView) child.findViewById(R.id.author);
                    // A name list without ";" splits into one element, so the author line is shown
                    // only for a single artist; with two or more it keeps the visibility set in
                    // the layout. An empty string also splits into one element, showing an empty
                    // line.
                    String[] artistList = item.getArtistList().split(";");
                    if (artistList.length == 1) {
                        authors.setText(item.getArtistList());
                        authors.setVisibility(View.VISIBLE);
                        authors.setTypeface(authorTypeface);
                    }
                    // The URL combines the file name, the image id and the screen width, so the
                    // requested size matches the device.
                    image.setUrl(getString(R.string.api_host) + getString(R.string.image_url) + "?file=" + item.getMediaFileName() + "&id=" + item.getImageID() + "&w=" + screenWidth);
                    // Text between a pair of "//" becomes an <i> span. The lazy .*? stops at the
                    // next "//", so "a //b// c //d//" gives two tags.
                    expositionTitle.setText(Helpers.applyLetterSpacing(Html.fromHtml(item.getTitle().replaceAll("(//)(.*?)(//)", "<i>$2</i>").toUpperCase()).toString(), 10), TextView.BufferType.SPANNABLE);
                    // The end date is appended only if it is non-null, not blank and not the text
                    // "null". Example: start "1.02", end "null" gives "1.02"; end "9.03" gives
                    // "1.02 - 9.03".
                    String date = item.getStartAt().trim();
                    if (item.getFinishAt() != null && !item.getFinishAt().trim().equals("") && !item.getFinishAt().trim().equals("null")) {
                        date += " - " + item.getFinishAt();
                    }
                    currator.setText(Helpers.applyLetterSpacing(date, 10), TextView.BufferType.SPANNABLE);
                    // When the image finishes loading, the progress bar next to it in the same
                    // parent is hidden.
                    image.setListener(new LoadEndListener() {
                        @Override
                        public void imageLoaded(ImageView imageView) {
                            View progressBar = ((View) imageView.getParent()).findViewById(R.id.progressBar);
                            progressBar.setVisibility(View.INVISIBLE);
                        }
                    });
                    expositionTitle.setTypeface(titleTypeface);
                    list.add(item);
                    // The page's id is the exposition id; onSingleTapUp reads it from the
                    // displayed page to find the matching model.
                    child.setId(item.getId());
                    child.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            v.getId();
                        }
                    });
                    ViewFlipper flipper = (ViewFlipper) rootView.findViewById(R.id.flipper_view);
                    flipper.addView(child);
                    ImageView point = new ImageView(getActivity());
                    // The first dot starts active because the flipper first shows its first page.
                    if (i == 0) {
                        point.setImageDrawable(getResources().getDrawable(R.drawable.point_active));
                    } else {
                        point.setImageDrawable(getResources().getDrawable(R.drawable.point_unactive));
                    }
                    // Dot ids are page indices (0, 1, 2, ...), unlike page ids, which are
                    // exposition ids.
                    point.setId(i);
                    point.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int id = v.getId();
                            setFlipperVisible(id);
                            setActivPointer(id);
                        }
                    });
                    // Every dot except the first gets a 16 px left margin, spacing the dots apart.
                    if (i != 0) {
                        LinearLayout.LayoutParams pointParams = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT
                        );
                        pointParams.setMargins(16, 0, 0, 0);
                        point.setLayoutParams(pointParams);
                    }
                    pointer.addView(point);
                }
                // The loader is hidden only after all pages and dots have been added.
                rootView.findViewById(R.id.dataLoader).setVisibility(View.INVISIBLE);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) pointer.getLayoutParams();

                ViewFlipper flipper = (ViewFlipper) rootView.findViewById(R.id.flipper_view);
                flipper.getHeight();

                DisplayMetrics metrics = getResources().getDisplayMetrics();

                // Converts 250 dp to pixels and subtracts 30 px to place the dots. Example:
                // densityDpi 320 gives 250 * 2.0 - 30 = 470 px; the cast drops any fraction.
                int offset = (int) (250 * (metrics.densityDpi / 160f) - 30);
                params.setMargins(0, offset, 0, 0);
                pointer.setLayoutParams(params);
                customGestureDetector = new CustomGestureDetector();
                gestureDetector = new GestureDetector(getActivity(), customGestureDetector);
                GestureOverlayView gesture = (GestureOverlayView) rootView.findViewById(R.id.gestureOverlayView);
                gesture.setGestureColor(Color.WHITE);
                gesture.setGestureVisible(false);
                // Touches on the overlay go to the gesture detector, so a fling or a tap there
                // drives the flipper.
                gesture.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return gestureDetector.onTouchEvent(event);
                    }
                });
                // The overlay is raised first and the dots last, so the dots end up above the
                // overlay.
                gesture.bringToFront();
                pointer.bringToFront();
                // The flipper forwards its own touches too, so gestures work whichever view gets
                // the event.
                flipper.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return gestureDetector.onTouchEvent(event);
                    }
                });
            }
        } catch (JSONException e) {
            // Parse errors are only printed; pages and dots added before the failure stay on
            // screen.
            e.printStackTrace();
        } catch (IllegalStateException e) {
            // Thrown, for example, by getString or getResources when the reply arrives after the
            // fragment has been detached.
            e.printStackTrace();
        }
    }

    @Override
    public void ErrorLoadData(Response response) {

    }

    @Override
    public void ErrorLoadData(String error) {

    }

    @Override
    public void NoConnection() {

    }

    /**
     * Maps horizontal flings to the next or previous page and a single tap to the detail screen
     * for the page shown.
     */
    private class CustomGestureDetector extends GestureDetector.SimpleOnGestureListener implements GestureDetector.OnGestureListener {

        /**
         * Distances are in pixels and the velocity in pixels per second, as GestureDetector
         * reports them.
         */
        private static final int SWIPE_MIN_DISTANCE = 120;
        private static final int SWIPE_MAX_OFF_PATH = 250;
        private static final int SWIPE_THRESHOLD_VELOCITY = 200;

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            try {
                // A fling that drifts more than 250 px vertically is ignored. Example: from
                // (400,100) to (200,150) drifts 50 px, moves 200 px left (more than 120) and, at a
                // velocity of 900, shows the next page.
                float diffAbs = Math.abs(e1.getY() - e2.getY());
                if (diffAbs > SWIPE_MAX_OFF_PATH) {
                    return false;
                }
                ViewFlipper viewFlipper = (ViewFlipper) rootView.findViewById(R.id.flipper_view);
                if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    viewFlipper.setInAnimation(inFromRightAnimation());
                    viewFlipper.setOutAnimation(outToLeftAnimation());
                    // ViewFlipper wraps from the last page to the first and from the first to the
                    // last.
                    viewFlipper.showNext();
                } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    viewFlipper.setInAnimation(inFromLeftAnimation());
                    viewFlipper.setOutAnimation(outToRightAnimation());
                    viewFlipper.showPrevious();
                }
                // The dots are synced after every accepted fling, even one too short to change the
                // page.
                setActivPointer(viewFlipper.getDisplayedChild());
            } catch (Exception e) {

            }
            // Returns true even after a swallowed exception, so the event counts as handled.
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            ViewFlipper viewFlipper = (ViewFlipper) rootView.findViewById(R.id.flipper_view);
            int id = viewFlipper.getCurrentView().getId();
            Intent intent = new Intent(getActivity(), ExpositionDetailActivity.class);
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getId() == id) {
                    intent.putExtra("description", list.get(i).getDescription());
                    intent.putExtra("image", list.get(i).getImageID());
                    intent.putExtra("file", list.get(i).getMediaFileName());
                    intent.putExtra("partners", list.get(i).getPartners());
                    break;
                }
            }
            intent.putExtra("id", id);
            startActivity(intent);
            return true;
        }
    }

    /**
     * Each of the four builders returns a new horizontal slide of one parent width lasting 250 ms
     * with an accelerating curve; "in" animations end at rest and "out" animations start at rest.
     */
    private Animation inFromRightAnimation() {
        Animation inFromRight = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, +1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f
        );
        inFromRight.setDuration(250);
        inFromRight.setInterpolator(new AccelerateInterpolator());
        return inFromRight;
    }

    private Animation outToLeftAnimation() {
        Animation outToLeft = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, -1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f
        );
        outToLeft.setDuration(250);
        outToLeft.setInterpolator(new AccelerateInterpolator());
        return outToLeft;
    }

    private Animation inFromLeftAnimation() {
        Animation inFromLeft = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f
        );
        inFromLeft.setDuration(250);
        inFromLeft.setInterpolator(new AccelerateInterpolator());
        return inFromLeft;
    }

    private Animation outToRightAnimation() {
        Animation outToRight = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f
        );
        outToRight.setDuration(250);
        outToRight.setInterpolator(new AccelerateInterpolator());
        return outToRight;
    }
}
