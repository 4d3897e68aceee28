package com.velmerix.photoword;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

/**
 * Shows Global.bmCropImage at the view origin after fitting it to the view.
 */
public class CanvasPhotoMain extends View {

	Context context;
	
	private static final String TAG = "CanvasCrop";
	
	int canvasWidth;
	int canvasHeight;
	
	// The bitmap that each fit starts from, and the last fitted copy. Static, as a rotation makes
	// the screen anew.
	static Bitmap bmSource;
	static Bitmap bmFitted;
	
	public CanvasPhotoMain(Context c, AttributeSet attrs) {
		super(c, attrs);

		context = c;
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh){
		Log.v(TAG,"photomainonSizeChanged");
		super.onSizeChanged(w, h, oldw, oldh);
		
		canvasWidth = w;
		canvasHeight = h;
		
		// Rescales the shared bitmap in place, so any view reading Global.bmCropImage afterwards
		// sees the fitted size.
		createScaledBackground();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		
		super.onDraw(canvas);
		
		canvas.drawBitmap(Global.bmCropImage, 0, 0, null);
	}

	public void invalidateCanvas() {
		this.invalidate();
	}
  
    /**
     * Width-limited when the image is relatively wider than the view, height-limited otherwise. A
     * 3000x4000 image in a 1080x1920 view becomes 1080x1440.
     */
    private void createScaledBackground(){
    	// Refitting the fitted copy would lose detail, so a size change fits the source again.
    	if (Global.bmCropImage != bmFitted)
    		bmSource = Global.bmCropImage;
    	int width = bmSource.getWidth();
    	int height = bmSource.getHeight();
    	float ratioCanvas = (float)canvasWidth / canvasHeight;
    	float ratioPix = (float)width / height;
    	int scaleDstWidth;
    	int scaleDstHeight;
    	if(ratioCanvas < ratioPix){
    		// 画面基準でscale
    		scaleDstWidth = canvasWidth;
    		scaleDstHeight = (int)(scaleDstWidth / ratioPix);
    	} else {
    		scaleDstHeight = canvasHeight;
    		scaleDstWidth = (int)(scaleDstHeight * ratioPix);
    	}
    	Global.bmCropImage = bmFitted = Bitmap.createScaledBitmap(bmSource, scaleDstWidth, scaleDstHeight, false);
    	this.invalidate();
    }
}
