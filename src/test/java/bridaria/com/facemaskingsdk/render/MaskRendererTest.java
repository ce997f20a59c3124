/*
 * Checks the SDK's mask renderers against faces built from each mask's own landmark layout, so
 * positions and expressions are known in advance. Masks are parsed from the app's XML assets. run
 * feeds one face per frame to a MaskRenderer and records which of its two layer sets is active
 * after each render; the expression tests compare that record against fixed strings. The vertex
 * test takes an ImageRenderer through surface creation, sizing, mask setup and one drawn frame,
 * then reads the first layer's private vertex array.
 */
package bridaria.com.facemaskingsdk.render;

import android.content.Context;
import android.graphics.Point;

import com.bridaria.ringstudio.TestDevice;
import com.bridaria.ringstudio.parser.XmlHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import bridaria.com.facemaskingsdk.datamodel.DetectedFaceShape;
import bridaria.com.facemaskingsdk.datamodel.FaceMaskItem;
import bridaria.com.facemaskingsdk.datamodel.LandMark;
import bridaria.com.facemaskingsdk.datamodel.Orientation;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MaskRendererTest {
    private final Context context = RuntimeEnvironment.getApplication();

    static FaceMaskItem mask(Context context, String name) throws Exception {
        // Reads masks/<name>.xml from the context's assets; a missing asset makes open throw and
        // fails the test.
        return new XmlHandler().parseFaceMask(context.getAssets().open("masks/" + name + ".xml"));
    }

    /**
     * The mask's own face layout (its landmarks 0..67) moved by dx, dy; mouthOpen drops the lower
     * lip by 30.
     */
    static DetectedFaceShape face(FaceMaskItem item, int dx, int dy, boolean mouthOpen) {
        ArrayList<LandMark> landMarks = item.normalMaskPropertyArray.get(0).landMarks;
        // Only the 68 face landmarks are copied; the template's further points stay out of the
        // shape.
        Point[] points = new Point[68];
        for (int i = 0; i < 68; i++) {
            // Indices 55..59 and 65..67 count as lower lip, so with mouthOpen landmark 57 at (x,
            // y) becomes (x + dx, y + dy + 30).
            boolean lowerLip = (i >= 55 && i <= 59) || i >= 65;
            points[i] = new Point(landMarks.get(i).xCord + dx, landMarks.get(i).yCord + dy + (mouthOpen && lowerLip ? 30 : 0));
        }
        // The face box spans 0..200 on both axes, whatever the offsets.
        DetectedFaceShape shape = new DetectedFaceShape(new long[]{0, 0, 200, 200}, points);
        shape.isOnExpression = mouthOpen;
        return shape;
    }

    /**
     * One frame per character of expressions ('1': the expression holds); returns the layers each
     * frame drew ('n' normal, 'e' expression).
     */
    private String run(MaskRenderer mask, FaceMaskItem item, String expressions) {
        YUVGLRender yuvglRender = new YUVGLRender(640, 480);
        StringBuilder drawn = new StringBuilder();
        for (char c : expressions.toCharArray()) {
            // Every frame gets the same face at zero offset, and only the expression flag follows
            // the character.
            mask.updateFaceShape(face(item, 0, 0, c == '1'), 640, 480, Orientation.PotraitUp);
            mask.render(0, yuvglRender);
            // The check is by identity, so any active renderer other than the expression one reads
            // as 'n'.
            drawn.append(mask.activeMaskRenderer == mask.expressionMaskRenderer ? 'e' : 'n');
        }
        return drawn.toString();
    }

    @Test
    public void oneCyclePlaysTheExpressionFramesOncePerExpression() throws Exception {
        FaceMaskItem item = mask(context, "catlive");
        MaskRenderer mask = new MaskRendererOneCycleOnExpression(context, item, new float[16]);
        assertEquals(3, mask.expressionMaskRenderer.getImageQuantity());
        // Traced: frame 0 is normal, frames 1 to 3 play the three expression images, and frames 4
        // and 5 stay normal although the expression still holds; after two neutral frames, frames
        // 8 to 10 play the cycle again.
        assertEquals("neeennnneee", run(mask, item, "01111100111"));
    }

    @Test
    public void changePermanentlyKeepsTheExpressionLayersAfterTheFirstExpression() throws Exception {
        FaceMaskItem item = mask(context, "owlmask");
        // Once the expression arrives in frame 2, the expression layers stay active through the
        // neutral frames 3 to 5.
        assertEquals("nneeee", run(new MaskRendererChangePermanentlyOnExpression(context, item, new float[16]), item, "001000"));
    }

    /**
     * Landmarks of the upright 480x640 picture of a 640x480 preview, on a 960x1920 surface: x
     * doubles, y triples and turns up; the 24 border vertices keep their place around the face.
     */
    @Test
    public void maskVerticesFollowKnownLandmarksOnTheSurface() throws Exception {
        ImageRenderer renderer = new ImageRenderer(context, 640, 480);
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 960, 1920);
        FaceMaskItem item = mask(context, "sunglasse");
        renderer.setMaskInfo(item);
        renderer.setMaskDrawOn();
        renderer.updateMaskVertices(face(item, 20, 40, false), Orientation.PotraitUp);
        renderer.onDrawFrame(null);

        MaskRenderer mask = renderer.maskRendererWrapper.maskRenderer;
        float[] vertices = TestDevice.field(mask.normalMaskRenderer.maskResourceRenderers.get(0), "vertices");
        ArrayList<LandMark> template = item.normalMaskPropertyArray.get(0).landMarks;
        // Worked case: a template point (100, 200) shifted by (20, 40) lands at x 2*120 = 240 and
        // y 1920 - 3*240 = 1200; each vertex takes three floats, x first and then y.
        for (int i = 0; i < 92; i++) {
            assertEquals("x of " + i, 2 * template.get(i).xCord + 40, vertices[3 * i], 0.01);
            assertEquals("y of " + i, 1920 - 3 * template.get(i).yCord - 120, vertices[3 * i + 1], 0.01);
        }
    }
}
