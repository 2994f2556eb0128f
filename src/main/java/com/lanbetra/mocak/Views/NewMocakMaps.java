package com.lanbetra.mocak.Views;

import android.content.Context;
import android.view.View;

/**
 * The legacy canvas map. MapActivity creates one for its "maps" field and sets these from its
 * pinch handler, but nothing draws with them: MapsSurf shows the map and takes the gestures.
 */
public class NewMocakMaps extends View {

    private float scaleSize;
    private int canvasHeight;
    private boolean drawImage;

    public NewMocakMaps(Context context) {
        super(context);
    }

    public void setScaleSize(float scaleSize) {
        this.scaleSize = scaleSize;
    }

    public void setCanvasHeight(int canvasHeight) {
        this.canvasHeight = canvasHeight;
    }

    public void setDrawImage(boolean drawImage) {
        this.drawImage = drawImage;
    }
}
