// Stand-in for FlycoDialog's NormalDialog: a title, a message and a row of plain buttons, built in
// code; each button runs the listener given for it (left to right). Animations are not played.
package com.flyco.dialog.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.animation.BaseAnimatorSet;
import com.solbetor.client.dialog.listener.OnBtnClickListener;

public class NormalDialog extends Dialog {

	public static final int STYLE_TWO = 1;

	private final TextView tvTitle;
	private final TextView tvContent;
	private final LinearLayout llBtns;

	public NormalDialog(Context context) {
		super(context);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		tvTitle = new TextView(context);
		tvTitle.setVisibility(View.GONE);
		tvContent = new TextView(context);
		llBtns = new LinearLayout(context);
		root.addView(tvTitle);
		root.addView(tvContent);
		root.addView(llBtns);
		setContentView(root);
	}

	public NormalDialog title(String title) {
		tvTitle.setText(title);
		tvTitle.setVisibility(View.VISIBLE);
		return this;
	}

	public NormalDialog titleTextSize(float sizeSp) {
		tvTitle.setTextSize(sizeSp);
		return this;
	}

	public NormalDialog content(String content) {
		tvContent.setText(content);
		return this;
	}

	/** STYLE_TWO centres the title and the message. */
	public NormalDialog style(int style) {
		int gravity = style == STYLE_TWO ? Gravity.CENTER : Gravity.START;
		tvTitle.setGravity(gravity);
		tvContent.setGravity(gravity);
		return this;
	}

	/**
	 * Any count is accepted here, zero included, and each call rebuilds the buttons. FlycoDialog's
	 * NormalDialog rejects a count outside one to three with an IllegalStateException.
	 */
	public NormalDialog btnNum(int num) {
		llBtns.removeAllViews();
		for (int i = 0; i < num; i++) {
			llBtns.addView(new Button(getContext()), new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
		return this;
	}

	public NormalDialog btnText(String... texts) {
		for (int i = 0; i < texts.length && i < llBtns.getChildCount(); i++) {
			((Button) llBtns.getChildAt(i)).setText(texts[i]);
		}
		return this;
	}

	public NormalDialog showAnim(BaseAnimatorSet showAnim) {
		return this;
	}

	public NormalDialog dismissAnim(BaseAnimatorSet dismissAnim) {
		return this;
	}

	/**
	 * Here, a button with no listener does nothing when tapped. FlycoDialog dismisses the dialog
	 * when a button has no listener.
	 */
	public void setOnBtnClickL(OnBtnClickListener... listeners) {
		for (int i = 0; i < listeners.length && i < llBtns.getChildCount(); i++) {
			final OnBtnClickListener listener = listeners[i];
			llBtns.getChildAt(i).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onBtnClick();
				}
			});
		}
	}
}
