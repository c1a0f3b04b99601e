/*
 * Replacement for the image chooser library (not served): a picked image, by the thumbnail made
 * of its copy in the app's folder.
 */
package com.torbevio.imagechooser.api;

public class ChosenImage {
	private final String fileThumbnail;

	public ChosenImage(String fileThumbnail) {
		this.fileThumbnail = fileThumbnail;
	}

	public String getFileThumbnail() {
		return fileThumbnail;
	}
}
