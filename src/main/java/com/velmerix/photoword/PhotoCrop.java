package com.velmerix.photoword;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

public class PhotoCrop extends Activity
{
	private static final String TAG = PhotoCrop.class.getSimpleName();
	private CanvasPhotoCrop customCanvas;
	private static int m_scrnHeight = 0;
	private static int m_scrnWidth = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// Set the view without title
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		Display display = getWindowManager().getDefaultDisplay(); 
		m_scrnHeight = display.getHeight();
   		m_scrnWidth = display.getWidth();

		// This must come after requestWindowFeature. Asking for a window feature once content has
		// been set throws an exception.
		setContentView(R.layout.photocrop);

		getView();
	}
	
	private void getView() {
		customCanvas = findViewById(R.id.canvas);
	}

	public void showToastMsg(String msgEng, String msgChn, String msgSch)
	{
		String msg = Util.selLang(msgEng, msgChn, msgSch);
		Toast toast =  Toast.makeText(this, msg, Toast.LENGTH_SHORT);
		toast.show(); 
	}
	
	public void clickOK(View v) {
		// The crop happens before setResult so that the caller sees the cropped bitmap in
		// Global.bmCropImage.
		cropRectShape();
		
		setResult(RESULT_OK);
		finish(); 
		Log.v(TAG, "click ok finish");
	}

	/**
	 * The box is first cut to the bitmap, as it may reach past an edge or start at a negative
	 * offset; for example, an 800-pixel-wide image with left 100 and width 800 gives left 100 and
	 * width 700.
	 */
	private void cropRectShape() {
		Rect r = customCanvas.getRect();
		int width = Global.bmCropImage.getWidth();
		int height = Global.bmCropImage.getHeight();
		r.intersect(0, 0, width, height);
		
		Log.v(TAG, "width= " + width + " " + height + " rect= " + r.left + " " + r.top + " " + (r.right-r.left) + " " + (r.bottom-r.top));
		int finalwidth = r.right - r.left;
		int finalheight = r.bottom - r.top;
		if (finalwidth > width)
			finalwidth = width;
		if (finalheight > height)
			finalheight = height;
		Global.bmCropImage = Bitmap.createBitmap(Global.bmCropImage, r.left, r.top, finalwidth, finalheight);
	}
}
