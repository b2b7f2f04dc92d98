/*
 * Starts the local backend, then runs the app under Robolectric. It finds the activity that
 * answers MAIN/LAUNCHER for the app's own package, builds that activity through create, start and
 * resume, and prints its class name. It then prints each visible text of the first screen as an
 * indented tree.
 */
package com.solbetor.mzl;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as README says: the backend stand-in on 127.0.0.1, the app pointed at it, the
 * manifest's launcher activity opened under Robolectric, and what its first screen shows printed.
 * Run with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Runs first so that the mzl.server property is already set when the launcher class is
        // loaded by name below.
        Backend.start();
        System.out.println("backend: " + System.getProperty("mzl.server"));
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // get(0) needs at least one matching activity; if there are several, the first one
        // returned is used.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, 0).get(0);
        // asSubclass throws ClassCastException if the resolved class is not an Activity.
        Class<? extends Activity> type = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type).setup().get();
        System.out.println("launcher: " + type.getName());
        print(activity.getWindow().getDecorView(), "");
    }

    /**
     * Walks the tree depth first. A hidden view (GONE or INVISIBLE) is skipped together with all
     * its children, and each level of nesting adds two spaces.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty TextView prints its hint in parentheses. For example, an empty EditText
            // with hint "name" prints "EditText: (name)".
            System.out.println(indent + view.getClass().getSimpleName() + ": " + text.getText()
                    + (text.getText().length() == 0 && text.getHint() != null ? "(" + text.getHint() + ")" : ""));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
