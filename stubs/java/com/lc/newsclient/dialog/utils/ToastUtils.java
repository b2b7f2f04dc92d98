// Stand-in for the newsclient ToastUtils helper: shows a short Toast.
package com.lc.newsclient.dialog.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

	public static void showShort(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
