/*
 * Tests the login screen under Robolectric against the local backend. Each test fills the username
 * and password fields and clicks land. It then checks the latest toast, whether the activity
 * finishes, and which rows are in the Persons table. Two public static helpers let a caller log in
 * through the screen and read the texts of the latest dialog.
 */
package com.solbetor.mzl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.solbetor.utils.MySqlitehelper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Login_ActivityTest {

    @BeforeClass
    public static void server() {
        // Backend.start returns at once if the server is already running, so each test class can
        // call it.
        Backend.start();
    }

    @Test
    public void logInStoresTheRowAndAWrongPasswordNone() {
        Login_Activity activity = Robolectric.buildActivity(Login_Activity.class).setup().get();
        land(activity, "13800000000", "000000");
        // The answer arrives asynchronously, so await idles the main looper until the toast
        // appears. A wrong password must leave Persons empty and keep the screen open.
        assertTrue(Backend.await(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("", persons(activity));
        assertFalse(activity.isFinishing());

        land(activity, "13800000000", "123456");
        assertTrue(Backend.await(activity::isFinishing));
        // Expects exactly one row, in the form user_id|password|ecs_id|username; the ecs_id must
        // be 32 lowercase hex digits.
        assertTrue(persons(activity).matches("1\\|123456\\|[0-9a-f]{32}\\|13800000000;"));
    }

    @Test
    public void emptyUsernameOrPasswordIsRefused() {
        Login_Activity activity = Robolectric.buildActivity(Login_Activity.class).setup().get();
        land(activity, "", "123456");
        // Asserted right after the click without waiting, so the empty-field check must run
        // synchronously on click.
        assertEquals("用户名不能为空！", ShadowToast.getTextOfLatestToast());
        land(activity, "13800000000", "");
        assertEquals("密码不能为空！", ShadowToast.getTextOfLatestToast());
    }

    /** Logs the seed user in through the login screen. */
    public static void login() {
        Login_Activity activity = Robolectric.buildActivity(Login_Activity.class).setup().get();
        land(activity, "13800000000", "123456");
        // Returns only once the screen finishes, which the first test shows happens after a
        // correct password and not after a wrong one.
        assertTrue(Backend.await(activity::isFinishing));
    }

    /** The texts shown in the latest dialog. */
    public static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns "" when no dialog has been shown.
        return dialog == null ? "" : texts(dialog.getWindow().getDecorView());
    }

    private static String texts(View view) {
        // Collects every TextView's text, one per line in depth-first order, including views that
        // are hidden.
        String text = view instanceof TextView ? ((TextView) view).getText() + "\n" : "";
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            text += texts(((ViewGroup) view).getChildAt(i));
        }
        return text;
    }

    private static void land(Login_Activity activity, String username, String password) {
        ((EditText) activity.findViewById(R.id.username)).setText(username);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        // Only clicks; callers that need the server's answer wait for it themselves.
        activity.findViewById(R.id.land).performClick();
    }

    private static String persons(Context context) {
        String rows = "";
        try (Cursor c = new MySqlitehelper(context).getReadableDatabase()
                .rawQuery("select user_id, password, ecs_id, username from Persons", null)) {
            while (c.moveToNext()) {
                // Each row ends with ';', so an empty table yields "".
                rows += c.getString(0) + "|" + c.getString(1) + "|" + c.getString(2) + "|" + c.getString(3) + ";";
            }
        }
        return rows;
    }
}
