/*
 * Replacement for the image chooser library (not served), written from its callers: choose()
 * starts the gallery pick, and submit() copies the picked image into the app's folder, makes a
 * thumbnail file and hands both to the listener, or reports an error.
 */
package com.torbevio.imagechooser.api;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageChooserManager {
	private static final int THUMBNAIL_SIZE = 300;
	private final Activity activity;
	private final int type;
	private final File folder;
	private final boolean shouldCreateThumbnails;
	private String filePath;
	private ImageChooserListener listener;

	public ImageChooserManager(Activity activity, int type, String folderName, boolean shouldCreateThumbnails) {
		this.activity = activity;
		this.type = type;
		this.folder = new File(activity.getFilesDir(), folderName);
		this.shouldCreateThumbnails = shouldCreateThumbnails;
	}

	public void setImageChooserListener(ImageChooserListener listener) {
		this.listener = listener;
	}

	/** Starts the gallery for a result, with the type as request code; returns the file it will fill. */
	public String choose() {
		if (listener == null) {
			throw new IllegalArgumentException("ImageChooserListener not set");
		}
		filePath = new File(folder, "image_" + System.currentTimeMillis() + ".jpg").getAbsolutePath();
		Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
		activity.startActivityForResult(pick, type);
		return filePath;
	}

	public void reinitialize(String path) {
		this.filePath = path;
	}

	public void submit(int requestCode, Intent data) {
		Uri picked = data == null ? null : data.getData();
		if (requestCode != type || picked == null || filePath == null) {
			listener.onError("No image was picked");
			return;
		}
		try {
			File original = new File(filePath);
			folder.mkdirs();
			InputStream in = activity.getContentResolver().openInputStream(picked);
			try {
				copy(in, original);
			} finally {
				in.close();
			}
			Bitmap image = BitmapFactory.decodeFile(original.getAbsolutePath());
			if (image == null) {
				listener.onError("The picked file is not an image");
				return;
			}
			String thumbnail = original.getAbsolutePath();
			if (shouldCreateThumbnails) {
				float scale = Math.min(1f, (float) THUMBNAIL_SIZE / Math.max(image.getWidth(), image.getHeight()));
				Bitmap small = Bitmap.createScaledBitmap(image, Math.max(1, Math.round(image.getWidth() * scale)),
						Math.max(1, Math.round(image.getHeight() * scale)), true);
				thumbnail = original.getAbsolutePath().replace(".jpg", "_thumb.jpg");
				OutputStream out = new FileOutputStream(thumbnail);
				try {
					small.compress(Bitmap.CompressFormat.JPEG, 90, out);
				} finally {
					out.close();
				}
			}
			listener.onImageChosen(new ChosenImage(thumbnail));
		} catch (IOException e) {
			listener.onError(e.getMessage());
		}
	}

	private static void copy(InputStream in, File to) throws IOException {
		OutputStream out = new FileOutputStream(to);
		try {
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
		} finally {
			out.close();
		}
	}
}
