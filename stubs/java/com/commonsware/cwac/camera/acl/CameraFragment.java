/*
 * Stand-in for the CWAC camera library's CameraFragment (ActionBarSherlock flavour): the device's
 * camera cannot be had here, so takePicture makes a picture itself, a generated bitmap as JPEG
 * bytes, and hands it to the hosting activity through PictureCallback.
 */
package com.commonsware.cwac.camera.acl;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.actionbarsherlock.app.SherlockFragment;
import com.commonsware.cwac.camera.CameraView;

import java.io.ByteArrayOutputStream;

public class CameraFragment extends SherlockFragment {
	/** What the hosting activity implements to receive each picture taken. */
	public interface PictureCallback {
		void onPictureTaken(byte[] jpeg);
	}

	private static int picturesTaken;
	private CameraView cameraView;

	public void setCameraView(CameraView cameraView) {
		this.cameraView = cameraView;
	}

	public void takePicture() {
		if (cameraView == null) {
			throw new IllegalStateException("no camera view");
		}
		// Each picture gets its own hue, so two pictures are told apart.
		Bitmap picture = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.HSVToColor(new float[] { (picturesTaken++ * 137) % 360, 0.7f, 0.9f }));
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		picture.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		((PictureCallback) getActivity()).onPictureTaken(jpeg.toByteArray());
	}
}
