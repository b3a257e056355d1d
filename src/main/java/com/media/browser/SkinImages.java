/*
 * Holds skin settings as shared static state: sub-images cut from one sheet image, plus small int
 * arrays of offsets, sizes and three-element color values. loadDefaults restores the skin saved
 * under the storage key "skin". When no saved string list can be read, it falls back to built-in
 * regions of a bundled sheet. loadSkin reads a text description file and a PNG next to it, applies
 * them, and saves both for the next loadDefaults. Both loaders read the same 74-value layout: 11
 * regions of four ints each, then 30 single ints. Every field is static, so each call overwrites
 * the values all other code reads.
 */
package com.media.browser;

import java.io.IOException;

import javax.microedition.lcdui.Image;

import com.belvalin.StorageHelper;

class SkinImages {
	/**
	 * The arrays are allocated here or in the static block before any load runs. The loaders only
	 * write elements and never replace an array, so a reference taken earlier sees later loads.
	 */
	public static int[] margins = new int[2];

	public static int[] anchors;

	public static int[] fontColor;

	public static int[] shadowColor;

	public static int[] sizes;

	public static Image backdrop;

	public static int[] positions;

	public static int[] borderColor;

	public static int[] backColor;

	public static int[] paddings;

	public static Image skinSheet;

	public static Image panelLeft;

	public static Image panelRight;

	public static Image button;

	public static Image sliderThumb;

	public static Image rowHighlight;

	public static Image separator;

	public static Image rowSelected;

	public static Image titleBar;

	public static Image arrowRight;

	public static Image arrowLeft;

	public static Image arrowUp;

	public static int[] insets = new int[2];

	public static int[] textOffsets;

	public static int[] labelOffsets;

	public static int[] rowOffsets = new int[2];

	static {
		labelOffsets = new int[2];
		textOffsets = new int[2];
		paddings = new int[2];
		anchors = new int[2];
		borderColor = new int[3];
		sizes = new int[2];
		positions = new int[2];
		fontColor = new int[3];
		shadowColor = new int[3];
		backColor = new int[3];
	}

	/**
	 * Each construction reloads the stored skin into the static fields, so creating an instance
	 * replaces the values for every reader, not just this object.
	 */
	public SkinImages() {
		loadDefaults();
	}

	public static void loadDefaults() {
		// The 74 slots matter only on the failure path. On success the array is replaced by the
		// list storage returns, and that list's length is not checked until it is indexed.
		String[] strrl = new String[74];
		try {
			strrl = StorageHelper.readStringList("skin");
		} catch (Exception e) {
			try {
				// Only this path loads backdrop; loadSkin never sets it.
				backdrop = Image.createImage("/com/mh/mme/lineyka.png");

				skinSheet = Image.createImage("/com/mh/mme/meinskin.png");
			} catch (Exception ignored) {
			}
			// Regions use Image.createImage(source, x, y, width, height, transform) with transform
			// 0, an untransformed copy. panelLeft and panelRight are the two 132x176 halves across
			// the top of the sheet, at x 0 and x 132.
			panelRight = Image.createImage(skinSheet, 132, 0, 132, 176, 0);

			panelLeft = Image.createImage(skinSheet, 0, 0, 132, 176, 0);

			sliderThumb = Image.createImage(skinSheet, 134, 221, 15, 38, 0);

			button = Image.createImage(skinSheet, 4, 219, 83, 65, 0);

			// Three 132-wide strips stack directly below the panels: 16-high rows at y 176 and y
			// 192, then a 7-high strip at y 208, so together they cover y 176 to 215 with no gap.
			rowHighlight = Image.createImage(skinSheet, 0, 176, 132, 16, 0);

			rowSelected = Image.createImage(skinSheet, 0, 192, 132, 16, 0);

			separator = Image.createImage(skinSheet, 0, 208, 132, 7, 0);

			// The four small pieces share x 90 and sit 8 pixels apart: titleBar at y 220, arrowUp
			// at 228, arrowLeft at 236 and arrowRight at 244.
			arrowRight = Image.createImage(skinSheet, 90, 244, 6, 7, 0);

			arrowLeft = Image.createImage(skinSheet, 90, 236, 11, 7, 0);

			arrowUp = Image.createImage(skinSheet, 90, 228, 20, 7, 0);

			titleBar = Image.createImage(skinSheet, 90, 220, 38, 8, 0);

			// These literals are repeated in loadSkin's fallback, so editing one set alone makes
			// the two built-in skins differ.
			margins[0] = 4;
			margins[1] = 4;

			paddings[0] = 44;
			paddings[1] = 4;

			anchors[0] = 1;
			anchors[1] = 20;
			sizes[0] = 46;
			sizes[1] = 60;
			// insets, textOffsets, labelOffsets and rowOffsets are written element 1 first. The
			// stored list follows that order, so index 52 goes to insets[1] and index 53 to
			// insets[0].
			insets[1] = 60;
			insets[0] = 6;
			textOffsets[1] = 82;
			textOffsets[0] = 6;
			labelOffsets[1] = 75;
			labelOffsets[0] = 6;
			rowOffsets[1] = 68;
			rowOffsets[0] = 6;

			borderColor[0] = 160;
			borderColor[1] = 160;
			borderColor[2] = 169;

			positions[0] = 10;
			positions[1] = 90;

			fontColor[0] = 255;
			fontColor[1] = 255;
			fontColor[2] = 255;
			shadowColor[0] = 255;
			shadowColor[1] = 255;
			shadowColor[2] = 255;

			backColor[0] = 27;
			backColor[1] = 129;
			backColor[2] = 0;
		}
		byte[] data = null;
		// The stored image is read even when the value list was missing. In that case strrl keeps
		// its 74 null entries, so the first parseInt throws and the built-in values set above
		// remain; so do they when no stored image can be read.
		try {
			data = StorageHelper.readRecordBytes("skin");
		} catch (Exception e) {
		}
		try {
			int szd = data.length;
			System.out.println("strrl=" + strrl.length);
			// The whole stored byte array, from offset 0 to its length, is decoded as one image.
			Image img = Image.createImage(data, 0, szd);

			// Region k (0 to 10) takes strrl[4k] to strrl[4k+3] as x, y, width and height, in the
			// order written below. For example, titleBar is k = 10 and reads indices 40 to 43.
			panelRight = Image.createImage(img, Integer.parseInt(strrl[0]),
					Integer.parseInt(strrl[1]), Integer.parseInt(strrl[2]),
					Integer.parseInt(strrl[3]), 0);

			panelLeft = Image.createImage(img, Integer.parseInt(strrl[4]),
					Integer.parseInt(strrl[5]), Integer.parseInt(strrl[6]),
					Integer.parseInt(strrl[7]), 0);

			sliderThumb = Image.createImage(img, Integer.parseInt(strrl[8]),
					Integer.parseInt(strrl[9]), Integer.parseInt(strrl[10]),
					Integer.parseInt(strrl[11]), 0);

			button = Image.createImage(img, Integer.parseInt(strrl[12]),
					Integer.parseInt(strrl[13]), Integer.parseInt(strrl[14]),
					Integer.parseInt(strrl[15]), 0);

			rowHighlight = Image.createImage(img, Integer.parseInt(strrl[16]),
					Integer.parseInt(strrl[17]), Integer.parseInt(strrl[18]),
					Integer.parseInt(strrl[19]), 0);

			rowSelected = Image.createImage(img, Integer.parseInt(strrl[20]),
					Integer.parseInt(strrl[21]), Integer.parseInt(strrl[22]),
					Integer.parseInt(strrl[23]), 0);

			separator = Image.createImage(img, Integer.parseInt(strrl[24]),
					Integer.parseInt(strrl[25]), Integer.parseInt(strrl[26]),
					Integer.parseInt(strrl[27]), 0);

			arrowRight = Image.createImage(img, Integer.parseInt(strrl[28]),
					Integer.parseInt(strrl[29]), Integer.parseInt(strrl[30]),
					Integer.parseInt(strrl[31]), 0);

			arrowLeft = Image.createImage(img, Integer.parseInt(strrl[32]),
					Integer.parseInt(strrl[33]), Integer.parseInt(strrl[34]),
					Integer.parseInt(strrl[35]), 0);

			arrowUp = Image.createImage(img, Integer.parseInt(strrl[36]),
					Integer.parseInt(strrl[37]), Integer.parseInt(strrl[38]),
					Integer.parseInt(strrl[39]), 0);

			titleBar = Image.createImage(img, Integer.parseInt(strrl[40]),
					Integer.parseInt(strrl[41]), Integer.parseInt(strrl[42]),
					Integer.parseInt(strrl[43]), 0);

			// Indices 44 to 73 are single ints assigned in order. A bad value at index n leaves
			// every field set from indices below n with its new value and the rest unchanged.
			margins[0] = Integer.parseInt(strrl[44]);
			margins[1] = Integer.parseInt(strrl[45]);
			paddings[0] = Integer.parseInt(strrl[46]);
			paddings[1] = Integer.parseInt(strrl[47]);
			anchors[0] = Integer.parseInt(strrl[48]);

			anchors[1] = Integer.parseInt(strrl[49]);
			sizes[0] = Integer.parseInt(strrl[50]);
			sizes[1] = Integer.parseInt(strrl[51]);
			insets[1] = Integer.parseInt(strrl[52]);
			insets[0] = Integer.parseInt(strrl[53]);
			textOffsets[1] = Integer.parseInt(strrl[54]);
			textOffsets[0] = Integer.parseInt(strrl[55]);
			labelOffsets[1] = Integer.parseInt(strrl[56]);
			labelOffsets[0] = Integer.parseInt(strrl[57]);
			rowOffsets[1] = Integer.parseInt(strrl[58]);
			rowOffsets[0] = Integer.parseInt(strrl[59]);

			borderColor[0] = Integer.parseInt(strrl[60]);
			borderColor[1] = Integer.parseInt(strrl[61]);
			borderColor[2] = Integer.parseInt(strrl[62]);

			positions[0] = Integer.parseInt(strrl[63]);
			positions[1] = Integer.parseInt(strrl[64]);

			fontColor[0] = Integer.parseInt(strrl[65]);
			fontColor[1] = Integer.parseInt(strrl[66]);
			fontColor[2] = Integer.parseInt(strrl[67]);
			shadowColor[0] = Integer.parseInt(strrl[68]);
			shadowColor[1] = Integer.parseInt(strrl[69]);
			shadowColor[2] = Integer.parseInt(strrl[70]);

			backColor[0] = Integer.parseInt(strrl[71]);
			backColor[1] = Integer.parseInt(strrl[72]);
			backColor[2] = Integer.parseInt(strrl[73]);
		} catch (Exception ex) {
			// Any failure, including ArrayIndexOutOfBoundsException from a list shorter than 74,
			// is only printed.
			System.out.println("skinex=" + ex);
		}
	}

	public static void loadSkin(String file) {
		String[] strrl = new String[74];
		// Both arrays are replaced once the file has been read, so their sizes here have no
		// effect.
		String[] strr = new String[222];
		byte[] data;
		try {
			data = StorageHelper.readFileBytes(file);
		} catch (Exception e) {
			// When the description file cannot be read, the built-in skin is applied, the record
			// store named "skin" is deleted, and the method returns without reading any image.
			try {
				skinSheet = Image.createImage("/com/mh/mme/meinskin.png");
			} catch (Exception ignored) {
			}
			panelRight = Image.createImage(skinSheet, 132, 0, 132, 176, 0);

			panelLeft = Image.createImage(skinSheet, 0, 0, 132, 176, 0);

			sliderThumb = Image.createImage(skinSheet, 134, 221, 15, 38, 0);

			button = Image.createImage(skinSheet, 4, 219, 83, 65, 0);

			rowHighlight = Image.createImage(skinSheet, 0, 176, 132, 16, 0);

			rowSelected = Image.createImage(skinSheet, 0, 192, 132, 16, 0);

			separator = Image.createImage(skinSheet, 0, 208, 132, 7, 0);

			arrowRight = Image.createImage(skinSheet, 90, 244, 6, 7, 0);

			arrowLeft = Image.createImage(skinSheet, 90, 236, 11, 7, 0);

			arrowUp = Image.createImage(skinSheet, 90, 228, 20, 7, 0);

			titleBar = Image.createImage(skinSheet, 90, 220, 38, 8, 0);

			margins[0] = 4;
			margins[1] = 4;

			paddings[0] = 44;
			paddings[1] = 4;

			anchors[0] = 1;
			anchors[1] = 20;
			sizes[0] = 46;
			sizes[1] = 60;
			insets[1] = 60;
			insets[0] = 6;
			textOffsets[1] = 82;
			textOffsets[0] = 6;
			labelOffsets[1] = 75;
			labelOffsets[0] = 6;
			rowOffsets[1] = 68;
			rowOffsets[0] = 6;

			borderColor[0] = 160;
			borderColor[1] = 160;
			borderColor[2] = 169;

			positions[0] = 10;
			positions[1] = 90;

			fontColor[0] = 255;
			fontColor[1] = 255;
			fontColor[2] = 255;
			shadowColor[0] = 255;
			shadowColor[1] = 255;
			shadowColor[2] = 255;

			backColor[0] = 27;
			backColor[1] = 129;
			backColor[2] = 0;
			try {
				StorageHelper.deleteRecordStore("skin");
			} catch (Exception ignored) {
			}
			return;
		}

		// There is one line per CR or LF byte plus one. Example: "a\r\nb\r\nc" has four and
		// gives strn = 5, two of them empty lines that are dropped below.
		int d = 0;
		int strn = 1;
		for (d = 0; d < data.length; d++)
			if (13 == data[d] || 10 == data[d])
				strn++;
		// Turning every CR into LF lets one split loop handle LF, CR and CRLF endings. The bytes
		// are decoded with the platform default charset.
		String strr1 = new String(data).replace('\r', '\n');
		// Split the skin description into lines; a file with no line end gives one
		strrl = new String[strn];
		strr = new String[strn];
		int ppos_comp = -1;
		d = 0;
		// Every line starts one char past the previous line end, in chars of the decoded text.
		// The first line starts at offset 0.
		for (int p = 0; p < strr1.length(); p++) {
			if (strr1.charAt(p) == '\n') {
				strrl[d] = strr1.substring(ppos_comp + 1, p);
				d++;
				ppos_comp = p;
			}
		}
		// The text after the last line end becomes the final line.
		strrl[strn - 1] = strr1.substring(ppos_comp + 1, strr1
				.length());
		// Keep only non-empty lines that are not comments
		strn = 0;
		for (int p2 = 0; p2 < strrl.length; p2++) {
			// Backslashes become forward slashes before filtering. A line is dropped if it
			// contains '#' anywhere, not only at its start. Lines are not trimmed, so a value with
			// a space or tab around it fails parseInt later.
			strrl[p2] = strrl[p2].replace('\\', '/');
			if (strrl[p2].indexOf("#") >= 0)
				continue;
			if (strrl[p2].length() <= 0)
				continue;
			strr[strn] = strrl[p2];

			strn++;
		}
		// Kept lines are copied into an array of exactly strn entries. strrl.length is then the
		// count of kept lines, and a description with fewer than 74 fails at the first missing
		// index.
		String[] strrf = new String[strn];
		for (int w = 0; w < strrf.length; w++) {
			strrf[w] = strr[w];
		}
		strrl = strrf;

		int imageSize = 0;
		byte[] imageData = null;
		try {
			// The image path is the description path with its extension replaced by ".png". For
			// example, "skins/blue.mhs" gives "skins/blue.png", and "skins/BLUE.MHS"
			// "skins/BLUE.png".
			String imgPath = file.substring(0, file.lastIndexOf('.'))
					+ ".png";

			// Only NullPointerException and IOException are caught here; either one leaves
			// imageData null and imageSize 0.
			imageData = StorageHelper.readFileBytes(imgPath);
			imageSize = imageData.length;
		} catch (NullPointerException e) {
		} catch (IOException e) {
		}
		try {
			System.out.println("strrl=" + strrl.length);
			// If the image read failed, imageData is null and imageSize is 0. The exception thrown here is
			// caught below, and the current skin stays as it was.
			Image img = Image.createImage(imageData, 0, imageSize);
			// The layout matches loadDefaults: four ints per region at indices 0 to 43, then
			// single ints at 44 to 73. Lines past index 73 are read by nothing.
			panelRight = Image.createImage(img, Integer.parseInt(strrl[0]),
					Integer.parseInt(strrl[1]), Integer
							.parseInt(strrl[2]), Integer
							.parseInt(strrl[3]), 0);

			panelLeft = Image.createImage(img, Integer.parseInt(strrl[4]),
					Integer.parseInt(strrl[5]), Integer
							.parseInt(strrl[6]), Integer
							.parseInt(strrl[7]), 0);

			sliderThumb = Image.createImage(img, Integer
					.parseInt(strrl[8]), Integer.parseInt(strrl[9]),
					Integer.parseInt(strrl[10]),
					Integer.parseInt(strrl[11]), 0);

			button = Image.createImage(img, Integer.parseInt(strrl[12]),
					Integer.parseInt(strrl[13]), Integer
							.parseInt(strrl[14]), Integer
							.parseInt(strrl[15]), 0);

			rowHighlight = Image.createImage(img, Integer
					.parseInt(strrl[16]), Integer.parseInt(strrl[17]),
					Integer.parseInt(strrl[18]),
					Integer.parseInt(strrl[19]), 0);

			rowSelected = Image.createImage(img, Integer
					.parseInt(strrl[20]), Integer.parseInt(strrl[21]),
					Integer.parseInt(strrl[22]),
					Integer.parseInt(strrl[23]), 0);

			separator = Image.createImage(img, Integer.parseInt(strrl[24]),
					Integer.parseInt(strrl[25]), Integer
							.parseInt(strrl[26]), Integer
							.parseInt(strrl[27]), 0);

			arrowRight = Image.createImage(img, Integer
					.parseInt(strrl[28]), Integer.parseInt(strrl[29]),
					Integer.parseInt(strrl[30]),
					Integer.parseInt(strrl[31]), 0);

			arrowLeft = Image.createImage(img, Integer.parseInt(strrl[32]),
					Integer.parseInt(strrl[33]), Integer
							.parseInt(strrl[34]), Integer
							.parseInt(strrl[35]), 0);

			arrowUp = Image.createImage(img, Integer.parseInt(strrl[36]),
					Integer.parseInt(strrl[37]), Integer
							.parseInt(strrl[38]), Integer
							.parseInt(strrl[39]), 0);

			titleBar = Image.createImage(img, Integer.parseInt(strrl[40]),
					Integer.parseInt(strrl[41]), Integer
							.parseInt(strrl[42]), Integer
							.parseInt(strrl[43]), 0);

			// Each field is assigned as soon as its value parses. A failure partway leaves the
			// earlier fields holding the new skin's values, and the save below is skipped.
			margins[0] = Integer.parseInt(strrl[44]);
			margins[1] = Integer.parseInt(strrl[45]);
			paddings[0] = Integer.parseInt(strrl[46]);
			paddings[1] = Integer.parseInt(strrl[47]);
			anchors[0] = Integer.parseInt(strrl[48]);
			anchors[1] = Integer.parseInt(strrl[49]);
			sizes[0] = Integer.parseInt(strrl[50]);
			sizes[1] = Integer.parseInt(strrl[51]);
			insets[1] = Integer.parseInt(strrl[52]);
			insets[0] = Integer.parseInt(strrl[53]);
			textOffsets[1] = Integer.parseInt(strrl[54]);
			textOffsets[0] = Integer.parseInt(strrl[55]);
			labelOffsets[1] = Integer.parseInt(strrl[56]);
			labelOffsets[0] = Integer.parseInt(strrl[57]);
			rowOffsets[1] = Integer.parseInt(strrl[58]);
			rowOffsets[0] = Integer.parseInt(strrl[59]);

			borderColor[0] = Integer.parseInt(strrl[60]);
			borderColor[1] = Integer.parseInt(strrl[61]);
			borderColor[2] = Integer.parseInt(strrl[62]);

			positions[0] = Integer.parseInt(strrl[63]);
			positions[1] = Integer.parseInt(strrl[64]);

			fontColor[0] = Integer.parseInt(strrl[65]);
			fontColor[1] = Integer.parseInt(strrl[66]);
			fontColor[2] = Integer.parseInt(strrl[67]);
			shadowColor[0] = Integer.parseInt(strrl[68]);
			shadowColor[1] = Integer.parseInt(strrl[69]);
			shadowColor[2] = Integer.parseInt(strrl[70]);

			backColor[0] = Integer.parseInt(strrl[71]);
			backColor[1] = Integer.parseInt(strrl[72]);
			backColor[2] = Integer.parseInt(strrl[73]);
		} catch (Exception ex) {
			// A skin that cannot be applied is not saved, so the next start keeps the saved one.
			return;
		}

		try {
			// The filtered list and the image bytes are saved once all of them applied, so a later
			// loadDefaults restores the same skin.
			StorageHelper.saveStringList("skin", strrl);
			// Both writes use the "skin" key that loadDefaults reads back. If the list is saved
			// but this write throws, only the list is updated.
			StorageHelper.writeRecordBytes("skin", imageData);
		} catch (Exception e) {
		}
	}
}
