// Stand-in for FlycoDialog's ActionSheetDialog: a title over a ListView of the items, built in
// code; a tap on an item is handed to the OnOperItemClickL (which closes the dialog itself).
package com.flyco.dialog.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.flyco.dialog.listener.OnOperItemClickL;

public class ActionSheetDialog extends Dialog {

	private final TextView tvTitle;
	private final ListView lvItems;

	/** animateView is not used: no animation is played. */
	public ActionSheetDialog(Context context, String[] items, View animateView) {
		super(context);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		tvTitle = new TextView(context);
		lvItems = new ListView(context);
		lvItems.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, items));
		root.addView(tvTitle);
		root.addView(lvItems);
		setContentView(root);
	}

	public ActionSheetDialog title(String title) {
		tvTitle.setText(title);
		return this;
	}

	public ActionSheetDialog titleTextSize_SP(float sizeSp) {
		tvTitle.setTextSize(sizeSp);
		return this;
	}

	public void setOnOperItemClickL(final OnOperItemClickL listener) {
		lvItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				listener.onOperItemClick(parent, view, position, id);
			}
		});
	}
}
