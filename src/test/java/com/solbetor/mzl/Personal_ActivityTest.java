/*
 * Tests the personal centre under Robolectric. Most tests seed a login row through MySqlTools,
 * open the screen from the settings screen, and wait for the backend's answer. They then edit the
 * nickname and the chosen interest columns and check the store line the server logs. Other tests
 * drive the paged drag-and-drop grid alone, a refused login, and the redirect to login when no row
 * exists. Gestures are built as MotionEvents, and the main looper is advanced by hand. After each
 * test the jsonMzl directory is wiped and the server is restarted.
 */
package com.solbetor.mzl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import cn.lanmeren.app.common.entity.TitleEntity;
import cn.lanmeren.app.common.util.FileTools;
import cn.lanmeren.app.ui.adapter.DragDropGridAdapter;
import cn.lanmeren.app.ui.adapter.ServiceColumnAdapter;
import cn.lanmeren.app.ui.custom.pdgrid.PagedDragDropGrid;

import com.solbetor.patenthelper.activity.SettingActivity;
import com.solbetor.utils.MySqlTools;
import com.solbetor.utils.MySqlitehelper;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class Personal_ActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        Backend.start();
    }

    @After
    public void clean() throws Exception {
        File dir = new File("/data/data/com.solbetor.mzl/jsonMzl");
        File[] files = dir.listFiles();
        // Files are deleted before the directory, because File.delete fails on a directory that is
        // not empty; listFiles returns null when the directory is missing.
        for (int i = 0; files != null && i < files.length; i++) files[i].delete();
        dir.delete();
        // A restart clears the server's sessions, stored changes and log, so each test's log()
        // checks see only its own lines.
        Backend.restart();
    }

    @Test
    public void showsTheUserAndSavesNicknameAndInterests() throws Exception {
        MySqlitehelper helper = new MySqlitehelper(RuntimeEnvironment.getApplication());
        // Seeds a stored login so the screen has an account to ask the server about.
        new MySqlTools(helper, helper.getWritableDatabase()).savaData("2", "654321", null, "13900000000");
        Personal_Activity a = visit(Robolectric.buildActivity(SettingActivity.class).setup().get(), "13900000000");
        TextView account = a.findViewById(R.id.tv_account), interest = a.findViewById(R.id.ed_interest);
        assertEquals("小张", account.getText().toString());
        assertEquals("电子信息 生物医药 ", interest.getText().toString());
        // Checks every request line the server has seen so far, including the info request made
        // when the screen opened.
        assertFalse(Backend.passwordInUrl());

        account.performClick();
        ((EditText) a.findViewById(R.id.edittext_tip)).setText("阿明");
        // Confirming the dialog must show the new nickname at once and hide dialog_help.
        a.findViewById(R.id.confirm_btn).performClick();
        assertEquals("阿明", account.getText().toString());
        assertEquals(View.GONE, a.findViewById(R.id.dialog_help).getVisibility());

        a.findViewById(R.id.rl_interest).performClick();
        // Lets the interest page's grids lay out before items are clicked.
        idle(100);
        GridView all = a.findViewById(R.id.column_edit_gv_gvcolumn);
        shadowOf(all).performItemClick(2); // 新能源
        a.findViewById(R.id.save_data).performClick();
        // Clicking position 2 adds one column: the stored ids go from the two shown interests to
        // [1, 3, 5], and the new name is appended to ed_interest.
        assertTrue(Backend.await(() -> Backend.log().contains("stored ucenter 2 {\"alias\": \"阿明\", \"cat_id\": [1, 3, 5]}")));
        assertEquals("电子信息 生物医药 新能源 ", interest.getText().toString());

        interest.performClick();
        idle(100);
        ViewGroup chosen = a.findViewById(R.id.column_edit_grid_gv);
        // Dropping the first chosen item on the grid's last child removes it from the choice: the
        // stored ids shrink from [1, 3, 5] to [3, 5], and the removed item comes back first in the
        // full list.
        drag(chosen, chosen.getChildAt(0), chosen.getChildAt(chosen.getChildCount() - 1), true);
        a.findViewById(R.id.save_data).performClick();
        assertTrue(Backend.await(() -> Backend.log().contains("stored ucenter 2 {\"alias\": \"阿明\", \"cat_id\": [3, 5]}")));
        assertEquals("电子信息", ((TitleEntity) all.getAdapter().getItem(0)).getTitleName());

        a.findViewById(R.id.exit).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // Exit must start MainActivity and leave no row in Persons.
        assertEquals(0, helper.getReadableDatabase().query("Persons", null, null, null, null, null, null).getCount());
    }

    @Test
    public void chosenGridFollowsTheAnswerOnEachVisit() throws Exception {
        MySqlitehelper helper = new MySqlitehelper(RuntimeEnvironment.getApplication());
        new MySqlTools(helper, helper.getWritableDatabase()).savaData("3", "abc123", null, "13700000000");
        Personal_Activity a = visit(Robolectric.buildActivity(SettingActivity.class).setup().get(), "13700000000");
        assertEquals(Arrays.asList("新能源"), names(a.findViewById(R.id.column_edit_grid_gv)));
        a.findViewById(R.id.rl_interest).performClick();
        idle(100);
        GridView all = a.findViewById(R.id.column_edit_gv_gvcolumn);
        // With one column chosen, 7 are offered; after two more are chosen, the next visit offers
        // 5, so each chosen column leaves the full list.
        assertEquals(7, all.getAdapter().getCount());
        shadowOf(all).performItemClick(1); // 机械制造
        shadowOf(all).performItemClick(4); // 建筑工程
        a.findViewById(R.id.save_data).performClick();
        // The new ids follow the existing 5 in click order, giving [5, 2, 7]. The next visit
        // expects a different display order, so the shown order is not the click order.
        assertTrue(Backend.await(() -> Backend.log().contains("stored ucenter 3 {\"alias\": \"老王\", \"cat_id\": [5, 2, 7]}")));

        a.findViewById(R.id.btn_setting_back).performClick();
        assertFalse(new File("/data/data/com.solbetor.mzl/jsonMzl/category.json").exists());
        // The intent recorded for the back button starts a new SettingActivity, so the second
        // visit goes through the same path as the first.
        Personal_Activity again = visit(Robolectric.buildActivity(SettingActivity.class, shadowOf(a).getNextStartedActivity()).setup().get(), "13700000000");
        assertEquals(Arrays.asList("机械制造", "新能源", "建筑工程"), names(again.findViewById(R.id.column_edit_grid_gv)));
        assertEquals(5, ((GridView) again.findViewById(R.id.column_edit_gv_gvcolumn)).getAdapter().getCount());
    }

    @Test
    public void aRefusedLoginIsTriedOnceMoreAndNoFurther() throws Exception {
        MySqlitehelper helper = new MySqlitehelper(RuntimeEnvironment.getApplication());
        new MySqlTools(helper, helper.getWritableDatabase()).savaData("3", "wrong", "gone", "13700000000");
        Personal_Activity a = Robolectric.buildActivity(Personal_Activity.class).setup().get();
        // A wrong stored password gets the info request refused. Waiting for two info requests and
        // then idling about half a second more must still count exactly 2, which means one retry
        // and no further attempt.
        assertEquals(2, Backend.settledRequests("ucenter_info", 2));

        a.findViewById(R.id.save_data).performClick();
        // Saving must send exactly one ucenter request and then show the not-logged-in toast.
        assertEquals(1, Backend.settledRequests("ucenter", 1));
        assertEquals("沒登錄", ShadowToast.getTextOfLatestToast());
    }

    /** 设置 → 个人中心，等到回答显示出 phone */
    private static Personal_Activity visit(SettingActivity settings, String phone) {
        settings.findViewById(R.id.my_rl).performClick();
        Personal_Activity a = Robolectric.buildActivity(Personal_Activity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        // The phone appearing in ed_phone shows that the server's answer has been applied.
        assertTrue(Backend.await(() -> phone.equals(text(a, R.id.ed_phone))));
        // Runs main-looper work due within the next three seconds before the caller goes on.
        idle(3000);
        return a;
    }

    @Test
    public void gridSwapsAndMovesItemsAcrossPages() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PagedDragDropGrid grid = new PagedDragDropGrid(host, null);
        host.setContentView(grid);
        // The grid is built on its own from the bundled catlist.json, with an empty chosen list.
        ArrayList<TitleEntity> list = new TitleEntity().getListEntity(FileTools.readTxtFile(host.getAssets().open("catlist.json")));
        grid.setAdapter(new DragDropGridAdapter(host, grid, list,
                new ServiceColumnAdapter(host, host, new ArrayList<TitleEntity>())));
        idle(100);
        drag(grid, grid.getChildAt(0), grid.getChildAt(1), true);
        // A long press on item 0 dropped on item 1 swaps the first two names.
        assertEquals(Arrays.asList("机械制造", "电子信息", "生物医药", "化工材料", "新能源", "农业技术"), names(grid));

        // Dropping at the right edge moves the held item to the next page, and the first page
        // closes up with the next item moving in at its end.
        drag(grid, grid.getChildAt(0), grid.getWidth() - 1f, 1f, true); // 右边缘：移到下一页
        assertEquals(Arrays.asList("电子信息", "生物医药", "化工材料", "新能源", "农业技术", "建筑工程"), names(grid));
        // Without a long press the gesture turns the page; the moved item now appears on the
        // second page.
        drag(grid, grid.getChildAt(2), 1f, 1f, false); // 左滑翻页
        assertEquals(Arrays.asList("机械制造", "日用消费品"), names(grid));

        drag(grid, grid.getChildAt(1), 1f, 1f, true); // 左边缘：移到上一页
        assertEquals(Arrays.asList("建筑工程", "机械制造"), names(grid));
    }

    @Test
    public void withoutLoginAsksToLogIn() throws Exception {
        Personal_Activity a = Robolectric.buildActivity(Personal_Activity.class).setup().get();
        // The redirect is not immediate, so peek, which leaves the intent recorded, is polled
        // until it is non-null, and the next line then pops it.
        assertTrue(Backend.await(() -> shadowOf(a).peekNextStartedActivity() != null));
        assertEquals(Login_Activity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals("请先登录！", ShadowToast.getTextOfLatestToast());
    }

    private static void idle(long ms) {
        // idleFor advances Robolectric's clock by ms and runs every task that falls due in that
        // time, including delayed ones.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static List<String> names(ViewGroup grid) {
        List<String> names = new ArrayList<String>();
        // The last child is never read, so a grid with one child or none yields an empty list.
        for (int i = 0; i < grid.getChildCount() - 1; i++) {
            names.add(((TextView) grid.getChildAt(i).findViewById(R.id.column_tv_newstitle)).getText().toString());
        }
        return names;
    }

    /** 从一格拖到另一个视图的中心 */
    private static void drag(ViewGroup grid, View from, View to, boolean hold) {
        // Layout bounds are relative to the parent, so for children of grid the centre is in the
        // coordinates that grid's dispatchTouchEvent expects.
        drag(grid, from, (to.getLeft() + to.getRight()) / 2f, (to.getTop() + to.getBottom()) / 2f, hold);
    }

    /** 按住 from 的中心（hold 时长按），移到 (x, y) 松开 */
    private static void drag(ViewGroup grid, View from, float x, float y, boolean hold) {
        float fx = (from.getLeft() + from.getRight()) / 2f, fy = (from.getTop() + from.getBottom()) / 2f;
        long t = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fx, fy, 0));
        // All three events share down time t. With hold, the looper idles past the long-press
        // timeout plus 50 ms so a long press registers before the move; without it the gesture is
        // a plain swipe.
        if (hold) idle(ViewConfiguration.getLongPressTimeout() + 50);
        grid.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        // Lets posted updates from the drop run before the caller reads the grid.
        idle(100);
    }
}
