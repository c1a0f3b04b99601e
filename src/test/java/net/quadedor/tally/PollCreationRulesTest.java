/*
 * Checks three rules without a full journey: how CameraFragmentVertical crops a picture to half of
 * Robolectric's 320x470 screen, what Poll.createPollJSON puts in the payload, and that a gallery
 * result without data leaves the picture empty. Only the payload test signs in, since the
 * payload's UID comes from the session.
 */
package net.quadedor.tally;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.widget.ImageView;

import net.quadedor.tally.camera.CameraFragmentVertical;
import net.quadedor.tally.camera.CameraFragmentsActivity;
import net.quadedor.tally.models.Image;
import net.quadedor.tally.models.Poll;
import net.quadedor.tally.upload.UploadStockImagesActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** The camera's crop, the poll's payload, and a gallery pick that brings no picture. */
public class PollCreationRulesTest extends TallyTestCase {

	/**
	 * Width and height as "WxH", so one assertEquals compares both.
	 */
	private static String size(Bitmap b) {
		return b.getWidth() + "x" + b.getHeight();
	}

	@Test
	public void picturesAreCroppedToHalfTheScreen() {
		CameraFragmentsActivity camera = Robolectric.buildActivity(CameraFragmentsActivity.class).setup().get();
		CameraFragmentVertical fragment = (CameraFragmentVertical) camera.getSupportFragmentManager().findFragmentById(R.id.camera_fragment_container);
		// The crop aims at half the width over the full height, 160:470. For 480x640 the height
		// stays and the width becomes 640 × 160 / 470 = 217.9, cut to 217; for 400x2000 the width
		// stays and the height becomes 400 × 470 / 160 = 1175.
		assertEquals("320x470", camera.getScreenWidth() + "x" + camera.getScreenHeight());
		// Wider than half the screen: full height, the width cut to match.
		assertEquals("217x640", size(fragment.sizeVerticalBitmap(Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888))));
		// Narrower: full width, the height cut to match.
		assertEquals("400x1175", size(fragment.sizeVerticalBitmap(Bitmap.createBitmap(400, 2000, Bitmap.Config.ARGB_8888))));
		// Smaller than the screen: the middle half of the width.
		assertEquals("100x300", size(fragment.sizeVerticalBitmap(Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888))));
	}

	@Test
	public void thePollPayloadCarriesTheSessionUserAndBothPictures() throws Exception {
		// The pictures are 30 and 50 wide, so decoding the right one shows the second argument
		// went to ImageDataRight. UID must be the signed-in email, and layout comes back as the
		// string "2".
		Account account = signedInUser("payload");
		Bitmap left = Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888);
		Poll poll = new Poll(app, new Image("l"), new Image("r"), 2);
		poll.setCaption("caption");
		JSONObject json = poll.createPollJSON(left, Bitmap.createBitmap(50, 40, Bitmap.Config.ARGB_8888));
		assertEquals("caption", json.getString("Caption"));
		assertEquals(account.email, json.getString("UID"));
		assertEquals("2", json.getString("layout"));
		byte[] right = Base64.decode(json.getJSONObject("ImageDataRight").getString("ImageData"), Base64.DEFAULT);
		assertEquals(50, BitmapFactory.decodeByteArray(right, 0, right.length).getWidth());

		// With one image the right ImageData is an empty string, even though a bitmap is passed
		// for it.
		JSONObject single = new Poll(app, new Image("l"), 3).createPollJSON(left, left);
		assertEquals("", single.getJSONObject("ImageDataRight").getString("ImageData"));
	}

	@Test
	public void aGalleryPickWithNoPictureChangesNothing() {
		UploadStockImagesActivity stock = Robolectric.buildActivity(UploadStockImagesActivity.class).setup().get();
		stock.findViewById(R.id.left_picture_in_stock_poll_upload_1).performClick();
		shadowOf(latestDialog()).clickOnItem(0);
		ShadowActivity.IntentForResult pick = shadowOf(stock).getNextStartedActivityForResult();
		// RESULT_OK with an Intent that has no data; settle lets any posted work run, and the left
		// picture must still have no drawable.
		shadowOf(stock).receiveResult(pick.intent, Activity.RESULT_OK, new Intent());
		settle();
		assertNull(((ImageView) stock.findViewById(R.id.left_picture_in_stock_poll_upload_1)).getDrawable());
	}
}
