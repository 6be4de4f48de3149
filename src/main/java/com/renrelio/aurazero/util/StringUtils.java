/*
 * Renders bytes as a dump for logs. Null returns null, and a short last line is padded so its text
 * column lines up with full lines.
 */
package com.renrelio.aurazero.util;

import java.text.DecimalFormat;

public class StringUtils {

	final static String HEXES = "0123456789ABCDEF";

	// Hex dump: 16 bytes per line with offset range and printable ASCII column.
	public static String getHex(byte[] raw) {
		if (raw == null) {
			return null;
		}
		final StringBuilder hex = new StringBuilder(2 * raw.length * 2
				+ (raw.length + 15) / 16 * 17 + (16 - raw.length % 16) * 3);

		int index = 0;
		int offset = 0;
		final DecimalFormat nf = new DecimalFormat("0000");
		final byte[] aData = new byte[16];
		for (byte b : raw) {
			if (index % 16 == 0) {
				// The label always spans 16 offsets, such as 0016 - 0031, even on a short last
				// line.
				hex.append(nf.format(index));
				hex.append(" - ");
				hex.append(nf.format(index + 15));
				hex.append(": ");
				offset = 0;
			}
			// The nibble masks ignore the sign, so byte -1 prints as FF.
			hex.append(HEXES.charAt((b & 0xF0) >> 4)).append(HEXES.charAt((b & 0x0F))).append(' ');
			aData[offset++] = b;
			index++;
			if (index % 16 == 0) {
				hex.append("   ");
				for (int i = 0; i < 16; i++) {
					if (aData[i] >= 0x20 && aData[i] <= 0x7E) {
						hex.append((char) (aData[i] & 0xFF));
					} else {
						hex.append('.');
					}
				}
				hex.append('\n');
			}
		}
		// A full last line was written whole above.
		if (offset == 16) {
			return hex.toString();
		}
		// Adds 16 - offset + 1 three-space gaps: one per missing byte plus the separator. Three
		// bytes get 14 gaps; an empty array gets 17 gaps and no header.
		for (int i = 0; i <= 16 - offset; i++) {
			hex.append("   ");
		}
		for (int i = 0; i < offset; i++) {
			if (aData[i] >= 0x20 && aData[i] <= 0x7E) {
				hex.append((char) (aData[i] & 0xFF));
			} else {
				hex.append('.');
			}
		}
		return hex.toString();
	}
}
