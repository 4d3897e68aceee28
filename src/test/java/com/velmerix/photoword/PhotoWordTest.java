/*
 * Exercises the launcher end to end: its start-up promo, the photo chain from the content pick
 * through crop and smooth back onto the canvas, and the canvas gestures on items placed directly
 * in Global.vImageObj. Started screens are built from the intents the launcher issued, and their
 * results are fed back through Robolectric so onActivityResult runs as it would on a device.
 * Touches go through the Screens helpers, at canvas coordinates worked out from each item's
 * position and size.
 */
package com.velmerix.photoword;

import static com.velmerix.photoword.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.MotionEvent;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PhotoWordTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Before
	public void setUp() {
		reset();
	}

	@Test
	public void startOpensTheCanvasAndOnePromo() {
		PhotoWord app = start(PhotoWord.class);
		assertTrue(app.findViewById(R.id.canvas) instanceof CanvasView);
		// The start-up dialog is showing, and Global.link already holds a store link.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertTrue(Global.link.startsWith("market://details?id="));
	}

	/** Starts the screen that the launcher asked for. */
	private static <T extends Activity> T next(Activity app, Class<T> type, int requestCode) {
		ShadowActivity.IntentForResult started = shadowOf(app).getNextStartedActivityForResult();
		// Checks the class and the request code, so the launcher's onActivityResult routes the
		// result to the right step.
		assertEquals(type.getName(), started.intent.getComponent().getClassName());
		assertEquals(requestCode, started.requestCode);
		T screen = Robolectric.buildActivity(type, started.intent).setup().get();
		// Lets the screen's delayed and background work finish before the test presses its
		// buttons.
		idle(500);
		return screen;
	}

	/** Hands the finished screen's result back to the launcher. */
	private static void back(Activity app, Activity screen) {
		// Robolectric matches the screen's intent to the recorded request to recover its request
		// code.
		shadowOf(app).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	@Test
	public void photoGoesThroughCropAndSmoothOntoTheCanvas() throws Exception {
		PhotoWord app = start(PhotoWord.class);
		press(app, "Photo");
		ShadowActivity.IntentForResult pick = shadowOf(app).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		assertEquals("image/*", pick.intent.getType());
		assertEquals(Global.LOAD_IMG_REQUEST, pick.requestCode);

		File file = folder.newFile("photo.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			halves(200, 100).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Returns a file URI holding a 200x100 PNG, which the launcher decodes before it opens the
		// crop screen.
		shadowOf(app).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		assertEquals(200, Global.bmCropImage.getWidth());

		PhotoCrop crop = next(app, PhotoCrop.class, Global.CROP_IMG_REQUEST);
		press(crop, "OK");
		back(app, crop);
		PhotoMain main = next(app, PhotoMain.class, Global.FILTER_IMG_REQUEST);
		press(main, "OK");
		back(app, main);

		assertEquals(1, Global.vImageObj.size());
		ImageObj photo = Global.vImageObj.get(0);
		assertEquals(Global.TYPE_PHOTO, photo.type);
		// The photo item uses the very bitmap the smooth screen left, not a copy.
		assertSame(Global.bmCropImage, photo.bmImageWrk);
		assertEquals(Global.bmCropImage.getWidth(), photo.imgWidth);
		assertEquals(Global.INITIAL_X, photo.x);
		assertEquals(Global.INITIAL_Y, photo.y);

		// Cancel on the smooth screen adds nothing
		shadowOf(app).receiveResult(new Intent(app, PhotoCrop.class), Activity.RESULT_OK, null);
		main = next(app, PhotoMain.class, Global.FILTER_IMG_REQUEST);
		press(main, "Cancel");
		back(app, main);
		assertEquals(1, Global.vImageObj.size());
	}

	private static ImageObj item(int x, int y, int size) {
		// Adds a green square straight to the list at the given top-left corner, bypassing the
		// keyboard.
		ImageObj item = new ImageObj();
		item.bmImage = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		item.bmImage.eraseColor(Color.GREEN);
		item.bmImageWrk = item.bmImage;
		item.imgWidth = size;
		item.imgHeight = size;
		item.x = x;
		item.y = y;
		Global.vImageObj.add(item);
		return item;
	}

	@Test
	public void canvasItemsAreSelectedMovedLockedScaledAndDeleted() {
		PhotoWord app = start(PhotoWord.class);
		CanvasView canvas = app.findViewById(R.id.canvas);
		item(20, 20, 60);
		ImageObj item = item(50, 50, 200);

		// the topmost item is selected and follows the finger
		drag(canvas, 100, 100, 150, 120);
		assertEquals(1, Global.selImageObj);
		assertEquals(100, item.x);
		assertEquals(70, item.y);

		// the top-left icon locks it: a locked item does not move
		touch(canvas, MotionEvent.ACTION_DOWN, 100, 70);
		assertTrue(item.bFrozen);
		drag(canvas, 150, 120, 250, 220);
		assertEquals(100, item.x);
		touch(canvas, MotionEvent.ACTION_DOWN, 100, 70);
		assertFalse(item.bFrozen);

		// the bottom-right icon scales it, up to the view's longest side and down to imageSizeMin
		drag(canvas, 150, 120, 150, 120);
		assertEquals(1, Global.selImageObj);
		assertEquals(Math.max(canvas.getWidth(), canvas.getHeight()), Global.imageSizeMax);
		// The bottom-right icon sits at 100 + 200, 70 + 200. Dragging it 1000 px out clamps the
		// size to imageSizeMax, and the opaque pixel near the corner shows that the scaled image
		// fills the new size.
		drag(canvas, 300, 270, 1300, 1270);
		assertEquals(Global.imageSizeMax, item.bmImageWrk.getWidth());
		assertEquals(255, Color.alpha(item.bmImageWrk.getPixel(Global.imageSizeMax - 2, Global.imageSizeMax - 2)));
		int corner = 100 + Global.imageSizeMax;
		// Dragging that corner back to just past the top-left corner clamps the size to
		// imageSizeMin.
		drag(canvas, corner, 70 + Global.imageSizeMax, 101, 71);
		assertEquals(Global.imageSizeMin, item.bmImageWrk.getWidth());

		// the top-right icon deletes it
		touch(canvas, MotionEvent.ACTION_DOWN, 100 + Global.imageSizeMin, 70);
		assertEquals(1, Global.vImageObj.size());
		assertEquals(Global.EMPTY, Global.selImageObj);
	}

	@Test
	public void lockedItemIgnoresPinchesAndDeleteTakesTheTouchedItem() {
		PhotoWord app = start(PhotoWord.class);
		CanvasView canvas = app.findViewById(R.id.canvas);
		ImageObj under = item(20, 20, 100);
		ImageObj item = item(150, 150, 100);

		// selected, then locked and selected again; a pinch from its bottom-right icon leaves it
		drag(canvas, 200, 200, 200, 200);
		touch(canvas, MotionEvent.ACTION_DOWN, 150, 150);
		drag(canvas, 200, 200, 200, 200);
		assertTrue(item.bFrozen);
		assertEquals(1, Global.selImageObj);
		touch(canvas, MotionEvent.ACTION_DOWN, 250, 250);
		touch(canvas, MotionEvent.ACTION_POINTER_DOWN, 250, 250, 150, 150);
		// spread 1.6 times and turned by 7 degrees
		touch(canvas, MotionEvent.ACTION_MOVE, 290, 290, 110, 150);
		touch(canvas, MotionEvent.ACTION_POINTER_UP, 290, 290, 110, 150);
		assertEquals(100, item.bmImageWrk.getWidth());

		// with the other item selected, the top-right icon of this one deletes this one
		drag(canvas, 70, 70, 70, 70);
		drag(canvas, 70, 70, 70, 70);
		assertEquals(0, Global.selImageObj);
		// (250, 150) is the upper item's top-right corner, so the lower item is the one left.
		touch(canvas, MotionEvent.ACTION_DOWN, 250, 150);
		assertEquals(1, Global.vImageObj.size());
		assertSame(under, Global.vImageObj.get(0));
	}

	@Test
	public void promoOpensTheStoreLinkOfItsApp() {
		PhotoWord app = start(PhotoWord.class);
		// Takes any screen started during launch, so the later null check sees only what the
		// dialogs start.
		shadowOf(app).getNextStartedActivity();

		HalloweenDialog.show(app, Global.AD_3);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Try our Flower Photo Frame", shadowOf(dialog).getTitle().toString());
		// The positive button starts the promo's store page once the looper runs.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
		assertEquals(Uri.parse("market://details?id=com.example.flowerphotoframe"), shadowOf(app).getNextStartedActivity().getData());

		HalloweenDialog.show(app, Global.AD_5);
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		// A click on the picture opens the store page and also dismisses the dialog.
		dialog.findViewById(R.id.imgPicture).performClick();
		Intent store = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals(Uri.parse("market://details?id=com.example.goodmorning"), store.getData());
		assertFalse(dialog.isShowing());

		HalloweenDialog.show(app, Global.AD_1);
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The negative button only dismisses the dialog and starts nothing.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle(0);
		assertFalse(dialog.isShowing());
		assertNull(shadowOf(app).getNextStartedActivity());

		// An index outside the promos opens no new dialog, so the latest dialog stays the same.
		HalloweenDialog.show(app, 7);
		assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
	}
}
