/*
 * Shows a history page with fixed summary and body text and a swipeable gallery of four remote
 * images. A row of small coloured bars under the gallery marks the image in view. onCreate looks
 * up the views and fonts, then setData fills the texts, builds one gallery page and one bar per
 * image URL, and sends touches on both the flipper and the gesture overlay to one shared
 * GestureDetector. Swipes, drags and bar taps all move the ViewFlipper and then call
 * setActiveChild, so the bar colours follow the displayed child. A fresh slide animation pair is
 * built for each move.
 */
package com.lanbetra.mocak.AboutMuseum;

import android.app.Activity;
import android.content.Context;
import android.gesture.GestureOverlayView;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.lanbetra.mocak.Helpers;
import com.lanbetra.mocak.R;
import com.lanbetra.mocak.Views.LoadEndListener;
import com.lanbetra.mocak.Views.UrlImageView;

public class HistoryActivity extends Activity {
    /**
     * Created in setData and fed touches from both the gesture overlay and the flipper; its
     * callbacks come from customGestureDetector.
     */
    private GestureDetector gestureDetector;
    private CustomGestureDetector customGestureDetector;
    ViewFlipper viewFlipper;

    TextView summaryTextView;
    TextView textTextView;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.history_activity);

        summaryTextView = (TextView)findViewById(R.id.summary_history);
        textTextView = (TextView)findViewById(R.id.all_text);
        viewFlipper = (ViewFlipper)findViewById(R.id.image_flipper);

        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/leiturasans_grot_2.otf");
        Typeface font2 = Typeface.createFromAsset(getAssets(), "fonts/leiturasans_grot_1.otf");
        summaryTextView.setTypeface(font);
        textTextView.setTypeface(font2);

        TextView authorPhoto = (TextView)findViewById(R.id.photo_author);
        authorPhoto.setTypeface(font2);

        TextView secondHeader = (TextView) findViewById(R.id.second_header);
        secondHeader.setTypeface(font2);
        // setData must run after the three fields above are assigned, since it writes to
        // summaryTextView, textTextView and viewFlipper.
        setData();

        TextView headerName = (TextView)findViewById(R.id.menu_header_name);
        Typeface font3 = Typeface.createFromAsset(getAssets(), "fonts/leiturasans-grot_4.otf");
        headerName.setTypeface(font3);
        // Helpers.applyLetterSpacing returns text that is set as SPANNABLE; 30 here and 8 for the
        // second header are its spacing arguments.
        headerName.setText(Helpers.applyLetterSpacing(getString(R.string.about_museum), 30), TextView.BufferType.SPANNABLE);
        Helpers.sendScreenInformation("HistoryActivity", this);


        secondHeader.setText(Helpers.applyLetterSpacing(getString(R.string.history), 8),TextView.BufferType.SPANNABLE);



    }

    /**
     * Fills both text views and builds the gallery. For each URL index i it inflates an image page
     * into the flipper and adds a bar with id i to counter_container, so bar position, bar id and
     * flipper child index all match. It also creates the gesture detector, so the touch listeners
     * set here depend on it existing first.
     */
    private  void setData(){
        String summary = "Projekt utworzenia Muzeum Sztuki Współczesnej w Krakowie rozpoczął się pod koniec 2004 roku, kiedy Gmina Miejska Kraków przejęła i wykupiła budynki i grunty na terenie dawnej Fabryki Schindlera przy ulicy Lipowej 4, przeznaczając je na przyszłą siedzibę instytucji.";
        String[] images = new String[]{"http://museum.example/system/images/566/b0adc1e475_large.jpg?1343303790","http://museum.example/system/images/567/14633108c4_large.jpg?1343303792","http://museum.example/system/images/568/a690c3ff50_large.jpg?1343303795","http://museum.example/system/images/569/e39b22b2ec_large.jpg?1343303798"};
        String text = "Wprowadzenie sztuki współczesnej w przestrzeń industrialną jest praktyką stosowaną obecnie na całym świecie. Rewitalizacja obiektów poprzemysłowych na cele kulturalne, w szczególności na muzea nowoczesności, to jeden z priorytetów europejskiej polityki kulturalnej. Kierując się tymi przesłankami, Prezydent Miasta Krakowa Jacek Majchrowski złożył w maju 2005 roku wniosek o dofinansowanie projektu utworzenia Muzeum Sztuki Współczesnej ze środków Ministerstwa Kultury. Minister Waldemar Dąbrowski przyznał na jego realizację dotację w wysokości 4 mln złotych.\n" +
                "\n" +
                "Pod koniec sierpnia 2005 roku prezydent i minister podpisali porozumienie dotyczące dofinansowania Muzeum Sztuki Współczesnej.\n" +
                "\n" +
                "W 2007 roku jedenastoosobowe jury pod przewodnictwem prof. Konrada Kucza-Kuczyńskiego rozstrzygnęło konkurs na projekt budynku muzealnego, wybierając prace Claudia Nardiego i Leonarda Marii Proliego. Projekt przygotowany przez studio Claudio Nardi Architette zakładał wzniesienie na terenie dawnej Fabryki Schindlera jednego nowego budynku oraz zaadaptowanie sześciu już istniejących.\n" +
                "\n" +
                "Całkowita powierzchnia użytkowa Muzeum wynosi około 10 tys. m2.\u2028\u2028 Prace budowlane rozpoczęły się w połowie 2009 roku. Koszt inwestycji to ponad 70 mln złotych. Obiekt jest współfinansowany ze środków unijnych w kwocie 35 mln złotych. 16 listopada 2010 roku nastąpiło oddanie budynku MOCAK-u. 19 maja 2011 roku odbyło się oficjalne otwarcie MOCAK-u, z udziałem Prezydenta Rzeczypospolitej Polskiej Bronisława Komorowskiego oraz Prezydenta Miasta Krakowa Jacka Majchrowskiego.";
        summaryTextView.setText(summary);
        // Adds 1.2 pixels of extra spacing and multiplies the normal line height by 1.2.
        summaryTextView.setLineSpacing(1.2f,1.2f);
        textTextView.setText(text);
        textTextView.setLineSpacing(1.2f,1.2f);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for(int i=0; i < images.length;i++){
            // Inflated with no parent, so the layout_ attributes on the page's root are not
            // applied; the flipper gives the page its own default params when it is added.
            View view = inflater.inflate(R.layout.image_view_with_preloader,null);
            UrlImageView iv = (UrlImageView)view.findViewById(R.id.image_view);
            iv.setListener(new LoadEndListener() {
                @Override
                public void imageLoaded(ImageView image) {
                    // The progress bar is looked up in the image view's parent, the inflated page,
                    // so each listener hides only its own page's spinner. INVISIBLE keeps the
                    // spinner's space in the layout.
                    View progress = (((View)image.getParent()).findViewById(R.id.progressBar));
                    progress.setVisibility(View.INVISIBLE);

                }
            });
            iv.setUrl(images[i]);
            viewFlipper.addView(view);
            LinearLayout linearLayout = new LinearLayout(getApplicationContext());
            // Bars are 90 by 20 pixels. The first starts in the active colour and every later one
            // is white with a 15 pixel left gap, matching what setActiveChild(0) would produce.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(90, 20);
            if(i == 0)
                linearLayout.setBackgroundColor(getResources().getColor(R.color.active_counter_flipper));
            else{
                linearLayout.setBackgroundColor(Color.WHITE);
                params.setMargins(15,0,0,0);
            }
            linearLayout.setLayoutParams(params);
            // The id doubles as the flipper index read back in onClickCounter, so ids run 0 to 3
            // for the four URLs.
            linearLayout.setId(i);
            linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickCounter(v);
                }
            });
            ((LinearLayout)findViewById(R.id.counter_container)).addView(linearLayout);
        }
        customGestureDetector = new  CustomGestureDetector();
        gestureDetector = new GestureDetector(this,customGestureDetector);
        GestureOverlayView gestureOverlayView = (GestureOverlayView)findViewById(R.id.gestureOverlayView);
        gestureOverlayView.setGestureColor(Color.WHITE);
        // Gesture strokes are not drawn. Raw touches on the overlay go straight to the detector,
        // and its return value decides whether the overlay consumes the event.
        gestureOverlayView.setGestureVisible(false);
        gestureOverlayView.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return	 gestureDetector.onTouchEvent(event);
            }
        });

        viewFlipper.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return	 gestureDetector.onTouchEvent(event);
            }
        });
    }

    /**
     * Colours by position in counter_container: the bar at index child gets the active colour and
     * every other bar turns white. That container's children must therefore line up one to one
     * with flipper children. An index outside the range leaves all bars white.
     */
    private void setActiveChild(int child){
        LinearLayout linearLayout = (LinearLayout)findViewById(R.id.counter_container);
        for(int i = 0; i < linearLayout.getChildCount(); i++){
            if(i == child)
                linearLayout.getChildAt(i).setBackgroundColor(getResources().getColor(R.color.active_counter_flipper));
            else
                linearLayout.getChildAt(i).setBackgroundColor(Color.WHITE);
        }
    }


    /**
     * Turns horizontal flings and drags into gallery moves. Both callbacks use SWIPE_MIN_DISTANCE
     * as the required horizontal travel in pixels from the gesture's start.
     */
    private class CustomGestureDetector extends GestureDetector.SimpleOnGestureListener implements GestureDetector.OnGestureListener {
        private static final int SWIPE_MAX_OFF_PATH = 250;
        private static final int SWIPE_MIN_DISTANCE = 80;
        private static final int SWIPE_THRESHOLD_VELOCITY = 120;


        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2,float velocityX, float velocityY) {
            // Any exception thrown in this block is caught and ignored, and the fling is still
            // reported as handled.
            try {
                // A gesture that drifts more than 250 pixels vertically is not a swipe and returns
                // false. Example: start x 400 and end x 300 give 100 > 80, and with a horizontal
                // speed of 500 px/s > 120 the next image is shown. The flipper wraps from the last
                // image to the first and back.
                if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
                    return false;
                // right to left swipe
                if(e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    viewFlipper.setInAnimation(inFromRightAnimation());
                    viewFlipper.setOutAnimation(outToLeftAnimation());
                    viewFlipper.showNext();
                }else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    viewFlipper.setInAnimation(inFromLeftAnimation());
                    viewFlipper.setOutAnimation(outToRightAnimation());
                    viewFlipper.showPrevious();
                }
                // Runs even when neither branch moved the flipper; then it just recolours the bars
                // for the current child.
                setActiveChild(viewFlipper.getDisplayedChild());
            } catch (Exception e) {
            }
            return true;
        }
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,float distanceX, float distanceY) {
            // Uses the same 80 pixel travel from the gesture start, but requires the latest scroll
            // step distanceX to exceed 70 pixels instead of a velocity. This runs on each scroll
            // event of a drag, so a long fast drag can move the flipper more than once.
            if(e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(distanceX) > 70) {
                viewFlipper.setInAnimation(inFromRightAnimation());
                viewFlipper.setOutAnimation(outToLeftAnimation());
                viewFlipper.showNext();
            }else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(distanceX) > 70) {
                viewFlipper.setInAnimation(inFromLeftAnimation());
                viewFlipper.setOutAnimation(outToRightAnimation());
                viewFlipper.showPrevious();
            }
            setActiveChild(viewFlipper.getDisplayedChild());
            return true;
        }

    }

    /**
     * Reads the tapped bar's id as the target child. A larger index than the current one slides in
     * from the right. Anything else slides in from the left, including a tap on the bar already
     * shown.
     */
    public void onClickCounter(View v){
        int selectedChild = v.getId();
        if(selectedChild > viewFlipper.getDisplayedChild()){
            viewFlipper.setInAnimation(inFromRightAnimation());
            viewFlipper.setOutAnimation(outToLeftAnimation());
        }
        else{
            viewFlipper.setInAnimation(inFromLeftAnimation());
            viewFlipper.setOutAnimation(outToRightAnimation());
        }
        viewFlipper.setDisplayedChild(selectedChild);
        setActiveChild(selectedChild);
    }

    private Animation inFromRightAnimation() {
        // Starts one parent width to the right and ends at the view's normal place, with no
        // vertical motion, over 250 ms with acceleration. The other three builders differ only in
        // their start and end X offsets.
        Animation inFromRight = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT,  +1.0f, Animation.RELATIVE_TO_PARENT,  0.0f,
                Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,   0.0f
        );
        inFromRight.setDuration(250);
        inFromRight.setInterpolator(new AccelerateInterpolator());
        return inFromRight;
    }


    private Animation outToLeftAnimation() {
        // Moves from the view's place to one parent width left; it pairs with inFromRightAnimation
        // for a forward move.
        Animation outtoLeft = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,  -1.0f,
                Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,   0.0f
        );
        outtoLeft.setDuration(250);
        outtoLeft.setInterpolator(new AccelerateInterpolator());
        return outtoLeft;
    }


    private Animation inFromLeftAnimation() {
        // Mirror of inFromRightAnimation, entering from one parent width left; used for backward
        // moves.
        Animation inFromLeft = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT,  -1.0f, Animation.RELATIVE_TO_PARENT,  0.0f,
                Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,   0.0f
        );
        inFromLeft.setDuration(250);
        inFromLeft.setInterpolator(new AccelerateInterpolator());
        return inFromLeft;
    }


    private Animation outToRightAnimation() {
        // Pairs with inFromLeftAnimation, sliding the old page one parent width right.
        Animation outtoRight = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,  +1.0f,
                Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,   0.0f
        );
        outtoRight.setDuration(250);
        outtoRight.setInterpolator(new AccelerateInterpolator());
        return outtoRight;
    }
}
