/*
 * Turns an ARGB bitmap into the bytes the watch draws: it reads every pixel at once, then packs
 * each pixel into two bytes.
 */
package com.samsung.android.sdk.cup;

import android.graphics.Bitmap;

/**
 * Encodes a bitmap into the watch's image format (IMAGE_TYPE_SPI): rows of 16-bit RGB565 pixels,
 * little-endian, width * 2 bytes a row, top row first.
 */
class ScupSpiCodec {

	/**
	 * @param bitmap the image to encode
	 * @param option the encoder option that the caller passes; the RGB565 rows need none
	 * @return the encoded bytes, or null when the bitmap can't be encoded
	 */
	byte[] encode(Bitmap bitmap, int option) {
		if (bitmap == null || bitmap.isRecycled()) {
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		byte[] data = new byte[pixels.length * 2];
		for (int i = 0; i < pixels.length; i++) {
			int p = pixels[i];
			// Keeps the top 5 red, 6 green and 5 blue bits and drops alpha. For example, red
			// 0xFFFF0000 gives 0xf800, stored low byte first as 0x00, 0xf8.
			int rgb565 = ((p >> 8) & 0xf800) | ((p >> 5) & 0x07e0) | ((p >> 3) & 0x001f);
			data[i * 2] = (byte) rgb565;
			data[i * 2 + 1] = (byte) (rgb565 >> 8);
		}
		return data;
	}
}
