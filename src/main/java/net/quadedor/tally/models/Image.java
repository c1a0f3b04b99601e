/*
 * Describes one picture in a poll: either a local file path, or a remote URL with the poll id and
 * the side it sits on, plus a vote count, size and grayscale flag. createImageJSON stores the
 * string that BitmapUtils.encodeTobase64 returns for a bitmap under ImageData. Poll.createPollJSON
 * nests that object into the poll payload.
 */
package net.quadedor.tally.models;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.google.analytics.tracking.android.Log;

import net.quadedor.tally.utils.BitmapUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Image {
	private String pid;
	private Uri imageURI;
	private int voteCount;
	private boolean isLeft;
	private String imagePath; //this will be for when we are talking about local images
	private int width;
	private int height;
	private final String TAG = "Image";
	/**
	 * False after every constructor; only setHasBeenGrayScaled changes it.
	 */
	private boolean hasBeenGrayScaled;
	private String remoteURL;
	
	/**
	 * Keeps only the poll id and side. The bitmap is recycled here, so the caller must not draw or
	 * read it afterwards.
	 */
	public Image(Bitmap bMap, Context c, String pid, boolean isLeft){
		this.pid = pid;
		this.isLeft = isLeft;
		this.hasBeenGrayScaled = false;
		bMap.recycle();
	}
	
	/**
	 * Local-image form: starts at zero votes, with no poll id or side set.
	 */
	public Image(String path){
		hasBeenGrayScaled = false;
		this.imagePath = path;
		this.setVoteCount(0);
	}
	
	/**
	 * Stores data as the remote URL. Width and height stay 0 until their setters run.
	 */
	public Image(String data, int widthB, int heightB, Context c, boolean isLeft, String pid){
		this.pid = pid;
		this.isLeft = isLeft;
		this.hasBeenGrayScaled = false;
		setRemoteURL(data);
	}
	
	public JSONObject createImageJSON(Bitmap bMap){
		JSONObject imageJSONObj = new JSONObject();
		try {
			imageJSONObj.put("ImageData",
					BitmapUtils.encodeTobase64(bMap));
		} catch (JSONException e) {
			e.printStackTrace();
			Log.e(e);
		} catch (Exception e1) {
			e1.printStackTrace();
			Log.e(e1);

		}
		return imageJSONObj;
	}
	
	
	
	public Uri getImageURI() {
		return imageURI;
	}
	public void setImageURI(Uri imageURI) {
		this.imageURI = imageURI;
	}
	public String getImagePath() {
		return imagePath;
	}
	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}
	public int getWidth() {
		return width;
	}
	public void setWidth(int width) {
		this.width = width;
	}
	public int getHeight() {
		return height;
	}
	public void setHeight(int height) {
		this.height = height;
	}
	public int getVoteCount() {
		return voteCount;
	}
	public void setVoteCount(int voteCount) {
		this.voteCount = voteCount;
	}
	public boolean getHasBeenGrayScaled() {
		return hasBeenGrayScaled;
	}
	public void setHasBeenGrayScaled(boolean bool) {
		this.hasBeenGrayScaled = bool;
	}
	
	public String getRemoteURL() {
		return remoteURL;
	}

	public void setRemoteURL(String string) {
		this.remoteURL = string;
	}
}
