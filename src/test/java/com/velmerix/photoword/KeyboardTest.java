/*
 * Drives the letter keyboard through grid clicks and checks the items typeKey puts on the shared
 * list: their kinds, their row layout, backspace, style switching, and the GIF frames and delays
 * the canvas plays.
 */
package com.velmerix.photoword;

import static com.velmerix.photoword.Screens.*;
import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.widget.GridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KeyboardTest {
	private PhotoWord app;
	private GridView keyboard;

	@Before
	public void setUp() {
		// Global state is static and outlives each test, so it is cleared before the screen
		// starts.
		reset();
		app = start(PhotoWord.class);
		keyboard = app.findViewById(R.id.keyboard);
	}

	/**
	 * Finds a key by the label showKeys gives it, with the style prefix stripped; an unknown label
	 * fails the test.
	 */
	private int position(String name) {
		for (int i = 0; i < keyboard.getCount(); i++)
			if (name.equals(keyboard.getItemAtPosition(i)))
				return i;
		throw new AssertionError("no key " + name);
	}

	private void type(String... names) {
		for (String name : names) {
			int position = position(name);
			// Clicks the cell as a user would, with the position also passed as the row id, so the
			// listener reaches typeKey.
			keyboard.performItemClick(keyboard.getAdapter().getView(position, null, keyboard), position, position);
		}
	}

	@Test
	public void typedItemsFollowEachOtherAndEnterStartsANewLine() {
		type("a", "b", "space", "c", "enter", "d");
		int[] types = {Global.TYPE_GIF, Global.TYPE_GIF, Global.TYPE_SPACE, Global.TYPE_GIF, Global.TYPE_ENTER, Global.TYPE_GIF};
		// every key's image has the same size
		int size = Global.vImageObj.get(0).imgWidth;
		assertEquals(6, Global.vImageObj.size());
		for (int i = 0; i < 6; i++) {
			ImageObj item = Global.vImageObj.get(i);
			assertEquals(types[i], item.type);
			// Items 0 to 4 share row 0 in steps of one key width, so the enter sits at 4 widths; d
			// follows the enter at x 0, one key height down.
			assertEquals(i == 5 ? 0 : i * size, item.x);
			assertEquals(i == 5 ? size : 0, item.y);
			assertEquals(types[i] == Global.TYPE_GIF, item.bGif);
			assertNotNull(item.bmImageWrk);
		}
		// the last three keys count from the end
		assertEquals(keyboard.getCount() - 3, position("space"));

		// Selects the last item first, so the test can see backspace clear the selection as well
		// as remove d.
		Global.selImageObj = 5;
		type("backspace");
		assertEquals(5, Global.vImageObj.size());
		assertEquals(Global.TYPE_ENTER, Global.vImageObj.lastElement().type);
		assertEquals(Global.EMPTY, Global.selImageObj);
	}

	@Test
	public void typedLetterIsSelectedAndMovedFromItsMiddle() {
		type("a", "b");
		ImageObj letter = Global.vImageObj.get(0);
		int middle = letter.imgWidth / 2;
		CanvasView canvas = app.findViewById(R.id.canvas);
		touch(canvas, MotionEvent.ACTION_DOWN, middle, middle);
		touch(canvas, MotionEvent.ACTION_UP, middle, middle);
		assertEquals(0, Global.selImageObj);
		assertEquals(2, Global.vImageObj.size());
		// as for any item, a touch on the selected one clears the selection first
		touch(canvas, MotionEvent.ACTION_DOWN, middle, middle);
		touch(canvas, MotionEvent.ACTION_UP, middle, middle);
		assertEquals(Global.EMPTY, Global.selImageObj);

		// The first letter starts at 0, 0, so a finger move of 30 and 20 leaves it at exactly
		// those coordinates.
		drag(canvas, middle, middle, middle + 30, middle + 20);
		assertEquals(30, letter.x);
		assertEquals(20, letter.y);
	}

	@Test
	public void styleButtonSwitchesAlphabets() {
		type("a");
		// Position 36 shows the first alphabet's label, and after one press the bone alphabet's
		// label.
		assertEquals("at", keyboard.getItemAtPosition(36));
		press(app, "Style");
		assertEquals("exclamation", keyboard.getItemAtPosition(36));
		assertEquals(Global.gifAlphabetBone.length, keyboard.getCount());
		type("a");
		int blue = Global.vImageObj.get(0).bmImage.getPixel(5, 5);
		// The same letter in two styles must differ at this pixel, showing that the new alphabet's
		// resources were used.
		assertNotEquals(blue, Global.vImageObj.get(1).bmImage.getPixel(5, 5));
		press(app, "Style");
		assertEquals(Global.gifAlphabetFire.length, keyboard.getCount());
		press(app, "Style");
		press(app, "Style");
		// shine: each letter at its place in the alphabet
		for (int i = 0; i < 26; i++)
			assertEquals(String.valueOf((char) ('a' + i)), keyboard.getItemAtPosition(i));
		// Seven presses in all (1 + 1 + 2 + 3) bring the cycle back to the first alphabet.
		for (int i = 0; i < 3; i++)
			press(app, "Style");
		assertEquals("at", keyboard.getItemAtPosition(36));
	}

	@Test
	public void gifLetterAnimatesFrameByFrameByItsDelays() {
		type("a");
		ImageObj letter = Global.vImageObj.get(0);
		assertEquals(2, letter.frameCount);
		assertEquals(2, letter.vGifBm.size());
		assertEquals(200, (int) letter.vGifDelay.get(0));
		assertEquals(300, (int) letter.vGifDelay.get(1));
		assertNotEquals(letter.vGifBm.get(0).getPixel(5, 5), letter.vGifBm.get(1).getPixel(5, 5));

		CanvasView canvas = app.findViewById(R.id.canvas);
		Bitmap shot = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
		// onDraw times frames by the wall clock: each step moves the frame's start back instead of waiting
		int[] waits = {0, 150, 100, 250, 100};
		int[] frames = {0, 0, 1, 1, 0};
		for (int i = 0; i < waits.length; i++) {
			// Traced: 150 ms stays under frame 0's 200 ms; 100 ms more makes 250 and switches to
			// frame 1; 250 ms stays under that frame's 300 ms, and 100 ms more passes it, back to
			// frame 0.
			letter.time -= waits[i];
			canvas.draw(new Canvas(shot));
			assertEquals(frames[i], letter.curGifFrame);
			assertEquals(letter.vGifBm.get(frames[i]).getPixel(5, 5), shot.getPixel(5, 5));
		}
	}
}
