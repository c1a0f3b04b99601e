/*
 * Stand-in for the CWAC camera library's CameraView: the device's camera cannot be had here, so
 * the preview is a plain grey view.
 */
package com.commonsware.cwac.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class CameraView extends View {
	public CameraView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(0xFF616161);
	}
}
