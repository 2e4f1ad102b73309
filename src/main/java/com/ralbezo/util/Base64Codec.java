package com.ralbezo.util;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * Base64 for images and values carried in protocol lines, through android.util.Base64. Encoded
 * text has no line breaks, since a request or reply is a single line.
 */
public class Base64Codec {

	private Base64Codec() {
	}

	public static byte[] decode(String data) {
		return Base64.decode(data, Base64.DEFAULT);
	}

	public static String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	/**
	 * Encodes the bitmap as JPEG, the format the app saves and shares images in.
	 */
	public static String encode(Bitmap bitmap) {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 85, stream);
		return encode(stream.toByteArray());
	}
}
