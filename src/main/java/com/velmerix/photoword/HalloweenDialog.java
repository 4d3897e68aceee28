/*
 * Builds and shows a promotional AlertDialog for one of Global's five AD_ values. Each branch
 * inflates the same layout, sets a title and a picture, and writes a store URI into Global.link;
 * tapping the picture opens that URI and dismisses the dialog. The OK button goes to
 * HalloweenDialogListener, which also opens Global.link. Both paths read the shared field at click
 * time, so a later show() call changes where an older dialog leads.
 */
package com.velmerix.photoword;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

public class HalloweenDialog {
	private static final String TAG = HalloweenDialog.class.getSimpleName();			
	/**
	 * Replaced on every show() call; the picture handlers read it at tap time, so they launch from
	 * the most recent context.
	 */
	public static Context m_ctx = null;
	/**
	 * Read by the picture handlers only when tapped, by which time show() has assigned it, so a
	 * tap always dismisses the latest dialog.
	 */
	public static AlertDialog ad;
	
	/**
	 * type must equal one of Global.AD_1 to AD_5, and anything else returns before a dialog is
	 * built. It shows a dialog, so it must be called on the UI thread.
	 */
	public static void show(Context ctx, int type) {
		m_ctx = ctx;
		// Fixed to ENG and passed to the listener unchanged.
		int defaultLanguage = Global.ENG;
		
		LayoutInflater li = LayoutInflater.from(ctx);		
		String title, OKbuttonText, CancelbuttonText;
		final View promptsView;
		
        // The five branches differ only in title, picture and URI; the layout and the tap handler
        // are the same.
        if (type == Global.AD_1) {
    		promptsView = li.inflate(R.layout.halloween, null);
    		ImageView imgPicture = promptsView.findViewById(R.id.imgPicture);
    		title = "Try our Birthday Photo Frame";
    		imgPicture.setImageResource(R.drawable.birthdayphotoframe_ad);
    		// Set before the dialog shows, because the picture handler and the OK listener both
    		// read Global.link when clicked, not when built.
    		Global.link = "market://details?id=com.example.hbphotoframe";
       		imgPicture.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                	Log.v(TAG, "download app");
        			// startActivity throws ActivityNotFoundException when no installed app can
        			// handle this market URI.
        			Intent goMarket = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(Global.link));
        			m_ctx.startActivity(goMarket);
        			// Closes the dialog after launching, so it is gone when the user comes back.
        			ad.dismiss();
                }
            });
        } else if (type == Global.AD_2) {
    		promptsView = li.inflate(R.layout.halloween, null);
    		ImageView imgPicture = promptsView.findViewById(R.id.imgPicture);
    		title = "Try our Birthday GIF Frame with Beauty Cam";
    		imgPicture.setImageResource(R.drawable.birthdayframe_ad);
    		Global.link = "market://details?id=com.example.birthdayframe";
       		imgPicture.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                	Log.v(TAG, "download app");
        			Intent goMarket = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(Global.link));
        			m_ctx.startActivity(goMarket);
        			ad.dismiss();
                }
            });
        } else if (type == Global.AD_3) {
    		promptsView = li.inflate(R.layout.halloween, null);
    		ImageView imgPicture = promptsView.findViewById(R.id.imgPicture);
    		title = "Try our Flower Photo Frame";
    		imgPicture.setImageResource(R.drawable.flowerphotoframe_ad);
    		Global.link = "market://details?id=com.example.flowerphotoframe";
       		imgPicture.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                	Log.v(TAG, "download app");
        			Intent goMarket = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(Global.link));
        			m_ctx.startActivity(goMarket);
        			ad.dismiss();
                }
            });
        } else if (type == Global.AD_4) {
    		promptsView = li.inflate(R.layout.halloween, null);
    		ImageView imgPicture = promptsView.findViewById(R.id.imgPicture);
    		title = "Try our Happy Birthday Card";
    		imgPicture.setImageResource(R.drawable.birthday);
    		Global.link = "market://details?id=com.example.happybirthday";
       		imgPicture.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                	Log.v(TAG, "download app");
        			Intent goMarket = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(Global.link));
        			m_ctx.startActivity(goMarket);
        			ad.dismiss();
                }
            });
        } else if (type == Global.AD_5) {
    		promptsView = li.inflate(R.layout.halloween, null);
    		ImageView imgPicture = promptsView.findViewById(R.id.imgPicture);
    		title = "Try our Good Morning Card";
    		imgPicture.setImageResource(R.drawable.morning_ad);
    		Global.link = "market://details?id=com.example.goodmorning";
       		imgPicture.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                	Log.v(TAG, "download app");
        			Intent goMarket = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(Global.link));
        			m_ctx.startActivity(goMarket);
        			ad.dismiss();
                }
            });
        }
        else
        	return;
        
        // The button labels are fixed English, whatever Global.language holds.
        OKbuttonText = "OK";
        CancelbuttonText = "Cancel";
        		
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ctx);
        
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setView(promptsView);
        // One listener serves both buttons; it acts on OK only, and Cancel just lets the dialog
        // close.
        HalloweenDialogListener pl = new HalloweenDialogListener(promptsView, ctx, defaultLanguage);
        alertDialogBuilder.setPositiveButton(OKbuttonText, pl);
        alertDialogBuilder.setNegativeButton(CancelbuttonText, pl);
        
		// ad is assigned before show() so that the picture handlers can dismiss it.
		ad = alertDialogBuilder.create();
		
		ad.show();
	}
}
