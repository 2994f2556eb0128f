package com.lanbetra.mocak.Views;

/**
 * Lets a CustomScrollView tell its listener that it has scrolled.
 */
public interface ScrollViewListener {

	/**
	 * Called with the new and the old scroll position, in pixels.
	 */
	public void onScrollChanged(CustomScrollView scrollView,
		int x, int y, int oldx, int oldy);
}
