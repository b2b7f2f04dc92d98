/*
 * Tests the settings screen and the screens it opens, under Robolectric. The tests cover the login
 * state read from the Persons table, cache cleaning, the push toggle, the update check and apk
 * download against the local backend, the feedback mail intent, the about page, exit, and the
 * personal entry without a login. Logins are written straight into the database through
 * MySqlTools. Opened screens are checked through the intents that Robolectric records. One test
 * stops the backend and restarts it in a finally block, so later tests still find it running.
 */
package com.solbetor.patenthelper.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.flyco.dialog.widget.NormalDialog;
import com.solbetor.mzl.About_We_Activity;
import com.solbetor.mzl.Backend;
import com.solbetor.mzl.FeedbackActivity;
import com.solbetor.mzl.Personal_Activity;
import com.solbetor.mzl.R;
import com.solbetor.utils.MySqlTools;
import com.solbetor.utils.MySqlitehelper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void server() {
        Backend.start();
    }

    @Test
    public void loginStateFollowsTheStoredLoginAndOpensThePersonalCentre() {
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
        SettingActivity activity = controller.get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.login).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.exit).getVisibility());

        storeLogin();
        // The login is stored after setup, so pausing and resuming is what lets the screen show
        // it.
        controller.pause().resume();
        assertEquals("13800000000", text(activity, R.id.tv_phone));
        assertEquals(View.GONE, activity.findViewById(R.id.login).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.exit).getVisibility());
        activity.findViewById(R.id.my_rl).performClick();
        assertEquals(Personal_Activity.class.getName(), started(activity).getComponent().getClassName());
    }

    @Test
    public void cleaningTheCacheEmptiesItAndShowsTheNewSize() throws Exception {
        File cached = new File(app.getCacheDir(), "cached.bin");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            // 2048 bytes is 2048 / 1024 = 2.00 KB, so the expected text needs this file to be the
            // only thing in the cache.
            out.write(new byte[2048]);
        }
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("2.00KB", text(activity, R.id.clean_app_data));

        activity.findViewById(R.id.clean_data).performClick();
        // Confirms the clean-up through the NormalDialog that the click opened.
        click((NormalDialog) ShadowDialog.getLatestDialog(), "确定");
        // the new size is set and laid out: a setText off the main thread is never laid out
        View size = activity.findViewById(R.id.clean_app_data);
        assertTrue(Backend.await(() -> "0.00KB".equals(text(activity, R.id.clean_app_data)) && !size.isLayoutRequested()));
        assertFalse(cached.exists());
    }

    @Test
    public void pushToggleStoresItsStateInThePushTable() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // pushType asserts that there is exactly one push row; each click must flip its value
        // between 0 and 1.
        assertEquals("0", pushType());
        activity.findViewById(R.id.msg_control).performClick();
        assertEquals("1", pushType());
        activity.findViewById(R.id.msg_control).performClick();
        assertEquals("0", pushType());
    }

    @Test
    public void updateCheckFindsTheNewerVersionAndDownloadsTheApk() throws Exception {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        activity.findViewById(R.id.checked_updata).performClick();
        assertTrue(awaitLong(() -> ShadowDialog.getLatestDialog() instanceof NormalDialog));
        NormalDialog dialog = (NormalDialog) ShadowDialog.getLatestDialog();

        // Accepting the update must download the apk and show a toast once it is saved.
        click(dialog, "立即更新");
        assertTrue(Backend.await(() -> "下载成功等待安装".equals(ShadowToast.getTextOfLatestToast())));
        Field imgPath = SettingActivity.class.getDeclaredField("imgPath");
        imgPath.setAccessible(true);
        // imgPath is a private static field, so it is read by reflection with get(null). The file
        // saved under it must match the server's apk byte for byte.
        File apk = new File((String) imgPath.get(null), "设置测试");
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/mzl.apk").toPath()), Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void updateCheckWithTheServerDownReportsTheFailure() throws Exception {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The backend is stopped after the screen is built, so only the update check meets a dead
        // server.
        Backend.stop();
        try {
            activity.findViewById(R.id.checked_updata).performClick();
            assertTrue(awaitLong(() -> ShadowToast.showedToast("请求失败，请重试！")));
            assertEquals("请求失败，请重试！", ShadowToast.getTextOfLatestToast());
            // On failure no update dialog may appear.
            assertFalse(ShadowDialog.getLatestDialog() instanceof NormalDialog);
        } finally {
            // Restarts even when an assert fails, so later tests find the server running.
            Backend.restart();
        }
    }

    @Test
    public void feedbackMailsTheTextAndRefusesEmptyText() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.feedback).performClick();
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, started(settings)).setup().get();

        feedback.findViewById(R.id.feedback_submit).performClick();
        assertEquals("请输入您的意见", ShadowToast.getTextOfLatestToast());
        // Empty text must only show a toast, start no intent, and keep the screen open.
        assertNull(shadowOf(feedback).getNextStartedActivity());
        assertFalse(feedback.isFinishing());

        ((EditText) feedback.findViewById(R.id.feedback_content)).setText("查询太慢");
        feedback.findViewById(R.id.feedback_submit).performClick();
        Intent mail = started(feedback);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The mailto address comes from the company_mail string resource.
        assertEquals("mailto:" + app.getString(R.string.company_mail), mail.getDataString());
        assertEquals("查询太慢", mail.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void aboutShowsTheCompanyAndGoesBack() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.about).performClick();
        About_We_Activity about = Robolectric.buildActivity(About_We_Activity.class, started(settings)).setup().get();
        String shown = texts(about.getWindow().getDecorView());
        for (int id : new int[] {R.string.company_name, R.string.company_call, R.string.company_mail, R.string.company_address}) {
            // Each company string only has to appear somewhere in the page's text tree.
            assertTrue(shown.contains(app.getString(id)));
        }
        about.findViewById(R.id.btn_setting_back).performClick();
        assertTrue(about.isFinishing());
    }

    @Test
    public void exitDropsTheLoginAndTheConfigKeys() {
        storeLogin();
        // Two config keys are written so the test can check that exit clears the whole config
        // preferences file, not only the Persons row.
        app.getSharedPreferences("config", 0).edit().putString("account", "13800000000").putBoolean("isFirst", false).commit();
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        activity.findViewById(R.id.exit).performClick();
        assertEquals(0, count("select * from Persons"));
        assertTrue(app.getSharedPreferences("config", 0).getAll().isEmpty());
        // Exit also finishes the settings screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void personalEntryWithoutLoginOnlyToasts() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        activity.findViewById(R.id.my_rl).performClick();
        assertEquals("您还没有登陆哦！", ShadowToast.getTextOfLatestToast());
        // Without a login, the click only toasts and starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    private void storeLogin() {
        MySqlitehelper helper = new MySqlitehelper(app);
        // Stores the same login row that the login test expects after a successful login, without
        // going through the server.
        new MySqlTools(helper, helper.getWritableDatabase()).savaData("1", "123456", null, "13800000000");
    }

    private String pushType() {
        try (Cursor c = new MySqlitehelper(app).getReadableDatabase().rawQuery("select pushType from push", null)) {
            // Fails if the push table has no row or more than one before the value is read.
            assertEquals(1, c.getCount());
            c.moveToFirst();
            return c.getString(0);
        }
    }

    private int count(String sql) {
        try (Cursor c = new MySqlitehelper(app).getReadableDatabase().rawQuery(sql, null)) {
            return c.getCount();
        }
    }

    /** The update check sleeps 6 s before asking the server: waits up to about 20 s. */
    private static boolean awaitLong(BooleanSupplier cond) {
        // Each Backend.await polls for about 10 s, so two rounds give about 20 s; the second round
        // runs only if the first times out.
        return Backend.await(cond) || Backend.await(cond);
    }

    private static Intent started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String texts(View view) {
        // Collects every TextView's text, one per line in depth-first order, including views that
        // are hidden.
        StringBuilder all = new StringBuilder(view instanceof TextView ? ((TextView) view).getText() + "\n" : "");
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    private static void click(NormalDialog dialog, String label) {
        // Looks through the dialog's touchable views for a Button with exactly this label, clicks
        // the first match, and fails the test if none matches.
        for (View button : dialog.getWindow().getDecorView().getTouchables()) {
            if (button instanceof Button && label.equals(((Button) button).getText().toString())) {
                button.performClick();
                return;
            }
        }
        throw new AssertionError("no button " + label);
    }
}
