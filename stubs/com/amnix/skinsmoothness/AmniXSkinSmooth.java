package com.amnix.skinsmoothness;

import android.graphics.Bitmap;

/**
 * Stand-in for the AmniX skin-smoothing SDK, a vendor library that no registry serves. It has
 * only the members that PhotoMain calls and does the work in plain Java: the smoothness level
 * blurs the stored bitmap (a box blur whose radius grows with the level, 0 leaves it as it is),
 * the whiteness level (0 to 100) brightens it towards white.
 */
public class AmniXSkinSmooth {
	private static AmniXSkinSmooth instance;
	private Bitmap bitmap;

	public static synchronized AmniXSkinSmooth getInstance() {
		if (instance == null)
			instance = new AmniXSkinSmooth();
		return instance;
	}

	/** Keeps a copy of the bitmap to work on; recycle frees the caller's bitmap afterwards. */
	public void storeBitmap(Bitmap source, boolean recycle) {
		bitmap = source == null ? null : source.copy(Bitmap.Config.ARGB_8888, true);
		if (recycle && source != null)
			source.recycle();
	}

	public void initSdk() {
	}

	public void unInitSdk() {
		bitmap = null;
	}

	public void startFullBeauty(int smoothLevel, int whiteLevel) {
		startSkinSmoothness(smoothLevel);
		startSkinWhiteness(whiteLevel);
	}

	public void startSkinSmoothness(int level) {
		int radius = (level + 49) / 50;
		if (bitmap == null || radius <= 0)
			return;
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		pixels = blur(pixels, w, h, radius, 1, w);
		pixels = blur(pixels, h, w, radius, w, 1);
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
	}

	/** Averages each pixel with its neighbours within radius along one axis (step apart). */
	private static int[] blur(int[] in, int length, int lines, int radius, int step, int lineStep) {
		int[] out = new int[in.length];
		for (int line = 0; line < lines; line++) {
			int base = line * lineStep;
			for (int i = 0; i < length; i++) {
				int from = Math.max(0, i - radius);
				int to = Math.min(length - 1, i + radius);
				int a = 0, r = 0, g = 0, b = 0;
				for (int j = from; j <= to; j++) {
					int p = in[base + j * step];
					a += p >>> 24;
					r += (p >> 16) & 0xff;
					g += (p >> 8) & 0xff;
					b += p & 0xff;
				}
				int n = to - from + 1;
				out[base + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
			}
		}
		return out;
	}

	public void startSkinWhiteness(int level) {
		int amount = Math.max(0, Math.min(level, 100));
		if (bitmap == null || amount == 0)
			return;
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		for (int i = 0; i < pixels.length; i++) {
			int p = pixels[i];
			int r = (p >> 16) & 0xff, g = (p >> 8) & 0xff, b = p & 0xff;
			r += (255 - r) * amount / 100;
			g += (255 - g) * amount / 100;
			b += (255 - b) * amount / 100;
			pixels[i] = (p & 0xff000000) | r << 16 | g << 8 | b;
		}
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
	}

	/** Hands back the result and forgets it. */
	public Bitmap getBitmapAndFree() {
		Bitmap result = bitmap;
		bitmap = null;
		return result;
	}
}
