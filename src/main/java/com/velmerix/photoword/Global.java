/*
 * Holds the app's shared state as public static fields and constant tables, with no methods of its
 * own. Screens pass work through it: one stores a bitmap such as bmCropImage and the next replaces
 * it, and HalloweenDialog writes link, which HalloweenDialogListener reads when OK is pressed.
 * vImageObj, curImageObj and selImageObj describe the canvas. The int arrays map each animated
 * letter style to its raw resources. Nothing here resets the fields, so each value stays until it
 * is overwritten or the process ends.
 */
package com.velmerix.photoword;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.VideoView;

import java.util.Vector;

public class Global {
	private static final String TAG = Global.class.getSimpleName();
	public static final String HALLOWEEN = "PhotoWord2";
	
	/**
	 * Request codes 1 to 9, each distinct; a result handler can tell which screen returned only
	 * while no two of them share a value.
	 */
	public static final int BDAY_MSG_REQUEST = 1;
	public static final int LOAD_IMG_REQUEST = 2;
	public static final int CROP_IMG_REQUEST = 3;
	public static final int CAMERA_REQUEST = 4;
	public static final int FILTER_IMG_REQUEST = 5;
	public static final int DIRECTION_IMG_REQUEST = 6;
	public static final int EDGE_IMG_REQUEST = 7;
	public static final int CROPACTION_IMG_REQUEST = 8;
	public static final int EFFECT_IMG_REQUEST = 9;
	
	public static String m_storedTitle = "";
	public static boolean m_piccardshow = true;
	public static boolean m_firsttime = true;
	public static String muxedFile = "";

    /**
     * Holds ENG, CHN or SCH; as an unset static int it starts at 0, which is ENG.
     */
    public static int language;
    /**
     * A key name, not a language value; compare language against ENG, CHN and SCH instead.
     */
    public static final String LANGUAGE = "language";
    public static final int ENG = 0;
    public static final int CHN = 1;
    public static final int SCH = 2;
     
	public static final int INITIAL_X = 384;
	public static final int INITIAL_Y = 296;
	public static final int IMAGE_SEND_SIZE_MAX = 480;
	
	/**
	 * Sentinel for "nothing". curImageObj and selImageObj below start at it.
	 */
	public static final int EMPTY = -1;
	/**
	 * Values for orientation below, which starts at VERTICAL.
	 */
	public static final int VERTICAL = 0;	
	public static final int HORIZONTAL = 1;	

	/**
	 * Values for shape below; they start at 1, so an int left at 0 matches neither.
	 */
	public static final int SHAPE_RECT = 1;
	public static final int SHAPE_OVAL = 2;
	
	// TYPE RELATED
	public static final int TYPE_PHOTO = 0;
	/**
	 * Codes stored in ImageObj.type, whose own comment lists the same numbers.
	 */
	public static final int TYPE_STICKER = 2;
	public static final int TYPE_GIF = 3;
	public static final int TYPE_SPACE = 4;
	public static final int TYPE_ENTER = 5;
	
	// AD
	public static final int AD_1 = 5;
	/**
	 * AD_1 to AD_5 step by 5 from 5 to 25. HalloweenDialog.show matches its type argument against
	 * exactly these, and any other value, 7 for example, shows nothing.
	 */
	public static final int AD_2 = 10;
	public static final int AD_3 = 15;
	public static final int AD_4 = 20;
	public static final int AD_5 = 25;
	public static int m_imageWidth = 0;
	
	public static int picSelected;
	/**
	 * Bitmaps passed between screens through these statics rather than intents. For example,
	 * PhotoCrop reads bmCropImage, replaces it with a cropped copy, then finishes with RESULT_OK;
	 * if the field is null when that screen crops, getWidth throws a NullPointerException there.
	 */
	public static Bitmap bmGallerySelected = null;
	public static Bitmap bmCropImage = null;
	public static Bitmap bmSmoothImage = null;
	public static Bitmap bmFilterImage = null;
	public static Bitmap bmDirectionImage = null;
	public static Bitmap bmEdgeImage = null;
	public static Bitmap bmEffectImage = null;
	public static Bitmap bmCropActionImage = null;
	
	/**
	 * Views held statically so other classes can reach them; they stay referenced, with their
	 * context, until set back to null.
	 */
	public static WebView m_webview = null;	
	public static VideoView m_videoview = null;
	public static ImageView m_mainImage = null;
	/**
	 * Both arrays have length zero, so any loop over them runs no times and any index throws.
	 */
	public static final String[] mListString = {};
	public static final int[] mListImage = {};

	// AD lines
	public static final int[] AD = {AD_1, AD_2, AD_3, AD_4, AD_5};
	
	// AD for outside
	public static String link = "";	
	
	/**
	 * The array reference is final but its four entries can still be reassigned; the same holds
	 * for every int table below.
	 */
	public static final String[] hotItem = {"photoframe", "birthday", "morning", "night"};
	/**
	 * Packed ARGB ints; the leading ff byte makes each colour fully opaque.
	 */
	public static final int COLOR_WHITE = 0xffffffff;
	public static final int COLOR_RED = 0xffdd3949;
	public static final int COLOR_ORANGE = 0xff00cc00;
	public static final int COLOR_BLUE = 0xff5f6afe;
	
	/**
	 * The items placed on the canvas. curImageObj and selImageObj index into this list, and EMPTY
	 * means no item. Removing an entry shifts every later index, so both must be adjusted when
	 * that happens.
	 */
	public static Vector<ImageObj> vImageObj = new Vector<ImageObj>();
	public static int curImageObj = EMPTY;
	public static int selImageObj = EMPTY;

	/**
	 * The frame's size is kept in separate ints that start at 0, and nothing here updates them
	 * when bmFrame is replaced.
	 */
	public static Bitmap bmFrame = null;
	public static int bmFrameWidth = 0;
	public static int bmFrameHeight = 0;
	
	public static String sExtraMsg = "";
	/**
	 * Both start at 0 and keep that value until a screen assigns them.
	 */
	public static int canvasWidth = 0;
	public static int canvasHeight = 0;

	/**
	 * Not final, so these bounds can be changed at run time; they start at 1280 and 100.
	 */
	public static int imageSizeMax = 1280;
	public static int imageSizeMin = 100;

	/**
	 * The shape starts as a rectangle and the orientation starts as VERTICAL.
	 */
	public static int shape = SHAPE_RECT;
	public static int orientation = VERTICAL;

	// PHOTOWORD
	public static final int[] gifCategoryResource = {
		R.raw.bluecrystala,
		R.raw.bonea,
		R.raw.firea,
		R.raw.lighta,
		R.raw.shinea,
		R.raw.pinka,
		R.raw.coina,
	};	

	/**
	 * Each gifSubAlphabet array holds one entry, the first letter of its set. gifCategoryResource
	 * above lists the same seven first letters in its own order: light is at index 3 and shine at
	 * 4, the reverse of the order of the full sets below.
	 */
	public static final int[] gifSubAlphabetblue = {
		R.raw.bluecrystala,
	};
	/**
	 * Letters a to z fill indexes 0 to 25 and digits 0 to 9 fill 26 to 35, so c is at 2 and digit
	 * 7 at 33; symbols follow. Every set ends with space, backspace and enter, so their indexes
	 * are length minus 3, 2 and 1 rather than a shared number. This set has 41 entries, so space
	 * is at 38.
	 */
	public static final int[] gifAlphabetBluecrystal = {
		R.raw.bluecrystala,
		R.raw.bluecrystalb,
		R.raw.bluecrystalc,
		R.raw.bluecrystald,
		R.raw.bluecrystale,
		R.raw.bluecrystalf,
		R.raw.bluecrystalg,
		R.raw.bluecrystalh,
		R.raw.bluecrystali,
		R.raw.bluecrystalj,
		R.raw.bluecrystalk,
		R.raw.bluecrystall,
		R.raw.bluecrystalm,
		R.raw.bluecrystaln,
		R.raw.bluecrystalo,
		R.raw.bluecrystalp,
		R.raw.bluecrystalq,
		R.raw.bluecrystalr,
		R.raw.bluecrystals,
		R.raw.bluecrystalt,
		R.raw.bluecrystalu,
		R.raw.bluecrystalv,
		R.raw.bluecrystalw,
		R.raw.bluecrystalx,
		R.raw.bluecrystaly,
		R.raw.bluecrystalz,
		R.raw.bluecrystal0,
		R.raw.bluecrystal1,
		R.raw.bluecrystal2,
		R.raw.bluecrystal3,
		R.raw.bluecrystal4,
		R.raw.bluecrystal5,
		R.raw.bluecrystal6,
		R.raw.bluecrystal7,
		R.raw.bluecrystal8,
		R.raw.bluecrystal9,
		R.raw.bluecrystalat,
		R.raw.bluecrystalquestion,
		R.raw.space,
		R.raw.backspace,
		R.raw.enter,
	};

	/**
	 * Same layout with 41 entries: two symbols after the digits, and space at 38.
	 */
	public static final int[] gifSubAlphabetbone = {
		R.raw.bonea,
	};
	public static final int[] gifAlphabetBone= {
		R.raw.bonea,
		R.raw.boneb,
		R.raw.bonec,
		R.raw.boned,
		R.raw.bonee,
		R.raw.bonef,
		R.raw.boneg,
		R.raw.boneh,
		R.raw.bonei,
		R.raw.bonej,
		R.raw.bonek,
		R.raw.bonel,
		R.raw.bonem,
		R.raw.bonen,
		R.raw.boneo,
		R.raw.bonep,
		R.raw.boneq,
		R.raw.boner,
		R.raw.bones,
		R.raw.bonet,
		R.raw.boneu,
		R.raw.bonev,
		R.raw.bonew,
		R.raw.bonex,
		R.raw.boney,
		R.raw.bonez,
		R.raw.bone0,
		R.raw.bone1,
		R.raw.bone2,
		R.raw.bone3,
		R.raw.bone4,
		R.raw.bone5,
		R.raw.bone6,
		R.raw.bone7,
		R.raw.bone8,
		R.raw.bone9,
		R.raw.boneexclamation,
		R.raw.bonequestion,
		R.raw.space,
		R.raw.backspace,
		R.raw.enter,
	};
	public static final int[] gifSubAlphabetfire = {
		R.raw.firea,
	};
	/**
	 * Same layout with 47 entries; eight symbols after the digits put space at 44.
	 */
	public static final int[] gifAlphabetFire= {
		R.raw.firea,
		R.raw.fireb,
		R.raw.firec,
		R.raw.fired,
		R.raw.firee,
		R.raw.firef,
		R.raw.fireg,
		R.raw.fireh,
		R.raw.firei,
		R.raw.firej,
		R.raw.firek,
		R.raw.firel,
		R.raw.firem,
		R.raw.firen,
		R.raw.fireo,
		R.raw.firep,
		R.raw.fireq,
		R.raw.firer,
		R.raw.fires,
		R.raw.firet,
		R.raw.fireu,
		R.raw.firev,
		R.raw.firew,
		R.raw.firex,
		R.raw.firey,
		R.raw.firez,
		R.raw.fire0,
		R.raw.fire1,
		R.raw.fire2,
		R.raw.fire3,
		R.raw.fire4,
		R.raw.fire5,
		R.raw.fire6,
		R.raw.fire7,
		R.raw.fire8,
		R.raw.fire9,
		R.raw.firedash,
		R.raw.fireand,
		R.raw.fireat,
		R.raw.firenumber,
		R.raw.firepercent,
		R.raw.firedollar,
		R.raw.firequestion,
		R.raw.fireexclamation,
		R.raw.space,
		R.raw.backspace,
		R.raw.enter,
	};
	public static final int[] gifSubAlphabetshine = {
		R.raw.shinea,
	};
	/**
	 * 44 entries, with five symbols after the digits, so space is at 41.
	 */
	public static final int[] gifAlphabetShine= {
		R.raw.shinea,
		R.raw.shineb,
		R.raw.shinec,
		R.raw.shined,
		R.raw.shinee,
		R.raw.shinef,
		R.raw.shineg,
		R.raw.shineh,
		R.raw.shinei,
		R.raw.shinej,
		R.raw.shinek,
		R.raw.shinel,
		R.raw.shinem,
		R.raw.shinen,
		R.raw.shineo,
		R.raw.shinep,
		R.raw.shineq,
		R.raw.shiner,
		R.raw.shines,
		R.raw.shinet,
		R.raw.shineu,
		R.raw.shinev,
		R.raw.shinew,
		R.raw.shinex,
		R.raw.shiney,
		R.raw.shinez,
		R.raw.shine0,
		R.raw.shine1,
		R.raw.shine2,
		R.raw.shine3,
		R.raw.shine4,
		R.raw.shine5,
		R.raw.shine6,
		R.raw.shine7,
		R.raw.shine8,
		R.raw.shine9,
		R.raw.shineapostrophe,
		R.raw.shineat,
		R.raw.shinedollar,
		R.raw.shineexclamation,
		R.raw.shinequestion,
		R.raw.space,
		R.raw.backspace,
		R.raw.enter,
	};
	
	public static final int[] gifSubAlphabetlight = {
		R.raw.lighta,
	};
	/**
	 * 45 entries, with six symbols after the digits, so space is at 42.
	 */
	public static final int[] gifAlphabetLight= {
		R.raw.lighta,
		R.raw.lightb,
		R.raw.lightc,
		R.raw.lightd,
		R.raw.lighte,
		R.raw.lightf,
		R.raw.lightg,
		R.raw.lighth,
		R.raw.lighti,
		R.raw.lightj,
		R.raw.lightk,
		R.raw.lightl,
		R.raw.lightm,
		R.raw.lightn,
		R.raw.lighto,
		R.raw.lightp,
		R.raw.lightq,
		R.raw.lightr,
		R.raw.lights,
		R.raw.lightt,
		R.raw.lightu,
		R.raw.lightv,
		R.raw.lightw,
		R.raw.lightx,
		R.raw.lighty,
		R.raw.lightz,
		R.raw.light0,
		R.raw.light1,
		R.raw.light2,
		R.raw.light3,
		R.raw.light4,
		R.raw.light5,
		R.raw.light6,
		R.raw.light7,
		R.raw.light8,
		R.raw.light9,
		R.raw.lightand,
		R.raw.lightat,
		R.raw.lightdollar,
		R.raw.lightnumeric,
		R.raw.lightpound,
		R.raw.lightyen,
		R.raw.space,
		R.raw.backspace,
		R.raw.enter,
	};
	
	public static final int[] gifSubAlphabetpink = {
		R.raw.pinka,
	};
	/**
	 * 42 entries, with three symbols after the digits, so space is at 39.
	 */
	public static final int[] gifAlphabetPink= {
		R.raw.pinka,
		R.raw.pinkb,
		R.raw.pinkc,
		R.raw.pinkd,
		R.raw.pinke,
		R.raw.pinkf,
		R.raw.pinkg,
		R.raw.pinkh,
		R.raw.pinki,
		R.raw.pinkj,
		R.raw.pinkk,
		R.raw.pinkl,
		R.raw.pinkm,
		R.raw.pinkn,
		R.raw.pinko,
		R.raw.pinkp,
		R.raw.pinkq,
		R.raw.pinkr,
		R.raw.pinks,
		R.raw.pinkt,
		R.raw.pinku,
		R.raw.pinkv,
		R.raw.pinkw,
		R.raw.pinkx,
		R.raw.pinky,
		R.raw.pinkz,
		R.raw.pink0,
		R.raw.pink1,
		R.raw.pink2,
		R.raw.pink3,
		R.raw.pink4,
		R.raw.pink5,
		R.raw.pink6,
		R.raw.pink7,
		R.raw.pink8,
		R.raw.pink9,
		R.raw.pinkat,
		R.raw.pinkdollar,
		R.raw.pinkquestion,
		R.raw.space,
		R.raw.backspace,
		R.raw.enter,
	};

	public static final int[] gifSubAlphabetcoin = {
		R.raw.coina,
	};

	/**
	 * Letters only, 29 entries: there are no digits, so index 26 is space rather than digit 0, and
	 * enter is at 28.
	 */
	public static final int[] gifAlphabetCoin= {
		R.raw.coina,
		R.raw.coinb,
		R.raw.coinc,
		R.raw.coind,
		R.raw.coine,
		R.raw.coinf,
		R.raw.coing,
		R.raw.coinh,
		R.raw.coini,
		R.raw.coinj,
		R.raw.coink,
		R.raw.coinl,
		R.raw.coinm,
		R.raw.coinn,
		R.raw.coino,
		R.raw.coinp,
		R.raw.coinq,
		R.raw.coinr,
		R.raw.coins,
		R.raw.coint,
		R.raw.coinu,
		R.raw.coinv,
		R.raw.coinw,
		R.raw.coinx,
		R.raw.coiny,
		R.raw.coinz,
		R.raw.space,
		R.raw.backspace,
		R.raw.enter,
	};
	
	/**
	 * Empty, so its length is 0 and every index into it throws ArrayIndexOutOfBoundsException.
	 */
	public static final int[] gifAlphabetbdayResource = {
	};
}
