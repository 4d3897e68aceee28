package com.velmerix.photoword;

import java.io.IOException;
import java.io.InputStream;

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

	/**
	 * Closes each stream once it has been read; a failing close leaves nothing to undo.
	 */
	public static void close(InputStream... streams) {
		try {
			for (InputStream stream : streams)
				stream.close();
		} catch (IOException e) {
		}
	}
}
