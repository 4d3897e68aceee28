/*
 * Runs the crop, smooth and soft-edge screens on generated bitmaps and checks what each leaves in
 * Global.bmCropImage, the image they pass along. Crop and edge are driven by touch drags on their
 * canvas. Smooth is driven by its seek bar, with the looper clock advanced so its passes finish.
 * Each screen's OK, Cancel and result code are checked as the launcher would receive them.
 */
package com.velmerix.photoword;

import static com.velmerix.photoword.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PhotoScreensTest {
	@Before
	public void setUp() {
		// Clears the shared images, list, shape and language, and makes async work run inline.
		reset();
	}

	@Test
	public void cropFitsThePhotoAndCutsTheResizedBox() {
		Global.bmCropImage = halves(200, 100);
		PhotoCrop crop = start(PhotoCrop.class);
		CanvasPhotoCrop canvas = crop.findViewById(R.id.canvas);
		// fitted to the 320 px wide view: 320x160, red up to x 160
		assertEquals(320, Global.bmCropImage.getWidth());
		assertEquals(160, Global.bmCropImage.getHeight());

		// the left edge handle, dragged to x 105
		touch(canvas, MotionEvent.ACTION_DOWN, 5, 80);
		touch(canvas, MotionEvent.ACTION_MOVE, 105, 80);
		touch(canvas, MotionEvent.ACTION_UP, 105, 80);
		// then the whole box, dragged 35 px back to the left
		touch(canvas, MotionEvent.ACTION_DOWN, 200, 80);
		touch(canvas, MotionEvent.ACTION_MOVE, 165, 80);
		touch(canvas, MotionEvent.ACTION_UP, 165, 80);
		press(crop, "OK");

		ShadowActivity shadow = shadowOf(crop);
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		assertTrue(crop.isFinishing());
		Bitmap cropped = Global.bmCropImage;
		// Dragging the left edge to 105 leaves 320 - 105 = 215 px. Moving the box keeps that width
		// and only shifts its x from 105 to 70.
		assertEquals(215, cropped.getWidth());
		assertEquals(160, cropped.getHeight());
		// the box starts at x 70, so the red half ends at x 90 of the crop
		assertEquals(0xffff0000, cropped.getPixel(85, 10));
		assertEquals(0xff0000ff, cropped.getPixel(95, 10));
	}

	@Test
	public void boxesReachingPastAThinPhotoAreCutToIt() {
		// 320x32 after fitting; the box keeps its 50 px minimum height, so it is 500x50
		Global.bmCropImage = halves(400, 40);
		PhotoCrop crop = start(PhotoCrop.class);
		// moving it puts its origin above and left of the photo
		drag(crop.findViewById(R.id.canvas), 150, 20, 160, 20);
		press(crop, "OK");
		// 400x40 fits to 320x32 at scale 0.8, and the crop is clipped to that size even though the
		// box is larger and shifted.
		assertEquals(320, Global.bmCropImage.getWidth());
		assertEquals(32, Global.bmCropImage.getHeight());

		// Both edge shapes must clip to the 32 px height as well.
		for (String shape : new String[] {"Rect", "Oval"}) {
			Global.bmEdgeImage = halves(320, 32);
			PhotoEdge edge = start(PhotoEdge.class);
			drag(edge.findViewById(R.id.canvas), 150, 20, 160, 20);
			press(edge, shape);
			press(edge, "OK");
			assertEquals(32, Global.bmCropImage.getHeight());
		}
	}

	/** Random colours, which lose detail at each fit. */
	private static Bitmap noise(int size) {
		Bitmap bm = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		// A fixed seed gives the same noise on every run.
		java.util.Random random = new java.util.Random(1);
		for (int x = 0; x < size; x++)
			for (int y = 0; y < size; y++)
				bm.setPixel(x, y, 0xff000000 | random.nextInt());
		return bm;
	}

	@Test
	public void turningTheScreenFitsThePhotoAgainFromTheOriginal() {
		Bitmap photo = noise(600);
		Global.bmCropImage = photo;
		ActivityController<PhotoCrop> crop = Robolectric.buildActivity(PhotoCrop.class).setup();
		Bitmap portrait = Global.bmCropImage;
		for (String turn : new String[] {"+land", "+port"}) {
			RuntimeEnvironment.setQualifiers(turn);
			crop.configurationChange().visible();
			idle(0);
		}
		// Going to landscape and back to portrait must reproduce the first portrait fit pixel for
		// pixel; refitting an already fitted image would change the noise.
		assertArrayEquals(pixels(portrait), pixels(Global.bmCropImage));

		Global.bmCropImage = photo;
		ActivityController<PhotoMain> main = Robolectric.buildActivity(PhotoMain.class).setup();
		portrait = Global.bmCropImage;
		// Changing the width and height qualifiers resizes the smooth screen's view, which forces
		// a refit.
		for (String size : new String[] {"w200dp-h300dp", "w320dp-h470dp"}) {
			RuntimeEnvironment.setQualifiers(size);
			main.configurationChange().visible();
			idle(0);
		}
		assertArrayEquals(pixels(portrait), pixels(Global.bmCropImage));
	}

	private static int[] pixels(Bitmap bm) {
		int[] px = new int[bm.getWidth() * bm.getHeight()];
		// Pixels in row-major order with a stride of one row width, so whole images compare as
		// arrays.
		bm.getPixels(px, 0, bm.getWidth(), 0, 0, bm.getWidth(), bm.getHeight());
		return px;
	}

	@Test
	public void smoothPassesStartFromTheUntouchedPhoto() {
		Global.bmCropImage = halves(100, 100);
		PhotoMain main = start(PhotoMain.class);
		Bitmap fitted = Global.bmCropImage;
		// 500 ms lets the smoothing pass posted at start run and swap in a new bitmap.
		idle(500);
		Bitmap smoothed = Global.bmCropImage;
		assertNotSame(fitted, smoothed);
		assertFalse(java.util.Arrays.equals(pixels(fitted), pixels(smoothed)));

		SeekBar seekBar = main.findViewById(R.id.seekBarSmooth);
		// At zero smoothing the result must equal the fitted photo exactly, so each pass has to
		// start from the unsmoothed photo and not from the last result.
		seekBar.setProgress(0);
		idle(0);
		assertArrayEquals(pixels(fitted), pixels(Global.bmCropImage));

		// Edge opens the edge screen on a copy; its OK closes this screen too
		press(main, "Edge");
		ShadowActivity shadow = shadowOf(main);
		ShadowActivity.IntentForResult edge = shadow.getNextStartedActivityForResult();
		assertEquals(PhotoEdge.class.getName(), edge.intent.getComponent().getClassName());
		assertNotNull(Global.bmEdgeImage);
		// An OK from the edge screen must finish this screen with OK as well.
		shadow.receiveResult(edge.intent, Activity.RESULT_OK, null);
		assertTrue(main.isFinishing());
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
	}

	@Test
	public void smoothCancelClearsThePhoto() {
		Global.bmCropImage = halves(100, 100);
		PhotoMain main = start(PhotoMain.class);
		idle(500);
		press(main, "Cancel");
		// The launcher adds no photo when it finds this field null.
		assertNull(Global.bmCropImage);
		assertTrue(main.isFinishing());
	}

	private static int alpha(Bitmap bm, int x, int y) {
		return Color.alpha(bm.getPixel(x, y));
	}

	/**
	 * edgeScreen reuses this bitmap and repaints it red each time; the assertSame check on cancel
	 * relies on it being the same object.
	 */
	private final Bitmap photo = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);

	/** The edge screen as the smooth screen opens it: on a copy of the red photo. */
	private PhotoEdge edgeScreen() {
		photo.eraseColor(Color.RED);
		Global.bmCropImage = photo;
		// The edge screen works on the mutable copy, so the photo itself is left unchanged for a
		// cancel.
		Global.bmEdgeImage = photo.copy(Bitmap.Config.ARGB_8888, true);
		return start(PhotoEdge.class);
	}

	@Test
	public void softEdgeFadesTheBorderOfTheBox() {
		PhotoEdge edge = edgeScreen();
		press(edge, "Rect");
		press(edge, "OK");
		assertTrue(edge.isFinishing());
		Bitmap rect = Global.bmCropImage;
		assertEquals(120, rect.getWidth());
		// The centre stays fully opaque, while the border and the corner fade below alpha 20.
		assertEquals(255, alpha(rect, 60, 60));
		assertTrue(alpha(rect, 0, 60) < 20);
		assertTrue(alpha(rect, 0, 0) < 20);

		edge = edgeScreen();
		press(edge, "Oval");
		press(edge, "OK");
		Bitmap oval = Global.bmCropImage;
		assertEquals(255, alpha(oval, 60, 60));
		assertTrue(alpha(oval, 1, 60) < 20);
		// The oval leaves the corner outside its shape fully transparent, and its centre keeps the
		// photo's red.
		assertEquals(0, alpha(oval, 0, 0));
		assertEquals(Color.RED, oval.getPixel(60, 60));
	}

	@Test
	public void softEdgeWithoutFadeAndCancel() {
		PhotoEdge edge = edgeScreen();
		((SeekBar) edge.findViewById(R.id.seekBarEffect)).setProgress(0);
		press(edge, "OK");
		assertEquals(255, alpha(Global.bmCropImage, 0, 0));

		edge = edgeScreen();
		press(edge, "Cancel");
		// Cancel leaves the original photo in place and still returns OK, so the caller carries on
		// with it.
		assertSame(photo, Global.bmCropImage);
		assertEquals(Activity.RESULT_OK, shadowOf(edge).getResultCode());
	}

	@Test
	public void messagesFollowTheLanguage() {
		Global.bmCropImage = halves(100, 100);
		Global.bmEdgeImage = halves(100, 100);
		// Each screen's message follows Global.language, which is English after reset.
		start(PhotoMain.class).showToastMsg("eng", "chn", "sch");
		assertEquals("eng", ShadowToast.getTextOfLatestToast());
		Global.language = Global.CHN;
		start(PhotoCrop.class).showToastMsg("eng", "chn", "sch");
		assertEquals("chn", ShadowToast.getTextOfLatestToast());
		Global.language = Global.SCH;
		start(PhotoEdge.class).showToastMsg("eng", "chn", "sch");
		assertEquals("sch", ShadowToast.getTextOfLatestToast());
	}
}
