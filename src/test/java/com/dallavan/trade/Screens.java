/*
 * Small static helpers the tests share. open builds a CommonActivity through the whole create,
 * start and resume cycle with setup, so its fragment's views exist when it returns. next takes the
 * next activity the given one started, or null when there is none. text and type find a view by id
 * and cast it, so the id must name a TextView or an EditText.
 */
package com.dallavan.trade;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.dallavan.trade.security.CommonActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/** The screen steps the tests share: open a CommonActivity page, take the screen it started, read and type text. */
public class Screens {

    public static Activity open(Intent intent) {
        return Robolectric.buildActivity(CommonActivity.class, intent).setup().get();
    }

    /** CommonActivity's page of that fragment_type. */
    public static Activity open(int type) {
        return open(new Intent(RuntimeEnvironment.getApplication(), CommonActivity.class).putExtra("fragment_type", type));
    }

    public static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }
}
