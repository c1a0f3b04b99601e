/*
 * Replacement for the image chooser library (not served): what the activity implements to hear of
 * the picked image.
 */
package com.torbevio.imagechooser.api;

public interface ImageChooserListener {
	void onImageChosen(ChosenImage image);

	void onError(String reason);
}
