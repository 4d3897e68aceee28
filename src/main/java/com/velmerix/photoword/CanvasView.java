/*
 * A custom view that draws the image objects held in Global.vImageObj and animates the GIF ones.
 * For the selected object it overlays a translucent selection box with lock, resize and delete
 * handles. Touches become select, drag, pinch-scale, two-finger rotate, or single-finger
 * rotate-and-scale from the resize handle. The handlers change ImageObj fields and
 * Global.selImageObj, and onDraw reads them back. Scale and rotation are measured against
 * scaleOrg/rotateOrg from the gesture's start and saved on finger up. Each change rebuilds the
 * working bitmaps from the source bitmaps, so resampling never compounds.
 */
package com.velmerix.photoword;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.io.InputStream;

public class CanvasView extends View 
{
	private static final String TAG = "CanvasView";
	
	/**
	 * Serves as a pixel threshold in moveTouch and as a degree threshold for two-finger rotation.
	 */
	private static final float TOLERANCE = 5;	

    Paint 	blackPaint = null;        
    
	Paint paintRect 	= null;
	Paint paintSize 	= null;
	Paint paintRotation = null;
	
	/**
	 * DRAG is set on the first finger down, ZOOM when a second finger lands more than 10 px away,
	 * and NONE when any finger lifts.
	 */
	int mode  = NONE;
	static final int NONE = 0;
	static final int DRAG = 1;
	static final int ZOOM = 2;
	
	// Touch tracking state used by the touch handlers
	PointF start = new PointF();
	PointF mid = new PointF();
	/**
	 * oldDist/oldRotate are the two-finger baselines taken at ACTION_POINTER_DOWN; the Single pair
	 * are measured from the selected image's top-left corner to the finger at ACTION_DOWN.
	 */
	float oldDist = 1.0f;
	float oldRotate = 0f;
	float oldDistSingle = 1.0f;
	float oldRotateSingle = 0f;
	
	/**
	 * True while a one-finger gesture began on the bottom-right resize handle; moves then rotate
	 * and scale instead of dragging.
	 */
	boolean bRotateSize = false;
	
	Bitmap unlock = null;
	Bitmap sbm = null;
	Bitmap lock = null;
	Bitmap del = null;

	/**
	 * Handle icons are drawn offset by this amount, so each hit area is an 80 px square centered
	 * on an image corner, and image hit bounds are widened by 40 px per side.
	 */
	static final int bmSizeHalf = 40;

	Context context;
	
	public CanvasView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		this.context = context;
								
        blackPaint = new Paint();
        blackPaint.setColor(Color.BLACK);
        
		paintRect = new Paint();
		paintRect.setColor(Color.GRAY);
		paintRect.setAlpha(128);
		
		// All four icon streams are decoded first and then closed together through Util.close.
		InputStream uis = getResources().openRawResource(R.raw.unlock);
		InputStream sis = getResources().openRawResource(R.raw.size);
		InputStream lis = getResources().openRawResource(R.raw.lock);
		InputStream dis = getResources().openRawResource(R.raw.delete);		
	    unlock = BitmapFactory.decodeStream(uis);    
	    sbm = BitmapFactory.decodeStream(sis);    
	    lock = BitmapFactory.decodeStream(lis);	    		
	    del = BitmapFactory.decodeStream(dis);	    		
		Util.close(uis, sis, lis, dis);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) 
	{
		Log.v(TAG, "onSizeChanged" + w + " , " + h + " , " + oldw + " , " + oldh);
		super.onSizeChanged(w, h, oldw, oldh);
		
		Global.canvasWidth = w;
		Global.canvasHeight = h;
				
		// The longer side becomes the upper size limit, e.g. a 720x1280 view gives imageSizeMax
		// 1280.
		if (w > h)
			Global.imageSizeMax = w;
		else
			Global.imageSizeMax = h;
				
		invalidate();
	}

    protected void onDraw(Canvas canvas) 
    {
    	super.onDraw(canvas);

    	if (Global.vImageObj == null)
    		return;
    	
		// Objects are painted in list order, so later entries cover earlier ones; startTouch walks
		// the list backwards to hit the topmost first.
		for (int i = 0; i < Global.vImageObj.size(); i++)
		{
			ImageObj imageObj = Global.vImageObj.get(i);
			if (!imageObj.bGif)
			{
				if (imageObj.bmImageWrk != null)
				{
				   	Paint paint = new Paint();
					paint.setAlpha(imageObj.alpha);     	               					
					canvas.drawBitmap(imageObj.bmImageWrk, imageObj.x, imageObj.y, paint);
				}
			}
			else
			{
				// A negative frame index marks an animation that has not started, so it begins at
				// frame 0 and records the start time.
				if (imageObj.curGifFrame < 0)
				{					
					imageObj.curGifFrame = 0;
					imageObj.time = System.currentTimeMillis();
					
					// draw the frame corresponding to curGifFrame					
				   	Paint paint = new Paint();
					paint.setAlpha(imageObj.alpha);     	               					
					canvas.drawBitmap(imageObj.vGifBmWrk.get(imageObj.curGifFrame), imageObj.x, imageObj.y, paint);
				}
				else
				{
					long now = System.currentTimeMillis();
					long time = imageObj.time;														
					
					// Advances at most one frame per draw, only once the current frame's delay has
					// passed, e.g. delay 100, time 1000, now 1101 moves on; after frameCount-1 it
					// wraps to 0.
					if (imageObj.vGifDelay.get(imageObj.curGifFrame) + time < now)
					{ 
						if (imageObj.curGifFrame >= imageObj.frameCount-1)
							imageObj.curGifFrame = 0;
						else
							imageObj.curGifFrame++;
						
						imageObj.time = now;
					}
					
					// draw the frame corresponding to curGifFrame					
				   	Paint paint = new Paint();
					paint.setAlpha(imageObj.alpha);     	               					
					canvas.drawBitmap(imageObj.vGifBmWrk.get(imageObj.curGifFrame), imageObj.x, imageObj.y, paint);
					
					Global.vImageObj.set(i, imageObj);
				}
			}															
		}			
		
		// Handles sit at the working bitmap's corners: lock or unlock top-left, resize
		// bottom-right, delete top-right.
		if (Global.selImageObj != Global.EMPTY)
		{
			ImageObj imageObj = Global.vImageObj.get(Global.selImageObj);			
			
			canvas.drawRect(imageObj.x, imageObj.y, 
					imageObj.x + imageObj.bmImageWrk.getWidth(), 
					imageObj.y + imageObj.bmImageWrk.getHeight(), paintRect);

			if (imageObj.bFrozen)
				canvas.drawBitmap(lock, imageObj.x - bmSizeHalf, imageObj.y - bmSizeHalf, paintRotation);
			else
				canvas.drawBitmap(unlock, imageObj.x - bmSizeHalf, imageObj.y - bmSizeHalf, paintRotation);
				
			canvas.drawBitmap(sbm, 
					imageObj.x + imageObj.bmImageWrk.getWidth() - bmSizeHalf, 
					imageObj.y + imageObj.bmImageWrk.getHeight() - bmSizeHalf, paintSize);
			
			canvas.drawBitmap(del, 
					imageObj.x + imageObj.bmImageWrk.getWidth() - bmSizeHalf, 
					imageObj.y - bmSizeHalf, paintSize);
		}
		else
		{
			// With nothing selected, any canvas area right of or below the frame bitmap's size is
			// filled black, e.g. frame width 600 on a 720 px canvas blackens x 600 to 720.
			if (Global.bmFrame != null)
			{
				if (Global.bmFrameWidth < Global.canvasWidth)
					canvas.drawRect(Global.bmFrameWidth, 0, Global.canvasWidth, Global.canvasHeight, blackPaint);
				if (Global.bmFrameHeight < Global.canvasHeight)
					canvas.drawRect(0, Global.bmFrameHeight, Global.canvasWidth, Global.canvasHeight, blackPaint);
			}
		}
		
		// force redraw every 80 msec for GIF animation
		Handler handler=new Handler();
		handler.postDelayed(new Runnable()
		{
          public void run()
          {
        	  invalidate();
          }
        }, 80);					
    }

	/**
	 * Hit-tests from the top object down. Handle order is delete, then resize, then lock; the
	 * resize branch only sets bRotateSize and leaves selImageObj as it was.
	 */
	private void startTouch(float x, float y) 
	{
		boolean bHit = false;
		for (int i = Global.vImageObj.size()-1; i >= 0; i--)
		{
			ImageObj imageObj = Global.vImageObj.get(i);
			if ((imageObj.x - bmSizeHalf < x) &&
				(imageObj.x + imageObj.bmImageWrk.getWidth() + bmSizeHalf > x) &&
				(imageObj.y - bmSizeHalf < y) &&
				(imageObj.y + imageObj.bmImageWrk.getHeight() + bmSizeHalf > y))
			{
				bHit = true;
				
				// found the top selected one
				int bmX = imageObj.x + imageObj.bmImageWrk.getWidth();
				int bmY = imageObj.y + imageObj.bmImageWrk.getHeight();
				
				// delete
				if ((bmX - bmSizeHalf < x) &&
					(bmX + bmSizeHalf > x) &&
					(imageObj.y - bmSizeHalf < y) &&
					(imageObj.y + bmSizeHalf > y))
				{
					// The hit object is selected first because deleteTouch removes whatever
					// selImageObj points at.
					Global.selImageObj = i;
					deleteTouch();
					return;
				}
				
				// resize/rotate
				else if ((bmX - bmSizeHalf < x) &&
						(bmX + bmSizeHalf > x) &&
						(bmY - bmSizeHalf < y) &&
						(bmY + bmSizeHalf > y))
				{
					bRotateSize = true;
					return;
				}
				else
				{
					bRotateSize = false;
				}
				
				// freeze/unfreeze
				if ((imageObj.x - bmSizeHalf < x) &&
					(imageObj.x + bmSizeHalf > x) &&
					(imageObj.y - bmSizeHalf < y) &&
					(imageObj.y + bmSizeHalf > y))
				{		
					// Tapping the lock handle toggles bFrozen and drops the selection.
					if (imageObj.bFrozen)
						imageObj.bFrozen = false;
					else
						imageObj.bFrozen = true;

					Global.vImageObj.set(i, imageObj);
					Global.selImageObj = Global.EMPTY;
					return;
				}
				
				// Touching an object's body while anything is selected only clears the selection;
				// another tap is needed to select.
				if (Global.selImageObj != Global.EMPTY)
				{
					// start with unselect if we touch a selected object
					Global.selImageObj = Global.EMPTY;
					return;
				}
												
				Global.selImageObj = i;				
								
				// create offset for the selected image
				imageObj.xOffset = (int)(x - imageObj.x);
				imageObj.yOffset = (int)(y - imageObj.y);
								
				Global.vImageObj.set(i, imageObj);
								
				break;
			}
		}
		
		// A touch outside every object clears the selection.
		if (bHit == false)
			Global.selImageObj = Global.EMPTY;
	}
	
	private void moveTouch(float x, float y) 
    {
		if (Global.selImageObj >= 0)
		{
			if (bRotateSize)	
				return;
				
			ImageObj imageObj = Global.vImageObj.get(Global.selImageObj);
			
			if (imageObj.bFrozen)
				return;
														
			// Distance is taken from the image's top-left corner, not the previous finger
			// position; the move is skipped only when the finger is within TOLERANCE of that
			// corner on both axes.
			float dx = Math.abs(x - imageObj.x);
			float dy = Math.abs(y - imageObj.y);
			
			if (!((dx < TOLERANCE) && (dy < TOLERANCE)))
			{
				imageObj.x = (int)(x - imageObj.xOffset);
				imageObj.y = (int)(y - imageObj.yOffset);
				
				Global.vImageObj.set(Global.selImageObj, imageObj);
			}					
		}		
    }

	private void scaleTouch(float f) 
	{
		if (Global.selImageObj >= 0)
		{
			ImageObj imageObj = Global.vImageObj.get(Global.selImageObj);						
			
			if (imageObj.bFrozen)
				return;
			
			// Scaling from scaleOrg, fixed until finger up, keeps successive move events from
			// compounding, e.g. scaleOrg 0.5 with fingers spread 1.5x gives 0.75.
			float scaleNew = imageObj.scaleOrg * f;
			
			Log.v(TAG, "original scale " + scaleNew);
			
			// If either side would exceed the limit, the longer side is fitted to it, e.g.
			// 2000x1000 with max 1280 gives 0.64. The minimum clamp runs afterwards, so it wins if
			// both apply.
			if (((imageObj.imgWidth * scaleNew) > Global.imageSizeMax) ||
					((imageObj.imgHeight * scaleNew) > Global.imageSizeMax))
			{
				// set to the maximum size
				if (imageObj.imgWidth > imageObj.imgHeight)
					scaleNew = (1.0f * Global.imageSizeMax) / imageObj.imgWidth;
				else
					scaleNew = (1.0f * Global.imageSizeMax) / imageObj.imgHeight;
			}
			
			if (((imageObj.imgWidth * scaleNew) < Global.imageSizeMin) ||
					((imageObj.imgHeight * scaleNew) < Global.imageSizeMin))
			{
				// set to the minimum size
				if (imageObj.imgWidth < imageObj.imgHeight)
					scaleNew = (1.0f * Global.imageSizeMin) / imageObj.imgWidth;
				else
					scaleNew = (1.0f * Global.imageSizeMin) / imageObj.imgHeight;
			}
			
			Log.v(TAG, "final scale " + scaleNew);
			
			imageObj.scaleNew = scaleNew;
			// Always rebuilt from the unchanged bmImage so repeated gestures do not blur the
			// picture.
			imageObj.bmImageWrk = createRotatedScaledBitmap(imageObj.bmImage, imageObj.rotateNew, imageObj.scaleNew);
			
			scaleGif(imageObj);
			
			Global.vImageObj.set(Global.selImageObj, imageObj);
		}
	}
	
	private void rotateTouch(float f) 
	{	
		if (Global.selImageObj >= 0)
		{
			ImageObj imageObj = Global.vImageObj.get(Global.selImageObj);		
			
			if (imageObj.bFrozen)
				return;
			
			// Degrees are added to the angle captured when the gesture started.
			imageObj.rotateNew = imageObj.rotateOrg + f; 
			imageObj.bmImageWrk = createRotatedScaledBitmap(imageObj.bmImage, imageObj.rotateNew, imageObj.scaleNew);						
			
			scaleGif(imageObj);
			
			Global.vImageObj.set(Global.selImageObj, imageObj);
		}
	}

	/**
	 * Combines the clamping of scaleTouch with the rotation of rotateTouch; both factors come from
	 * the finger's angle and distance relative to the image's top-left corner.
	 */
	private void rotateSizeSingle(float fRotate, float fScale) 
	{
		if (Global.selImageObj >= 0)
		{
			ImageObj imageObj = Global.vImageObj.get(Global.selImageObj);
			
			if (imageObj.bFrozen)
				return;
			
			imageObj.rotateNew = imageObj.rotateOrg + fRotate;

			float scaleNew = imageObj.scaleOrg * fScale;
			
			Log.v(TAG, "original scale " + scaleNew);
			
			if (((imageObj.imgWidth * scaleNew) > Global.imageSizeMax) ||
					((imageObj.imgHeight * scaleNew) > Global.imageSizeMax))
			{
				// set to the maximum size
				if (imageObj.imgWidth > imageObj.imgHeight)
					scaleNew = (1.0f * Global.imageSizeMax) / imageObj.imgWidth;
				else
					scaleNew = (1.0f * Global.imageSizeMax) / imageObj.imgHeight;
			}
			
			if (((imageObj.imgWidth * scaleNew) < Global.imageSizeMin) ||
					((imageObj.imgHeight * scaleNew) < Global.imageSizeMin))
			{
				// set to the minimum size
				if (imageObj.imgWidth < imageObj.imgHeight)
					scaleNew = (1.0f * Global.imageSizeMin) / imageObj.imgWidth;
				else
					scaleNew = (1.0f * Global.imageSizeMin) / imageObj.imgHeight;
			}
			
			Log.v(TAG, "final scale " + scaleNew);
			
			imageObj.scaleNew = scaleNew;
			imageObj.bmImageWrk = createRotatedScaledBitmap(imageObj.bmImage, imageObj.rotateNew, imageObj.scaleNew);
			
			scaleGif(imageObj);
			
			Global.vImageObj.set(Global.selImageObj, imageObj);
		}
	}
	
	/**
	 * Rebuilds each GIF working frame with the current rotation and scale so frames match
	 * bmImageWrk; vGifBmWrk must already hold frameCount entries since set replaces them.
	 */
	private void scaleGif(ImageObj imageObj) 
	{
		if (imageObj.bGif)
		{
			for (int i = 0; i < imageObj.frameCount; i++) 
			{
				Bitmap bm = createRotatedScaledBitmap(
						imageObj.vGifBm.get(i), 
						imageObj.rotateNew, 
						imageObj.scaleNew);
				imageObj.vGifBmWrk.set(i, bm);
			}
		}
	}

	/**
	 * Commits the gesture's result so the next scale multiplies and the next rotation adds onto
	 * it.
	 */
	private void finishScaleRotateTouch() 
	{
		if (Global.selImageObj >= 0)
		{
			ImageObj imageObj = Global.vImageObj.get(Global.selImageObj);		
			
			imageObj.scaleOrg = imageObj.scaleNew;
			imageObj.rotateOrg = imageObj.rotateNew;
			
			Global.vImageObj.set(Global.selImageObj, imageObj);
		}
		
		bRotateSize = false;
	}
	
	private void deleteTouch()
	{
		if (Global.selImageObj >= 0)
		{
			// Removal shifts later indices down, so the selection index is cleared rather than
			// kept.
			Global.vImageObj.remove(Global.selImageObj);			
			Global.selImageObj = Global.EMPTY;
			invalidate();
		}		
	}

	public void invalidateCanvas()
	{
		invalidate();
	}
	
	public void unselect()
	{
		bRotateSize = false;
		Global.selImageObj = Global.EMPTY;
		invalidate();
	}
	
    public boolean onTouchEvent(MotionEvent event) 
    {
    	
        float x = event.getX();
        float y = event.getY();
        
        // ACTION_MASK strips the pointer index so any finger's POINTER_DOWN or POINTER_UP matches.
        switch (event.getAction() & MotionEvent.ACTION_MASK) 
        {
	        case MotionEvent.ACTION_DOWN:
	        {
	        	// These baselines are measured before startTouch runs, against whichever image is
	        	// selected at that moment.
	        	oldRotateSingle = rotationSingle(event);
	        	oldDistSingle = spacingSingle(event);
	        	start.set(event.getX(), event.getY());
	        	
                Log.d(TAG, "mode=DRAG");
                mode = DRAG;
                startTouch(x, y);
                invalidate();
                
                break;
	        }
	        case MotionEvent.ACTION_UP:
	        // Lifting any finger ends the gesture, so a remaining finger does not drag until a new
	        // ACTION_DOWN.
	        case MotionEvent.ACTION_POINTER_UP: 
	        {
	        	finishScaleRotateTouch();
	        	
	            mode = NONE;
                Log.d(TAG, "mode=NONE");
                
                invalidate();
                
                break;
	        }
	        case MotionEvent.ACTION_POINTER_DOWN: 
	        {
	        	oldRotate = rotation(event);
	        	oldDist = spacing(event);
                Log.d(TAG, "oldDist=" + oldDist);
                
                // A second finger 10 px or closer leaves mode DRAG, which also keeps later scale
                // ratios away from a tiny divisor.
                if (oldDist > 10f) 
                {
                	midPoint(mid, event);
                    mode = ZOOM;
                    Log.d(TAG, "mode=ZOOM");
                }
                
				break;
	        }
	        case MotionEvent.ACTION_MOVE: 
	        {
	            if (mode == DRAG) 
	            {
					x = (int)event.getX();
					y = (int)event.getY();
					
					if (bRotateSize)	
					{
						float r = rotationSingle(event);
						float rotate = r - oldRotateSingle;
						
                    	float d = spacingSingle(event);
                    	float scale = d / oldDistSingle;
						
						rotateSizeSingle(rotate, scale);
					}
					else
					{
						moveTouch(x, y);
					}
	            	
	            	invalidate();
	            }
	            else if (mode == ZOOM) 
                {
                	boolean bNeedInvalidate = false;
                	float newDist = spacing(event);
                	
                    if (newDist > 10f) 
                	{
                        float scale = newDist / oldDist;
                        scaleTouch(scale);
                    	bNeedInvalidate = true;                                
                	}
                    
                	float newRotate = rotation(event);	                
	                // Rotation starts only once the angle differs by more than TOLERANCE degrees,
	                // then the full difference is applied, e.g. 3 is ignored and 8 rotates by 8.
	                if (Math.abs(newRotate - oldRotate) > TOLERANCE) 
	                {
	                	float rotate = newRotate - oldRotate;
	                	rotateTouch(rotate);
	                	bNeedInvalidate = true;
	                }
		            
	                if (bNeedInvalidate)                                
	                	invalidate();
                }
	            
	            break;
	        }
        }
        
        // Returning true keeps the rest of the gesture's events coming to this view.
        return true;
    }

    /**
     * Euclidean distance between pointers 0 and 1; needs two pointers down.
     */
    private float spacing(MotionEvent event) 
    {
       float x = event.getX(0) - event.getX(1);
       float y = event.getY(0) - event.getY(1);
       
       return (float)Math.sqrt(x * x + y * y);
    }
    
    /**
     * Distance from the selected image's top-left corner to the first pointer, or 0 when nothing
     * is selected.
     */
    private float spacingSingle(MotionEvent event) 
    {
    	float dist = 0;
    	if (Global.selImageObj >= 0)
    	{
    		ImageObj imageObj = Global.vImageObj.get(Global.selImageObj);
	    	float x = imageObj.x - event.getX();
	    	float y = imageObj.y - event.getY();
	    	dist = (float) Math.sqrt(x * x + y * y);
    	}
    	return dist;
     }    
    
    private void midPoint(PointF point, MotionEvent event) 
    {
       float x = event.getX(0) + event.getX(1);
       float y = event.getY(0) + event.getY(1);
       point.set(x / 2, y / 2);
    }
    
    /**
     * Angle in degrees, from -180 to 180, of the vector from pointer 1 to pointer 0.
     */
    private float rotation(MotionEvent event) 
    {
       double delta_x = (event.getX(0) - event.getX(1));
       double delta_y = (event.getY(0) - event.getY(1));
       double radians = Math.atan2(delta_y, delta_x);
       return (float) Math.toDegrees(radians);
    }
    
    /**
     * Angle of the vector from the finger to the selected image's top-left corner, or 0 when
     * nothing is selected.
     */
    private float rotationSingle(MotionEvent event) 
    {
        float rotate = 0;
    	if (Global.selImageObj >= 0)
    	{
    		ImageObj imageObj = Global.vImageObj.get(Global.selImageObj);
	       double delta_x = (imageObj.x - event.getX());
	       double delta_y = (imageObj.y - event.getY());
	       double radians = Math.atan2(delta_y, delta_x);
	       rotate = (float) Math.toDegrees(radians);
    	}
    	
    	return rotate;
    }

    private Bitmap createRotatedScaledBitmap (
    		final Bitmap bitmap, 
    		final float rotate, 
    		final float scale)
    {
    	Matrix m = new Matrix();
    	m.postScale(scale, scale);
    	// Scale is applied before rotation because post-concatenation appends each step.
    	m.postRotate(rotate);
    	
    	Rect	srcR = new Rect(0,0, bitmap.getWidth(), bitmap.getHeight());
    	RectF	dstR = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
    	RectF	deviceR = new RectF(0,0, bitmap.getWidth(), bitmap.getHeight());
    	
    	// The mapped bounds give the output size, e.g. 100x50 at scale 2 rotated 90 becomes 100
    	// wide by 200 high with left at -100.
    	m.mapRect(deviceR, dstR);

    	int neww = Math.round(deviceR.width());
    	int newh = Math.round(deviceR.height());
    	
    	Log.v(TAG, "createRotatedBitmap new width " + neww + " " + newh);
    	    	
    	Log.v(TAG, "createRotatedBitmap deviceR " 
    			+ deviceR.left
    			+ " " + deviceR.top
    			+ " " + deviceR.width()
    			+ " " + deviceR.height());
    	    	
    	// Erased to transparent so corners outside a rotated image stay see-through.
    	Bitmap result = Bitmap.createBitmap(neww, newh, Config.ARGB_4444);
    	result.eraseColor(Color.TRANSPARENT);    	
    	
    	Canvas canvas = new Canvas();
       	canvas.setBitmap(result);
    	// Rotation about the origin can push content to negative coordinates; shifting by the
    	// mapped left and top moves it back inside the bitmap.
    	canvas.translate(-deviceR.left, -deviceR.top);
    	canvas.concat(m);
       	Paint paint = new Paint();
       	paint.setAntiAlias(true);
       	paint.setFilterBitmap(true);
       	canvas.drawBitmap(bitmap, srcR, dstR, paint);
       	canvas.setBitmap(null);	 	  	
    	
    	return result;
    }
}
