/*
 * Hosts the camera fragment and holds the state it reads back through this activity: the two
 * captured JPEGs, the retake and processing flags, and the screen size. Each capture arrives in
 * onPictureTaken, which stores it and passes it on to the fragment. The continue button stays
 * disabled until something calls enableContinue, and a click on it asks the fragment to start the
 * upload step.
 */
package net.quadedor.tally.camera;

import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.commonsware.cwac.camera.acl.CameraFragment;

import net.quadedor.tally.R;

/**
 * Hosts the camera fragment and keeps what it needs across its views: the two pictures taken,
 * which one is being retaken, and whether a capture is under way. The first picture taken fills
 * the left slot while it is empty, the next one the right.
 */
public class CameraFragmentsActivity extends SherlockFragmentActivity implements CameraFragment.PictureCallback {
	private CameraFragmentVertical cameraFragment;
	private Button continueButton;
	private byte[] imageOne;
	private byte[] imageTwo;
	private boolean isProcessing;
	private boolean retakingFirst;
	private boolean retakingSecond;
	/**
	 * Measured once in onCreate from the default display, so these hold the size at the time this
	 * instance was created.
	 */
	private int screenWidth;
	private int screenHeight;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera_fragments_activity);
		Point size = new Point();
		getWindowManager().getDefaultDisplay().getSize(size);
		screenWidth = size.x;
		screenHeight = size.y;

		continueButton = (Button) findViewById(R.id.continue_button);
		continueButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cameraFragment.startUploadPollActivity();
			}
		});
		// The button is disabled before any picture exists, and this class never enables it on its
		// own.
		disableContinue();

		// The fragment is looked up first because, after a recreation, the fragment manager
		// restores it into the container; adding it unconditionally would stack a second camera
		// fragment.
		cameraFragment = (CameraFragmentVertical) getSupportFragmentManager().findFragmentById(R.id.camera_fragment_container);
		if (cameraFragment == null) {
			cameraFragment = new CameraFragmentVertical();
			getSupportFragmentManager().beginTransaction().add(R.id.camera_fragment_container, cameraFragment).commit();
		}
	}

	@Override
	public void onPictureTaken(byte[] jpeg) {
		// Only the first slot's emptiness decides. Once imageOne is set, every later capture goes
		// to imageTwo, so a third picture replaces the second. Calling setImageOne(null) sends the
		// next capture to the first slot again.
		if (imageOne == null) {
			imageOne = jpeg;
			cameraFragment.setFirstPicture(jpeg, this);
		} else {
			imageTwo = jpeg;
			cameraFragment.setSecondPicture(jpeg, this);
		}
	}

	public boolean getIsProcessing() {
		return isProcessing;
	}

	public void setIsProcessing(boolean isProcessing) {
		this.isProcessing = isProcessing;
	}

	public boolean isRetakingFirst() {
		return retakingFirst;
	}

	public void setRetakingFirst(boolean retakingFirst) {
		this.retakingFirst = retakingFirst;
	}

	public boolean isRetakingSecond() {
		return retakingSecond;
	}

	public void setRetakingSecond(boolean retakingSecond) {
		this.retakingSecond = retakingSecond;
	}

	public byte[] getImageOne() {
		return imageOne;
	}

	public void setImageOne(byte[] image) {
		this.imageOne = image;
	}

	public byte[] getImageTwo() {
		return imageTwo;
	}

	public void setImageTwo(byte[] image) {
		this.imageTwo = image;
	}

	public void enableContinue() {
		continueButton.setEnabled(true);
	}

	public void disableContinue() {
		continueButton.setEnabled(false);
	}

	public int getScreenWidth() {
		return screenWidth;
	}

	public int getScreenHeight() {
		return screenHeight;
	}
}
