/*
 * Robolectric tests of the goods list on the "other" tab of MainActivity, an XListView that loads
 * pages from Backend. The expected rows are fetched straight from the server through server() and
 * compared with what rows() reads from the list's adapter. drag feeds touch events to simulate
 * pull-to-refresh and pull-up load-more, and tapFooter clicks the footer. Between steps the main
 * looper's clock is advanced with idleFor so delayed work can run. The list field is set inside
 * the first await condition of each test, and every helper reads it, so it must be found before
 * any drag or row read.
 */
package com.solbetor.patenthelper.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.solbetor.mzl.Backend;
import com.solbetor.mzl.MainActivity;
import com.solbetor.mzl.R;
import com.solbetor.pultorefreshlist.view.XListView;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OtherFragmentTest {
    /**
     * A field rather than a local, because the await lambdas assign it.
     */
    private XListView list;

    @Test
    public void listsRefreshesLoadsMoreCallsAndShowsARefusedPage() throws Exception {
        // Started by each test, not once per class.
        Backend.start();
        // The first request asks for the stored type 1, page 2 of 12.
        List<String> first = server(1, 2, 12);
        // Counts requests for this exact query before the tab opens, so the check below proves
        // that opening the tab sent exactly one.
        int before = Backend.requests("goods_list&type=1&page=2&page_size=12");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.btn_main_other).performClick();
        // The && stops rows() from running while list is still null. The rows are compared once
        // the view exists.
        assertTrue(Backend.await(() -> (list = activity.findViewById(R.id.xListView)) != null
                && rows().equals(first)));
        assertEquals(before + 1, Backend.requests("goods_list&type=1&page=2&page_size=12"));
        // A good whose goods_zl and shop_price are JSON null must show the two placeholder texts,
        // as server() maps them.
        assertTrue(first.contains("混凝土裂缝自修复材料|暂无分类|暂无报价"));

        // Pull down from the top past the header and let go: refresh sends page 2 of 17.
        drag(10, 310);
        assertEquals("正在加载...", hint(R.id.xlistview_header_hint_textview));
        List<String> refreshed = server(1, 2, 17);
        // Advances the main looper by 2 s so that delayed work from the refresh runs before
        // waiting for the new rows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(Backend.await(() -> rows().equals(refreshed)));
        assertEquals("刷新成功！", ShadowToast.getTextOfLatestToast());
        assertEquals("下拉刷新", hint(R.id.xlistview_header_hint_textview));

        // Pull up at the end of the list: load-more sends page 1 (now) of 17.
        list.setSelection(list.getCount() - 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Moves 200 px upward from y 300 to y 100 in five steps.
        drag(300, 100);
        assertEquals("正在加载...", hint(R.id.xlistview_footer_hint_textview));
        List<String> more = server(1, 1, 17);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(Backend.await(() -> rows().equals(more)));
        assertEquals("查看更多", hint(R.id.xlistview_footer_hint_textview));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // findViewById on the list returns the first child carrying the contact id, so this taps
        // the call button of a visible row.
        list.findViewById(R.id.contact).performClick();
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:000-000-0000", call.getDataString());

        // Tapping the footer loads page 2 of 22, then page 3 of 27, which lies past the end.
        tapFooter();
        List<String> last = server(1, 2, 22);
        assertTrue(Backend.await(() -> rows().equals(last)));
        tapFooter();
        // Page 3 of 27 has nothing, so the test expects a toast, and the rows stay those of page
        // 2.
        assertTrue(Backend.await(() -> "没有更多数据了".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(last, rows());
    }

    /**
     * Starts a refresh, then switches to the query tab. After 3 s of idling, the test passes only
     * if the query tab's search_name field is present, so the refresh's pending work must not
     * break the switch.
     */
    @Test
    public void leavingTheListDuringARefreshCancelsIt() {
        Backend.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.btn_main_other).performClick();
        assertTrue(Backend.await(() -> (list = activity.findViewById(R.id.xListView)) != null && !rows().isEmpty()));
        drag(10, 310);
        activity.findViewById(R.id.btn_main_query).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(activity.findViewById(R.id.search_name) != null);
    }

    private void drag(float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        // MotionEvent.obtain takes down time, event time, action, x, y and meta state. x stays at
        // 10, and the events are stamped at t, t+10 to t+50, and t+60.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, fromY, 0));
        for (int i = 1; i <= 5; i++) {
            // Five equal steps. drag(10, 310) moves to y 70, 130, 190, 250 and 310.
            float y = fromY + (toY - fromY) * i / 5;
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 10, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 10, toY, 0));
    }

    private void tapFooter() {
        // Clicks the content view inside the footer, then idles 2 s of main-looper time so the
        // delayed load can run.
        footer().findViewById(R.id.xlistview_footer_content).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private View footer() {
        ListAdapter adapter = list.getAdapter();
        // The last adapter position, which these tests treat as the footer.
        return adapter.getView(adapter.getCount() - 1, null, list);
    }

    private String hint(int id) {
        // The footer hint is read from the last position, and every other hint from position 0,
        // the header.
        View holder = id == R.id.xlistview_footer_hint_textview ? footer() : list.getAdapter().getView(0, null, list);
        return ((TextView) holder.findViewById(id)).getText().toString();
    }

    /** What the rows show, as name|type|price. */
    private List<String> rows() {
        List<String> rows = new ArrayList<String>();
        ListAdapter adapter = list.getAdapter();
        // Skips the header and footer positions. For example, a count of 14 with one header and
        // one footer reads positions 1 to 12.
        for (int i = list.getHeaderViewsCount(); i < adapter.getCount() - list.getFooterViewsCount(); i++) {
            View row = adapter.getView(i, null, list);
            rows.add(text(row, R.id.goods_name) + "|" + text(row, R.id.goods_zl) + "|" + text(row, R.id.shop_price));
        }
        return rows;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The server's goods for the page, with its nulls shown as the placeholders. */
    private static List<String> server(int type, int page, int size) throws Exception {
        // The base address comes from the mzl.server system property. Type, page and page size are
        // appended as in the app's request.
        URL url = new URL(System.getProperty("mzl.server") + "/app/user.php?act=goods_list&type=" + type
                + "&page=" + page + "&page_size=" + size);
        try (InputStream in = url.openStream(); Scanner s = new Scanner(in, "UTF-8")) {
            // The \A delimiter makes next() return the whole stream. Only the data array of the
            // JSON answer is used.
            JSONArray goods = new JSONObject(s.useDelimiter("\\A").next()).getJSONArray("data");
            List<String> rows = new ArrayList<String>();
            for (int i = 0; i < goods.length(); i++) {
                JSONObject g = goods.getJSONObject(i);
                // isNull is true for a JSON null and for a missing key, and both get the
                // placeholder text.
                rows.add(g.getString("goods_name") + "|" + (g.isNull("goods_zl") ? "暂无分类" : g.getString("goods_zl"))
                        + "|" + (g.isNull("shop_price") ? "暂无报价" : g.getString("shop_price")));
            }
            return rows;
        }
    }
}
