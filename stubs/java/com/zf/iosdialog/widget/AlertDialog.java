// Stand-in for the iOS-style AlertDialog (com.zf.iosdialog): a plain Dialog showing a message and
// one button that runs its listener and closes the dialog.
package com.zf.iosdialog.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shows a plain dialog of message and one button, which runs its listener then closes; builder()
 * must precede other calls.
 */
public class AlertDialog {

	private final Context context;
	private Dialog dialog;
	private TextView tvMsg;
	private Button btnNeg;

	public AlertDialog(Context context) {
		this.context = context;
	}

	public AlertDialog builder() {
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		tvMsg = new TextView(context);
		btnNeg = new Button(context);
		root.addView(tvMsg);
		root.addView(btnNeg);
		dialog = new Dialog(context);
		dialog.setContentView(root);
		return this;
	}

	public AlertDialog setMsg(String msg) {
		tvMsg.setText(msg);
		return this;
	}

	public AlertDialog setNegativeButton(String text, final View.OnClickListener listener) {
		btnNeg.setText(text);
		btnNeg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClick(v);
				dialog.dismiss();
			}
		});
		return this;
	}

	public void show() {
		dialog.show();
	}
}
