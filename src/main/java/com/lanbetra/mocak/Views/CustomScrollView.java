/*
 * Vertical counterpart of CustomHorizontalScrollView: the scroll callback runs the base ScrollView
 * logic first and then, if a ScrollViewListener is set, reports the new and old offsets along with
 * this view.
 */
package com.lanbetra.mocak.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that passes every scroll change on to its ScrollViewListener.
 */
public class CustomScrollView extends ScrollView {

    /**
     * Holds at most one listener; a later setScrollViewListener call replaces it.
     */
    private ScrollViewListener scrollViewListener = null;

    public CustomScrollView(Context context) {
        super(context);
    }

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        // With no listener set, scrolling behaves exactly as in a plain ScrollView.
        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
        }
    }
}
