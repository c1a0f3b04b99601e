/*
 * Shows a full-screen splash, logs an "Opened App" event, and then chooses the next screen from
 * the saved session. A logged-in, non-update user with a UID and username who is not on a
 * first-time session is sent to the main screen after 1.5 seconds. Everyone else sees sign-in and
 * register buttons fade in, and each button opens its screen and finishes the splash. Any
 * exception during setup is printed and reported to Analytics rather than crashing. onStart and
 * onStop report the screen's visibility to two analytics libraries.
 */
package net.quadedor.tally;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.analytics.tracking.android.EasyTracker;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.urbanairship.UAirship;

import net.quadedor.tally.explore.MainActivity;
import net.quadedor.tally.login.LoginActivity;
import net.quadedor.tally.register.RegisterActivity;
import net.quadedor.tally.utils.Analytics;
import net.quadedor.tally.utils.SessionManager;

import org.json.JSONObject;

public class SplashPageActivity extends Activity {
    protected static final String TAG = "SplashPage";
    private MixpanelAPI mixpanel;
    /**
     * Assigned only on the returning-user path, so onDestroy can cancel a countdown still running.
     */
    private CountDownTimer timer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
        // Window features must be requested before setContentView, or the call throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.splash_screen_home);
        this.mixpanel = MixpanelAPI.getInstance(getApplication(), "YOUR_MIXPANEL_TOKEN");
        SessionManager sess = new SessionManager(this);
        JSONObject jsonTracker = new JSONObject();
        this.mixpanel.track("Opened App", jsonTracker);
        boolean hasLoggedIn = sess.isLoggedIn();
        boolean isUpdate = sess.isUpdate();
        // An empty username counts as missing; any other value, even blank spaces, counts as
        // present.
        boolean hasUsername = !"".equals(sess.getUsername());
        boolean hasUID = !"".equals(sess.getUID());
        boolean hasGroup = sess.getGroup() != "";
        // Fades from transparent to opaque over 1500 ms after a 1000 ms delay, so the buttons are
        // fully visible 2.5 s after the animation starts.
        AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
        fadeIn.setDuration(1500L);
        fadeIn.setStartOffset(1000L);
        LinearLayout buttonLayout = (LinearLayout) findViewById(R.id.splash_button_layout);
        AnimationSet animation = new AnimationSet(true);
        animation.addAnimation(fadeIn);
        Button signInSplashButton = (Button) findViewById(R.id.sign_in_splash_button);
        Button registerSplashButton = (Button) findViewById(R.id.register_splash_button);
        signInSplashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent signInIntent = new Intent(SplashPageActivity.this, LoginActivity.class);
                // The sign-in screen receives cameFromRegister=false, while the register path
                // passes no extra.
                signInIntent.putExtra("cameFromRegister", false);
                SplashPageActivity.this.startActivity(signInIntent);
                SplashPageActivity.this.finish();
            }
        });
        registerSplashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent registerIntent = new Intent(SplashPageActivity.this, RegisterActivity.class);
                SplashPageActivity.this.startActivity(registerIntent);
                SplashPageActivity.this.finish();
            }
        });
        // Built on the application context, so the tracker does not hold this activity.
        FirstTimeSessionTracker firstTimeSessionTracker = new FirstTimeSessionTracker(getApplication());
        String username = sess.getUsername();
        boolean isFirstTime = firstTimeSessionTracker.isFirstTime(username);
        // Example: a logged-in user with isUpdate=false, a UID, a username and a flag already
        // marked gets the timer. If isUpdate is true, the buttons show even though the user is
        // logged in.
        if (hasLoggedIn && !isUpdate) {
            if (hasUID && hasUsername && !isFirstTime) {
                // Returning user: go straight to the main screen after a short delay
                timer = new CountDownTimer(1500L, 1500L) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                    }

                    @Override
                    public void onFinish() {
                        Intent mainIntent = new Intent(SplashPageActivity.this, MainActivity.class);
                        SplashPageActivity.this.startActivity(mainIntent);
                        SplashPageActivity.this.finish();
                    }
                }.start();
            } else {
                // Both fallback branches reveal and fade in the same button layout.
                buttonLayout.setVisibility(View.VISIBLE);
                buttonLayout.setAnimation(fadeIn);
                animation.start();
            }
        } else {
            buttonLayout.setVisibility(View.VISIBLE);
            buttonLayout.setAnimation(fadeIn);
            animation.start();

        }
    }catch (Exception e) {
        // Anything thrown earlier in onCreate lands here, which can leave the splash with only
        // part of its setup done.
        e.printStackTrace();
        Analytics.trackThis(this.getApplication(), e);
    }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Leaving within the delay leaves the main screen unopened.
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the stop calls in onStop so each library sees matching start and stop
        // events.
        EasyTracker.getInstance(this).activityStart(this);
        UAirship.shared().getAnalytics().activityStarted(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
        UAirship.shared().getAnalytics().activityStopped(this);
    }
}
