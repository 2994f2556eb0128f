/*
 * Static helpers for text display, unit conversion and analytics that share no state.
 * applyLetterSpacing widens text by placing a non-breaking space between characters and stretching
 * only those spaces with ScaleXSpan. spToPx and dpToPx scale by the device display metrics, and
 * sendScreenInformation records a screen view through EasyTracker. setFontFace walks a view tree
 * recursively and applies one of four asset typefaces chosen by a "face_1" to "face_4" tag.
 */
package com.lanbetra.mocak;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ScaleXSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.lanbetra.mocak.Debuger.Log;

public class Helpers {

	public static SpannableString applyLetterSpacing(String string, float spacing){
		StringBuilder builder = new StringBuilder();
		SpannableString finalText;
		if(string == null){
			finalText = new SpannableString("");
		} else {

			for(int i=0;i<string.length();i++){

				builder.append(string.charAt(i));
				if(i+1 < string.length())
					builder.append("\u00A0");
			}

			finalText = new SpannableString(builder.toString());
			if(builder.toString().length() > 1){
				for(int i=1;i<builder.toString().length();i+=2)
					finalText.setSpan(new ScaleXSpan((spacing+1)/10), i, i+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			}
		}
		return finalText;
	}
	
	public static float spToPx(int sp, Context context) {
	    // scaledDensity includes the user's font size setting, so the result grows with it, unlike
	    // dpToPx.
	    return context.getResources().getDisplayMetrics().scaledDensity * sp;
	}

	public static float dpToPx(int dp, Context context) {
	  Resources r = context.getResources();

	 // densityDpi over the 160 dpi baseline gives the scale: at 480 dpi, 10 dp becomes 10 * 3.0 =
	 // 30 px.
	 return (dp * (r.getDisplayMetrics().densityDpi / 160f));
	}
	
	public static void sendScreenInformation(String string, Context c){
		Tracker tracker = EasyTracker.getInstance(c);
		
		// The screen name is set on the tracker through the "&cd" field, and then an app-view hit
		// is sent.
		tracker.set("&cd", string);
		tracker.send(MapBuilder.createAppView().build());
	}
	
	public static void setFontFace(ViewGroup viewTree, Context  c){
		  
		Typeface leitura1 = Typeface.createFromAsset(c.getAssets(), "fonts/leiturasans_grot_1.otf");
		Typeface leitura2 = Typeface.createFromAsset(c.getAssets(), "fonts/leiturasans_grot_2.otf");
		Typeface leitura3 = Typeface.createFromAsset(c.getAssets(), "fonts/leiturasans-grot_3.otf");
		Typeface leitura4 = Typeface.createFromAsset(c.getAssets(), "fonts/leiturasans-grot_4.otf");
		
        for(int i = 0; i< viewTree.getChildCount(); i++){
            View view = viewTree.getChildAt(i);
            if(view instanceof ViewGroup)
                setFontFace((ViewGroup) view, c);
            String tag = (String) viewTree.getTag();
            Log.d("tag", viewTree.getClass().toString());
            if((tag != null)){
            	if(tag.equals("face_1")){
            		((TextView) view).setTypeface(leitura1);
            		Log.d("face1","set");}
            	else if(tag.equals("face_2")){
            		((TextView) view).setTypeface(leitura2);
            		Log.d("face2","set");
            	}
            	else if(tag.equals("face_3")){
            		((TextView) view).setTypeface(leitura3);
            		Log.d("face3","set");
            	}
            	else if(tag.equals("face_4")){
            		((TextView) view).setTypeface(leitura4);
            		Log.d("face4","set");
            	}
            }
        }
	}
}
