package net.quadedor.tally.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saving and encoding of the poll pictures.
 */
public class BitmapUtils {
	/**
	 * Saves the bitmap as a JPEG named name in the app's private image folder, and returns that
	 * folder's path, or null when the file cannot be written.
	 */
	public static String saveToInternalSorage(Bitmap bitmap, Context context, String name) {
		File directory = context.getDir("imageDir", Context.MODE_PRIVATE);
		try {
			FileOutputStream out = new FileOutputStream(new File(directory, name));
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			Analytics.trackThis(context, e);
			return null;
		}
		return directory.getAbsolutePath();
	}

	/** The bitmap as a JPEG, in base64 on one line. */
	public static String encodeTobase64(Bitmap image) {
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		return Base64.encodeToString(jpeg.toByteArray(), Base64.NO_WRAP);
	}
}
