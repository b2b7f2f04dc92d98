/*
 * Checks the main screen's three tab labels. It then checks that clicking each tab puts the
 * matching fragment into fl_main_content, and that tv_main_setting starts SettingActivity.
 */
package com.solbetor.mzl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.RadioButton;

import com.solbetor.patenthelper.activity.SettingActivity;
import com.solbetor.patenthelper.fragment.ApplyFragment;
import com.solbetor.patenthelper.fragment.OtherFragment;
import com.solbetor.patenthelper.fragment.QueryFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @BeforeClass
    public static void server() {
        // Starts the server only if it is not running yet, so mzl.server is set before the
        // activity is built.
        Backend.start();
    }

    @Test
    public void tabsShowTheirFragmentsAndSettingsOpens() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("专利查询", ((RadioButton) activity.findViewById(R.id.btn_main_query)).getText().toString());
        assertEquals("专利申请", ((RadioButton) activity.findViewById(R.id.btn_main_apply)).getText().toString());
        assertEquals("其他业务", ((RadioButton) activity.findViewById(R.id.btn_main_other)).getText().toString());
        // The query fragment is shown before any tab is clicked.
        assertTrue(content(activity) instanceof QueryFragment);

        activity.findViewById(R.id.btn_main_apply).performClick();
        // Fragment swaps are posted, so await idles the looper until the swap lands. Its result is
        // ignored, and the assert on the next line reports any failure.
        Backend.await(() -> content(activity) instanceof ApplyFragment);
        assertTrue(content(activity) instanceof ApplyFragment);
        activity.findViewById(R.id.btn_main_other).performClick();
        Backend.await(() -> content(activity) instanceof OtherFragment);
        assertTrue(content(activity) instanceof OtherFragment);
        activity.findViewById(R.id.btn_main_query).performClick();
        Backend.await(() -> content(activity) instanceof QueryFragment);
        assertTrue(content(activity) instanceof QueryFragment);

        activity.findViewById(R.id.tv_main_setting).performClick();
        // getNextStartedActivity pops the recorded intent, so the intent checked here is the one
        // the settings click started.
        assertEquals(SettingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    private static Object content(MainActivity activity) {
        // Returns null when the container holds no fragment, so the instanceof checks fail instead
        // of throwing.
        return activity.getSupportFragmentManager().findFragmentById(R.id.fl_main_content);
    }
}
