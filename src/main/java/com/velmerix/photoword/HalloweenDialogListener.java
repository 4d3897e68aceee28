/*
 * Handles the promotional dialog's buttons: OK opens the store URI that HalloweenDialog last wrote
 * to Global.link, and any other button does nothing beyond the dialog closing.
 */
package com.velmerix.photoword;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;

public class HalloweenDialogListener implements DialogInterface.OnClickListener {
	private static final String TAG = HalloweenDialogListener.class.getSimpleName();						
	private View promptView;
	private Context context;
	int defaultLang;
	
	public HalloweenDialogListener(View view, Context ctx, int lang) {
		promptView = view;
		context = ctx;
		defaultLang = lang;
	}
	
	public void onClick(DialogInterface dialog, int id) {
		if (id == DialogInterface.BUTTON_POSITIVE) {
			Log.v(TAG, "download app");
			// Reads Global.link when clicked, so it follows whichever show() call ran last.
			Intent goMarket = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(Global.link));
			context.startActivity(goMarket);
		}
	}
}
