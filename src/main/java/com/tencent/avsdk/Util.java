package com.tencent.avsdk;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.SparseArray;

import com.calverix.ttt.R;

public class Util {
	// One waiting dialog per id while it shows.
	private static final SparseArray<ProgressDialog> sDialogs = new SparseArray<ProgressDialog>();

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	// Shows or hides the waiting dialog of dialogId; a given dialog is used in place of the kept one.
	public static void switchWaitingDialog(Context context, ProgressDialog dialog, int dialogId, boolean show) {
		ProgressDialog d = dialog != null ? dialog : sDialogs.get(dialogId);
		if (show) {
			if (d == null) {
				d = new ProgressDialog(context);
				d.setMessage(context.getString(R.string.av_waiting));
				d.setCancelable(false);
				sDialogs.put(dialogId, d);
			}
			if (!d.isShowing())
				d.show();
		} else if (d != null) {
			if (d.isShowing())
				d.dismiss();
			sDialogs.remove(dialogId);
		}
	}
}
