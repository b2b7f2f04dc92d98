/*
 * Robolectric tests of the query tab in MainActivity, run against Backend, which is started once
 * for the class. query fills in the name and phone fields and clicks the ensure button. Each test
 * then checks the dialog text, the newest toast, the next started activity, request counts, or the
 * coloured span in the button text. Some tests first store a login row through MySqlTools so the
 * query goes out under those credentials. The test that stops the server restarts it in finally.
 */
package com.solbetor.patenthelper.fragment;

import static com.solbetor.mzl.Login_ActivityTest.dialogText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.EditText;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class QueryFragmentTest {

    @BeforeClass
    public static void server() {
        Backend.start();
    }

    @Test
    public void queryAfterLoginShowsTheServersAnswer() {
        Login_ActivityTest.login();
        query(Robolectric.buildActivity(MainActivity.class).setup().get(), "液压", "13800000000");
        // The answer is expected in a dialog reporting one match, named 一种液压升降平台.
        assertTrue(Backend.await(() -> dialogText().contains("找到1条相关专利：一种液压升降平台")));
    }

    @Test
    public void checksRunInOrderAndWithoutLoginTheLoginScreenOpens() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Each query changes one input, so the sequence of toasts proves the order of the checks:
        // empty name, empty phone, then format.
        query(activity, "", "");
        assertEquals("查询名称不能为空！", ShadowToast.getTextOfLatestToast());
        query(activity, "液压", "");
        assertEquals("手机号不能为空！", ShadowToast.getTextOfLatestToast());
        // Ten digits starting with 2, which fails the format check.
        query(activity, "液压", "2380000000");
        assertEquals("请输入合法的手机号！", ShadowToast.getTextOfLatestToast());
        // None of the failed checks opened a dialog.
        assertNull(ShadowDialog.getLatestDialog());

        query(activity, "液压", "13800000000");
        assertTrue(Backend.await(() -> shadowOf(activity).peekNextStartedActivity() != null));
        assertEquals(Login_Activity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("您还没有登录哦!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aForgottenSessionIsRetriedWithUserIdAndPassword() {
        Login_ActivityTest.login();
        // Restarting between login and query drops the session the server knew. The answer must
        // still arrive, and the not-logged-in toast is also expected along the way.
        Backend.restart();
        query(Robolectric.buildActivity(MainActivity.class).setup().get(), "液压", "13800000000");
        assertTrue(Backend.await(() -> dialogText().contains("一种液压升降平台")));
        assertEquals("您还没有登录哦!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRefusedLoginIsTriedOnceMoreAndNoFurther() {
        MySqlitehelper helper = new MySqlitehelper(RuntimeEnvironment.getApplication());
        // Stores user 1 with a password and ECS_ID the server refuses.
        new MySqlTools(helper, helper.getWritableDatabase()).savaData("1", "wrong", "gone", "13800000000");
        int before = Backend.requests("goods_search");
        query(Robolectric.buildActivity(MainActivity.class).setup().get(), "液压", "13800000000");
        // One goods_search request plus exactly one retry. The test fails if a third request is
        // counted.
        assertEquals(before + 2, Backend.settledRequests("goods_search", before + 2));
    }

    @Test
    public void aQueryThatCannotReachTheServerClosesItsDialog() throws Exception {
        MySqlitehelper helper = new MySqlitehelper(RuntimeEnvironment.getApplication());
        new MySqlTools(helper, helper.getWritableDatabase()).savaData("1", "123456", null, "13800000000");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Stopped after the activity is built, so only the query cannot connect.
        Backend.stop();
        try {
            query(activity, "液压", "13800000000");
            // The expected failure toast differs from the apply tab's.
            assertTrue(Backend.await(() -> "请检查您的网络是否正常!".equals(ShadowToast.getTextOfLatestToast())));
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            Backend.restart();
        }
    }

    @Test
    public void theQueryButtonHighlightsTheWholeCount() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Spanned text = (Spanned) ((TextView) activity.findViewById(R.id.btn_fragment_query_ensure)).getText();
        ForegroundColorSpan span = text.getSpans(0, text.length(), ForegroundColorSpan.class)[0];
        // The first ForegroundColorSpan must cover exactly 1399497, the full number rather than
        // part of it.
        assertEquals("1399497", text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString());
    }

    private static void query(MainActivity activity, String name, String phone) {
        ((EditText) activity.findViewById(R.id.search_name)).setText(name);
        ((EditText) activity.findViewById(R.id.user_phone)).setText(phone);
        activity.findViewById(R.id.btn_fragment_query_ensure).performClick();
    }
}
