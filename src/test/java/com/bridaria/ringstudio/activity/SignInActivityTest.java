/*
 * Tests the sign-in screen against a local SignInServer started for each test from an accounts
 * file. The server's URL is placed in a system property before the activity is built. Each test
 * types a ring ID and password and clicks sign in. Where a request is expected, it polls until a
 * toast appears, then checks what the server received, the toast text, the stored signed-in flag
 * and whether MainActivity was started. Other tests cover input validation, the no-network refusal
 * and where sign-up leads.
 */
package com.bridaria.ringstudio.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;

import com.bridaria.ringstudio.R;
import com.bridaria.ringstudio.database.PreferenceUtil;
import com.bridaria.ringstudio.stubs.SignInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignInActivityTest {

    private SignInServer server;
    private SignInActivity activity;

    @Before
    public void setUp() throws Exception {
        // The URL is taken from the started server and set before the activity is built, and
        // tearDown clears it so tests don't share it.
        server = new SignInServer(new File("stubs/signin/accounts.txt"), 0);
        server.start();
        System.setProperty("ringstudio.signin.url", server.url());
        activity = Robolectric.buildActivity(SignInActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        System.clearProperty("ringstudio.signin.url");
        server.stop();
    }

    /**
     * Fills both fields and clicks; the click alone triggers validation and any request.
     */
    private void signIn(String ringId, String password) {
        ((EditText) activity.findViewById(R.id.edt_txt_username)).setText(ringId);
        ((EditText) activity.findViewById(R.id.edt_txt_password)).setText(password);
        activity.findViewById(R.id.btn_signin).performClick();
    }

    /** The sign-in task asks the server on its own thread; its answer is shown on the main looper. */
    private void awaitAnswer() throws InterruptedException {
        // Stops at the first toast or after 400 waits of 25 ms, about ten seconds; a missing toast
        // is left for the caller's assertions to catch.
        for (int i = 0; i < 400 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void aKnownAccountSignsInAndOpensTheCameraScreen() throws Exception {
        // The ID is padded with spaces, yet the server must receive "2112345678": the eight
        // digits, trimmed, with 21 in front.
        signIn(" 12345678 ", "studio123");
        awaitAnswer();
        assertEquals(1, server.received().size());
        assertEquals("2112345678", server.received().get(0).get("u"));
        assertEquals("studio123", server.received().get(0).get("p"));
        assertEquals("Sign in successful", ShadowToast.getTextOfLatestToast());
        assertTrue(new PreferenceUtil(activity).getIsLoggedIn());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aWrongPasswordIsRefusedAndStoredAsSignedOut() throws Exception {
        // The flag is set to true first so the test can see a refusal write it back to false.
        new PreferenceUtil(activity).setIsLoggedIn(true);
        signIn("12345678", "studio12");
        awaitAnswer();
        assertEquals("studio12", server.received().get(0).get("p"));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Sign in failed"));
        assertFalse(new PreferenceUtil(activity).getIsLoggedIn());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void nothingIsSentForAShortRingIdAnEmptyPasswordOrNoNetwork() throws Exception {
        // Seven digits plus a space is refused with a field error, and a password of a single
        // space is refused as empty.
        signIn("1234567 ", "studio123");
        assertEquals("Enter Valid ringID", ((EditText) activity.findViewById(R.id.edt_txt_username)).getError().toString());
        signIn("12345678", " ");
        assertEquals("Enter password", ((EditText) activity.findViewById(R.id.edt_txt_password)).getError().toString());
        // With no active network, a valid entry is refused with a toast.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        signIn("12345678", "studio123");
        assertEquals("Please turn on internet", ShadowToast.getTextOfLatestToast());
        // Waits and idles once, so a request started anyway would reach the server before the
        // empty check.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(server.received().isEmpty());
    }

    @Test
    public void signUpOpensTheCompanionAppWhenInstalledElseItsStorePage() {
        // With no companion app installed, sign-up starts a view intent for its store page.
        activity.findViewById(R.id.txt_sign_up).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.ringid.ring&hl=en", store.getDataString());

        // Installing a package that has an activity with a MAIN/LAUNCHER filter makes the next
        // click start that activity instead.
        ShadowPackageManager packageManager = shadowOf(activity.getPackageManager());
        PackageInfo companion = new PackageInfo();
        companion.packageName = "com.ringid.ring";
        packageManager.installPackage(companion);
        ComponentName launcher = new ComponentName("com.ringid.ring", "com.ringid.ring.Home");
        packageManager.addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packageManager.addIntentFilterForActivity(launcher, filter);
        activity.findViewById(R.id.txt_sign_up).performClick();
        assertEquals(launcher, shadowOf(activity).getNextStartedActivity().getComponent());
    }
}
