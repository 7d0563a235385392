package com.qualevik.passwordsafe;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Drives the app as a user does: every screen is reached through the intent that the one before started. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    final DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());

    /** Creates the activity that {@code from} started last, after checking that it is of the given class. */
    static <T extends Activity> T follow(Activity from, Class<T> next) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(next.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(next, intent).setup().get();
    }

    /** The launcher, then its button. */
    static SafeActivity openSafeList() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(main, R.id.open_safes);
        return follow(main, SafeActivity.class);
    }

    static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    static int visibility(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    /** The id of the safe named {@code name}, -1 when there is none. */
    int safeId(String name) {
        android.database.Cursor c = db.getSafe();
        while (c.moveToNext())
            if (c.getString(1).equals(name))
                return c.getInt(0);
        return -1;
    }
}
