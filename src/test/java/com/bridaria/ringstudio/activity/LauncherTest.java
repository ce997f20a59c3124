/*
 * Checks that the app's launch intent targets SignInActivity and that what it shows depends on the
 * stored signed-in flag. Without the flag, the sign-in button is visible and nothing is started.
 * After PreferenceUtil marks the user signed in, a second launch finishes at once and starts
 * MainActivity.
 */
package com.bridaria.ringstudio.activity;

import android.app.Activity;
import android.content.Intent;

import com.bridaria.ringstudio.R;
import com.bridaria.ringstudio.database.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    /**
     * Resolves the launcher intent from the package manager, asserts it names SignInActivity, then
     * builds that activity with the intent through setup.
     */
    private Activity launch() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(SignInActivity.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(SignInActivity.class, launcher).setup().get();
    }

    @Test
    public void launcherShowsSignInUntilSignedInThenGoesStraightToTheCameraScreen() {
        Activity signIn = launch();
        assertFalse(signIn.isFinishing());
        assertTrue(signIn.findViewById(R.id.btn_signin).isShown());
        assertNull(shadowOf(signIn).getNextStartedActivity());

        // The flag is written to the application's preferences before the second launch, so that
        // launch sees the user as signed in.
        new PreferenceUtil(RuntimeEnvironment.getApplication()).setIsLoggedIn(true);
        Activity again = launch();
        assertTrue(again.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }
}
