package com.velmerix.photoword;

public class Util {
	/**
	 * Picks the text for Global.language: ENG, CHN or SCH.
	 */
	public static String selLang(String eng, String chn, String sch) {
		if (Global.language == Global.CHN)
			return chn;
		else if (Global.language == Global.SCH)
			return sch;
		return eng;
	}
}
