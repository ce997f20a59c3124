/*
 * Drives the main activity through its mask and effect panels and checks what reaches the SDK's
 * ImageRenderer, reading private fields by name where there is no public access. Each test must
 * call startApp first. It grants camera and storage permissions, registers the front camera,
 * builds MainActivity and pulls out its FaceMasking and that object's renderer. Every click then
 * drains the main looper so the presenter's work lands before the asserts. Face frames reach the
 * renderer either through the shadow camera's preview callback or directly through the FDRenderer,
 * the way FaceMasking hands them on.
 */
package bridaria.com.facemaskingsdk.render;

import android.Manifest;
import android.hardware.Camera;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bridaria.ringstudio.MaskDtoCollection;
import com.bridaria.ringstudio.MaskItem;
import com.bridaria.ringstudio.R;
import com.bridaria.ringstudio.TestDevice;
import com.bridaria.ringstudio.activity.MainActivity;
import com.bridaria.ringstudio.effect.EffectDtoCollection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.EnumSet;

import bridaria.com.facemaskingsdk.FaceMasking;
import bridaria.com.facemaskingsdk.datamodel.BlendMode;
import bridaria.com.facemaskingsdk.datamodel.DetectedFaceShape;
import bridaria.com.facemaskingsdk.datamodel.FaceMaskItem;
import bridaria.com.facemaskingsdk.datamodel.ImageRecourseType;
import bridaria.com.facemaskingsdk.datamodel.MaskProperty;
import bridaria.com.facemaskingsdk.datamodel.Orientation;
import bridaria.com.facemaskingsdk.gesture.GestureDetection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Masks and effects picked on the main screen, as the presenter hands them to the SDK's renderer.
 */
@RunWith(RobolectricTestRunner.class)
public class PreviewRendererTest {
    /**
     * Indexed by MaskRenderType ordinal, so this order must follow the enum's declaration order; a
     * new render type needs an entry here or the lookup goes out of range.
     */
    private static final Class<?>[] RENDERER_OF_TYPE = {MaskRendererNoExpression.class,
            MaskRendererOneCycleOnExpression.class, MaskRendererChangeOnExpression.class,
            MaskRendererChangePermanentlyOnExpression.class};
    private MainActivity activity;
    private FaceMasking faceMasking;
    private ImageRenderer renderer;

    private void startApp() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        TestDevice.registerFrontCamera();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // TestDevice.field walks up the superclasses and throws NoSuchFieldException when no class
        // declares the name, so a renamed field fails here.
        faceMasking = TestDevice.field(activity, "faceMasking");
        renderer = TestDevice.field(TestDevice.field(faceMasking, "fdRenderer"), "imageRenderer");
    }

    private static void idle() {
        // Runs the tasks already due on the main looper without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private void clickItem(int listId, int position) {
        RecyclerView list = activity.findViewById(listId);
        // The wide layout lets getChildAt(position) rely on child index matching adapter position,
        // because every item gets a child laid out from the first.
        list.layout(0, 0, 10000, 200); // room for every item
        list.getChildAt(position).performClick();
        idle();
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void pickingEachMaskGivesTheRendererItsLayersWhichFollowTheFace() throws Exception {
        startApp();
        click(R.id.toolbar_mask_icon_ib);
        assertEquals(View.GONE, visibility(R.id.bottom_toolbar_frame_layout));
        assertEquals(View.VISIBLE, visibility(R.id.mask_selection_panel_linear));

        MaskDtoCollection masks = new MaskDtoCollection();
        masks.loadMaskitem();
        ArrayList<MaskItem> items = masks.getMaskItemArrayList();
        EnumSet<FaceMaskItem.MaskRenderType> renderTypes = EnumSet.noneOf(FaceMaskItem.MaskRenderType.class);
        EnumSet<ImageRecourseType> imageTypes = EnumSet.noneOf(ImageRecourseType.class);
        EnumSet<BlendMode> blendModes = EnumSet.noneOf(BlendMode.class);
        // Each listed mask is reparsed from its XML, so the expected renderer class and layer
        // counts come from the same file the app loads.
        for (int i = 0; i < items.size(); i++) {
            clickItem(R.id.mask_selection_panel_recycler_view, i);
            FaceMaskItem item = MaskRendererTest.mask(activity, items.get(i).xmlFileName);
            MaskRenderer mask = renderer.maskRendererWrapper.maskRenderer;
            assertEquals(RENDERER_OF_TYPE[item.getMaskRenderType().ordinal()], mask.getClass());
            assertEquals(item.normalMaskPropertyArray.size(), mask.normalMaskRenderer.maskResourceRenderers.size());
            assertEquals(item.expressionMaskPropertyArray.size(), mask.expressionMaskRenderer.maskResourceRenderers.size());
            boolean expressionMask = item.getMaskRenderType() != FaceMaskItem.MaskRenderType.NO_EXPRESSION;
            // The expression label shows for every render type except NO_EXPRESSION.
            assertEquals(expressionMask ? View.VISIBLE : View.GONE, visibility(R.id.expression_label));
            renderTypes.add(item.getMaskRenderType());
            ArrayList<MaskProperty> properties = new ArrayList<>(item.normalMaskPropertyArray);
            properties.addAll(item.expressionMaskPropertyArray);
            for (MaskProperty property : properties) {
                // Each layer carries 92 points: the 68 face landmarks plus the border vertices
                // around the face.
                assertEquals(92, property.landMarks.size());
                imageTypes.add(property.getResourceType());
                blendModes.add(property.getBlendMode());
            }
        }
        // Taken together, the masks must cover every render type and every image resource type,
        // and use exactly these three blend modes.
        assertEquals(EnumSet.allOf(FaceMaskItem.MaskRenderType.class), renderTypes);
        assertEquals(EnumSet.allOf(ImageRecourseType.class), imageTypes);
        assertEquals(EnumSet.of(BlendMode.NO_BLENDING, BlendMode.PAINT, BlendMode.OVERLAY), blendModes);

        // a face frame once the detector is loaded: the last mask's layer takes its landmarks
        for (int i = 0; i < 1200 && !faceMasking.isFaceMaskingDeserialized(); i++) {
            Thread.sleep(50);
            idle();
        }
        Camera camera = TestDevice.field(TestDevice.field(activity, "cameraDataSource"), "camera");
        // The astronaut frame carries a real face, so the detector yields a shape for the last
        // mask picked in the loop.
        shadowOf(camera).invokePreviewCallback(TestDevice.astronautFrame());
        idle();
        DetectedFaceShape face = TestDevice.field(renderer, "surfaceFaceShape");
        MaskRenderer mask = renderer.maskRendererWrapper.maskRenderer;
        float[] vertices = TestDevice.field(mask.normalMaskRenderer.maskResourceRenderers.get(0), "vertices");
        for (int i = 0; i < 68; i++) {
            // Vertex x equals the surface landmark x exactly, and y is flipped against the frame
            // height; for example, a landmark at y 100 on a frame 640 high gives 540.
            assertEquals(face.getLandmarkPoint(i).x, vertices[3 * i], 0);
            assertEquals(renderer.getFrameHeight() - face.getLandmarkPoint(i).y, vertices[3 * i + 1], 0);
        }

        click(R.id.mask_selection_panel_no_mask_ib);
        shadowOf(camera).invokePreviewCallback(TestDevice.astronautFrame());
        idle();
        // With no mask picked, a further frame leaves mask drawing switched off.
        assertFalse(TestDevice.<Boolean>field(renderer, "maskDrawOn"));
        click(R.id.mask_selection_panel_back_ib);
        assertEquals(View.GONE, visibility(R.id.mask_selection_panel_linear));
        assertEquals(View.VISIBLE, visibility(R.id.bottom_toolbar_frame_layout));
    }

    @Test
    public void openingTheMouthBringsInTheExpressionLayersWhileItHolds() throws Exception {
        startApp();
        click(R.id.toolbar_mask_icon_ib);
        MaskDtoCollection masks = new MaskDtoCollection();
        masks.loadMaskitem();
        for (MaskItem maskItem : masks.getMaskItemArrayList()) {
            // The bunny mask is found by its XML name and clicked at the position its item
            // records.
            if (maskItem.xmlFileName.equals("bunny")) {
                clickItem(R.id.mask_selection_panel_recycler_view, maskItem.position);
            }
        }
        FaceMaskItem item = MaskRendererTest.mask(activity, "bunny");
        TextView label = activity.findViewById(R.id.expression_label);
        assertEquals(View.VISIBLE, label.getVisibility());
        assertEquals(item.expressionLabel, label.getText().toString());

        // frames as FaceMasking hands them on, its gesture check deciding the expression
        FDRenderer fdRenderer = TestDevice.field(faceMasking, "fdRenderer");
        MaskRenderer mask = renderer.maskRendererWrapper.maskRenderer;
        GestureDetection gestureDetection = new GestureDetection(activity);
        // Neutral, open, neutral: the active layer set must switch to the expression layers on the
        // open frame and switch back on the next neutral one.
        for (boolean mouthOpen : new boolean[]{false, true, false}) {
            DetectedFaceShape face = MaskRendererTest.face(item, 100, 200, mouthOpen);
            // The flag comes from the gesture check on the points, so the assert below also checks
            // that dropping the lower lip by 30 counts as an open mouth.
            face.isOnExpression = gestureDetection.openMouth(face.getLandmarks());
            assertEquals(mouthOpen, face.isOnExpression);
            // Mask drawing is switched on before every draw, then a render is requested and the
            // looper drained so the frame is drawn before the check.
            fdRenderer.setMaskDrawOn();
            fdRenderer.drawMask(face, Orientation.PotraitUp);
            fdRenderer.requestRender();
            idle();
            assertSame(mouthOpen ? mask.expressionMaskRenderer : mask.normalMaskRenderer, mask.activeMaskRenderer);
        }

        // Real time passes here, not looper time, before the looper is drained, and the label must
        // be gone by then.
        Thread.sleep(3600);
        idle();
        assertEquals(View.GONE, label.getVisibility());
    }

    @Test
    public void eachEffectDrawsTheNextFrameWithItsFilterProgram() throws Exception {
        startApp();
        click(R.id.toolbar_effect_ib);
        assertEquals(View.GONE, visibility(R.id.bottom_toolbar_frame_layout));
        assertEquals(View.VISIBLE, visibility(R.id.effect_selection_panel_linear_layout));

        EffectDtoCollection effects = new EffectDtoCollection();
        effects.loadEffecttem();
        Camera camera = TestDevice.field(TestDevice.field(activity, "cameraDataSource"), "camera");
        byte[] frame = new byte[640 * 480 * 3 / 2];
        int program = renderer.filterProgram;
        // There is one round per effect, plus a last round for the no-effect button, which must
        // bring back NORMAL.
        for (int i = 0; i <= effects.getEffectItemArrayList().size(); i++) {
            if (i < effects.getEffectItemArrayList().size()) {
                clickItem(R.id.effect_selection_panel_recycler_view, i);
            } else {
                click(R.id.effect_selection_panel_no_effect_ib);
            }
            // A blank 640x480 NV21 frame is enough, since the check concerns the filter and not
            // the face.
            shadowOf(camera).invokePreviewCallback(frame);
            idle();
            assertEquals(i < effects.getEffectItemArrayList().size() ? effects.getEffectItemArrayList().get(i).imageFilterType
                    : ImageFilterType.NORMAL, renderer.imageFilterType);
            // Every switch, including the one back to NORMAL, must leave a nonzero program id that
            // differs from the previous round's.
            assertNotEquals(program, renderer.filterProgram);
            assertTrue(renderer.filterProgram != 0);
            program = renderer.filterProgram;
        }

        click(R.id.effect_selection_panel_back_ib);
        assertEquals(View.GONE, visibility(R.id.effect_selection_panel_linear_layout));
        assertEquals(View.VISIBLE, visibility(R.id.bottom_toolbar_frame_layout));
    }
}
