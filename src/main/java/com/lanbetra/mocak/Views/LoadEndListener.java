/*
 * Callback that receives the ImageView whose image has finished loading.
 */
package com.lanbetra.mocak.Views;

import android.widget.ImageView;

public interface LoadEndListener {
    public void imageLoaded(ImageView image);
}
