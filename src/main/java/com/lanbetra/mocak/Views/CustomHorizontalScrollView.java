/*
 * Extends the platform horizontal scroll view so that a single registered listener hears of each
 * scroll. onScrollChanged lets the base class update first, then passes on the new and old offsets
 * together with this view.
 */
package com.lanbetra.mocak.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * A HorizontalScrollView that passes every scroll change on to its HorizontalScrollViewListener.
 */
public class CustomHorizontalScrollView extends HorizontalScrollView {

    /**
     * Stays null until setScrollViewListener is called; while it is null, scrolls are handled by
     * the base class alone.
     */
    private HorizontalScrollViewListener scrollViewListener = null;

    public CustomHorizontalScrollView(Context context) {
        super(context);
    }

    public CustomHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Replaces any earlier listener; passing null stops the forwarding.
     */
    public void setScrollViewListener(HorizontalScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
        }
    }
}
