/*
 * Robolectric tests of the apply tab in MainActivity, run against the Backend test server, which
 * is started once for the class. Each test opens the tab through applyTab. It then picks the
 * patent type and the industry with pick, which clicks a row and then an item in the ListView of
 * the newest dialog. It types the form with fill and presses the ensure button through submit.
 * Results are read back from toasts, dialog text, the next started activity, or Backend's log and
 * request counts. Tests that stop the server restart it in finally, so later tests in the class
 * still have one.
 */
package com.solbetor.patenthelper.fragment;

import static com.solbetor.mzl.Login_ActivityTest.dialogText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.DatabaseUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solbetor.mzl.Backend;
import com.solbetor.mzl.Login_Activity;
import com.solbetor.mzl.Login_ActivityTest;
import com.solbetor.mzl.MainActivity;
import com.solbetor.mzl.R;
import com.solbetor.utils.MySqlTools;
import com.solbetor.utils.MySqlitehelper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ApplyFragmentTest {

    /**
     * Runs once before every test in the class, and nothing here stops it, so each test expects a
     * live Backend unless it stops the server itself.
     */
    @BeforeClass
    public static void server() {
        Backend.start();
    }

    @Test
    public void applicationAfterLoginIsStoredWithThePickedCategory() {
        // Logging in first makes the stored request carry "user_id": 1, as the expected log line
        // below requires.
        Login_ActivityTest.login();
        MainActivity activity = applyTab();
        // Industry position 2 is expected both to display 生物医药 and to go out as cat_id "3". The
        // type is sent by its text, so position 1 goes out as zl_type 实用新型.
        pick(activity, R.id.rl_fragment_apply_industry, 2);
        assertEquals("生物医药", text(activity, R.id.selectIndustry));
        pick(activity, R.id.rl_fragment_invention_patent, 1);
        assertEquals("实用新型", text(activity, R.id.invention_Patent));
        fill(activity, "一种折叠式输液架", "13800000000", "张三");
        activity.findViewById(R.id.btn_fragment_apply_ensure).performClick();
        assertTrue(Backend.await(() -> dialogText().contains("申请已提交，编号：")));
        // (?s) lets .* match across line breaks, and the whole text is replaced by the digits
        // after 编号：. For example, "申请已提交，编号：42\n确定" becomes "42".
        String n = dialogText().replaceAll("(?s).*编号：(\\d+).*", "$1");
        // A plain string compare against the last entry of Backend.log(). The store must be the
        // newest logged event, and the field order and spacing must match exactly.
        assertEquals("stored apply " + n + " {\"zl_type\": \"实用新型\", \"cat_id\": \"3\", \"zl_desc\": \"一种折叠式输液架\", "
                + "\"mobile\": \"13800000000\", \"real_name\": \"张三\", \"user_id\": 1}",
                Backend.log().get(Backend.log().size() - 1));
    }

    /**
     * Each submit returns the newest toast. Every step fixes only the field the previous check
     * named, so the assertions also prove the order of the checks.
     */
    @Test
    public void checksRunInOrderAndWithoutLoginTheLoginScreenOpens() {
        MainActivity activity = applyTab();
        assertEquals("专利类型不能为空！", submit(activity));
        pick(activity, R.id.rl_fragment_invention_patent, 0);
        assertEquals("专利所属行业不能为空！", submit(activity));
        pick(activity, R.id.rl_fragment_apply_industry, 0);
        assertEquals("请对您的专利作简单描述！", submit(activity));
        fill(activity, "一种折叠式输液架", "", "");
        assertEquals("联系号码是我们联系您的唯一方式哦！！", submit(activity));
        fill(activity, "一种折叠式输液架", "1380000", "");
        // A 7-digit number is not empty, so it passes the empty-phone check and fails the format
        // check instead.
        assertEquals("请输入合法的手机号！", submit(activity));
        fill(activity, "一种折叠式输液架", "13800000000", "");
        assertEquals("申请人还没有填写哦！", submit(activity));

        fill(activity, "一种折叠式输液架", "13800000000", "张三");
        // The returned toast is ignored here. The Login_Activity start and its toast are checked
        // below, after waiting.
        submit(activity);
        assertTrue(Backend.await(() -> shadowOf(activity).peekNextStartedActivity() != null));
        assertEquals(Login_Activity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("您还没有登录哦!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRefusedLoginIsTriedOnceMoreAndNoFurther() {
        // Stores user 1 with a password and ECS_ID that the server refuses.
        MainActivity activity = filledForm("wrong", "gone");
        int before = Backend.requests("apply");
        submit(activity);
        // before + 2 means the first apply request plus exactly one retry. The test fails if a
        // third request is counted.
        assertEquals(before + 2, Backend.settledRequests("apply", before + 2));
    }

    @Test
    public void aSubmitThatCannotReachTheServerClosesItsDialogAndSaysSo() throws Exception {
        MainActivity activity = filledForm("123456", null);
        // The server goes down after the form is filled, so only the submit itself fails to
        // connect.
        Backend.stop();
        try {
            submit(activity);
            assertTrue(Backend.await(() -> "无法连接网络！".equals(ShadowToast.getTextOfLatestToast())));
            // The newest dialog is expected to be closed once the failure toast has shown.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            // Restarts the server even when an assertion fails, since the class starts it only
            // once.
            Backend.restart();
        }
    }

    /** Opens the apply tab and waits until its categories are in the cat_list table. */
    private static MainActivity applyTab() {
        // setup() takes the activity through create, start and resume, so its views exist before
        // the tab button is clicked.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.btn_main_apply).performClick();
        MySqlitehelper db = new MySqlitehelper(activity);
        // pick needs the industry items, so the helper waits until the categories have been
        // written into cat_list. The test fails unless exactly 8 rows appear.
        assertTrue(Backend.await(() -> DatabaseUtils.queryNumEntries(db.getReadableDatabase(), "cat_list") == 8));
        db.close();
        return activity;
    }

    /** Opens the apply tab with user 1's login stored under this password and ECS_ID, and fills the form. */
    private static MainActivity filledForm(String password, String ecsId) {
        MainActivity activity = applyTab();
        MySqlitehelper helper = new MySqlitehelper(activity);
        // Arguments are user id, password, ECS_ID and phone, matching the order stated in the
        // comment above.
        new MySqlTools(helper, helper.getWritableDatabase()).savaData("1", password, ecsId, "13800000000");
        pick(activity, R.id.rl_fragment_invention_patent, 0);
        pick(activity, R.id.rl_fragment_apply_industry, 0);
        fill(activity, "一种折叠式输液架", "13800000000", "张三");
        return activity;
    }

    private static void pick(MainActivity activity, int row, int position) {
        activity.findViewById(row).performClick();
        // The row click is expected to show a list dialog; its ListView is found by searching that
        // dialog's decor view.
        ListView list = listView(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // Builds the row view for the position and passes the position as the id too, as a tap on
        // that row would.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static ListView listView(View view) {
        // Depth-first search: children are searched before the view itself, and the first ListView
        // found wins. A view that is not a ViewGroup skips the loop and is checked directly, so
        // the result is null when no ListView exists.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = listView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return view instanceof ListView ? (ListView) view : null;
    }

    private static void fill(MainActivity activity, String description, String phone, String name) {
        ((EditText) activity.findViewById(R.id.application_description)).setText(description);
        ((EditText) activity.findViewById(R.id.user_phone)).setText(phone);
        ((EditText) activity.findViewById(R.id.user_name)).setText(name);
    }

    private static String submit(MainActivity activity) {
        activity.findViewById(R.id.btn_fragment_apply_ensure).performClick();
        // Gives back the newest toast even when this click showed none, so a caller may see an
        // older toast.
        return ShadowToast.getTextOfLatestToast();
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
