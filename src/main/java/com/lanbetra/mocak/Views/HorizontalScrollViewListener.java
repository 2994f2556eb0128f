package com.lanbetra.mocak.Views;

/**
 * Lets a scrollview notify listeners when a scrolling action is triggered
 * within it.
 */
public interface HorizontalScrollViewListener {
		
	/**
	 * to be called when a scrollview scrolled around in given directions with
	 * specific flick distances. 
	 */
	public void onScrollChanged(CustomHorizontalScrollView scrollView, 
		int x, int y, int oldx, int oldy);
	
	
}
