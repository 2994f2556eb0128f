package com.lanbetra.mocak;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start with Robolectric as the Android host (README): starts the API stand-in,
 * launches StartActivity as a first launch, lets the splash pass and prints what each screen
 * shows, choosing the language given by -Dlang (en or pl), then the tutorial and the home
 * carousel. Not part of the test run (surefire excludes it).
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() throws Exception {
        TestSupport.startServer();
        final Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        print("splash", start);
        TestSupport.waitFor("the language picker", () -> start.findViewById(R.id.check_en) != null);
        print("language picker", start);

        start.findViewById("pl".equals(System.getProperty("lang")) ? R.id.check_pl : R.id.check_en).performClick();
        Activity tutorial = next(start);
        print("tutorial", tutorial);

        tutorial.findViewById(R.id.tutorial_start).performClick();
        final Activity main = next(tutorial);
        TestSupport.waitFor("the carousel", () -> !main.findViewById(R.id.dataLoader).isShown());
        print("home carousel", main);
    }

    private static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(c, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void print(String title, Activity activity) {
        StringBuilder out = new StringBuilder("==== " + title + " (" + activity.getClass().getSimpleName() + ")\n");
        texts(activity.getWindow().getDecorView(), out);
        System.out.println(out);
    }

    private static void texts(View view, StringBuilder out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  ").append(((TextView) view).getText().toString().replace('\u00A0', ' ')).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), out);
            }
        }
    }
}
