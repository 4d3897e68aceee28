/*
 * Shared Robolectric helpers: reset the global state, start and idle screens, build test bitmaps,
 * and drive views with clicks and synthetic touches. Tests call reset first, then start, then
 * press, touch or drag, with idle letting the main looper catch up.
 */
package com.velmerix.photoword;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;
import java.util.ArrayList;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Test helpers: start a screen as a user sees it, touch it and press its buttons. */
class Screens {
	static void reset() {
		Global.bmCropImage = null;
		Global.bmEdgeImage = null;
		Global.vImageObj.clear();
		Global.selImageObj = Global.EMPTY;
		Global.shape = Global.SHAPE_RECT;
		Global.language = Global.ENG;
		// Runs every AsyncTask inline, so its result is in place when idle returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	static <T extends Activity> T start(Class<T> type) {
		T activity = Robolectric.buildActivity(type).setup().get();
		// Runs the tasks that start-up posted for now.
		idle(0);
		return activity;
	}

	static void idle(long millis) {
		// Advances the paused main looper's clock, running everything that falls due in that time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Left half red, right half blue. */
	static Bitmap halves(int width, int height) {
		Bitmap bm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bm.eraseColor(0xffff0000);
		// With an odd width the middle column is blue: width 5 gives red at x 0 and 1 and blue at
		// x 2 to 4.
		for (int x = width / 2; x < width; x++)
			for (int y = 0; y < height; y++)
				bm.setPixel(x, y, 0xff0000ff);
		return bm;
	}

	static void press(Activity activity, String text) {
		ArrayList<View> found = new ArrayList<View>();
		activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		// The first view showing the text is clicked; if none is found, the test fails with an
		// index error.
		found.get(0).performClick();
		idle(0);
	}

	static void touch(View view, int action, float... xy) {
		// Coordinates come as x, y pairs, one pair per pointer, with pointer ids from 0 upward in
		// the order given; an odd trailing value is ignored.
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		MotionEvent event = MotionEvent.obtain(0, 0, action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
		view.dispatchTouchEvent(event);
		// The event is recycled once dispatched, so views must not hold on to it.
		event.recycle();
	}

	static void drag(View view, float x0, float y0, float x1, float y1) {
		touch(view, MotionEvent.ACTION_DOWN, x0, y0);
		// There is a single move, so the view sees one jump from start to end.
		touch(view, MotionEvent.ACTION_MOVE, x1, y1);
		touch(view, MotionEvent.ACTION_UP, x1, y1);
	}
}
