/*
 * Drives the account screens under Robolectric and checks the intents started and the toasts and
 * dialogs each step leaves. It then checks what the session, cookie and picture stores hold
 * afterwards. Each test makes its own accounts with fresh names.
 */
package net.quadedor.tally;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import java.net.URI;
import java.util.concurrent.TimeUnit;

import backend.BackendStandIn;

import net.quadedor.tally.explore.MainActivity;
import net.quadedor.tally.login.ForgotPasswordActivity;
import net.quadedor.tally.login.LoginActivity;
import net.quadedor.tally.models.MyCookieStore;
import net.quadedor.tally.profile.ProfilePicSessionManager;
import net.quadedor.tally.register.RegisterActivity;
import net.quadedor.tally.utils.SessionManager;
import net.quadedor.tally.utils.UserFunctions;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Launch routing, register, sign in, forgotten password and phone verification, from their screens. */
public class AccountJobsTest extends TallyTestCase {

	/**
	 * Sets the text without a click, so nothing is sent until click is called.
	 */
	private static void type(android.app.Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static void click(android.app.Activity activity, int id) {
		activity.findViewById(id).performClick();
		// The tests assert right after click, so settle runs inside it for every button.
		settle();
	}

	@Test
	public void newUserSeesSignInAndRegister() {
		SplashPageActivity splash = Robolectric.buildActivity(SplashPageActivity.class).setup().get();
		assertEquals(View.VISIBLE, splash.findViewById(R.id.splash_button_layout).getVisibility());
		// Three seconds pass with no session, and the splash still starts nothing.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertNull(nextStarted(splash));
	}

	@Test
	public void returningUserGoesToTheFeedAfterASecondAndAHalf() throws Exception {
		signedInUser("back");
		SplashPageActivity splash = Robolectric.buildActivity(SplashPageActivity.class).setup().get();
		// At 1.4 s nothing has started; 200 ms later, 1.6 s in, MainActivity has, so the switch
		// falls between the two.
		ShadowLooper.idleMainLooper(1400, TimeUnit.MILLISECONDS);
		assertNull(nextStarted(splash));
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		assertEquals(MainActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
	}

	@Test
	public void registeringSignsInAndAsksForThePhoneNumber() {
		SplashPageActivity splash = Robolectric.buildActivity(SplashPageActivity.class).setup().get();
		click(splash, R.id.register_splash_button);
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, nextStarted(splash)).setup().get();
		// nanoTime keeps the name and email from matching any account made by an earlier run.
		String uname = "reg" + System.nanoTime();
		type(register, R.id.register_first_name, "Ada");
		type(register, R.id.register_last_name, "Lovelace");
		type(register, R.id.register_username, uname);
		type(register, R.id.register_email, uname + "@mail.example");
		// Five characters, which is refused because the length must exceed 6; "long enough" has
		// 11.
		type(register, R.id.register_password, "short");
		click(register, R.id.register_button);
		assertEquals("Password must be greater than 6 characters", ShadowToast.getTextOfLatestToast());
		type(register, R.id.register_password, "long enough");
		click(register, R.id.register_button);

		Intent toLogin = nextStarted(register);
		assertTrue(toLogin.getBooleanExtra("cameFromRegister", false));
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
		// The login screen started by the register screen signs in on its own, with no click, and
		// sends a new user to the phone number screen.
		settle();
		assertEquals(FirstTimeSubmitNumberActivity.class.getName(), nextStarted(login).getComponent().getClassName());
		assertEquals(uname, new SessionManager(app).getUsername());
	}

	@Test
	public void registerRefusesEmptyFieldsAndATakenName() throws Exception {
		Account taken = register("taken");
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		click(register, R.id.register_button);
		assertEquals("First name field empty", ShadowToast.getTextOfLatestToast());
		type(register, R.id.register_first_name, "A");
		type(register, R.id.register_last_name, "B");
		type(register, R.id.register_username, taken.uname);
		// Only the username is reused; the email gets a prefix, so the refusal comes from the name
		// alone.
		type(register, R.id.register_email, "other" + taken.email);
		type(register, R.id.register_password, "long enough");
		click(register, R.id.register_button);
		assertEquals("That email or username is already taken.", ShadowToast.getTextOfLatestToast());
		// A refused sign-up stays on the form.
		assertNull(nextStarted(register));
	}

	@Test
	public void signInKeepsTheSessionAndOpensTheFeed() throws Exception {
		Account account = signedInUser("sign");
		// Clearing the session leaves the account in place, so the screen must sign in afresh.
		new SessionManager(app).clearAll();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.login_button);
		// Messages come in this order: both fields empty, then the password alone, then wrong
		// credentials.
		assertEquals("Email and Password field are empty", ShadowToast.getTextOfLatestToast());
		type(login, R.id.login_email, account.email);
		click(login, R.id.login_button);
		assertEquals("Password field empty", ShadowToast.getTextOfLatestToast());
		type(login, R.id.login_password, "wrong password");
		click(login, R.id.login_button);
		assertEquals("Incorrect username or password.", ShadowToast.getTextOfLatestToast());

		type(login, R.id.login_password, account.password);
		click(login, R.id.login_button);
		assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
		SessionManager session = new SessionManager(app);
		assertTrue(session.isLoggedIn());
		// The stored UID is the email, and the picture address ends in the username.
		assertEquals(account.email, session.getUID());
		assertTrue(new ProfilePicSessionManager(app).getProfilePicPath().endsWith("/" + account.uname));
		// A path other than the one the cookie came from still gets it, because the store hands
		// every cookie to every address.
		assertFalse(new MyCookieStore(app, false).get(new URI("https://polls-backend.example/login")).isEmpty());
	}

	@Test
	public void forgottenPasswordIsResetWithTheTextedCode() throws Exception {
		Account account = register("forgot");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.forgot_password_textview);
		ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class, nextStarted(login)).setup().get();
		type(forgot, R.id.input_email_field, account.email);
		click(forgot, R.id.verify_email_forgot_pw);
		// Phase one's result shows as a dialog, and its positive button reveals the new password
		// field.
		AlertDialog sent = latestDialog();
		assertEquals("Success", titleOf(sent));
		clickPositive(sent);
		assertEquals(View.VISIBLE, forgot.findViewById(R.id.input_new_pw).getVisibility());

		// The new password is checked before the code: empty, then too short, then a missing code,
		// then a wrong one.
		click(forgot, R.id.verify_code_and_new_pw);
		assertEquals("Password field can't be empty.", ShadowToast.getTextOfLatestToast());
		type(forgot, R.id.input_new_pw, "short");
		click(forgot, R.id.verify_code_and_new_pw);
		assertEquals("Password must be greater than 6 characters", ShadowToast.getTextOfLatestToast());
		type(forgot, R.id.input_new_pw, "a new password");
		click(forgot, R.id.verify_code_and_new_pw);
		assertEquals("Verification code field can't be empty.", ShadowToast.getTextOfLatestToast());
		type(forgot, R.id.input_verification_code_forgot_pw, "0");
		click(forgot, R.id.verify_code_and_new_pw);
		assertEquals("Failure", titleOf(latestDialog()));

		// The digits of the message BackendStandIn.textTo returns for the email make up the right
		// code.
		type(forgot, R.id.input_verification_code_forgot_pw, BackendStandIn.textTo(account.email).replaceAll("\\D", ""));
		click(forgot, R.id.verify_code_and_new_pw);
		assertEquals("Success", titleOf(latestDialog()));
		UserFunctions users = new UserFunctions(app);
		// The new password signs in and gives back the email; the old one gets a reply without it.
		assertEquals(account.email, users.loginUser(account.email, "a new password").getString("email"));
		assertFalse(users.loginUser(account.email, account.password).has("email"));
	}

	@Test
	public void phoneNumberIsVerifiedWithTheTextedCode() throws Exception {
		// A signed-in account already holds this number, so offering it again fails.
		String takenPhone = signedInUser("taken").phone;
		Account account = register("phone");
		signIn(account);
		String phone = newPhone();
		FirstTimeSubmitNumberActivity screen = Robolectric.buildActivity(FirstTimeSubmitNumberActivity.class).setup().get();
		type(screen, R.id.input_number_field, "not a number");
		click(screen, R.id.verify_button_num);
		assertEquals("Invalid", titleOf(latestDialog()));
		assertEquals("This isn't a valid phone number.", String.valueOf(shadowOf(latestDialog()).getMessage()));

		// The number without its first two characters is still matched to the taken one.
		type(screen, R.id.input_number_field, takenPhone.substring(2));
		click(screen, R.id.verify_button_num);
		assertEquals("Failure", titleOf(latestDialog()));
		// Corrected, then sent again by Retry in the same E.164 form as the first send.
		type(screen, R.id.input_number_field, "(" + phone.substring(2, 5) + ") " + phone.substring(5, 8) + "-" + phone.substring(8));
		clickPositive(latestDialog());
		// The retry succeeds, and that dialog's button reveals the code field.
		assertEquals("Success", titleOf(latestDialog()));
		clickPositive(latestDialog());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.input_verification_code).getVisibility());
		click(screen, R.id.find_friends_button);
		assertEquals("Verification code field can't be empty.", ShadowToast.getTextOfLatestToast());
		type(screen, R.id.input_verification_code, "0");
		click(screen, R.id.find_friends_button);
		assertEquals("Failure", titleOf(latestDialog()));

		// As with the email, the digits of the message sent to the number make up the code.
		type(screen, R.id.input_verification_code, BackendStandIn.textTo(phone).replaceAll("\\D", ""));
		click(screen, R.id.find_friends_button);
		AlertDialog done = latestDialog();
		assertEquals("Success", titleOf(done));
		clickPositive(done);
		assertEquals(MainActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
		// Once verified, the account is no longer first-time, and the server keeps the number in
		// its full form.
		assertFalse(new FirstTimeSessionTracker(app).isFirstTime(account.uname));
		assertEquals(phone, new UserFunctions(app).loginUser(account.email, account.password).getString("phonenumber"));
	}
}
