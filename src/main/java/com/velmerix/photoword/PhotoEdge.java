/*
 * Shapes and feathers the image in Global.bmEdgeImage, then hands it back through
 * Global.bmCropImage. The seek bar sets effect, the shape buttons set Global.shape and redraw the
 * CanvasEdge view, and clickOK reads that view's rectangle to crop the bitmap. For the oval shape
 * it masks the crop to an oval; for either shape it then layers shrinking, fading copies so the
 * border fades out. Each step replaces Global.bmEdgeImage with a new bitmap, so the crop must run
 * before the transparent pass, which reads the cropped size. Orientation follows
 * Global.orientation, and the display size is kept in static fields.
 */
package com.velmerix.photoword;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.SeekBar;
import android.widget.Toast;

public class PhotoEdge extends Activity {

	private static final String TAG = "PhotoEdge";
	
   private int[] mColors;
   private ProgressDialog mProgressDialog;
   private int[] mask;
   private CanvasEdge customCanvas;
   
   private static int  m_scrnHeight, m_scrnWidth;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      requestWindowFeature(Window.FEATURE_NO_TITLE);
      if (Global.orientation == Global.VERTICAL) {
    	  setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
      } else {
    	  setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
      }
      Display display = getWindowManager().getDefaultDisplay();
	  m_scrnHeight = display.getHeight();  
	  m_scrnWidth = display.getWidth();
      setContentView(R.layout.photoedge);
      
      getView();
   }

   private  void getView() {
	   customCanvas = findViewById(R.id.canvas);
	   
	   SeekBar seekBarEffect = findViewById(R.id.seekBarEffect);
	   // Seeds the bar before the listener is attached, so effect keeps its own initial value
	   // until the user moves the bar.
	   seekBarEffect.setProgress(EFFECT_INITIAL);
	   seekBarEffect.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
		   public void onStopTrackingTouch(SeekBar aSeekBar) {
		    }
		    public void onStartTrackingTouch(SeekBar aSeekBar) {
		    }
		    public void onProgressChanged(SeekBar aSeekBar, int progress,
		        boolean fromUser) {
		    	  // Only stored here; it takes effect when clickOK runs a transparent pass, where
		    	  // it scales the inset of each layer.
		    	  effect = progress;
		    }
		  });   
   }
   
   public void showToastMsg(String strEng, String strChn, String strSch) {
		String toastMsg = Util.selLang(strEng, strChn, strSch);		
		Toast toast = Toast.makeText(this, toastMsg, Toast.LENGTH_SHORT);
		toast.show();
	}
   
   /**
    * Feather strength; the transparent passes turn it into the fraction effect * 0.5 / 100 of the
    * image size, so 100 gives 0.5.
    */
   static final int EFFECT_INITIAL = 100;
   int effect = EFFECT_INITIAL;
   
   public void selectShapeRect(View view) {
	   Global.shape = Global.SHAPE_RECT;
	   customCanvas.invalidate();
   }

   public void selectShapeOval(View view) {
	   Global.shape = Global.SHAPE_OVAL;
	   customCanvas.invalidate();
   }

   public void clickCancel(View v) {
		// Returns RESULT_OK without touching Global.bmCropImage, so the caller sees the same
		// result code as clickOK but keeps the image it already had.
		setResult(RESULT_OK);
		finish();
   }
   
   public void clickOK(View view) { 
	   // For any other shape, the edge image is handed back uncropped.
	   if (Global.shape == Global.SHAPE_OVAL) 
		   cropOvalShape();
	   else if (Global.shape == Global.SHAPE_RECT)
		   cropRectShape();
	   // Publishes the shaped bitmap, or the uncropped edge image for any other shape, as the
	   // result the calling screen reads.
	   Global.bmCropImage = Global.bmEdgeImage;
	   setResult(RESULT_OK);
	   finish();
	   Log.v(TAG, "click ok finish");
   }
   
   private void cropOvalShape() {
	   Rect r = customCanvas.getRect();
	   // Clips the selection to the bitmap so createBitmap gets an in-bounds region; on a 1000x800
	   // image, r = (-50, 100, 400, 900) becomes (0, 100, 400, 800), a 400x700 crop.
	   r.intersect(0, 0, Global.bmEdgeImage.getWidth(), Global.bmEdgeImage.getHeight());
	   int finalwidth = r.right - r.left;
	   int finalheight = r.bottom - r.top;
	   
	   Global.bmEdgeImage = Bitmap.createBitmap(Global.bmEdgeImage, r.left, r.top, finalwidth, finalheight);

		// Java creates a copy so needs lot of memory
	   
		Bitmap targetBitmap = Bitmap.createBitmap(finalwidth, finalheight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(targetBitmap);
		RectF rf = new RectF(0,0,finalwidth,finalheight);   // rf는 float 타입
		Rect rectdst = new Rect(0,0,finalwidth, finalheight);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.BLACK);
		// The opaque oval is the destination; SRC_IN then keeps the bitmap's pixels only where the
		// oval was drawn, leaving the corners transparent.
		canvas.drawOval(rf, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(Global.bmEdgeImage, rectdst, rectdst, paint);
		Global.bmEdgeImage = targetBitmap;
		transparentCropOval();
   }
   
  private void transparentCropOval() {
		int width = Global.bmEdgeImage.getWidth();
		int height = Global.bmEdgeImage.getHeight();
		
		Bitmap finalBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas finalCanvas = new Canvas(finalBitmap);
		
		// Each of the 60 layers is inset by one more step on every side than the layer before it.
		int iterations = 60;
		float radius = effect * 0.5f / 100f;

		// With effect 100 and a 600-pixel-wide image, radius is 0.5 and the step is 600 * 0.5 / 60
		// = 5, so layer 59 starts 295 pixels in and is 10 wide. The last width, width - 118 *
		// stepWidth, has to stay positive for createBitmap. Images under 120 pixels wide truncate
		// the step to 0, so every layer covers the whole image.
		int stepWidth = (int)(Global.bmEdgeImage.getWidth() * radius / iterations);
		int stepHeight = (int)(Global.bmEdgeImage.getHeight() * radius / iterations);
		int finalwidth;
		int finalheight;
		int left, top;
		Bitmap[] bmWrk = new Bitmap[iterations]; 
		Log.v(TAG, "transparentCrop step " + stepWidth);
		
		for(int i=0; i<iterations; i++) {
				finalwidth = width-stepWidth*i*2;
				finalheight = height-stepHeight*i*2;
				left = stepWidth*i;
				top = stepHeight*i;			
				
				Bitmap bm = Bitmap.createBitmap(Global.bmEdgeImage, left, top, finalwidth, finalheight);
				// Java creates a copy so needs lot of memory

				Bitmap targetBitmap = Bitmap.createBitmap(finalwidth, finalheight, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(targetBitmap);
				RectF rf = new RectF(0,0,finalwidth,finalheight);   // rf는 float 타입
				Rect rectdst = new Rect(0,0,finalwidth, finalheight);
				Paint paint = new Paint();
				paint.setAntiAlias(true);
				paint.setColor(Color.BLACK);
				canvas.drawOval(rf, paint);
				paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
				canvas.drawBitmap(bm, rectdst, rectdst, paint);
				bmWrk[i] = targetBitmap;
			}
		
		for(int i=0; i<iterations; i++) {
			// Alpha rises linearly from 4 for the outermost layer to 255 for the innermost.
			// Because the layers stack, the centre builds up to full opacity while the rim keeps
			// only the faint outer layers.
			int alpha = (int) ((255.0 / iterations) * (i + 1));
			Paint paintFinal = new Paint(); 
			paintFinal.setAlpha(alpha);
			left = stepWidth*i;
			top = stepHeight*i;
			// Drawn at its own inset so each smaller layer stays centred on the full-size canvas.
			finalCanvas.drawBitmap(bmWrk[i], left, top, paintFinal);
		}
		Global.bmEdgeImage = finalBitmap;		
		System.gc();
  }

	private void cropRectShape() {
		Rect r = customCanvas.getRect();
		int width = Global.bmEdgeImage.getWidth();
		int height = Global.bmEdgeImage.getHeight();
		// Same bounds clip as the oval path; the clamps below only cap the size at the bitmap's
		// dimensions.
		r.intersect(0, 0, width, height);
		Log.v(TAG, "width= " + width + " " + height + " rect= " + r.left + " " + r.top + " " +  (r.right - r.left) + " " + (r.bottom - r.top));
		int finalwidth = r.right - r.left;
		int finalheight = r.bottom - r.top;
		if (finalwidth > width) {
			finalwidth = width;
		}
		if (finalheight > height) {
			finalheight = height;
		}
		Global.bmEdgeImage = Bitmap.createBitmap(Global.bmEdgeImage, r.left, r.top, finalwidth, finalheight);
		transparentCropRect();
	}
	
	private void transparentCropRect() {
		int width = Global.bmEdgeImage.getWidth();
		int height = Global.bmEdgeImage.getHeight();
		
		Bitmap finalBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas finalCanvas = new Canvas(finalBitmap);
		
		int iterations = 60;
		float radius = effect * 0.5f / 100f;

		int stepWidth = (int)(Global.bmEdgeImage.getWidth() * radius / iterations);
		int stepHeight = (int)(Global.bmEdgeImage.getHeight() * radius / iterations);
		int finalwidth;
		int finalheight;
		int left, top;
		// Initialize our bitmap list to contain all parts of the final canvas
		Bitmap[] bmWrk = new Bitmap[iterations]; 
		Log.v(TAG, "transparentCrop step " + stepWidth);
		
		for(int i=0; i<iterations; i++) {
			finalwidth = width-stepWidth*i*2;
			finalheight = height-stepHeight*i*2;
			left = stepWidth*i;
			top = stepHeight*i;

			Log.v(TAG, "transparentCrop " + width + " " + height + " " + finalwidth + " " + finalheight + " " + left + " " + top);			
			// Plain rectangular sub-regions with no oval mask, so here the fade follows the
			// rectangle's edges.
			bmWrk[i] = Bitmap.createBitmap(Global.bmEdgeImage, left, top, finalwidth, finalheight);

		}
		for(int i=0; i<iterations; i++) {
			int alpha = (int) ((255.0 / iterations) * (i + 1)); 
			Paint paintFinal = new Paint();
			paintFinal.setAlpha(alpha);
			left = stepWidth*i;
			top = stepHeight*i;
			Log.v(TAG, "transparentCrop alpha " + left + " " + top + " " + alpha);			
			finalCanvas.drawBitmap(bmWrk[i], left, top, paintFinal);
		}
		Global.bmEdgeImage = finalBitmap;
		System.gc();
	}
}
