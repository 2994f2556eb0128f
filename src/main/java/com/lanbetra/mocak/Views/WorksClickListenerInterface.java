/*
 * Callback contract handing one MapPoint to whoever implements onWorksClick.
 */
package com.lanbetra.mocak.Views;

import com.lanbetra.mocak.Model.MapPoint;

public interface WorksClickListenerInterface {
    public void onWorksClick(MapPoint m);
}
