/*
 * Stand-in for Google Analytics v3's EasyTracker (com.google.analytics.tracking.android), written
 * from the app's callers (StartActivity, MainActivity, Helpers, Fragment/MainMenuFragment,
 * ExpositionWorks, DetailsNewsActivity): the app's one Tracker. Activity start and stop are not
 * tracked here.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

public class EasyTracker extends Tracker {

    private static EasyTracker sInstance;

    private final Context mApplication;

    private EasyTracker(Context application) {
        mApplication = application;
    }

    /**
     * One tracker per running application.
     */
    public static synchronized EasyTracker getInstance(Context context) {
        Context application = context.getApplicationContext();
        if (sInstance == null || sInstance.mApplication != application) {
            sInstance = new EasyTracker(application);
        }
        return sInstance;
    }

    public void activityStart(Activity activity) {
    }

    public void activityStop(Activity activity) {
    }
}
