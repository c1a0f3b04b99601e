/*
 * Drives three poll-creation journeys through the real screens under Robolectric, against the
 * in-process backend that TallyTestCase starts. Each test signs in a new account. Where a screen
 * was started by a click or menu choice, the next screen is built from the intent it recorded, so
 * that build must come after the click. The camera test goes from capture to the upload screen and
 * back. The sending test runs upload, recipient choice and send, then reads the poll back as the
 * maker and as a recipient. The gallery test fills the stock upload screen from picked files and
 * checks its success and network-error dialogs.
 */
package net.quadedor.tally;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;

import net.quadedor.tally.camera.CameraFragmentsActivity;
import net.quadedor.tally.contacts.ContactBookUtils;
import net.quadedor.tally.contacts.ContactsActivity;
import net.quadedor.tally.contacts.ContactsFriendsSessionManager;
import net.quadedor.tally.explore.MainActivity;
import net.quadedor.tally.models.MyCookieStore;
import net.quadedor.tally.upload.UploadPollActivity;
import net.quadedor.tally.upload.UploadStockImagesActivity;
import net.quadedor.tally.utils.BitmapUtils;
import net.quadedor.tally.utils.NetworkUtils;
import net.quadedor.tally.utils.TallyURL;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Making a poll with the camera, sending it to chosen friends, and making one from the gallery. */
public class PollCreationJobsTest extends TallyTestCase {

	/**
	 * Samples the centre pixel of the shown bitmap; the pictures in these tests are solid colours,
	 * so one pixel stands for the whole picture. The cast throws ClassCastException if the view
	 * holds any other kind of drawable.
	 */
	private static int colorOf(ImageView view) {
		Bitmap b = ((BitmapDrawable) view.getDrawable()).getBitmap();
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}

	/**
	 * Fetches a poll list through the app's NetworkUtils, so it goes out under whichever account
	 * signed in last, and puts a '|' after each caption: polls "a" and "b" give "a|b|". The
	 * trailing bar makes startsWith("x|") match the first caption exactly, not any caption that
	 * begins with x.
	 */
	private String captionsOf(String url) throws Exception {
		JSONArray polls = new NetworkUtils(app).get(url).getJSONArray("Result");
		StringBuilder captions = new StringBuilder();
		for (int i = 0; i < polls.length(); i++) {
			captions.append(polls.getJSONObject(i).getString("Caption")).append('|');
		}
		return captions.toString();
	}

	@Test
	public void theCameraTakesTwoPicturesAndOpensTheUploadScreen() throws Exception {
		signedInUser("snap");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		selectMenuItem(main, R.id.camera_menu_item);
		// The camera is built from the intent MainActivity recorded when the camera item was
		// chosen, so it gets whatever extras the app put there.
		CameraFragmentsActivity camera = Robolectric.buildActivity(CameraFragmentsActivity.class, nextStarted(main)).setup().get();
		// The picture views and the capture button belong to the fragment in
		// camera_fragment_container, while the continue button is on the activity, hence the two
		// lookups.
		View screen = camera.getSupportFragmentManager().findFragmentById(R.id.camera_fragment_container).getView();
		ImageView left = (ImageView) screen.findViewById(R.id.left_imageview);
		ImageView right = (ImageView) screen.findViewById(R.id.right_imageview);
		View capture = screen.findViewById(R.id.button_capture_vertical);
		Button next = (Button) camera.findViewById(R.id.continue_button);

		// The first capture fills the left side. Tapping that picture offers "Retake", and
		// confirming empties the left bitmap while the right still shows its black background,
		// meaning no picture was taken there.
		capture.performClick();
		assertNotNull(left.getDrawable());
		left.performClick();
		assertEquals("Retake", titleOf(latestDialog()));
		clickPositive(latestDialog());
		assertNull(((BitmapDrawable) left.getDrawable()).getBitmap());
		assertEquals(Color.BLACK, ((ColorDrawable) right.getBackground()).getColor());

		// After a retake the next capture refills the left, and continue stays disabled until both
		// sides hold a picture. The second capture fills the right, hides the capture button and
		// enables continue.
		capture.performClick();
		assertFalse(next.isEnabled());
		capture.performClick();
		assertEquals(View.GONE, capture.getVisibility());
		assertTrue(next.isEnabled());
		assertNotEquals(colorOf(left), colorOf(right));

		// Continuing finishes the camera and passes layout 1 to the upload screen; the default of
		// 0 in getIntExtra makes a missing extra fail the check.
		next.performClick();
		Intent toUpload = nextStarted(camera);
		assertTrue(camera.isFinishing());
		assertEquals(1, toUpload.getIntExtra("layout", 0));
		UploadPollActivity upload = Robolectric.buildActivity(UploadPollActivity.class, toUpload).setup().get();
		ImageView shownLeft = (ImageView) upload.findViewById(R.id.left_picture_in_poll_upload_1);
		ImageView shownRight = (ImageView) upload.findViewById(R.id.right_picture_in_poll_upload_1);
		// The upload screen loads its pictures off the main thread, so the test polls with waitFor
		// rather than one settle.
		waitFor(() -> shownLeft.getDrawable() != null && shownRight.getDrawable() != null);
		assertNotEquals(colorOf(shownLeft), colorOf(shownRight));

		// The camera has already finished, so going back from upload must start it again, which
		// shows up as a new started intent.
		upload.onBackPressed();
		assertEquals(CameraFragmentsActivity.class.getName(), nextStarted(upload).getComponent().getClassName());
	}

	/**
	 * Writes a solid 120x160 picture with BitmapUtils and returns a path made of what
	 * saveToInternalSorage returns, then "/" and the file name.
	 */
	private static String savePicture(Activity activity, String name, int color) {
		Bitmap picture = Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888);
		picture.eraseColor(color);
		return BitmapUtils.saveToInternalSorage(picture, activity, name) + "/" + name;
	}

	@Test
	public void thePollIsSentToTheChosenFriendsAndSuggestions() throws Exception {
		// The backend counts two users as friends only when each uploaded the other's verified
		// number. Fran's book holds the maker's number when her contacts are loaded, so she can
		// become the maker's friend, while Sam's contacts are never loaded and he can only be
		// suggested.
		Account fran = signedInUser("fran");
		Account sam = signedInUser("sam");
		Account creator = signedInUser("maker");
		FakeAddressBook book = FakeAddressBook.install().add("1", "Fran Friend", fran.phone).add("2", "Sam Suggested", sam.phone);
		signIn(fran);
		book.add("3", "The Maker", creator.phone);
		ContactBookUtils.loadFriends(app);
		new ContactsFriendsSessionManager(app).clearAll();
		signIn(creator);

		Intent pictures = new Intent(app, UploadPollActivity.class).putExtra("layout", 1);
		// This activity is only built, not set up, to serve as a Context for savePicture. The
		// paths then go onto the same intent before the activity actually used is built from it.
		UploadPollActivity upload = Robolectric.buildActivity(UploadPollActivity.class, pictures).get();
		pictures.putExtra("leftImageURI", savePicture(upload, "left", Color.GREEN)).putExtra("rightImageURI", savePicture(upload, "right", Color.MAGENTA));
		// The screen is recreated (the phone turned) before the poll is sent.
		upload = Robolectric.buildActivity(UploadPollActivity.class, pictures).setup().recreate().get();
		ImageView shownLeft = (ImageView) upload.findViewById(R.id.left_picture_in_poll_upload_1);
		ImageView shownRight = (ImageView) upload.findViewById(R.id.right_picture_in_poll_upload_1);
		waitFor(() -> shownLeft.getDrawable() != null && shownRight.getDrawable() != null);
		((EditText) upload.findViewById(R.id.upload_poll_caption_1)).setText("green or magenta?");
		selectMenuItem(upload, R.id.create_menu_item_upload);
		// The request is kept so its result can be handed back to the upload screen once the send
		// succeeds.
		ShadowActivity.IntentForResult toContacts = shadowOf(upload).getNextStartedActivityForResult();
		ContactsActivity contacts = Robolectric.buildActivity(ContactsActivity.class, toContacts.intent).setup().get();
		settle();
		ListView list = (ListView) contacts.findViewById(R.id.recipients_list);
		// Exactly two recipients, the friend before the suggestion.
		assertEquals(2, list.getCount());
		assertEquals("Fran Friend", list.getItemAtPosition(0).toString());
		assertEquals("Sam Suggested", list.getItemAtPosition(1).toString());

		list.setItemChecked(0, true);
		list.setItemChecked(1, true);
		// After this call the send is expected to fail with a toast and leave the contacts screen
		// open; signing the maker in again lets the second tap succeed.
		new MyCookieStore(app, true);
		contacts.findViewById(R.id.send_poll_button).performClick();
		settle();
		assertEquals("Your poll did not upload. Please try again.", ShadowToast.getTextOfLatestToast());
		assertFalse(contacts.isFinishing());

		signIn(creator);
		contacts.findViewById(R.id.send_poll_button).performClick();
		settle();
		// A good send sets RESULT_OK and finishes the contacts screen; handing that result to the
		// upload screen finishes it as well.
		assertEquals(Activity.RESULT_OK, shadowOf(contacts).getResultCode());
		assertTrue(contacts.isFinishing());
		shadowOf(upload).receiveResult(toContacts.intent, Activity.RESULT_OK, null);
		assertTrue(upload.isFinishing());

		// The backend lists polls newest first, so the new caption must head the maker's list. Sam
		// is not the maker's friend and sees the poll only because he was checked as a recipient.
		assertTrue(captionsOf(TallyURL.MY_POLLS).startsWith("green or magenta?|"));
		signIn(sam);
		assertTrue(captionsOf(TallyURL.getFeedURL(false, 0)).startsWith("green or magenta?|"));
		String image = new NetworkUtils(app).get(TallyURL.getFeedURL(false, 0)).getJSONArray("Result").getJSONObject(0).getString("leftImageURL");
		assertTrue(image.startsWith("https://polls-backend.example/image/"));
	}

	@Test
	public void aGalleryPollIsUploadedFromTwoPickedPictures() throws Exception {
		signedInUser("gallery");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		selectMenuItem(main, R.id.gallery_menu_item);
		ActivityController<UploadStockImagesActivity> controller = Robolectric.buildActivity(UploadStockImagesActivity.class, nextStarted(main)).setup();
		UploadStockImagesActivity stock = controller.get();
		// The horizontal layout must show its top picture view; the vertical layout is then
		// restored for the rest of the test.
		selectMenuItem(stock, R.id.horizontal_layout_menu_button_stock);
		assertNotNull(stock.findViewById(R.id.top_picture_in_stock_poll_upload_2));
		selectMenuItem(stock, R.id.vertical_layout_menu_button_stock);

		// Both picks tap the right button. Item 0 of the dialog must start an ACTION_GET_CONTENT
		// request, answered with a JPEG of the loop's colour from the cache directory.
		for (int color : new int[] { Color.YELLOW, Color.CYAN }) {
			stock.findViewById(R.id.right_picture_in_stock_poll_upload_1).performClick();
			shadowOf(latestDialog()).clickOnItem(0);
			ShadowActivity.IntentForResult pick = shadowOf(stock).getNextStartedActivityForResult();
			assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
			File picture = new File(app.getCacheDir(), "picked" + color + ".jpg");
			Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
			bitmap.eraseColor(color);
			try (FileOutputStream out = new FileOutputStream(picture)) {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			}
			if (color == Color.YELLOW) {
				// The first pick is handed back to a screen recreated while the gallery was open.
				stock = controller.recreate().get();
			}
			// The file's Uri comes back as the result data; stock may by now be the recreated
			// activity, so the lookups below use it.
			shadowOf(stock).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		}
		ImageView left = (ImageView) stock.findViewById(R.id.left_picture_in_stock_poll_upload_1);
		ImageView right = (ImageView) stock.findViewById(R.id.right_picture_in_stock_poll_upload_1);
		// Yellow has no blue and cyan no red, so a channel under 64 shows which colour landed
		// where while allowing for JPEG error.
		waitFor(() -> left.getDrawable() != null && right.getDrawable() != null);
		// The first pick fills the left button, the second the right, whichever was tapped.
		assertTrue(Color.blue(colorOf(left)) < 64 && Color.red(colorOf(right)) < 64);

		((EditText) stock.findViewById(R.id.upload_stock_poll_caption_1)).setText("yellow or cyan?");
		selectMenuItem(stock, R.id.upload_stock_poll);
		assertEquals("Success", titleOf(latestDialog()));
		assertTrue(captionsOf(TallyURL.MY_POLLS).startsWith("yellow or cyan?|"));

		// As in the sending test, after this call the upload is expected to show a "Network Error"
		// dialog.
		new MyCookieStore(app, true);
		selectMenuItem(stock, R.id.upload_stock_poll);
		assertEquals("Network Error", titleOf(latestDialog()));
		latestDialog().dismiss();
		// The lambda needs an effectively final variable, and stock was reassigned when the screen
		// was recreated.
		UploadStockImagesActivity shown = stock;
		// With every TLS handshake failing, the same dialog must appear.
		offline(() -> selectMenuItem(shown, R.id.upload_stock_poll));
		assertEquals("Network Error", titleOf(latestDialog()));
	}
}
