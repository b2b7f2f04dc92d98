/*
 * Unit tests of the app's helpers under Robolectric: CommonUtils' mobile check and bar joiner,
 * MySqlTools writing through MySqlitehelper, and ServerUtils.get_ECS_ID against a running Backend
 * while System.out is captured.
 */
package com.solbetor.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;
import android.database.DatabaseUtils;

import com.solbetor.mzl.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void isMobile_needs11DigitsStartingWith1() {
        assertTrue(CommonUtils.isMobile("13800000000"));
        // Ten digits, a leading 2 and a trailing letter are each rejected, while the 11-digit
        // number starting with 1 passes.
        assertFalse(CommonUtils.isMobile("1380000000"));
        assertFalse(CommonUtils.isMobile("23800000000"));
        assertFalse(CommonUtils.isMobile("1380000000a"));
    }

    @Test
    public void getUrl_joinsWithBars() {
        // An empty list joins to an empty string, and a single item gets no bar.
        assertEquals("", CommonUtils.getUrl(Collections.<String>emptyList()));
        assertEquals("a", CommonUtils.getUrl(Arrays.asList("a")));
        assertEquals("a|b|c", CommonUtils.getUrl(Arrays.asList("a", "b", "c")));
    }

    @Test
    public void mySqlTools_storesCategoryOnce_andDeleteEmptiesPersons() {
        MySqlitehelper helper = new MySqlitehelper(RuntimeEnvironment.getApplication());
        MySqlTools tools = new MySqlTools(helper, helper.getWritableDatabase());
        // Two saves under the same name with ids 3 and 4 must leave one cat_list row.
        tools.savaCat_List_Data(3, "电子");
        tools.savaCat_List_Data(4, "电子");
        tools.savaData("1", "123456", "ecs", "13800000000");
        assertEquals(1, count(helper, "cat_list"));
        assertEquals(1, count(helper, "Persons"));
        // Only Persons is checked after delete.
        tools.delete();
        assertEquals(0, count(helper, "Persons"));
    }

    private static long count(MySqlitehelper helper, String table) {
        SQLiteDatabase db = helper.getReadableDatabase();
        return DatabaseUtils.queryNumEntries(db, table);
    }

    @Test
    public void getEcsId_printsAnswerHeaders() {
        Backend.start();
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // The true argument flushes on every println, so buf holds all output once the call
        // returns.
        System.setOut(new PrintStream(buf, true));
        try {
            ServerUtils.get_ECS_ID(ServerUtils.Login_URL);
        } finally {
            // Restores the real stream even if the call throws, so later tests still print
            // normally.
            System.setOut(out);
        }
        String printed = buf.toString();
        // The captured text is passed as the failure message so a mismatch shows what was printed.
        assertTrue(printed, printed.contains("200 OK"));
        assertTrue(printed, printed.contains("Content-Type: application/json; charset=utf-8"));
    }
}
