/*
 * Dialog that lists strings through ItemSelectAdapter in a ListView; tapping a row passes its
 * position to the registered listener and then closes the dialog.
 */
package com.solbetor.patenthelper.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.solbetor.mzl.R;
import com.solbetor.patenthelper.adapter.ItemSelectAdapter;

public class ItemSelectDialog extends Dialog implements AdapterView.OnItemClickListener {

    private ListView lvItems;

    private Context context;

    private OnMenuItemClickListener listener;

    public ItemSelectDialog(Context context, String[] items) {
        super(context, R.style.CommonDialog);

        // The content view must be set before findViewById can find the list.
        setContentView(R.layout.dialog_item_select);
        lvItems = findViewById(R.id.lv_dialog_select_items);
        ItemSelectAdapter adapter = new ItemSelectAdapter(context, items);
        lvItems.setAdapter(adapter);

        // Back press can also close the dialog, and then no listener call happens.
        setCancelable(true);

        lvItems.setOnItemClickListener(this);
    }

    public void setOnItemClickListener(OnMenuItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnMenuItemClickListener {
        public void onMenuItemClick(int position);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The listener is optional; with none set, a tap still dismisses the dialog.
        if (listener != null) {
            listener.onMenuItemClick(position);
        }
        dismiss();
    }
}
