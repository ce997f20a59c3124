package com.bridaria.ringstudio;

import android.hardware.Camera;

import org.robolectric.shadows.ShadowCamera;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;

import javax.imageio.ImageIO;

/**
 * What the host lacks as a device: a registered camera and a face to show it. The face is
 * skimage's astronaut photo (512x512), which the run fetches to target/test-data/astronaut.png.
 */
public class TestDevice {

    /** The usual phone front camera: its sensor is turned 270 degrees. */
    public static void registerFrontCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        info.orientation = 270;
        // Index 0 is the id a plain Camera.open(0) resolves to.
        ShadowCamera.addCameraInfo(0, info);
    }

    /** The photo's luma, 512x512; its face lies in x 179..272, y 87..178. */
    public static byte[] astronautGray() throws IOException {
        BufferedImage image = ImageIO.read(new File("target/test-data/astronaut.png"));
        byte[] gray = new byte[512 * 512];
        for (int i = 0; i < gray.length; i++) {
            int p = image.getRGB(i % 512, i / 512);
            // This is BT.601 integer luma. Since + binds tighter than >>, 128 is added before the
            // shift. White gives ((220*255+128)>>8)+16 = 235, and black gives 16.
            gray[i] = (byte) ((66 * (p >> 16 & 255) + 129 * (p >> 8 & 255) + 25 * (p & 255) + 128 >> 8) + 16);
        }
        return gray;
    }

    /**
     * A 640x480 NV21 frame of the front camera held upright: the upright 480x640 picture has the
     * photo's columns 16..495 at its top (face at x 163..256, y 87..178) and is turned 90 degrees
     * clockwise, which the camera's 270 undoes.
     */
    public static byte[] astronautFrame() throws IOException {
        byte[] gray = astronautGray();
        byte[] frame = new byte[640 * 480 * 3 / 2];
        // 128 is neutral chroma, so the frame is gray. Luma columns 0..127, which no photo row
        // reaches, also stay 128.
        java.util.Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < 512; y++) {
            for (int x = 0; x < 480; x++) {
                // Photo pixel (x+16, y) lands at frame row x, column 639-y. For example, photo
                // (16, 0) becomes row 0, column 639.
                frame[x * 640 + 639 - y] = gray[y * 512 + x + 16];
            }
        }
        return frame;
    }

    /** A private field of the app's objects, for what only the screen would show. */
    @SuppressWarnings("unchecked")
    public static <T> T field(Object object, String name) throws ReflectiveOperationException {
        // The search walks up the superclasses and rethrows NoSuchFieldException once the root
        // class lacks the field too.
        for (Class<?> c = object.getClass(); ; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return (T) f.get(object);
            } catch (NoSuchFieldException e) {
                if (c.getSuperclass() == null) throw e;
            }
        }
    }
}
