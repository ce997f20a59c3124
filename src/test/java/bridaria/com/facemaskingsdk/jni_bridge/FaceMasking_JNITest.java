/*
 * Exercises the native bridge. It loads the face-shape model and the face cascade, runs landmark
 * detection on a 512x512 grayscale photo, and checks that the RGBA-to-YUV420 converter matches the
 * Java encoder byte for byte.
 */
package bridaria.com.facemaskingsdk.jni_bridge;

import android.content.Context;

import com.bridaria.ringstudio.TestDevice;
import com.bridaria.ringstudio.utils.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.Random;

import bridaria.com.facemaskingsdk.utils.Constants;
import bridaria.com.facemaskingsdk.utils.ImageUtils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FaceMasking_JNITest {

    @Test
    public void benchMarkDetectsOnItsOwnCopyOfTheImage() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String model = Constants.getFaceShapeModelPath(context);
        File cascade = new File(context.getFilesDir(), "cascade.xml");
        FileUtils.copyFileFromRawToOthers(context, com.bridaria.ringstudio.R.raw.sp28, model);
        // The cascade comes from the SDK's resources and the model from the app's.
        FileUtils.copyFileFromRawToOthers(context, ringid.com.facemaskingsdk.R.raw.haarcascade_frontalface_alt2, cascade.getPath());
        FaceMasking_JNI jni = new FaceMasking_JNI();
        assertTrue(jni.deserialize(model, cascade.getPath()));
        // Before any image is set, the detection has no parts.
        assertEquals(0, jni.getBenchMarkFullObjectDetection().num_parts());

        byte[] photo = TestDevice.astronautGray();
        jni.setBenchMarkImage(photo, 512, 512);
        // Zeroes the caller's array after handing it over; the detection below still finds the
        // face, so the native side works from its own copy.
        Arrays.fill(photo, (byte) 0);
        full_object_detection fod = jni.getBenchMarkFullObjectDetection();
        assertEquals(68, fod.num_parts());
        long[] rect = fod.rectangle();
        long[] nose = fod.part(30);
        // rect is read as left, top, right, bottom; the nose tip, part 30, must lie inside it, and
        // the box must lie between x 150 and 300.
        assertTrue(Arrays.toString(rect) + Arrays.toString(nose),
                rect[0] < nose[0] && nose[0] < rect[2] && rect[1] < nose[1] && nose[1] < rect[3] && rect[0] > 150 && rect[2] < 300);
        // Both wrappers are disposed explicitly to free their native objects.
        fod.dispose();
        jni.dispose();
    }

    @Test
    public void convertMatchesEncodeYUV420P() {
        byte[] rgba = new byte[8 * 6 * 4];
        // A fixed seed keeps the random image the same on every run.
        new Random(7).nextBytes(rgba);
        // YUV420 takes 1.5 bytes per pixel: 8x6 gives 72.
        byte[] expected = new byte[8 * 6 * 3 / 2];
        ImageUtils.encodeYUV420P(expected, rgba, 8, 6);
        assertArrayEquals(expected, new RGBAToYUV420Converter().convert(rgba, rgba.length, 8, 6));
    }
}
