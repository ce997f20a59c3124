/*
 * Points the app at a sign-in server loaded from an accounts file, through a system property set
 * before any activity is built. It then grants permissions, registers the front camera and stores
 * the sign-in flag. SignInActivity is built with the package's launch intent; if it starts another
 * activity, that one is built instead. The decor view of the screen finally shown is drawn into a
 * bitmap and saved.
 */
package com.bridaria.ringstudio;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.bridaria.ringstudio.activity.SignInActivity;
import com.bridaria.ringstudio.database.PreferenceUtil;
import com.bridaria.ringstudio.stubs.SignInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (not a test: surefire runs it only when named, `-Dtest=Start`): launches the
 * app's launcher activity on the Robolectric device and writes a PNG of the screen it shows to
 * -Dshot (default target/start.png), with the sign-in stand-in (stubs/) answering the app.
 * -Dsignedin=true stores the signed-in flag first.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        SignInServer server = new SignInServer(new File("stubs/signin/accounts.txt"), 0);
        server.start();
        System.setProperty("ringstudio.signin.url", server.url());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        TestDevice.registerFrontCamera();
        // Boolean.getBoolean reads the signedin system property and gives false when it is unset
        // or anything but "true".
        new PreferenceUtil(RuntimeEnvironment.getApplication()).setIsLoggedIn(Boolean.getBoolean("signedin"));

        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity shown = Robolectric.buildActivity(SignInActivity.class, launcher).setup().get();
        // Only one hop is followed: an activity that the next screen starts in turn is not built.
        Intent next = shadowOf(shown).getNextStartedActivity();
        if (next != null) {
            // The next activity's class is loaded from the name in its component and must extend
            // Activity.
            shown = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
        shadowOf(Looper.getMainLooper()).idle();

        View screen = shown.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out width and height.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        String shot = System.getProperty("shot", "target/start.png");
        try (OutputStream out = new FileOutputStream(shot)) {
            // PNG is lossless, so the quality argument of 100 has no effect on it.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Start: " + shown.getClass().getSimpleName() + " shown, screenshot " + shot);
        server.stop();
    }
}
