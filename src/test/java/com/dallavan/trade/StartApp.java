/*
 * Follows the app from its launcher activity through each activity it starts, one at a time. Each
 * activity is built with setup, then the main looper is stepped forty times by 100 ms with a real
 * 50 ms pause each time, so 4 s of app time pass while answers from the test exchange server can
 * arrive. It then prints the activity's name and visible texts and moves on to the next activity
 * that one started. The loop ends with an activity that starts none.
 */
package com.dallavan.trade;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README, "Start"): runs the app in its host and prints each activity reached and the texts
 * its screen shows. Robolectric creates the Application from the manifest (TestTradeApplication, which starts the
 * exchange stand-in on 127.0.0.1); the launcher activity is the one whose intent filter answers MAIN/LAUNCHER.
 * Asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application " + app.getClass().getName() + ", exchange stand-in on http://127.0.0.1:"
                + TestExchange.server().port());
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(intent, 0);
        // The first activity that answers MAIN/LAUNCHER is taken; with none, get(0) throws.
        intent.setClassName(app, launchers.get(0).activityInfo.name);
        while (intent != null) {
            // The class is loaded from the intent's component, which the intents followed here
            // name explicitly.
            Class<?> type = Class.forName(intent.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(type.asSubclass(Activity.class), intent).setup().get();
            // the splash waits 0.5 s (3 s with an ad); network answers arrive through the main looper
            for (int i = 0; i < 40; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                // The real sleep gives server threads time to answer; idleFor alone only moves the
                // looper's clock.
                Thread.sleep(50);
            }
            System.out.println("== " + activity.getClass().getName() + (activity.isFinishing() ? " (finished)" : ""));
            printTexts(activity.getWindow().getDecorView());
            intent = shadowOf(activity).getNextStartedActivity();
        }
    }

    private static void printTexts(View view) {
        // A hidden view is skipped together with everything under it.
        if (!view.isShown()) {
            return;
        }
        // a pager's neighbouring pages are laid out off the screen
        if (view instanceof TextView && ((TextView) view).getText().length() > 0
                && view.getGlobalVisibleRect(new Rect())) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
