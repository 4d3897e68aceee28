/*
 * Shows the cropped photo in Global.bmCropImage, applies the AmniXSkinSmooth library's skin
 * smoothing to it, then passes it on to the edge screen. Half a second after creation it keeps an
 * untouched copy and runs a first pass. Each seek bar change reruns the pass from that copy on a
 * background task and swaps the result into Global.bmCropImage. The edge screen gets its own copy
 * through Global.bmEdgeImage, and when that screen returns OK this one closes too, leaving the
 * final image in Global.bmCropImage.
 */
package com.velmerix.photoword;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.SeekBar;
import android.widget.Toast;

import com.amnix.skinsmoothness.AmniXSkinSmooth;

public class PhotoMain extends Activity {

	private static final String TAG = "PhotoMain";
		
   private CanvasPhotoMain customCanvas;
   
   private static int  m_scrnHeight, m_scrnWidth;

   private AmniXSkinSmooth amniXSkinSmooth;
   private Bitmap processed;
	/**
	 * Mutable copy of the image as it was before any smoothing; every pass starts from it, so
	 * moving the bar does not compound earlier passes.
	 */
	private Bitmap bmBeforeSmooth;
	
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
	  
	    amniXSkinSmooth = AmniXSkinSmooth.getInstance();
	    if (amniXSkinSmooth == null) {
	    	// With no library instance, smooth() only shows a toast and never starts the
	    	// background task.
	    	smoothAvailable = false;
	    }
      setContentView(R.layout.photomain);
      
      getView();
    	Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				  // Global.bmCropImage must already be set when this fires; copying it here means
				  // later passes, which overwrite Global.bmCropImage, still start from the
				  // original.
				  bmBeforeSmooth = Global.bmCropImage.copy(Global.bmCropImage.getConfig(), true);
				smooth();
			}
		}, 500);
   }

   private  void getView() {
	   customCanvas = findViewById(R.id.canvas);
	   
	   SeekBar seekBarSmooth = findViewById(R.id.seekBarSmooth);
	   seekBarSmooth.setProgress(SMOOTH_INITIAL);
	   seekBarSmooth.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
		   public void onStopTrackingTouch(SeekBar aSeekBar) {
		    }
		    public void onStartTrackingTouch(SeekBar aSeekBar) {
		    }
		    public void onProgressChanged(SeekBar aSeekBar, int progress,
		        boolean fromUser) {
		    	  smooth = progress; 
		    	  // Runs a full smoothing pass, with its own dialog and AsyncTask, on every
		    	  // progress change once the untouched copy exists; until then the first pass takes it.
		    	  if (bmBeforeSmooth != null)
		    		  smooth();
		    }
		  });   
   }
   
   public void showToastMsg(String strEng, String strChn, String strSch) {
		String toastMsg = Util.selLang(strEng, strChn, strSch);		
		Toast toast = Toast.makeText(this, toastMsg, Toast.LENGTH_SHORT);
		toast.show();
	}
   
   private void showLongToastMsg(String msg) {
		Toast toast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
		toast.show();
   }
   
   public void click_edge(View view) {
	   // The edge screen works on a copy, so Global.bmCropImage is only replaced when that screen
	   // sets it in its clickOK.
	   Global.bmEdgeImage = Global.bmCropImage.copy(Global.bmCropImage.getConfig(), true);
	   Intent intent = new Intent(this, PhotoEdge.class);
	   startActivityForResult(intent, Global.EDGE_IMG_REQUEST);
   }
   
   public void clickCancel(View v) {
		// Clears the shared image but still returns RESULT_OK, so the caller gets an OK result
		// with a null Global.bmCropImage.
		Global.bmCropImage = null;
		setResult(RESULT_OK);
		finish();
   }
   
   public void clickOK(View view) { 
	   setResult(RESULT_OK);
	   finish();
   }
  
   public void finishSmooth(View view) { 
	   click_edge(null); 
   }
   
   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
       Log.v(TAG, "ActivityResult");   
       super.onActivityResult(requestCode, resultCode, intent);
       // Once the edge screen returns OK, this screen also closes with OK, and the result is in
       // Global.bmCropImage.
       if (resultCode == RESULT_OK && requestCode == Global.EDGE_IMG_REQUEST) {
    	   Log.v(TAG, "ActivityResult EDGE_IMG_REQUEST");      	   
    	   setResult(RESULT_OK);
    	   finish();
       }
   }
   
   static final int WHITE_INITIAL = 0;
   static final int SMOOTH_INITIAL = 200;
   int smooth = SMOOTH_INITIAL;
   /**
    * No control in this class changes it, so whitening is always passed as 0.
    */
   int white = WHITE_INITIAL;
   
   boolean smoothAvailable = true;
 private void smooth() {
	    if (!smoothAvailable) {
	      Toast.makeText(this, "Sorry! Smooth is not supported by your device.", Toast.LENGTH_LONG).show();
	    } else {
	      final ProgressDialog progressDialog =
	          ProgressDialog.show(this, "Please Wait!", "Processing ...", true, false);
	      new AsyncTask<Void, Void, Void>() {
	        @Override
	        protected Void doInBackground(Void... params) {
	          if (amniXSkinSmooth != null) {
	            // Runs off the UI thread; the result goes into the processed field, which
	            // onPostExecute reads back on the UI thread.
	            amniXSkinSmooth.storeBitmap(bmBeforeSmooth, false);
	            amniXSkinSmooth.initSdk();
	            amniXSkinSmooth.startFullBeauty(smooth, white);
	            amniXSkinSmooth.startSkinSmoothness(smooth);
	            amniXSkinSmooth.startSkinWhiteness(white);
	            processed = amniXSkinSmooth.getBitmapAndFree();
	            amniXSkinSmooth.unInitSdk();
	          }
	          return null;
	        }
	        @Override
	        protected void onPostExecute(Void aVoid) {
	          super.onPostExecute(aVoid);
	          if (progressDialog.isShowing()) {
	            progressDialog.dismiss();
	          }
	          if (processed != null) {
	        	  // Replaces the shared image the canvas shows; bmBeforeSmooth stays unchanged for
	        	  // the next pass.
	        	  Global.bmCropImage = processed;
		          customCanvas.invalidate();
	          } else {
	            Toast.makeText(PhotoMain.this, "Unable to Process!", Toast.LENGTH_LONG).show();
	          }
	        }
	      }.execute();
	    }
	  }

}
