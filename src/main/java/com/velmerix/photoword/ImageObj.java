package com.velmerix.photoword;

import android.graphics.Bitmap;

import java.util.Vector;

/**
 * One item placed on the canvas. The frame lists start empty and never null, so frames can be
 * appended to them without a null check.
 */
public class ImageObj {
	public int x = 0;
	public int y = 0;
	public int xOffset = 0;
	public int yOffset = 0;
	public Bitmap bmImage = null;
	public Bitmap bmImageWrk = null;
	public int imgWidth = 0;
	public int imgHeight = 0;
	public float scaleOrg = 1.0f;
	public float scaleNew = 1.0f;
	public int alpha = 255;
	public float rotateOrg = 0.0f;
	public float rotateNew = 0.0f;
	public boolean bFrozen = false;
	
	/**
	 * Image type
	 * 0: Normal Image
	 * 1: Keybd Image (not gif)
	 * 2: Sticker
	 * 3: GIF
	 * 4: Space
	 * 5: Enter
	 */
	public int type = 0;
	/**
	 * type
	 *  0: Normal image => no setting
	 *  1: Keybd Image => no setting
	 *  2: Sticker => no setting
	 *  3: GIF => setting 
	 */
	public boolean bGif = false;
	public Vector<Bitmap> vGifBm = new Vector<Bitmap>();
	public Vector<Integer> vGifDelay = new Vector<Integer>();
	public Vector<Bitmap> vGifBmWrk = new Vector<Bitmap>();
	public int frameCount = 0;
	public int curGifFrame = -1;
	public long time = 0;
}
