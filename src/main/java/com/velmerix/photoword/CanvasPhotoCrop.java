/*
 * A view that shows Global.bmCropImage fitted to its size and lets the user place a
 * half-transparent crop rectangle or oval over it, with four edge handles. onSizeChanged fits the
 * image first and then sizes the crop area from the fitted bitmap, so every coordinate here is in
 * fitted-bitmap pixels. Touches go from onTouchEvent to startTouch, which picks an edge handle or
 * the body. Later moves go to sizeTouch, moveTouch or scaleTouch, and lifting a finger calls
 * finishScaleTouch, which commits the shown size and clears the flags. Other code reads the
 * committed area through getRect or re-centres it with scaleRect.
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

public class CanvasPhotoCrop extends View {

	Context context;
	private static final String TAG = "CanvasPhotoCrop";
	Paint blackPaint = null;
	Paint paintRect = null;
	
	/**
	 * Gesture modes: DRAG follows one finger, ZOOM is a pinch started by a second finger more than
	 * 10 px from the first.
	 */
	static final int NONE = 0;
	static final int DRAG = 1;
	static final int ZOOM = 2;
	int mode = NONE;
	PointF start = new PointF();
	PointF mid = new PointF();
	/**
	 * Finger spread at the moment the pinch started; each pinch frame scales by the current spread
	 * divided by this.
	 */
	float oldDist = 1f;
	float oldRotate = 0f;
	RectF rectF = new RectF();
	/**
	 * rectX/rectY/rectWidth/rectHeight hold the committed crop area, which moves, body hit tests
	 * and getRect use. The New sizes are what onDraw shows and are only copied back when a finger
	 * lifts.
	 */
	int rectX = 0;
	int rectY = 0;
	int rectWidth = 0;
	int rectHeight = 0;
	int rectWidthNew = 0;
	int rectHeightNew = 0;
	int canvasWidth;
	int canvasHeight;
	/**
	 * Distance from the rectangle's top-left to the finger at touch-down, kept so a drag moves the
	 * rectangle without jumping it under the finger.
	 */
	int rect_xOffset = 0;
	int rect_yOffset = 0;
	/**
	 * Set when the touch began inside the body; it allows both dragging and pinching.
	 */
	boolean bSelected = false;
	
	Bitmap unlock = null;
	Bitmap sbm = null;
	Bitmap lock = null;
	Bitmap size_top = null;
	Bitmap size_bottom = null;
	Bitmap size_left = null;
	Bitmap size_right = null;
	/**
	 * Set when the touch began on a handle; sizeSel then says which edge moves.
	 */
	boolean bSize = false;
	int sizeSel = SIZE_SEL_TOP;
	/**
	 * Half the side of the square hit box around each edge midpoint, also used to centre the
	 * handle bitmaps.
	 */
	static final int bmSizeHalf = 50;
	/**
	 * Pixel distance a finger must be from the edge or corner being tracked before a move or
	 * resize takes effect.
	 */
	private static final float TOLERANCE = 5;
	static final int SIZE_SEL_TOP = 1;
	static final int SIZE_SEL_LEFT = 2;
	static final int SIZE_SEL_RIGHT = 3;
	static final int SIZE_SEL_BOTTOM = 4;
	/**
	 * Initial sizing and the pinch minimum use this. Edge drags keep at least MIN_SIZE*2.
	 */
	static final int MIN_SIZE = 50;
	// The bitmap that each fit starts from, and the last fitted copy. Static, as a rotation makes
	// the screen anew.
	static Bitmap bmSource;
	static Bitmap bmFitted;
		
	/**
	 * Paints and handle bitmaps are created once here, since onDraw runs on every frame. The raw
	 * streams are all decoded before Util.close is given them.
	 */
	public CanvasPhotoCrop(Context c, AttributeSet attrs) {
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
		Util.close(uis, sis, lis, sizetop, sizebottom, sizeleft, sizeright);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh){
		Log.v(TAG,"onSizeChanged"+w+" , "+h+" , "+oldw+" , "+oldh);
		super.onSizeChanged(w, h, oldw, oldh);
		
		canvasWidth = w;
		canvasHeight = h;
		
		// scaleImage replaces Global.bmCropImage, so it must run before initRect reads its size.
		// Each size change fits the bitmap that the first change started from.
		scaleImage();		
		initRect();
	}
	
	/**
	 * The crop area starts at the origin covering the whole fitted image. If a side is MIN_SIZE or
	 * less, the shorter side becomes MIN_SIZE and the other keeps the aspect: a 40x200 image gives
	 * 50x250.
	 */
	public void initRect(){
		rectX = 0;
		rectY = 0;
		rectWidth = Global.bmCropImage.getWidth();
		rectHeight = Global.bmCropImage.getHeight();
		if(rectWidth <= MIN_SIZE || rectHeight <= MIN_SIZE){
			rectX = 0;
			rectY = 0;
			if(rectWidth < rectHeight){
				rectWidth = MIN_SIZE;
				rectHeight = (int)((1.0f*Global.bmCropImage.getHeight()/Global.bmCropImage.getWidth())*rectWidth);
			} else {
				rectHeight = MIN_SIZE;
				rectWidth = (int)((1.0f*Global.bmCropImage.getWidth()/Global.bmCropImage.getHeight())*rectHeight);
			}
		}
		rectWidthNew = rectWidth;
		rectHeightNew = rectHeight;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		
		super.onDraw(canvas);
		    
		// The fitted bitmap is drawn at the origin, which is why crop coordinates and bitmap
		// coordinates are the same.
		canvas.drawBitmap(Global.bmCropImage, 0, 0, null);	
		
		rectF.left = rectX;
		rectF.top = rectY;
		rectF.right = rectX + rectWidthNew;
		rectF.bottom = rectY + rectHeightNew;
		Log.v(TAG, "onDraw "+rectX+" "+rectWidthNew+" "+rectY+" "+rectHeightNew);
		// SHAPE_RECT draws a rectangle and SHAPE_OVAL an oval in the same bounds. Any other value
		// draws only the handles.
		if(Global.shape == Global.SHAPE_RECT){
			canvas.drawRect(rectX, rectY, rectX + rectWidthNew, rectY + rectHeightNew, paintRect);
		} else if(Global.shape == Global.SHAPE_OVAL){
			canvas.drawOval(rectF, paintRect);
		}
		// Each handle's top-left is its edge midpoint minus bmSizeHalf, matching the hit boxes
		// startTouch tests.
		canvas.drawBitmap(size_top, rectX + rectWidthNew/2 - bmSizeHalf, rectY - bmSizeHalf, null);
		canvas.drawBitmap(size_left, rectX - bmSizeHalf, rectY + rectHeightNew/2 - bmSizeHalf, null);
		canvas.drawBitmap(size_bottom, rectX + rectWidthNew/2 - bmSizeHalf, rectY + rectHeightNew - bmSizeHalf, null);
		canvas.drawBitmap(size_right, rectX + rectWidthNew - bmSizeHalf, rectY + rectHeightNew/2 - bmSizeHalf, null);
	}
	
	/**
	 * Handles are tested top, bottom, left, right, and the first hit wins, using strict
	 * comparisons within bmSizeHalf of each edge midpoint. With the area at (100,100) sized
	 * 300x200, a touch at (250,95) lies within 50 of (250,100) and selects the top edge. bSize is
	 * never cleared here; only finishScaleTouch resets it.
	 */
	private void startTouch(float x, float y){
		Log.v(TAG,"startTouch "+rectX+" "+rectWidthNew+" "+rectY+" "+rectHeightNew);
		if(rectX + rectWidthNew/2 - bmSizeHalf < x && rectX + rectWidthNew/2 + bmSizeHalf > x
				&& rectY - bmSizeHalf < y && rectY + bmSizeHalf > y) {
			bSize = true;
			sizeSel = SIZE_SEL_TOP;
			Log.v(TAG,"startTouch bSize");
		} else if(rectX + rectWidthNew/2 - bmSizeHalf < x && rectX + rectWidthNew/2 + bmSizeHalf > x
				&& rectY + rectHeightNew - bmSizeHalf < y && rectY + rectHeightNew + bmSizeHalf > y){
			bSize = true;
			sizeSel = SIZE_SEL_BOTTOM;
			Log.v(TAG,"startTouch bSize");
		} else if(rectX - bmSizeHalf < x && rectX + bmSizeHalf > x
				&& rectY + rectHeightNew/2 - bmSizeHalf < y && rectY + rectHeightNew/2 + bmSizeHalf > y) {
			bSize = true;
			sizeSel = SIZE_SEL_LEFT;
			Log.v(TAG,"startTouch bSize");
		} else if(rectX + rectWidthNew - bmSizeHalf < x && rectX + rectWidthNew + bmSizeHalf > x
				&& rectY + rectHeightNew/2 - bmSizeHalf < y && rectY + rectHeightNew/2 + bmSizeHalf > y) {
			bSize = true;
			sizeSel = SIZE_SEL_RIGHT;
			Log.v(TAG,"startTouch bSize");
		}
		else if(rectX < x && rectX + rectWidth > x && rectY < y && rectY + rectHeight > y){
			rect_xOffset = (int)(x - rectX);
			rect_yOffset = (int)(y - rectY);
			bSelected = true;
		} else {
			bSelected = false;
		}
	}
	
	/**
	 * The tolerance is measured from the rectangle's top-left, not from the last finger position.
	 * The new origin is the finger minus the grab offset, clamped to 0 and then to the far bitmap
	 * edge, so the far-edge clamp runs last and wins.
	 */
	private void moveTouch(float x, float y){
		if(bSelected){
			float dx = Math.abs(x - rectX);
			float dy = Math.abs(y - rectY);
			if(dx >= TOLERANCE || dy >= TOLERANCE){
				rectX = (int)(x - rect_xOffset);
				rectY = (int)(y - rect_yOffset);
				if(rectX < 0){
					rectX = 0;
				}
				if(rectY < 0){
					rectY = 0;
				}
				// ちょうどまでしか動かさない
				if(rectX + rectWidth > Global.bmCropImage.getWidth()){
					rectX = Global.bmCropImage.getWidth() - rectWidth;
				}
				if(rectY + rectHeight > Global.bmCropImage.getHeight()){
					rectY = Global.bmCropImage.getHeight() - rectHeight;
				}
			}
		}
	}
	
	/**
	 * Each branch moves one edge to the finger and writes the result to both committed and
	 * displayed sizes, so a resize needs no separate commit.
	 */
	private void sizeTouch(float x, float y){
		if(bSize){
			if(sizeSel == SIZE_SEL_TOP){
				float dy = Math.abs(y - rectY);
				if(dy >= TOLERANCE){
					// Example: rectY 100, height 300, finger at y 400 gives offset 300. That is
					// capped at 300-100=200, so the top moves to 300 and the height becomes 100,
					// never below MIN_SIZE*2.
					int y_offset = (int)(y - rectY);
					if(rectY + y_offset < 0){
						y_offset = -rectY;
					}
					if(y_offset > rectHeightNew - MIN_SIZE*2){
						y_offset = rectHeightNew - MIN_SIZE*2;
					}
					rectY = rectY + y_offset;
					rectHeightNew = rectHeight - y_offset;
					rectHeight = rectHeightNew;
				}
			}
			else if(sizeSel == SIZE_SEL_LEFT){
				float dx = Math.abs(x - rectX);
				if(dx >= TOLERANCE){
					int x_offset = (int)(x - rectX);
					// The minimum-width cap runs before the cap at x 0, so at the left border the
					// cap at 0 wins.
					if(rectX + x_offset > rectX + rectWidthNew - MIN_SIZE*2){
						x_offset = rectWidthNew - MIN_SIZE*2;
					}
					if(rectX + x_offset < 0){
						x_offset = -rectX;
					}
					rectX = rectX + x_offset;
					rectWidthNew = rectWidth - x_offset;
					rectWidth = rectWidthNew;
				}
			}
			else if(sizeSel == SIZE_SEL_RIGHT){
				float dx = Math.abs(x - (rectX + rectWidthNew));
				if(dx >= TOLERANCE){
					// The right edge is capped by the view width, then the bitmap width, and last
					// by the MIN_SIZE*2 minimum, which therefore wins over both.
					int x_offset = (int)(x - (rectX + rectWidthNew));
					if(rectX + rectWidthNew + x_offset > canvasWidth){
						x_offset = canvasWidth - rectWidthNew - rectX;
					}
					if(rectX + rectWidthNew + x_offset > Global.bmCropImage.getWidth()){
						x_offset = Global.bmCropImage.getWidth() - rectWidthNew - rectX;
					}
					if(rectX + rectWidthNew + x_offset < rectX + MIN_SIZE*2){
						x_offset = -rectWidthNew + MIN_SIZE*2;
					}
					rectWidthNew = rectWidth + x_offset;
					rectWidth = rectWidthNew;
				}
			}
			else if(sizeSel == SIZE_SEL_BOTTOM){
				float dy = Math.abs(y - (rectY + rectHeightNew));
				if(dy >= TOLERANCE){
					// Same order as the right edge: view height, bitmap height, then the minimum
					// of MIN_SIZE*2.
					int y_offset = (int)(y - (rectY + rectHeightNew));
					if(rectY + rectHeightNew + y_offset > canvasHeight){
						y_offset = canvasHeight - (rectY + rectHeightNew);
					}
					if(rectY + rectHeightNew + y_offset > Global.bmCropImage.getHeight()){
						y_offset = Global.bmCropImage.getHeight() - (rectY + rectHeightNew);
					}
					if(y_offset < MIN_SIZE*2 - rectHeightNew){
						y_offset = MIN_SIZE*2 - rectHeightNew;
					}
					rectHeightNew = rectHeight + y_offset;
					rectHeight = rectHeightNew;
				}
			}
		}
	}
	
	/**
	 * Runs only when the first finger landed in the body. The size is always the committed size
	 * times the ratio to the spread at pinch start, so scales don't build up frame by frame.
	 */
	private void scaleTouch(float scale, MotionEvent ev){
		if(bSelected){
			// 2点の角度を得る
            float x = Math.abs(ev.getX(0) - ev.getX(1));
            float y = Math.abs(ev.getY(0) - ev.getY(1));
            float scalex = scale;
            float scaley = scale;
            // The finger spread's x/y ratio picks the axes. A 300x100 spread has ratio 3 and
            // scales width only, a ratio below 0.3 scales height only, and ratios in between scale
            // both.
            if(x/y > 0.7){
            	scaley = 1f;
            } else if(x/y < 0.3){
            	scalex = 1f;
            }
            rectWidthNew = (int)(rectWidth * scalex);
            rectHeightNew = (int)(rectHeight * scaley);
            // Clamps to the bitmap's right and bottom come first. The MIN_SIZE minimum is applied
            // last and wins.
            if(rectX + rectWidthNew > Global.bmCropImage.getWidth()){
            	rectWidthNew = Global.bmCropImage.getWidth() - rectX;
            }
            if(rectY + rectHeightNew > Global.bmCropImage.getHeight()){
            	rectHeightNew = Global.bmCropImage.getHeight() - rectY;
            }
            if(rectWidthNew < MIN_SIZE){
            	rectWidthNew = MIN_SIZE;
            }
            if(rectHeightNew < MIN_SIZE){
            	rectHeightNew = MIN_SIZE;
            }
		}
	}
	
	/**
	 * Called on any finger lift, including after a plain drag or resize, where the New sizes
	 * already equal the committed ones.
	 */
	private void finishScaleTouch(){
		Log.v(TAG,"finishScaleTouch");
		rectWidth = rectWidthNew;
		rectHeight = rectHeightNew;
		bSelected = false;
		bSize = false;
	}
	
	public void invalidateCanvas() {
		this.invalidate();
	}
	
	@Override    
	public boolean onTouchEvent(MotionEvent event) {
		// タッチ位置を取得
        int eventaction = event.getAction();
        float x = event.getX();
        float y = event.getY();
              
        // Masking strips the pointer index, so secondary-finger actions match the cases below.
        switch (eventaction & MotionEvent.ACTION_MASK) 
        {
	        // タッチ ダウン
	        case MotionEvent.ACTION_DOWN:
	        	start.set(event.getX(), event.getY());
	            Log.d(TAG, "mode=DRAG" );
	            mode = DRAG;
	            
	            startTouch(x, y);
	            break;
	        // ポインタ アップ
	        case MotionEvent.ACTION_POINTER_UP:
	        // タッチ アップ
	        case MotionEvent.ACTION_UP:
	        	finishScaleTouch();
	        	mode = NONE;
	        	Log.d(TAG, "mode=NONE" );
	        	break;
                
	        // タッチ ムーブ
	        case MotionEvent.ACTION_MOVE:
	            if (mode == DRAG) {
	                // 画像をドラッグしている場合
	            	x = (int)event.getX();
	                y = (int)event.getY();
	                if(bSize){
	                	// サイズ変更時
	                	sizeTouch(x, y);
	                } else {
	                	// 移動時
	                	moveTouch(x, y);
	                }
	                this.invalidate();
	            } else if (mode == ZOOM) {
	                // ピンチング イン／アウトしている場合
	                float newDist = spacing(event);
	                // Frames with fingers 10 px apart or closer are skipped, as the ratio would
	                // jump there.
	                if (newDist > 10f) {
	                    float scale = (newDist / oldDist);
	                    scaleTouch(scale,event);
		                this.invalidate();
	                }
	            }
	            break;

	        // 新しいポインタ ダウン
	        case MotionEvent.ACTION_POINTER_DOWN:
	        	// A second finger during an edge resize does not start a pinch.
	        	if(!bSize){
		        	oldDist = spacing(event);
		            Log.d(TAG, "oldDist=" + oldDist);
		            if (oldDist > 10f) {
		                midPoint(mid, event);
		                mode = ZOOM;
		                Log.d(TAG, "mode=ZOOM" );
		            }
	        	}
	            break;
	        default:
	        	break;
        }
        // Returning true for every event keeps the rest of the gesture coming to this view.
        return true;
	}
	
	/** スペーシング（２つのタッチ点の距離）**/
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float)Math.sqrt((double)x*x + y*y);
    }
 
    /** 中心点を計算 **/
    private void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }
    
    private void createScaledBackground(){
    	int width = Global.bmCropImage.getWidth();
    	int height = Global.bmCropImage.getHeight();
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
    	Global.bmCropImage = Bitmap.createScaledBitmap(Global.bmCropImage, scaleDstWidth, scaleDstHeight, false);
    	this.invalidate();
    }
    
    /**
     * Gives the committed area in fitted-bitmap pixels; a pinch still in progress is not included
     * until a finger lifts.
     */
    public Rect getRect(){    	
    	Rect r = new Rect();
    	r.top = rectY;
    	r.left = rectX;
    	r.bottom = rectY + rectHeight;
    	r.right = rectX + rectWidth;

    	return r;
    }
    
    /**
     * The area becomes the bitmap size times scale, centred. A 600x400 bitmap at 0.5 gives 300x200
     * at (150,100). The MIN_SIZE rule matches initRect, and a negative centre offset is raised to
     * 0.
     */
    public void scaleRect(double scale){
    	Log.v(TAG, "scaleRect "+scale);
    	int width = Global.bmCropImage.getWidth();
    	int height = Global.bmCropImage.getHeight();
    	rectWidth = (int)(width * scale);
    	rectHeight = (int)(height * scale);
		if(rectWidth <= MIN_SIZE || rectHeight <= MIN_SIZE){
			if(rectWidth < rectHeight){
				rectWidth = MIN_SIZE;
				rectHeight = (int)((1.0f*Global.bmCropImage.getHeight()/Global.bmCropImage.getWidth())*rectWidth);
			} else {
				rectHeight = MIN_SIZE;
				rectWidth = (int)((1.0f*Global.bmCropImage.getWidth()/Global.bmCropImage.getHeight())*rectHeight);
			}
		}
    	rectX = (width - rectWidth) / 2;
    	rectY = (height - rectHeight) / 2;

    	if(rectX < 0){
    		rectX = 0;
    	}
    	if(rectY < 0){
    		rectY = 0;
    	}
    	
    	rectWidthNew = rectWidth;
    	rectHeightNew = rectHeight;
    }
    
    public void scaleImage(){
    	// When Global.bmCropImage is still the last fitted copy, the earlier source is kept, so
    	// each fit scales from the full image and not from a shrunk copy.
    	if (Global.bmCropImage != bmFitted)
    		bmSource = Global.bmCropImage;
    	int width = bmSource.getWidth();
    	int height = bmSource.getHeight();
    	float ratioCanvas = (float)canvasWidth / canvasHeight;
    	float ratioPix = (float)width / height;
    	int scaleDstWidth;
    	int scaleDstHeight;
    	// A view wider in aspect than the image fits by height, otherwise by width. A 1080x1920
    	// view (0.5625) and a 4000x3000 image (1.333) take the width branch, giving 1080x810 after
    	// truncation.
    	if(ratioCanvas > ratioPix){
    		scaleDstHeight = canvasHeight;
    		scaleDstWidth = (int)(scaleDstHeight * ratioPix);
    		Log.v(TAG, "scaleImage "+canvasWidth+" "+canvasHeight+" "+scaleDstWidth+" "+scaleDstHeight);
    		Global.bmCropImage = bmFitted = Bitmap.createScaledBitmap(bmSource, scaleDstWidth, scaleDstHeight, false);
    	} else {
    		// 画面基準でscale
    		scaleDstWidth = canvasWidth;
    		scaleDstHeight = (int)(scaleDstWidth / ratioPix);
    		Log.v(TAG, "scaleImage "+canvasWidth+" "+canvasHeight+" "+scaleDstWidth+" "+scaleDstHeight);
    		Global.bmCropImage = bmFitted = Bitmap.createScaledBitmap(bmSource, scaleDstWidth, scaleDstHeight, false);
    	}
    }
}
