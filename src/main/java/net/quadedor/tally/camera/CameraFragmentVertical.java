/*
 * Runs a two-slot camera screen: one live preview container sits in either the left or right slot
 * of a horizontal LinearLayout, and the other slot shows the captured picture in an ImageView. The
 * host activity holds the shared state: the processing flag, the retaking flags, both images and
 * the screen size. setFirstPicture and setSecondPicture post to the UI thread, crop the JPEG bytes
 * to half-screen shape, show them and move the preview to whichever slot is still empty. Clicking
 * a filled picture offers a retake, which clears that image and moves the preview back. When both
 * images exist, startUploadPollActivity saves the two bitmaps and passes their paths to the upload
 * screen.
 */
package net.quadedor.tally.camera;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.commonsware.cwac.camera.CameraView;
import com.commonsware.cwac.camera.acl.CameraFragment;

import net.quadedor.tally.R;
import net.quadedor.tally.upload.UploadPollActivity;
import net.quadedor.tally.utils.BitmapUtils;

/**
 * A vertically oriented camera fragment which shows one picture on the left and one on the right. 
 *
 */
public class CameraFragmentVertical extends CameraFragment {

	private static final String TAG = "CameraFragmentVertical";
	private CameraView leftCameraView;
	
	private ImageView leftImageView;
	
	private ImageView rightImageView;
	
	/**
	 * Host activity, cast in onCreateView; every method below reads or writes its image and flag
	 * state.
	 */
	private CameraFragmentsActivity main;
	
	private LinearLayout layout;
	/**
	 * Preview container whose child index in layout (1 or 0) decides whether the preview appears
	 * on the left or right side.
	 */
	private View rightView;
	
	/**
	 * Most recently built retake dialog, kept so its Cancel button can hide it.
	 */
	private AlertDialog retakePictureAlert;
	
	private boolean isProcessing = false;
	
	private ImageButton capture;

	private static final String KEY_USE_FFC= "com.commonsware.cwac.camera.demo.USE_FFC";
	
	@Override
	public void onCreate(Bundle state) {
		super.onCreate(state);
	}
	/**
	 * Inflates the layout, wires the capture button and restores the preview position if the
	 * activity was mid-retake when the view was rebuilt.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View content=inflater.inflate(R.layout.vertical_camera, container, false);
		// The cast throws ClassCastException if the fragment is attached to any other activity
		// type.
		main = (CameraFragmentsActivity)getActivity();
		leftCameraView=(CameraView)content.findViewById(R.id.camera_left);
		leftImageView = (ImageView)content.findViewById(R.id.left_imageview);
		rightImageView = (ImageView)content.findViewById(R.id.right_imageview);
		rightView = content.findViewById(R.id.camera_right);
		layout = (LinearLayout)content.findViewById(R.id.cameraview_linear_layout_vertical);
		
		capture = (ImageButton)content.findViewById(R.id.button_capture_vertical);
		capture.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The host flag blocks a second takePicture until setFirstPicture or
				// setSecondPicture clears it, so double taps capture only once.
				if( !main.getIsProcessing() ){
					main.setIsProcessing(true);
					takePicture();
				}
			}
		});
		
		// Hands the preview view to the CameraFragment base, which takePicture then uses.
		setCameraView(leftCameraView);
		
		if(main.isRetakingFirst()){
			showPreviewOnLeft();
		}else if(main.isRetakingSecond()){
			showPreviewOnRight();
		}
		
		// When the view is rebuilt with both pictures already held, continue is enabled straight
		// away.
		if( main.getImageOne() != null && main.getImageTwo() != null ){
			Log.d(TAG , "enablin dawg");
			main.enableContinue();
		}
		
		return(content);
	}
	//Starts the upload poll activity after both images are taken.
	public void startUploadPollActivity(){
		// The display size is sent as extras for the upload screen to lay out the two images.
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int screenWidth = size.x;
		int screenHeight = size.y;
		String topName = "img_" + System.currentTimeMillis();
		//grab image from left image view and create URI
		String topImagePath = BitmapUtils.saveToInternalSorage(((BitmapDrawable) leftImageView.getDrawable()).getBitmap(), getActivity(), topName);
		// The saved path is extended with "/" and the file name; the casts above require each
		// ImageView to hold a bitmap drawable, which setFirstPicture and setSecondPicture provide.
		topImagePath += "/" + topName;
		
		String bottomName = "img_" + System.currentTimeMillis();
		//grab image from right image view and create URI
		String bottomImagePath = BitmapUtils.saveToInternalSorage(((BitmapDrawable) rightImageView.getDrawable()).getBitmap(), getActivity(), bottomName);
		bottomImagePath += "/" + bottomName;
		
		//create intent and start upload poll activity
		Intent i = new Intent (getActivity(), UploadPollActivity.class);
		i.putExtra("leftImageURI", topImagePath);
		i.putExtra("rightImageURI", bottomImagePath);
		i.putExtra("layout", 1);
		i.putExtra("screenWidth", screenWidth);
		i.putExtra("screenHeight", screenHeight);
		startActivityForResult(i, 21);
		// Finishing the host right after the launch takes the camera screen off the back stack.
		getActivity().finish();
	}
	
	//Displays the first taken image into the left imageview
	public void setFirstPicture( final byte[] image , Activity runner ){
		// Decoding and view updates are posted to the UI thread, since views may only be changed
		// there.
		runner.runOnUiThread(new Runnable() {
			public void run() {
				Bitmap bmap = BitmapFactory.decodeByteArray( image,0,image.length);
				bmap = sizeVerticalBitmap( bmap );
				if( leftImageView.getVisibility() == View.GONE ){
					leftImageView.setVisibility(View.VISIBLE);
				}
				leftImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				leftImageView.setImageBitmap( bmap );
				// With no second image yet, the preview moves to the right slot for the next shot.
				if( main.getImageTwo() == null ){
					showPreviewOnRight();
				}
				if( main.isRetakingFirst() ){
					main.setRetakingFirst(false);
				}
				// Clearing the flag re-enables the capture button's handler.
				main.setIsProcessing(false);
				setFirstRetakeListener();
				// Only when both images exist is the capture button hidden and continue enabled.
				if( main.getImageOne() != null && main.getImageTwo() != null ){
					hideCaptureButton();
					main.enableContinue();
				}
			}
		});
	}
	//Sizes the left and right images to fit properly inside their imageviews.
	public Bitmap sizeVerticalBitmap( Bitmap bmap ){
		int bmapWidth = bmap.getWidth();
		int bmapHeight = bmap.getHeight();
		double bmapAspect = getAspectRatio(bmapWidth, bmapHeight);
		int screenWidth = main.getScreenWidth();
		int screenHeight = main.getScreenHeight();
		double screenAspect = getAspectRatio(screenWidth/2, screenHeight);
		Bitmap bmap1;
		//if the bitmap is at least as large as the screen, crop it to the aspect of half the screen;
		//otherwise, or if the crop falls outside the bitmap, take the middle half of its width.
		if( screenWidth <= bmapWidth && screenHeight <= bmapHeight ){
			int yStart;
			int yDelta;
			int xDelta;
			int xStart;
			// A bitmap wider than the half-screen shape keeps its full height and trims the sides;
			// otherwise it keeps its full width and trims top and bottom. For example, 1080x4000
			// gives height 1920*2 = 3840, starting at y 80.
			if( screenAspect <= bmapAspect ){
				yStart = 0;
				yDelta = bmapHeight;
				
				double yScale = (double)bmapHeight/(double)screenHeight;
				xDelta = (int)((screenWidth/2)*yScale);
				
				int totalWidthDiff = bmapWidth - xDelta;
				xStart = totalWidthDiff/2;
			}else{
				xStart = 0;
				xDelta = bmapWidth;
				double xScale = (double)bmapWidth/(double)(screenWidth/2);
				yDelta = (int)(screenHeight*xScale);
				
				int totalHeightDiff = bmapHeight - yDelta;
				yStart = totalHeightDiff/2;
			}
			// Bitmap.createBitmap throws IllegalArgumentException for a region outside the source,
			// so an out-of-range crop falls back to the middle half.
			if( xStart >= 0 && yStart >= 0 && xStart+xDelta <= bmapWidth && yStart+yDelta <= bmapHeight  ){
				bmap1 = Bitmap.createBitmap(bmap, xStart, yStart, xDelta, yDelta);
			}else{
				bmap1 = Bitmap.createBitmap(bmap, bmapWidth/4, 0, bmapWidth/2, bmapHeight);
			}
		}else{
			// A bitmap smaller than the screen, e.g. 800x600, takes x 200 to 600 at full height.
			bmap1 = Bitmap.createBitmap(bmap, bmapWidth/4, 0, bmapWidth/2, bmapHeight);
		}
		return bmap1;
	}
	//returns the aspect ratio of the dimensions given.
	public double getAspectRatio( int width , int height ){
		return (double)width/(double)height;
	}
	
	//Displays the second taken image into the right imageview
	public void setSecondPicture( final byte[] image , Activity runner ){
		runner.runOnUiThread(new Runnable(){
			public void run(){
				Bitmap bmap = BitmapFactory.decodeByteArray( image,0,image.length);
				bmap = sizeVerticalBitmap( bmap );
				
				if( rightImageView.getVisibility() == View.GONE ){
					rightImageView.setVisibility(View.VISIBLE);
				}
				// If the first slot is empty, the preview moves to the left so that picture can be
				// taken next.
				if( main.getImageOne() == null ){
					showPreviewOnLeft();
				}
				rightImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				rightImageView.setImageBitmap( bmap );
				main.setIsProcessing(false);
				// Only the first image is checked here before the capture button is hidden and
				// continue enabled.
				if( main.getImageOne() != null ){
					hideCaptureButton();
					main.enableContinue();
				}
				// Ends a right-side retake so a rebuilt view does not move the preview again.
				if( main.isRetakingSecond() ){
					main.setRetakingSecond(false);
				}
				setSecondRetakeListener();
			}
		});
	}
	
	//rearranges the first image view to be first, and the second image view second. 
	public void showPreviewOnLeft(){
		removeFirstRetakeListener();
		// The view must be removed before re-adding, as addView throws IllegalStateException for a
		// child that already has a parent.
		layout.removeView(rightView);
		layout.addView( rightView , 1 );
		
		rightView.setBackgroundColor(Color.TRANSPARENT);
		
		leftImageView.setVisibility( View.VISIBLE );
		leftImageView.setBackgroundColor(Color.TRANSPARENT);
		// The first image is cleared in both the view and the host, so it counts as missing until
		// recaptured.
		if( main.getImageOne() != null ){
			leftImageView.setImageBitmap(null);
			main.setImageOne(null);
		}
		// An empty right slot is painted black and is not clickable for retake; a filled one keeps
		// its picture and retake listener.
		if( main.getImageTwo() == null ){
			rightImageView.setVisibility( View.VISIBLE );
			rightImageView.setBackgroundColor(Color.BLACK);
			removeSecondRetakeListener();
		}else{
			rightImageView.setVisibility( View.VISIBLE );
			rightImageView.setBackgroundColor(Color.TRANSPARENT);
			setSecondRetakeListener();
		}
	}
	//rearranges the first image view to be second, and the second image view first. 
	public void showPreviewOnRight(){
		removeSecondRetakeListener();
		layout.removeView( rightView );
		// Index 0 places the preview container first, the mirror of showPreviewOnLeft.
		layout.addView( rightView , 0);
	
		rightView.setBackgroundColor(Color.TRANSPARENT);
		
		rightImageView.setVisibility( View.VISIBLE );
		rightImageView.setBackgroundColor(Color.TRANSPARENT);
		// The second image is cleared in both the view and the host before it is retaken.
		if( main.getImageTwo() != null ){
			rightImageView.setImageBitmap( null );
			main.setImageTwo(null);
		}
		if( main.getImageOne() == null ){
			leftImageView.setVisibility( View.VISIBLE );
			leftImageView.setBackgroundColor( Color.BLACK );
			removeFirstRetakeListener();
		}else{
			leftImageView.setVisibility( View.VISIBLE );
			leftImageView.setBackgroundColor(Color.TRANSPARENT);
			setFirstRetakeListener();
		}
	}
	
	//Sets a retake listener on the left image view.
	public void setFirstRetakeListener(){
		// Yes marks only the first image as being retaken, moves the preview left, shows the
		// capture button again and disables continue until both images exist.
		leftImageView.setOnClickListener( new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				AlertDialog.Builder topRetakeBuilder = new AlertDialog.Builder(getActivity());
				topRetakeBuilder.setTitle("Retake");
				topRetakeBuilder.setMessage("Do you want to retake the left picture?");
				topRetakeBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						main.setRetakingFirst(true);
						main.setRetakingSecond(false);
						showPreviewOnLeft();
						showCaptureButton();
						main.disableContinue();
					}
				});
				topRetakeBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Hides the dialog built in this same click, which the field holds at that
						// point.
						retakePictureAlert.hide();
					}
				});
				retakePictureAlert = topRetakeBuilder.create();
				retakePictureAlert.show();
			}
		});
	}
	//Sets a retake listener on the right image view
	public void setSecondRetakeListener(){
		// Mirror of setFirstRetakeListener for the right picture, moving the preview right.
		rightImageView.setOnClickListener( new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				AlertDialog.Builder bottomRetakeBuilder = new AlertDialog.Builder(getActivity());
				bottomRetakeBuilder.setTitle("Retake");
				bottomRetakeBuilder.setMessage("Do you want to retake the right picture?");
				bottomRetakeBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						main.setRetakingSecond(true);
						main.setRetakingFirst(false);
						showPreviewOnRight();
						showCaptureButton();
						main.disableContinue();
					}
				});
				bottomRetakeBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						retakePictureAlert.hide();
					}
				});
				retakePictureAlert = bottomRetakeBuilder.create();
				retakePictureAlert.show();
			}
		});
	}
	//Hides the capture button
	public void hideCaptureButton(){
		capture.setVisibility( View.GONE );
	}
	//Shows the capture button
	public void showCaptureButton(){
		capture.setVisibility( View.VISIBLE );
	}
	//removes the first retake listener.
	public void removeFirstRetakeListener(){
		leftImageView.setOnClickListener( null );
	}
	//removes the second retake listener
	public void removeSecondRetakeListener(){
		rightImageView.setOnClickListener( null );
	}
}
