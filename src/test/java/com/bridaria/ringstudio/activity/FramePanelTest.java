/*
 * Drives the camera screen's frame-selection panel under Robolectric and checks the GIF loader's
 * teardown. The first test clicks each of three frame tiles in turn. After each click it reads the
 * renderer chain by reflection through TestDevice.field, waits for the overlay to report ready,
 * and checks the overlay's class, its image count and the tile's selected state. It then undoes
 * the pick with the no-frame and back buttons. The second test builds a GifLoader whose context
 * calls cleanup from inside getAssets, so the loader is dropped while loading is under way, and
 * polls until frames were counted and the native handle reports recycled.
 */
package com.bridaria.ringstudio.activity;

import android.Manifest;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bridaria.ringstudio.R;
import com.bridaria.ringstudio.TestDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import bridaria.com.facemaskingsdk.datamodel.BannerItem;
import bridaria.com.facemaskingsdk.gifloader.GifLoader;
import bridaria.com.facemaskingsdk.jni_bridge.gif.GifInfoHandle;
import bridaria.com.facemaskingsdk.render.FDRenderer;
import bridaria.com.facemaskingsdk.render.GifAnimationRenderer;
import bridaria.com.facemaskingsdk.render.ImageResourceRenderer;
import bridaria.com.facemaskingsdk.render.PNGAnimationRender;
import bridaria.com.facemaskingsdk.render.PNGRenderer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FramePanelTest {

    @Test
    public void eachPickedFrameIsHeldByTheRendererAndNoFrameClearsIt() throws Exception {
        // Both permissions are granted and a front camera is registered before the activity is
        // built, so the screen can open a camera during setup.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        TestDevice.registerFrontCamera();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.toolbar_frame_ib).performClick();
        // Clicks post work to the main looper, and idling it runs that work before the panel is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, main.findViewById(R.id.bottom_toolbar_frame_layout).getVisibility());
        RecyclerView frames = (RecyclerView) main.findViewById(R.id.frame_selection_panel_recycler_view);
        assertEquals(3, frames.getChildCount());

        // imageRenderer is held for the whole loop, but its frameRenderer field is read again
        // after each click because a pick replaces it.
        Object renderer = TestDevice.field(TestDevice.field(main.faceMasking, "fdRenderer"), "imageRenderer");
        // The tile order gives the expected class and image count for each pick: tile 0 a
        // PNGRenderer with 1 image, tile 1 a PNGAnimationRender with 4, tile 2 a
        // GifAnimationRenderer with 3.
        Class<?>[] types = {PNGRenderer.class, PNGAnimationRender.class, GifAnimationRenderer.class};
        int[] images = {1, 4, 3};
        for (int i = 0; i < 3; i++) {
            frames.getChildAt(i).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            ImageResourceRenderer overlay = TestDevice.field(TestDevice.field(renderer, "frameRenderer"), "imageResourceRenderer");
            assertEquals(types[i], overlay.getClass());
            // the GIF is decoded on the loader's own thread
            for (int t = 0; t < 200 && !overlay.ready(); t++) {
                // The loop allows up to 200 waits of 25 ms, about five seconds, before the
                // assertion below fails.
                Thread.sleep(25);
            }
            assertTrue(overlay.ready());
            assertEquals(images[i], overlay.getImageQuantity());
            // Two render requests, each followed by a looper idle, let an animated overlay
            // advance; the PNG animation check below expects its maskFrameCount to be 2 after
            // them.
            for (int draw = 0; draw < 2; draw++) {
                ((FDRenderer) TestDevice.field(main.faceMasking, "fdRenderer")).requestRender();
                shadowOf(Looper.getMainLooper()).idle();
            }
            if (overlay instanceof PNGAnimationRender) {
                assertEquals(2, (int) TestDevice.<Integer>field(overlay, "maskFrameCount"));
            }
            assertTrue(frames.getChildAt(i).findViewById(R.id.frame_selection_panel_recycler_item_iv).isSelected());
        }
        // After the loop the last pick, the GIF, is the current frameItem, and its bounding rect
        // is expected at left 60 and bottom 30.
        BannerItem gif = TestDevice.field(renderer, "frameItem");
        assertEquals(60f, gif.boundingRect.left, 0f);
        assertEquals(30f, gif.boundingRect.bottom, 0f);

        main.findViewById(R.id.frame_selection_panel_no_frame_ib).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // butterknife takes one click per looper turn
        // The no-frame button must null frameRenderer and clear the selected state of the tile
        // picked last.
        assertNull(TestDevice.field(renderer, "frameRenderer"));
        assertFalse(frames.getChildAt(2).findViewById(R.id.frame_selection_panel_recycler_item_iv).isSelected());
        // Back restores the bottom toolbar and hides the panel; these two checks run without a
        // looper idle.
        main.findViewById(R.id.frame_selection_panel_back_ib).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.bottom_toolbar_frame_layout).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.frame_selection_panel_linear_layout).getVisibility());

        // the model copy started by the screen finishes before the next test's device
        for (int t = 0; t < 1200 && !main.faceMasking.isFaceMaskingDeserialized(); t++) {
            // Up to 1200 waits of 50 ms, about a minute, with the main looper idled each time so
            // work posted to the main thread can run; the loop ends early once deserialization is
            // reported.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void aGifDroppedWhileItsBytesLoadIsFreed() throws Exception {
        BannerItem item = new BannerItem();
        item.fileName = "sparkle";
        // A one-element array lets the anonymous context reach the loader, which does not exist
        // yet when the wrapper is created, since a captured local must be effectively final.
        final GifLoader[] loader = new GifLoader[1];
        // the screen drops the GIF while the loader reads its bytes
        loader[0] = new GifLoader(new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public AssetManager getAssets() {
                // The loader is cleaned up from inside the asset lookup it triggers, which puts
                // the drop in the middle of loading.
                loader[0].cleanup();
                return super.getAssets();
            }
        });
        loader[0].startAnimation(item);
        // The handle is read once here, and the same object is polled below.
        GifInfoHandle handle = TestDevice.field(loader[0], "gifInfoHandle");
        // Passes only when frames were counted and that handle reports recycled.
        for (int t = 0; t < 200 && !(loader[0].getNumOfFrames() > 0 && handle.isRecycled()); t++) {
            Thread.sleep(25);
        }
        assertTrue(loader[0].getNumOfFrames() > 0 && handle.isRecycled());
    }
}
