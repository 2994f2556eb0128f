/*
 * Stand-in for Google Analytics v3's Tracker (com.google.analytics.tracking.android), written from
 * the app's callers (Helpers.sendScreenInformation, MainActivity, Fragment/MainMenuFragment,
 * ExpositionWorks, DetailsNewsActivity). It sends nothing anywhere: each hit, with the fields set
 * before it, is kept in memory.
 */
package com.google.analytics.tracking.android;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    private final Map<String, String> mFields = new HashMap<String, String>();
    private final List<Map<String, String>> mHits = new ArrayList<Map<String, String>>();

    /**
     * The value stays set and goes with every later hit.
     */
    public synchronized void set(String key, String value) {
        mFields.put(key, value);
    }

    public synchronized void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<String, String>(mFields);
        hit.putAll(params);
        mHits.add(hit);
    }

    /**
     * The hits sent so far, oldest first (read by tests).
     */
    public synchronized List<Map<String, String>> getHits() {
        return new ArrayList<Map<String, String>>(mHits);
    }
}
