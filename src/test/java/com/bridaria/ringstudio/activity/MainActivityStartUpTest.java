/*
 * Exercises MainActivity start-up and the model-file copy. The first test waits for the face-shape
 * model to be copied and deserialized, picks the first mask and feeds one camera preview frame. It
 * checks that the renderer received a 68-landmark shape, then pauses, resumes and backs out,
 * checking camera release, reopening and a zeroed native handle. The second test runs
 * ShapePredictorFileLoadHelper twice on the same path, first with resources whose stream fails
 * after one read and then with the real resources. It expects a fail followed by a success and a
 * full-length file.
 */
package com.bridaria.ringstudio.activity;

import android.Manifest;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.hardware.Camera;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bridaria.ringstudio.R;
import com.bridaria.ringstudio.TestDevice;
import com.bridaria.ringstudio.utils.ShapePredictorFileLoadHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import bridaria.com.facemaskingsdk.datamodel.DetectedFaceShape;
import bridaria.com.facemaskingsdk.utils.Constants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityStartUpTest {

    @Test
    public void startUpLoadsTheDetectorAndCameraFramesReachTheRenderer() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        TestDevice.registerFrontCamera();
        // setup runs create, start and resume, so camera opening and the model load begin here.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        View spinner = activity.findViewById(R.id.progressBar_layout);
        // the model is copied and deserialized on the AsyncTask's thread
        for (int i = 0; i < 1200 && !(activity.faceMasking.isFaceMaskingDeserialized() && spinner.getVisibility() == View.GONE); i++) {
            // The loop needs both the deserialized model and the hidden spinner, and allows about
            // a minute of 50 ms waits with the main looper idled each time.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.GONE, spinner.getVisibility());
        assertTrue(new File(Constants.getFaceShapeModelPath(activity)).isFile());
        assertTrue(activity.faceMasking.isFaceMaskingDeserialized());

        // Picks the first mask; maskDrawOn is expected true once the preview frame below has been
        // delivered.
        activity.findViewById(R.id.toolbar_mask_icon_ib).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((RecyclerView) activity.findViewById(R.id.mask_selection_panel_recycler_view)).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The camera is read from cameraDataSource by reflection so its shadow can deliver a
        // preview frame through the registered callback.
        Camera camera = TestDevice.field(TestDevice.field(activity, "cameraDataSource"), "camera");
        shadowOf(camera).invokePreviewCallback(TestDevice.astronautFrame());
        // Idles so work posted from the preview callback runs before the renderer fields are read.
        shadowOf(Looper.getMainLooper()).idle();
        Object renderer = TestDevice.field(TestDevice.field(activity.faceMasking, "fdRenderer"), "imageRenderer");
        assertTrue(TestDevice.<Boolean>field(renderer, "maskDrawOn"));
        assertEquals(68, TestDevice.<DetectedFaceShape>field(renderer, "surfaceFaceShape").getLandmarks().length);

        // Pausing must release the camera, and resuming must open a different Camera instance and
        // start its preview.
        controller.pause();
        assertTrue(shadowOf(camera).isReleased());
        controller.resume();
        Camera reopened = TestDevice.field(TestDevice.field(activity, "cameraDataSource"), "camera");
        assertNotSame(camera, reopened);
        assertTrue(shadowOf(reopened).isPreviewing());
        // The JNI object is captured before back is pressed so its nativeHandle can be read after
        // the activity is done with it.
        Object jni = TestDevice.field(activity.faceMasking, "faceMasking_jni");
        activity.onBackPressed();
        assertTrue(shadowOf(reopened).isReleased());
        assertEquals(0L, (long) TestDevice.<Long>field(jni, "nativeHandle"));
    }

    @Test
    public void aModelCopyThatFailsPartwayIsRemovedAndCopiedWholeNextTime() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Wraps the real resources so only openRawResource changes, while the asset manager,
        // metrics and configuration stay real.
        final Resources real = app.getResources();
        // a full disk: the copy stops after its first buffer
        final Resources failing = new Resources(real.getAssets(), real.getDisplayMetrics(), real.getConfiguration()) {
            @Override
            public InputStream openRawResource(int id) {
                return new FilterInputStream(real.openRawResource(id)) {
                    // Per-stream flag: the first read(byte[]) passes through and every later call
                    // to it throws.
                    boolean readOnce;

                    @Override
                    public int read(byte[] buffer) throws IOException {
                        if (readOnce) {
                            throw new IOException("No space left on device");
                        }
                        readOnce = true;
                        return super.read(buffer);
                    }
                };
            }
        };
        // Records listener calls in order across both helpers so the whole sequence is checked at
        // the end.
        final List<String> results = new ArrayList<>();
        ShapePredictorFileLoadHelper.FileLoadListener listener = new ShapePredictorFileLoadHelper.FileLoadListener() {
            @Override
            public void onFileLoadSuccess(String filePath) {
                results.add("success");
            }

            @Override
            public void onFileLoadFail(String filePath) {
                results.add("fail");
            }
        };
        File model = new File(Constants.getFaceShapeModelPath(app));
        // Only getResources is overridden, so the failing stream serves the raw model while
        // everything else comes from the app context.
        ShapePredictorFileLoadHelper helper = new ShapePredictorFileLoadHelper(new ContextWrapper(app) {
            @Override
            public Resources getResources() {
                return failing;
            }
        }, model.getPath());
        helper.setFileLoadListener(listener);
        helper.moveDatFileToExternalStorage();
        // After the failed copy, no partial file may remain at the model path.
        assertFalse(model.exists());

        // Same path with the real resources, so this copy is expected to succeed.
        helper = new ShapePredictorFileLoadHelper(app, model.getPath());
        helper.setFileLoadListener(listener);
        helper.moveDatFileToExternalStorage();
        assertEquals(Arrays.asList("fail", "success"), results);
        // The copied length must equal the raw resource's length, showing the whole file was
        // written.
        assertEquals(real.openRawResourceFd(R.raw.sp28).getLength(), model.length());
    }
}
