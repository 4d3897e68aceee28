/*
 * Runs the main screen: a drawing canvas plus a grid keyboard whose keys place animated letters,
 * spaces and line breaks onto the shared list Global.vImageObj, which the canvas draws. The style
 * button cycles the alphabet in use and rebuilds the keyboard through showKeys. A key click goes
 * to typeKey, which finds the last typed item so the new one can follow it, and decodes GIF frames
 * with readGif. Photos pass through a chain of screens started for result: a content pick fills
 * Global.bmCropImage, the crop screen and then the smooth screen work on it, and the final result
 * adds it to the list. Every change to the list ends with invalidateCanvas so the canvas redraws.
 */
package com.velmerix.photoword;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.gifdecoder.StandardGifDecoder;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

/**
 * The launcher: hosts the canvas and the GIF letter keyboard, brings in photos through the crop
 * and smooth screens and shows one promo dialog.
 */
public class PhotoWord extends Activity {

	/**
	 * Log tag for a failed photo load in onActivityResult.
	 */
	private static final String TAG = "PhotoWord";

	/**
	 * Views are looked up once in onCreate. showKeys needs btnStyle and keyboard, and every change
	 * to the item list redraws through customCanvas.
	 */
	private CanvasView customCanvas;
	private GridView keyboard;
	private Button btnStyle;

	// the alphabets in the order of Global.gifCategoryResource
	private static final int[][] alphabets = {
		Global.gifAlphabetBluecrystal,
		Global.gifAlphabetBone,
		Global.gifAlphabetFire,
		Global.gifAlphabetLight,
		Global.gifAlphabetShine,
		Global.gifAlphabetPink,
		Global.gifAlphabetCoin,
	};
	/**
	 * Index into both alphabets and Global.gifCategoryResource, so the two must list styles in the
	 * same order; clickStyle keeps it in range by wrapping.
	 */
	private int style = 0;

	/**
	 * Gives the GIF decoder fresh bitmaps and arrays and keeps nothing back on release, so nothing
	 * is pooled and no bitmap is handed out twice; the frames stored by readGif therefore stay
	 * distinct.
	 */
	private final GifDecoder.BitmapProvider bitmapProvider = new GifDecoder.BitmapProvider() {
		public Bitmap obtain(int width, int height, Bitmap.Config config) {
			return Bitmap.createBitmap(width, height, config);
		}
		public void release(Bitmap bitmap) {
		}
		public byte[] obtainByteArray(int size) {
			return new byte[size];
		}
		public void release(byte[] bytes) {
		}
		public int[] obtainIntArray(int size) {
			return new int[size];
		}
		public void release(int[] array) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since Android refuses window features once content is
		// set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.photoword);

		customCanvas = findViewById(R.id.canvas);
		btnStyle = findViewById(R.id.style);
		keyboard = findViewById(R.id.keyboard);
		keyboard.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				typeKey(position);
			}
		});
		// Fills the keyboard for style 0 before any click can reach typeKey.
		showKeys();

		// Shows one promo, picked at random from Global.AD, each time the screen is created.
		HalloweenDialog.show(this, Global.AD[new Random().nextInt(Global.AD.length)]);
	}

	private Bitmap keyImage(int resId) {
		// Decodes a raw resource as a still image; for a GIF this is its first frame, which serves
		// as a key icon, the style icon or a space or enter image.
		return BitmapFactory.decodeStream(getResources().openRawResource(resId));
	}

	/**
	 * Shows the keys of the current style, each with its image and its name: the raw resource
	 * name without the style's prefix.
	 */
	private void showKeys() {
		int[] keys = alphabets[style];
		String prefix = getResources().getResourceEntryName(Global.gifCategoryResource[style]);
		// The prefix is the category name without its last character; key names that start with it
		// lose it, and other names are shown whole.
		prefix = prefix.substring(0, prefix.length() - 1);
		String[] names = new String[keys.length];
		final Bitmap[] icons = new Bitmap[keys.length];
		for (int i = 0; i < keys.length; i++) {
			names[i] = getResources().getResourceEntryName(keys[i]);
			if (names[i].startsWith(prefix))
				names[i] = names[i].substring(prefix.length());
			// Icons are decoded once here and reused by getView, which runs for each visible cell
			// and on every rebind.
			icons[i] = keyImage(keys[i]);
		}
		Drawable styleIcon = new BitmapDrawable(getResources(), keyImage(Global.gifCategoryResource[style]));
		// setCompoundDrawables draws nothing without bounds, so each drawable is sized first: 32
		// px for the style icon, 24 px for key icons.
		styleIcon.setBounds(0, 0, 32, 32);
		btnStyle.setCompoundDrawables(styleIcon, null, null, null);
		keyboard.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Keeps the adapter's text view and adds the key image above its label.
				TextView key = (TextView) super.getView(position, convertView, parent);
				Drawable icon = new BitmapDrawable(getResources(), icons[position]);
				icon.setBounds(0, 0, 24, 24);
				key.setCompoundDrawables(null, icon, null, null);
				return key;
			}
		});
	}

	public void clickStyle(View view) {
		// Wraps past the last alphabet back to the first; with seven alphabets, seven presses
		// return to the start.
		style = (style + 1) % alphabets.length;
		showKeys();
	}

	/**
	 * Photos are not typed items, so typing continues after the last letter, space or enter even
	 * when photos were added after it.
	 */
	private static boolean isTyped(ImageObj imageObj) {
		return imageObj.type == Global.TYPE_GIF || imageObj.type == Global.TYPE_SPACE || imageObj.type == Global.TYPE_ENTER;
	}

	/**
	 * The last three keys of every alphabet are space, backspace and enter. A typed item goes to
	 * the right of the last typed one, or after an enter to the left of the next line.
	 */
	private void typeKey(int position) {
		int[] keys = alphabets[style];
		ImageObj last = null;
		int lastIndex;
		// Scans from the end of the list; lastIndex ends at -1 and last stays null when no typed
		// item exists.
		for (lastIndex = Global.vImageObj.size() - 1; lastIndex >= 0; lastIndex--) {
			if (isTyped(Global.vImageObj.get(lastIndex))) {
				last = Global.vImageObj.get(lastIndex);
				break;
			}
		}

		// Backspace is the second-to-last key. With no typed item nothing is removed, but the
		// selection is still cleared and the canvas redrawn.
		if (position == keys.length - 2) {
			// backspace removes the last typed item and, as deleteTouch does, the selection
			if (last != null)
				Global.vImageObj.remove(lastIndex);
			Global.selImageObj = Global.EMPTY;
			customCanvas.invalidateCanvas();
			return;
		}

		ImageObj imageObj = new ImageObj();
		// Space and enter are still images. Any other key is an animated letter, whose first frame
		// serves as its image.
		if (position == keys.length - 3 || position == keys.length - 1) {
			imageObj.type = (position == keys.length - 3) ? Global.TYPE_SPACE : Global.TYPE_ENTER;
			imageObj.bmImage = keyImage(keys[position]);
		} else {
			imageObj.type = Global.TYPE_GIF;
			imageObj.bGif = true;
			readGif(keys[position], imageObj);
			imageObj.bmImage = imageObj.vGifBm.get(0);
		}
		// The working image starts as the same bitmap, and its size decides where the next typed
		// item goes.
		imageObj.bmImageWrk = imageObj.bmImage;
		imageObj.imgWidth = imageObj.bmImage.getWidth();
		imageObj.imgHeight = imageObj.bmImage.getHeight();
		// After an enter, the item keeps the starting x of a new ImageObj (0 in the keyboard test)
		// and drops below the enter by the enter's height; otherwise it sits right of the last
		// item on that item's row. With 50 px keys, typing a, b, enter, c puts a at x 0, b at x
		// 50, the enter at x 100, and c at x 0, y 50. The first typed item keeps the starting
		// position.
		if (last != null && last.type == Global.TYPE_ENTER) {
			imageObj.y = last.y + last.bmImageWrk.getHeight();
		} else if (last != null) {
			imageObj.x = last.x + last.bmImageWrk.getWidth();
			imageObj.y = last.y;
		}
		Global.vImageObj.add(imageObj);
		customCanvas.invalidateCanvas();
	}

	/** Reads every frame of the GIF and its delay in milliseconds. */
	private void readGif(int resId, ImageObj imageObj) {
		StandardGifDecoder decoder = new StandardGifDecoder(bitmapProvider);
		InputStream is = getResources().openRawResource(resId);
		decoder.read(is, 0);
		imageObj.frameCount = decoder.getFrameCount();
		for (int i = 0; i < imageObj.frameCount; i++) {
			// advance must come first because the decoder starts before frame 0; each call moves
			// one frame on, and getNextDelay then gives the delay of the frame just decoded.
			decoder.advance();
			Bitmap frame = decoder.getNextFrame();
			// The same bitmap goes into both lists, so the working frames start identical to the
			// originals.
			imageObj.vGifBm.add(frame);
			imageObj.vGifBmWrk.add(frame);
			imageObj.vGifDelay.add(decoder.getNextDelay());
		}
	}

	public void clickPhoto(View view) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		// Starts the chain of pick, crop and smooth; each step returns to onActivityResult under
		// its own request code.
		startActivityForResult(intent, Global.LOAD_IMG_REQUEST);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Any step that does not return OK ends the chain, so a photo is added only after every
		// step has returned OK.
		if (resultCode != RESULT_OK)
			return;
		if (requestCode == Global.LOAD_IMG_REQUEST && intent != null) {
			try {
				InputStream is = getContentResolver().openInputStream(intent.getData());
				// The crop screen reads the picked image from this shared field; the intent that
				// starts it carries nothing.
				Global.bmCropImage = BitmapFactory.decodeStream(is);
				is.close();
			} catch (IOException e) {
				Log.e(TAG, "load image", e);
				return;
			}
			startActivityForResult(new Intent(this, PhotoCrop.class), Global.CROP_IMG_REQUEST);
		} else if (requestCode == Global.CROP_IMG_REQUEST) {
			// Starts the smooth screen, which works on the cropped image left in
			// Global.bmCropImage.
			startActivityForResult(new Intent(this, PhotoMain.class), Global.FILTER_IMG_REQUEST);
		} else if (requestCode == Global.FILTER_IMG_REQUEST && Global.bmCropImage != null) {
			// Cancel on the smooth screen leaves bmCropImage null, and nothing is added.
			ImageObj imageObj = new ImageObj();
			// Unlike typed items, a photo starts at the fixed initial position, and one bitmap
			// serves as both its original and its working image.
			imageObj.type = Global.TYPE_PHOTO;
			imageObj.bmImage = Global.bmCropImage;
			imageObj.bmImageWrk = Global.bmCropImage;
			imageObj.imgWidth = Global.bmCropImage.getWidth();
			imageObj.imgHeight = Global.bmCropImage.getHeight();
			imageObj.x = Global.INITIAL_X;
			imageObj.y = Global.INITIAL_Y;
			Global.vImageObj.add(imageObj);
			customCanvas.invalidateCanvas();
		}
	}
}
