/*
 * Stand-in for Google Analytics v3's MapBuilder (com.google.analytics.tracking.android), written
 * from the app's callers (Helpers, MainActivity, Fragment/MainMenuFragment, ExpositionWorks,
 * DetailsNewsActivity): builds the parameter map of an event or app-view hit, keyed by the
 * Measurement Protocol names ("&t" hit type, "&ec" category, "&ea" action, "&el" label, "&ev" value).
 */
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public class MapBuilder {

    private final Map<String, String> mParams = new HashMap<String, String>();

    private MapBuilder(String hitType) {
        mParams.put("&t", hitType);
    }

    /**
     * A null label or value is left out.
     */
    public static MapBuilder createEvent(String category, String action, String label, Long value) {
        MapBuilder builder = new MapBuilder("event");
        builder.mParams.put("&ec", category);
        builder.mParams.put("&ea", action);
        if (label != null) {
            builder.mParams.put("&el", label);
        }
        if (value != null) {
            builder.mParams.put("&ev", String.valueOf(value));
        }
        return builder;
    }

    public static MapBuilder createAppView() {
        return new MapBuilder("appview");
    }

    public Map<String, String> build() {
        return new HashMap<String, String>(mParams);
    }
}
