/*
 * Checks that ItemSelectDialog lists the given items, reports the tapped position to its listener,
 * and closes, and that it still closes when no listener is set. tap shows the dialog, idles the
 * main looper so the ListView lays out its rows, checks the row's text, and performs the item
 * click.
 */
package com.solbetor.patenthelper.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.solbetor.mzl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ItemSelectDialogTest {

    @Test
    public void tapReportsPositionAndCloses_withOrWithoutListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String[] items = {"发明专利", "实用新型", "外观设计"};
        final List<Integer> taps = new ArrayList<Integer>();
        ItemSelectDialog dialog = new ItemSelectDialog(activity, items);
        dialog.setOnItemClickListener(new ItemSelectDialog.OnMenuItemClickListener() {
            public void onMenuItemClick(int position) {
                taps.add(position);
            }
        });
        tap(dialog, 1, "实用新型");
        // Exactly one tap is recorded, with position 1.
        assertEquals("[1]", taps.toString());
        assertFalse(dialog.isShowing());

        ItemSelectDialog plain = new ItemSelectDialog(activity, items);
        // No listener is set here, so the tap must neither fail nor leave the dialog open.
        tap(plain, 2, "外观设计");
        assertFalse(plain.isShowing());
    }

    private static void tap(ItemSelectDialog dialog, int position, String shown) {
        dialog.show();
        // Rows exist only after layout. getChildAt(position) then matches the position because all
        // three rows fit and the first visible row is row 0.
        shadowOf(Looper.getMainLooper()).idle();
        ListView lv = (ListView) dialog.findViewById(R.id.lv_dialog_select_items);
        TextView row = (TextView) lv.getChildAt(position).findViewById(R.id.tv_list_item_select_text);
        assertEquals(shown, row.getText().toString());
        lv.performItemClick(row, position, lv.getItemIdAtPosition(position));
    }
}
