package com.lormeno.mobileapp.utilities.cache;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads content that is bundled with the app.
 */
public class CacheUtilities {

	/**
	 * Returns the UTF-8 text of the file at assetPath in the app's assets.
	 * 
	 * @throws IOException when there is no such asset or it cannot be read.
	 */
	public static String readStandaloneAssetTextFile(Context context, String assetPath) throws IOException {
		InputStream in = context.getAssets().open(assetPath);
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, count);
			}
			return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
		} finally {
			in.close();
		}
	}
}
