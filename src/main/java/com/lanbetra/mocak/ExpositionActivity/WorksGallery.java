/*
 * Shows a full-screen, swipeable gallery of remote images listed in the intent's "images" extra,
 * one ViewFlipper page per image. Each page has horizontal and vertical scroll views and a loader
 * that hides once its image loads. A transparent gesture overlay takes every touch. It feeds
 * pinches to a ScaleGestureDetector that resizes the current page, and forwards other touches to
 * the page's scroll views. A fling flips pages only when that forwarding caused no horizontal
 * scroll. The isScrolled and mScaleFactor fields are shared between these listeners, and the zoom
 * resets to 1 each time a dot is tapped or a fling is handled.
 */
package com.lanbetra.mocak.ExpositionActivity;

import android.app.Activity;
import android.content.Context;
import android.gesture.GestureOverlayView;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import com.lanbetra.mocak.R;
import com.lanbetra.mocak.Views.CustomHorizontalScrollView;
import com.lanbetra.mocak.Views.HorizontalScrollViewListener;
import com.lanbetra.mocak.Views.LoadEndListener;
import com.lanbetra.mocak.Views.UrlImageView;

import java.util.ArrayList;

public class WorksGallery extends Activity {
    private ViewFlipper viewFlipper;
    private ArrayList<String> images;
    private CustomGestureDetector customGestureDetector;
    private GestureDetector gestureDetector;
    /**
     * Set by a page's horizontal scroll listener while a touch is being forwarded, and cleared
     * before each forward; true means the touch panned the image, so it must not count as a swipe.
     */
    private boolean isScrolled = false;
    /**
     * Screen size in pixels; it sizes every page container and is the smallest size a container
     * may shrink to when zooming.
     */
    private int screenWidth = 0;
    private int screenHeight = 0;
    private LinearLayout counterPoint;
    private ScaleGestureDetector mScaleDetector;

    /**
     * Zoom applied to the current page, kept between 0.3 and 5.0 by ScaleListener.
     */
    private float mScaleFactor = 1.f;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.works_gallery_activity);
        viewFlipper = (ViewFlipper) findViewById(R.id.view_flipper);
        images = getIntent().getStringArrayListExtra("images");
        // Index of the page to open on, default 0; it also selects which dot starts active.
        int currentView = getIntent().getIntExtra("currentView",0);
        counterPoint = (LinearLayout)findViewById(R.id.counter_container);
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager window = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        Display display = window.getDefaultDisplay();
        display.getMetrics(metrics);
        this.screenWidth = metrics.widthPixels;
        this.screenHeight = metrics.heightPixels;
        LayoutInflater inflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        for (int i = 0; i < images.size(); i++) {
            // Each image gets its own copy of the page layout, so lookups by id below stay within
            // that page.
            View v = inflater.inflate(R.layout.multiple_scroll, null);
            final UrlImageView imageView = (UrlImageView)v.findViewById(R.id.image_view);
            CustomHorizontalScrollView scrollView = (CustomHorizontalScrollView)v.findViewById(R.id.horizontalScrollView);
            scrollView.setScrollViewListener(new HorizontalScrollViewListener() {
                @Override
                public void onScrollChanged(CustomHorizontalScrollView scrollView, int x, int y, int oldx, int oldy) {
                    // Only horizontal movement counts; vertical scrolling alone leaves swipes
                    // possible.
                    if (x != oldx) {
                        isScrolled = true;
                    }
                }
            });

            RelativeLayout container = (RelativeLayout)v.findViewById(R.id.add_container);
            // This cast depends on add_container's parent in the page layout being a FrameLayout.
            FrameLayout.LayoutParams pa = (FrameLayout.LayoutParams)container.getLayoutParams();
            pa.height = screenHeight;
            pa.width = screenWidth;
            container.setLayoutParams(pa);

            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setListener(new LoadEndListener() {
                @Override
                public void imageLoaded(ImageView view) {
                    ((View)view.getParent()).findViewById(R.id.loader).setVisibility(View.GONE);
                }
            });
            viewFlipper.addView(v);
            // For example, with a width of 1080 and an entry " a.jpg ", the query ends in
            // "?file=a.jpg&id=0&w=1080&type=local"; trim drops the surrounding spaces.
            imageView.setUrl(getString(R.string.api_host) + getString(R.string.image_url) + "?file=" + images.get(i).trim() + "&id=0&w=" + screenWidth + "&type=local");

            // Dots are only built when there is more than one image, so a single image shows no
            // indicator.
            if (images.size() > 1) {
                ImageView point = new ImageView(this);

                if (i == currentView) {
                    point.setImageDrawable(getResources().getDrawable(R.drawable.point_active));
                } else {
                    point.setImageDrawable(getResources().getDrawable(R.drawable.point_unactive));
                }

                // The dot's id is its page index, which the click handler passes straight to
                // setFlipperVisible.
                point.setId(i);
                point.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int id = v.getId();
                        setFlipperVisible(id);
                        setActivPointer(viewFlipper.getDisplayedChild());
                    }
                });

                // Every dot after the first gets a 16-pixel left margin to space the row.
                if (i != 0) {
                    LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    p.setMargins(16, 0, 0, 0);
                    point.setLayoutParams(p);
                }

                counterPoint.addView(point);
            }
        }

        viewFlipper.setDisplayedChild(currentView);

        // Gesture detection
        customGestureDetector = new CustomGestureDetector();
        gestureDetector = new GestureDetector(this, customGestureDetector);

        mScaleDetector = new ScaleGestureDetector(this, new ScaleListener());

        GestureOverlayView gesture = (GestureOverlayView)findViewById(R.id.gestureOverlayView);
        gesture.setGestureColor(Color.WHITE);
        gesture.setGestureVisible(false);
        gesture.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every event reaches the scale detector first; while a pinch is in progress,
                // nothing is forwarded and the touch is reported unhandled.
                mScaleDetector.onTouchEvent(event);
                if (!mScaleDetector.isInProgress()) {
                    View current = viewFlipper.getCurrentView();

                    isScrolled = false;
                    current.findViewById(R.id.horizontalScrollView).dispatchTouchEvent(event);
                    current.findViewById(R.id.scrollView).dispatchTouchEvent(event);
                    // Because of the short-circuit, the fling detector does not see an event that
                    // scrolled the page horizontally.
                    return !isScrolled && gestureDetector.onTouchEvent(event);
                }
                return false;
            }
        });
        // The overlay must sit above the flipper to receive touches before the pages do.
        gesture.bringToFront();

        viewFlipper.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });
    }

    /**
     * Resets the zoom on the page now shown, then marks dot displayedChild active and all others
     * inactive. Only the current page is resized, so it must run after the flip.
     */
    private void setActivPointer(int displayedChild) {
        mScaleFactor = 1.f;
        changeScale(mScaleFactor);

        for (int i = 0; i < counterPoint.getChildCount(); i++) {
            ImageView point = (ImageView)counterPoint.getChildAt(i);
            if (i == displayedChild) {
                point.setImageDrawable(getResources().getDrawable(R.drawable.point_active));
            } else {
                point.setImageDrawable(getResources().getDrawable(R.drawable.point_unactive));
            }
        }
    }

    /**
     * Ids at or past the page count are ignored.
     */
    private void setFlipperVisible(int id) {
        if (id < viewFlipper.getChildCount()) {
            viewFlipper.setDisplayedChild(id);
        }
    }

    /**
     * Turns flings into page flips. A fling is rejected if it drifts more than 200 px vertically,
     * and it must travel over 50 px horizontally at more than 100 px/s. For example, e1.x=400,
     * e2.x=300, velocityX=-800 gives a 100 px leftward move at 800 px/s, so the next page slides
     * in from the right.
     */
    private class CustomGestureDetector extends GestureDetector.SimpleOnGestureListener implements GestureDetector.OnGestureListener {
        private static final int SWIPE_MAX_OFF_PATH = 200;
        private static final int SWIPE_MIN_DISTANCE = 50;
        private static final int SWIPE_THRESHOLD_VELOCITY = 100;

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // With one page, flings are left unhandled.
            if (viewFlipper.getChildCount() > 1) {
                try {
                    if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
                        return false;
                    // right to left swipe
                    if(e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                        viewFlipper.setInAnimation(inFromRightAnimation());
                        viewFlipper.setOutAnimation(outToLeftAnimation());
                        viewFlipper.showNext();
                    } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                        viewFlipper.setInAnimation(inFromLeftAnimation());
                        viewFlipper.setOutAnimation(outToRightAnimation());
                        viewFlipper.showPrevious();
                    }

                    // This runs after any fling that passes the vertical check, even one too short
                    // to flip, so the zoom still resets to 1.
                    setActivPointer(viewFlipper.getDisplayedChild());
                } catch (Exception e) {
                }
                // Any exception above is ignored, and the fling is still reported handled.
                return true;
            }
            return false;
        }
    }

    /**
     * Sizes the current page's image to its original size, from getOwidth and getOheight, times
     * scale. The container matches that size but is never smaller than the screen. For example, an
     * 800 px wide image at scale 2 gives 1600 px for both; at 0.5 the image is 400 px and the
     * container stays screenWidth.
     */
    public void changeScale(float scale) {
        View current = viewFlipper.getCurrentView();
        UrlImageView image = (UrlImageView)current.findViewById(R.id.image_view);
        RelativeLayout layout = (RelativeLayout)current.findViewById(R.id.add_container);

        int width = (int)(image.getOwidth() * scale);
        int height = (int)(image.getOheight() * scale);

        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams)image.getLayoutParams();
        p.width = width;
        p.height = height;


        FrameLayout.LayoutParams p1 = (FrameLayout.LayoutParams)layout.getLayoutParams();

        image.setLayoutParams(p);

        p1.width = width;
        p1.height = height;

        if (width < screenWidth) {
            p1.width = screenWidth;
        }

        if (height < screenHeight) {
            p1.height = screenHeight;
        }

        layout.setLayoutParams(p1);
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Scale factors multiply across pinch steps, so the zoom is cumulative rather than
            // relative to the gesture start.
            mScaleFactor *= detector.getScaleFactor();

            // Don't let the object get too small or too large.
            mScaleFactor = Math.max(0.3f, Math.min(mScaleFactor, 5.0f));

            changeScale(mScaleFactor);

            return true;
        }
    }
    /**
     * The four builders below each move a page horizontally by one full parent width over 250 ms
     * with acceleration; this one starts a page off the right edge and ends it in place.
     */
    private Animation inFromRightAnimation() {
        Animation inFromRight = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, +1.0f, Animation.RELATIVE_TO_PARENT,  0.0f,
                Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,   0.0f
        );
        inFromRight.setDuration(250);
        inFromRight.setInterpolator(new AccelerateInterpolator());
        return inFromRight;
    }

    /**
     * Moves the outgoing page from in place to one width left, paired with inFromRightAnimation
     * for a next-page swipe.
     */
    private Animation outToLeftAnimation() {
        Animation outtoLeft = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT, -1.0f,
                Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,  0.0f
        );
        outtoLeft.setDuration(250);
        outtoLeft.setInterpolator(new AccelerateInterpolator());
        return outtoLeft;
    }

    /**
     * Starts the incoming page one width off the left edge, used when swiping back to the previous
     * page.
     */
    private Animation inFromLeftAnimation() {
        Animation inFromLeft = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT,  0.0f,
                Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,   0.0f
        );
        inFromLeft.setDuration(250);
        inFromLeft.setInterpolator(new AccelerateInterpolator());
        return inFromLeft;
    }

    /**
     * Moves the outgoing page one width to the right, paired with inFromLeftAnimation.
     */
    private Animation outToRightAnimation() {
        Animation outtoRight = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT, +1.0f,
                Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,  0.0f
        );
        outtoRight.setDuration(250);
        outtoRight.setInterpolator(new AccelerateInterpolator());
        return outtoRight;
    }
}
