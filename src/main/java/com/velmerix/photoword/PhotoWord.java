package com.velmerix.photoword;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

/**
 * The launcher: hosts the canvas, brings in photos through the crop and smooth screens and shows
 * one promo dialog.
 */
public class PhotoWord extends Activity {

	private static final String TAG = "PhotoWord";

	private CanvasView customCanvas;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.photoword);

		customCanvas = (CanvasView) findViewById(R.id.canvas);

		HalloweenDialog.show(this, Global.AD[new Random().nextInt(Global.AD.length)]);
	}

	public void clickPhoto(View view) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		startActivityForResult(intent, Global.LOAD_IMG_REQUEST);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (resultCode != RESULT_OK)
			return;
		if (requestCode == Global.LOAD_IMG_REQUEST && intent != null) {
			try {
				InputStream is = getContentResolver().openInputStream(intent.getData());
				Global.bmCropImage = BitmapFactory.decodeStream(is);
				is.close();
			} catch (IOException e) {
				Log.e(TAG, "load image", e);
				return;
			}
			startActivityForResult(new Intent(this, PhotoCrop.class), Global.CROP_IMG_REQUEST);
		} else if (requestCode == Global.CROP_IMG_REQUEST) {
			startActivityForResult(new Intent(this, PhotoMain.class), Global.FILTER_IMG_REQUEST);
		} else if (requestCode == Global.FILTER_IMG_REQUEST && Global.bmCropImage != null) {
			// Cancel on the smooth screen leaves bmCropImage null, and nothing is added.
			ImageObj imageObj = new ImageObj();
			imageObj.type = Global.TYPE_PHOTO;
			imageObj.bmImage = Global.bmCropImage;
			imageObj.bmImageWrk = Global.bmCropImage;
			imageObj.imgWidth = Global.bmCropImage.getWidth();
			imageObj.imgHeight = Global.bmCropImage.getHeight();
			imageObj.x = Global.INITIAL_X;
			imageObj.y = Global.INITIAL_Y;
			Global.vImageObj.add(imageObj);
			customCanvas.invalidateCanvas();
		}
	}
}
