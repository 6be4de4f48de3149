/*
 * Maps a byte to a color resource id; 0 to 7 each pick a resource, and any other value falls back
 * to the same resource as 0.
 */
package com.renrelio.aurazero.util;

import com.renrelio.aurazero.R;

public class ColorUtils {

	public static int getColorByData(byte data) {
		int color;
		switch (data) {
		case 0:
			color = R.color.color8;
			break;
		case 1:
			color = R.color.color1;
			break;
		case 2:
			color = R.color.color2;
			break;
		// Values 3 and 4, and 5 and 6, map crosswise to color4/color3 and color6/color5, not to
		// their same-numbered resources.
		case 3:
			color = R.color.color4;
			break;
		case 4:
			color = R.color.color3;
			break;
		case 5:
			color = R.color.color6;
			break;
		case 6:
			color = R.color.color5;
			break;
		case 7:
			color = R.color.color7;
			break;
		default:
			color = R.color.color8;
			break;
		}
		return color;
	}

}
