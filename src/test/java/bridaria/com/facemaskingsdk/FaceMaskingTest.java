/*
 * Runs the face-masking pipeline under Robolectric, first on a real photo and then on a blank
 * frame. It installs the face-shape model file, sets up a 640x480 surface, loads the detectors,
 * draws the photo and drains the main looper. It then reads the renderer's internal fields by name
 * to check that a mask is drawn and that every landmark lies inside a box around the face. A
 * second, all-zero frame must turn the mask off.
 */
package bridaria.com.facemaskingsdk;

import android.content.Context;
import android.graphics.Point;
import android.os.Looper;
import android.widget.FrameLayout;

import com.bridaria.ringstudio.R;
import com.bridaria.ringstudio.TestDevice;
import com.bridaria.ringstudio.utils.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import bridaria.com.facemaskingsdk.datamodel.DetectedFaceShape;
import bridaria.com.facemaskingsdk.datamodel.FaceMaskItem;
import bridaria.com.facemaskingsdk.datamodel.Orientation;
import bridaria.com.facemaskingsdk.render.ImageRenderer;
import bridaria.com.facemaskingsdk.utils.Constants;
import bridaria.com.facemaskingsdk.utils.TransformationHelper;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FaceMaskingTest {

    @Test
    public void landmarksOfThePhotoFallOnTheFaceAndABlankFrameHasNone() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The model has to be on disk before deserializeFaceDetectionXmls loads it.
        FileUtils.copyFileFromRawToOthers(context, R.raw.sp28, Constants.getFaceShapeModelPath(context));
        FaceMasking faceMasking = new FaceMasking(context);
        faceMasking.initFaceMaskingLibrary(new FrameLayout(context), 640, 480);
        faceMasking.deserializeFaceDetectionXmls();
        assertTrue(faceMasking.isFaceMaskingDeserialized());
        faceMasking.setMaskInfo(new FaceMaskItem());

        faceMasking.drawFaceMaskForSampleBuffer(TestDevice.astronautFrame(), Orientation.PotraitUp);
        // Runs the work the draw posted to the main thread, so the renderer's fields are set
        // before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        ImageRenderer renderer = TestDevice.field(TestDevice.field(faceMasking, "fdRenderer"), "imageRenderer");
        assertTrue(TestDevice.<Boolean>field(renderer, "maskDrawOn"));
        // the face of the upright picture (x 163..256, y 87..178, with a margin), on the surface
        Point from = new Point(150, 70), to = new Point(270, 195);
        int width = renderer.getFrameWidth(), height = renderer.getFrameHeight();
        // Moves the box corners into surface coordinates, to compare them with the surface
        // landmarks.
        TransformationHelper.transformLandmarkPoint(from, Orientation.PotraitUp, width, height, 640, 480);
        TransformationHelper.transformLandmarkPoint(to, Orientation.PotraitUp, width, height, 640, 480);
        DetectedFaceShape shape = TestDevice.field(renderer, "surfaceFaceShape");
        for (Point p : shape.getLandmarks()) {
            assertTrue(p + " outside " + from + to, from.x <= p.x && p.x <= to.x && from.y <= p.y && p.y <= to.y);
        }

        // 640*480*3/2 is one YUV420 frame of that size, 460,800 bytes, all zero: a black frame
        // with no face.
        faceMasking.drawFaceMaskForSampleBuffer(new byte[640 * 480 * 3 / 2], Orientation.PotraitUp);
        assertFalse(TestDevice.<Boolean>field(renderer, "maskDrawOn"));
    }
}
