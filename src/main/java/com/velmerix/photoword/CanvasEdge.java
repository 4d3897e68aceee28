/*
 * Shows the shared edge image with a movable, resizable crop selection on top and reports the
 * chosen region. A finger that goes down inside the selection body drags it, one that lands on an
 * edge handle resizes that edge, and a second finger pinches to scale it. The position lives in
 * rectX/rectY and the size in rectWidth/rectHeight, while rectWidthNew/rectHeightNew hold the
 * drawn size during a pinch until lifting a finger commits it. onSizeChanged seeds the selection
 * through initRect, so Global.bmEdgeImage must be set before layout.
 */
package com.velmerix.photoword;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.io.InputStream;

public class CanvasEdge extends View {     
	
private static final String TAG = "CanvasCropAction";
/**
 * Pixel dead zone: a move that lands within this distance of the edge or corner being tracked
 * changes nothing.
 */
private static final float TOLERANCE = 5;

Paint blackPaint = null;
Paint paintRect = null;

    // we can be in one of these 3 states
    static final int NONE = 0;
    static final int DRAG = 1;
    static final int ZOOM = 2;
    /**
     * DRAG is entered on every first touch, even outside the selection; ZOOM only when a second
     * finger goes down at least 10 px away and no edge resize is active.
     */
    int mode = NONE;

    // remember some things for zooming
    PointF start = new PointF();
    PointF mid = new PointF();
    float oldDist = 1f;
    float oldRotate = 0f;

    RectF rectF = new RectF();
    
    int rectX = 0;
    int rectY = 0;
    /**
     * rectWidth/rectHeight are the committed size, used for body hit tests, drag clamping and
     * getRect; the New pair is what onDraw paints and differs from them only during a pinch.
     */
    int rectWidth = 0;
    int rectHeight = 0;
    int rectWidthNew = 0;
    int rectHeightNew = 0;

    /**
     * Distance from the selection's top-left corner to the touch point, so a drag keeps the same
     * point of the box under the finger.
     */
    int rect_xOffset = 0;
    int rect_yOffset = 0;
    boolean bSelected = false;
    Bitmap unlock = null; 

    Bitmap sbm = null;
    Bitmap lock = null;
    
    Bitmap size_top = null;
    Bitmap size_bottom = null;
    Bitmap size_left = null;
    Bitmap size_right = null;

    /**
     * Half the side of each handle's square hit area and the offset used to center each handle
     * bitmap on its edge midpoint.
     */
    static final int bmSizeHalf = 50;
    
	static final int SIZE_SEL_TOP = 1;
	static final int SIZE_SEL_LEFT = 2;
	static final int SIZE_SEL_RIGHT = 3;
	static final int SIZE_SEL_BOTTOM = 4;
	
    /**
     * Pinch scaling keeps each side at least this size, while edge resizing keeps each side at
     * least twice this.
     */
    static final int MIN_SIZE = 50;

    boolean bSize = false;
    int sizeSel = SIZE_SEL_TOP;
    
	int canvasWidth = 0;
	int canvasHeight = 0;

	Context context;
	
	public CanvasEdge(Context c, AttributeSet attrs) {
         super(c, attrs);
         context = c;

         blackPaint = new Paint();
         blackPaint.setColor(Color.BLACK);

         paintRect = new Paint();
         paintRect.setColor(Color.WHITE);
         paintRect.setAlpha(128);

    	 InputStream uis = getResources().openRawResource(R.raw.unlock);   
     	 InputStream sis = getResources().openRawResource(R.raw.size);   
     	 InputStream lis = getResources().openRawResource(R.raw.lock);   

     	 InputStream sizetop = getResources().openRawResource(R.raw.size_top);
     	 InputStream sizebottom = getResources().openRawResource(R.raw.size_bottom);
     	 InputStream sizeleft = getResources().openRawResource(R.raw.size_left);
     	 InputStream sizeright = getResources().openRawResource(R.raw.size_right);
     	 
         unlock = BitmapFactory.decodeStream(uis);   
         sbm = BitmapFactory.decodeStream(sis);   
         lock = BitmapFactory.decodeStream(lis);   
         
         size_top = BitmapFactory.decodeStream(sizetop);
         size_bottom = BitmapFactory.decodeStream(sizebottom);
         size_left = BitmapFactory.decodeStream(sizeleft);
         size_right = BitmapFactory.decodeStream(sizeright);
         // Streams are closed only after all seven decodes have finished.
         Util.close(uis, sis, lis, sizetop, sizebottom, sizeleft, sizeright);
}


    @Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		Log.v(TAG, "onSizeChanged");

		super.onSizeChanged(w, h, oldw, oldh);
        canvasWidth = w;
        canvasHeight = h;
        
		// The selection is reset to the image's defaults on every size change, so any earlier drag
		// or resize is lost.
		initRect();
	}

	/**
	 * Places a selection half the image's size, centered. Example: a 400x300 image gives origin
	 * (100,75) and size 200x150. If either half is at most MIN_SIZE, the box moves to the origin
	 * and its shorter side is set to MIN_SIZE, keeping the image's aspect: an 80x60 image gives
	 * 40x30, the else branch sets height 50 and width (int)(80/60*50) = 66.
	 */
	public void initRect() {
		// setting selection rectangle crop box, starting width = half of bitmap width
        rectX = Global.bmEdgeImage.getWidth() / 4;
        rectY = Global.bmEdgeImage.getHeight() / 4;
        rectWidth = Global.bmEdgeImage.getWidth() / 2;
        rectHeight = Global.bmEdgeImage.getHeight() / 2;
    	if (rectWidth <= MIN_SIZE || rectHeight <= MIN_SIZE) {
    		rectX = 0;
    		rectY = 0;
    		if (rectWidth < rectHeight) {
    			rectWidth = MIN_SIZE;
    			rectHeight = (int)(Global.bmEdgeImage.getHeight() * 1.0f / Global.bmEdgeImage.getWidth() * rectWidth);
    		} else {
    			rectHeight = MIN_SIZE;
    			rectWidth = (int) (Global.bmEdgeImage.getWidth() * 1.0f / Global.bmEdgeImage.getHeight() * rectHeight);
    		}
    	}
		
	    rectWidthNew = rectWidth;
	    rectHeightNew = rectHeight;

	}
	
	@Override
    protected void onDraw(Canvas canvas) {
         super.onDraw(canvas);
         canvas.drawBitmap(Global.bmEdgeImage, 0, 0, null);

         // rectF mirrors the drawn box because drawOval takes a RectF. A shape value other than
         // the two handled ones draws no selection, but the handles are still drawn.
         rectF.left = rectX;
         rectF.top = rectY;
         rectF.right = rectX + rectWidthNew;
         rectF.bottom = rectY + rectHeightNew;
         
         if (Global.shape == Global.SHAPE_RECT) {
        	 canvas.drawRect(rectX, rectY, rectX + rectWidthNew, rectY + rectHeightNew, paintRect);
         } else if (Global.shape == Global.SHAPE_OVAL) {
        	 canvas.drawOval(rectF, paintRect);
         }
        canvas.drawBitmap(size_top, rectX + rectWidthNew / 2 - bmSizeHalf, rectY - bmSizeHalf, null);
        canvas.drawBitmap(size_left, rectX - bmSizeHalf, rectY + rectHeightNew / 2 - bmSizeHalf, null);
        canvas.drawBitmap(size_bottom, rectX + rectWidthNew / 2 - bmSizeHalf, rectY + rectHeightNew  - bmSizeHalf, null);
        canvas.drawBitmap(size_right, rectX + rectWidthNew  - bmSizeHalf, rectY + rectHeightNew / 2 - bmSizeHalf, null);
    }

    /**
     * Checks the four handles first (top, bottom, left, right), then the body, so a touch that
     * falls in both a handle area and the body resizes. Each handle area is a 100x100 square
     * around an edge midpoint. A touch that hits nothing clears bSelected, which also disables
     * pinch scaling for this gesture.
     */
    private void startTouch(float x, float y) {
			Log.v(TAG, "startTouch " + rectX + " " + rectWidthNew + " " + rectY + " " + rectHeightNew);
    		if (rectX + rectWidthNew / 2 - bmSizeHalf < x && rectX + rectWidthNew / 2 + bmSizeHalf > x && rectY - bmSizeHalf < y && rectY + bmSizeHalf > y) {
    			bSize = true;
    			sizeSel = SIZE_SEL_TOP;
    			Log.v(TAG, "startTouch bSize");
    		} else if (rectX + rectWidthNew / 2 - bmSizeHalf < x && rectX + rectWidthNew / 2 + bmSizeHalf > x && rectY + rectHeightNew - bmSizeHalf < y && rectY + rectHeightNew + bmSizeHalf > y) {
    			bSize = true;
    			sizeSel = SIZE_SEL_BOTTOM;
    			Log.v(TAG, "startTouch bSize");
    		} else if (rectX  - bmSizeHalf < x && rectX + bmSizeHalf > x && rectY + rectHeightNew / 2 - bmSizeHalf < y && rectY + rectHeightNew / 2 + bmSizeHalf > y) {
    			bSize = true;
    			sizeSel = SIZE_SEL_LEFT;
    			Log.v(TAG, "startTouch bSize");
    		} else if (rectX + rectWidthNew - bmSizeHalf < x && rectX + rectWidthNew + bmSizeHalf> x && rectY + rectHeightNew / 2 - bmSizeHalf < y && rectY + rectHeightNew / 2 + bmSizeHalf > y) {
    			bSize = true;
    			sizeSel = SIZE_SEL_RIGHT;
    			Log.v(TAG, "startTouch bSize");
    		} else if (rectX < x && rectX + rectWidth > x && rectY < y && rectY + rectHeight > y) {
 		      rect_xOffset = (int) (x - rectX);
 		      rect_yOffset = (int) (y - rectY);
 		      bSelected = true;
    		} else {
     		      bSelected = false;
    		}

    }
    
    /**
     * Skipped when the finger is within TOLERANCE of the corner on both axes. Otherwise the box
     * follows the finger and is clamped to the image. The right and bottom clamps run last, so
     * they win when both sides clash.
     */
    private void moveTouch(float x, float y) {
    	if (bSelected) {
    		float dx = Math.abs(x - rectX);
    		float dy = Math.abs(y - rectY);
            
    		if (dx < TOLERANCE && dy < TOLERANCE) {
    		} else {
    			rectX = (int) (x - rect_xOffset);
    			rectY = (int) (y - rect_yOffset);
    			
    	        // avoid going out of bounds
    			if (rectX < 0) 
    				rectX = 0;
    			if (rectY < 0)
    				rectY = 0;
    			if (rectX + rectWidth > Global.bmEdgeImage.getWidth()) 
    				rectX = Global.bmEdgeImage.getWidth() - rectWidth;
    			if (rectY + rectHeight > Global.bmEdgeImage.getHeight())
    				rectY = Global.bmEdgeImage.getHeight() - rectHeight;
    		}
    	}
    }
    
    /**
     * Each edge moves to the finger and both size fields are updated together, so resizing is
     * committed at once rather than on release. Top example: rectY=100, height 300, finger at
     * y=450 gives movement 350, which is capped at 300-100=200, leaving rectY=300 and height 100.
     */
    private void sizeTouch(float x, float y) {
    	if (bSize) {
    		if (sizeSel == SIZE_SEL_TOP) {
    			float dy = Math.abs(y - rectY);
    			if (dy < TOLERANCE) {
    				
    			} else {
    				int movement = (int) (y - rectY);
    				if (rectY + movement < 0)
    					movement = - rectY;  
    				
    				if (movement > rectHeightNew - MIN_SIZE * 2)
    					movement = rectHeightNew - MIN_SIZE * 2; 
    				
    				rectY += movement;
        			rectHeightNew = rectHeight - movement;
        			rectHeight = rectHeightNew;
    			}
    		} else if (sizeSel == SIZE_SEL_LEFT) {
    			float dx = Math.abs(x - rectX);
    			if (dx < TOLERANCE) {
    				
    			} else {
    				int movement = (int) (x - rectX);
    				// The minimum-width cap runs before the left-bound cap, so keeping the edge at
    				// x>=0 takes precedence.
    				if (rectX + movement > rectX + rectWidthNew - MIN_SIZE * 2)
    					movement = rectWidthNew - MIN_SIZE * 2; 
    				if (rectX + movement < 0)
    					movement = - rectX;  


    				rectX += movement;
        			rectWidthNew = rectWidth - movement;
        			rectWidth = rectWidthNew;
        			
    			}
    		} else if (sizeSel == SIZE_SEL_RIGHT) {
    			float dx = Math.abs(x - (rectX + rectWidthNew));
    			if (dx < TOLERANCE) {
    				
    			} else {
    				int movement = (int) (x - (rectX + rectWidthNew));
    				// The right edge is capped first at the view width and then at the image
    				// width. The minimum-width cap runs last and wins, so the box stays at least
    				// 100 px wide.
    				if (rectX + rectWidthNew + movement > canvasWidth)
    					movement = canvasWidth - rectWidthNew - rectX;  
    				if (rectX + rectWidthNew + movement > Global.bmEdgeImage.getWidth())
    					movement = Global.bmEdgeImage.getWidth() - rectWidthNew - rectX;  
    				if (rectX + rectWidthNew + movement < rectX + MIN_SIZE * 2)
    					movement = - rectWidthNew + MIN_SIZE * 2;  
    				
    			    rectWidthNew = rectWidth + movement;
    				rectWidth = rectWidthNew;
    			}
    		} else if (sizeSel == SIZE_SEL_BOTTOM) {
    			float dy = Math.abs(y - (rectY + rectHeightNew));
    			if (dy < TOLERANCE) {
    				
    			} else {
    				int movement = (int) (y - (rectY + rectHeightNew));
    				if (rectY + rectHeightNew + movement > canvasHeight)
    					movement = canvasHeight - (rectY + rectHeightNew);
    				if (rectY + rectHeightNew + movement > Global.bmEdgeImage.getHeight())
    					movement = Global.bmEdgeImage.getHeight() - (rectY + rectHeightNew);
    				
    				if (movement < MIN_SIZE * 2 - rectHeightNew) 
    					movement = MIN_SIZE * 2 - rectHeightNew; 
    				
        			rectHeightNew = rectHeight + movement;
        			rectHeight = rectHeightNew;
    			}
    		}
    	}
    }
    
    /**
     * Scales from the committed size because the scale factor compares the current finger spacing
     * with the spacing at pinch start, not with the last move. The ratio of horizontal to vertical
     * finger spread chooses the axes: above 0.7 only width changes, below 0.3 only height, and in
     * between both. Example: fingers 300 px apart across and 100 px apart down give 3.0, so
     * rectWidth 200 at scale 1.5 becomes 300 and the height stays as it is. Results are clamped to
     * the image, then raised to MIN_SIZE.
     */
    private void scaleTouch(float scale, MotionEvent event) {
    	if (bSelected == true) {
    		float x = Math.abs(event.getX(0) - event.getX(1));
    		float y = Math.abs(event.getY(0) - event.getY(1));
    		
    		float scale_x = 1.0f;
    		float scale_y = 1.0f;
    		
    		if (x / y > 0.7) {
    			scale_x = scale;
    			scale_y = 1.0f;
    		} else if (x / y < 0.3) {
    			scale_x = 1.0f;
    			scale_y = scale;
    		} else {
    			scale_x = scale;
    			scale_y = scale;
    		}
    		
            rectWidthNew = (int) (rectWidth * scale_x);
            rectHeightNew = (int) (rectHeight * scale_y);

            if (rectX + rectWidthNew > Global.bmEdgeImage.getWidth())
            	rectWidthNew = Global.bmEdgeImage.getWidth() - rectX;
            if (rectY + rectHeightNew > Global.bmEdgeImage.getHeight())
            	rectHeightNew = Global.bmEdgeImage.getHeight() - rectY;
            if (rectWidthNew < MIN_SIZE)
            	rectWidthNew = MIN_SIZE;
            if (rectHeightNew < MIN_SIZE)
            	rectHeightNew = MIN_SIZE;
    	}
    }
    
    /**
     * Runs when any finger lifts. It keeps the pinched size and ends both drag and resize, so the
     * remaining finger does nothing until a new touch starts.
     */
    private void finishScaleTouch() {
    	Log.v(TAG, "finishScaleTouch");
		rectWidth = rectWidthNew;
		rectHeight = rectHeightNew;
		bSelected = false;
		bSize = false;
    }

    public void invalidateCanvas() {
    	invalidate();
    }

    /**
     * Returns true for every event so the view keeps receiving the rest of each gesture.
     */
    public boolean onTouchEvent(MotionEvent event) {
        // handle touch events here
        float x = event.getX();
        float y = event.getY();

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                start.set(event.getX(), event.getY());
                Log.d(TAG, "mode=DRAG" );
                mode = DRAG;
                
                startTouch(x, y);
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
            	// A second finger during an edge resize is ignored, so a resize cannot turn into a
            	// pinch.
            	if (bSize == false) {
                    oldDist = spacing(event);
                    Log.d(TAG, "oldDist=" + oldDist);
                    // Spacing of 10 px or less is refused as a baseline, which also keeps the
                    // scale division away from near-zero values.
                    if (oldDist > 10f) {
                        midPoint(mid, event);
                        mode = ZOOM;
                        Log.d(TAG, "mode=ZOOM" );
                    }
            	}
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
            	finishScaleTouch();

            	mode = NONE;
                Log.d(TAG, "mode=NONE" );
                break;

            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                	x = (int) event.getX();
                	y = (int) event.getY();
                    
                	if (bSize) 
                		sizeTouch(x, y);
                	else
                		moveTouch(x, y);

                	invalidate();
                } else if (mode == ZOOM) {
                    float newDist = spacing(event);
                    // Moves with the fingers 10 px apart or closer are skipped, leaving the last
                    // scaled size in place.
                    if (newDist > 10f) {
                        float scale = newDist / oldDist;
                        scaleTouch(scale, event);
                        invalidate();
                    }
                }
                break;
        }

        return true;
    }

    /** Determine the space between the first two fingers */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /** Calculate the mid point of the first two fingers */
    private void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    /**
     * Fits the image inside the view while keeping its aspect ratio, then replaces the shared
     * bitmap. Example: a 1000x500 image (ratio 2) in an 800x800 view (ratio 1) takes the first
     * branch and becomes 800x400.
     */
    private void createScaledBackground() {
		int width = Global.bmEdgeImage.getWidth();
		int height = Global.bmEdgeImage.getHeight();
		float bitmapRatio = width * 1.0f / height;
		float canvasRatio = canvasWidth * 1.0f / canvasHeight;

		if (canvasRatio < bitmapRatio) {
			width = canvasWidth;
			height = (int)(width / bitmapRatio);
		} else {
			height = canvasHeight;
			width = (int)(height * bitmapRatio);
		}
			
		Global.bmEdgeImage = Bitmap.createScaledBitmap(Global.bmEdgeImage, width, height, false);
		invalidate();
    }
    
    /**
     * Built from the committed size, so during a pinch it returns the size from before the pinch.
     */
    public Rect getRect() {
    	Rect rect = new Rect();
    	rect.top = rectY;
    	rect.left = rectX;
    	rect.bottom = rectY + rectHeight;
    	rect.right = rectX + rectWidth;
    	
    	return rect;
    }
    
    /**
     * Sizes the selection as a fraction of the image and centers it. Example: scale 0.5 on a
     * 400x300 image gives 200x150 at (100,75). A result of MIN_SIZE or less is enlarged like in
     * initRect, and a box that ends up larger than the image has its negative origin clamped to 0.
     */
    public void scaleRect(double scale) {
    	Log.v(TAG, "scaleRect " + scale);
    	int width = Global.bmEdgeImage.getWidth();
    	int height = Global.bmEdgeImage.getHeight();
    	rectWidth = (int) (width * scale);
    	rectHeight = (int) (height * scale);
    	
    	if (rectWidth <= MIN_SIZE || rectHeight <= MIN_SIZE) {
    		if (rectWidth < rectHeight) {
    			rectWidth = MIN_SIZE;
    			rectHeight = (int)(Global.bmEdgeImage.getHeight() * 1.0f / Global.bmEdgeImage.getWidth() * rectWidth);
    		} else {
    			rectHeight = MIN_SIZE;
    			rectWidth = (int) (Global.bmEdgeImage.getWidth() * 1.0f / Global.bmEdgeImage.getHeight() * rectHeight);
    		}
    	}
    		
    	rectX = (width - rectWidth) / 2;
    	rectY = (height- rectHeight) / 2;
    	if (rectX < 0) 
    		rectX = 0;
    	if (rectY < 0) 
    		rectY = 0;
    	rectWidthNew = rectWidth;
    	rectHeightNew = rectHeight;
    }
    
}
