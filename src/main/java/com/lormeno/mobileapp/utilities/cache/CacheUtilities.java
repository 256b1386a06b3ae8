package com.lormeno.mobileapp.utilities.cache;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads content that is bundled with the app, and copies streams.
 */
public class CacheUtilities {

	/**
	 * Returns the UTF-8 text of the file at assetPath in the app's assets.
	 * 
	 * @throws IOException when there is no such asset or it cannot be read.
	 */
	public static String readStandaloneAssetTextFile(Context context, String assetPath) throws IOException {
		try (InputStream in = context.getAssets().open(assetPath)) {
			return readText(in);
		}
	}

	/**
	 * Reads the rest of the stream as UTF-8 text.
	 */
	public static String readText(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		copyStream(in, bytes);
		return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
	}

	/**
	 * Writes the rest of the stream to out.
	 */
	public static void copyStream(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int count;
		while ((count = in.read(buffer)) != -1) {
			out.write(buffer, 0, count);
		}
	}
}
