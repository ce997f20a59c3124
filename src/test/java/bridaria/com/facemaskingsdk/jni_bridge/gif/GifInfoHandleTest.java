/*
 * Tests the GIF decoder bridge with GIFs built in memory, so every expected pixel follows from the
 * frame data written here. The first test walks four frames that cover each disposal mode and a
 * transparent index. It checks the size, frame count and delays, then recycles the handle. The
 * second test feeds three malformed inputs and expects GifIOException, with the handle left
 * recycled.
 */
package bridaria.com.facemaskingsdk.jni_bridge.gif;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class GifInfoHandleTest {
    private static final int RED = 0xFFFF0000, GREEN = 0xFF00FF00, BLUE = 0xFF0000FF, WHITE = 0xFFFFFFFF;

    /**
     * A GIF89a with the palette red, green, blue, white. Each frame: {left, top, width, height,
     * disposal, delay (1/100 s), transparent index or -1, palette indices...}.
     */
    static byte[] gif(int width, int height, int[]... frames) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        // Sizes are written as a low byte with a zero high byte, so width and height must stay
        // below 256.
        int[] head = {'G', 'I', 'F', '8', '9', 'a', width, 0, height, 0, 0x81, 0, 0, 255, 0, 0, 0, 255, 0, 0, 0, 255, 255, 255, 255};
        for (int b : head) o.write(b);
        for (int[] f : frames) {
            // Disposal sits in bits 2 to 4 of the packed byte and bit 0 flags transparency; -1
            // becomes index 0 with the flag off. Each frame coordinate also takes a single low
            // byte.
            int[] gce = {0x21, 0xF9, 4, f[4] << 2 | (f[6] >= 0 ? 1 : 0), f[5], 0, Math.max(f[6], 0), 0,
                    0x2C, f[0], 0, f[1], 0, f[2], 0, f[3], 0, 0, 2};
            for (int b : gce) o.write(b);
            // LZW with 3-bit literal codes only: a clear code (4) before every two pixels keeps the
            // code width at 3; 5 ends the data.
            ByteArrayOutputStream d = new ByteArrayOutputStream();
            int acc = 0, n = 0;
            for (int i = 7; i <= f.length; i++) {
                int[] codes = i == f.length ? new int[]{5} : (i - 7) % 2 == 0 ? new int[]{4, f[i]} : new int[]{f[i]};
                for (int c : codes) {
                    // Codes are packed low bit first: after the pair 4 then 0, acc holds 4 in six
                    // bits, and the next 0 brings n to 9, which flushes the byte 4.
                    acc |= c << n;
                    for (n += 3; n >= 8; n -= 8, acc >>= 8) d.write(acc & 255);
                }
            }
            // Writes the last, partly filled byte.
            if (n > 0) d.write(acc);
            // A single sub-block whose length byte is the data size, so the packed data must fit
            // in 255 bytes; the trailing 0 ends the sub-blocks.
            o.write(d.size());
            o.write(d.toByteArray(), 0, d.size());
            o.write(0);
        }
        o.write(0x3B);
        return o.toByteArray();
    }

    private static int[] pixels(Bitmap b) {
        int[] p = new int[b.getWidth() * b.getHeight()];
        b.getPixels(p, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return p;
    }

    @Test
    public void framesComposeWithDelaysDisposalAndTransparency() throws Exception {
        GifInfoHandle handle = new GifInfoHandle();
        assertTrue(handle.isRecycled());
        handle.openBytes(gif(4, 2,
                new int[]{0, 0, 4, 2, 1, 10, -1, 0, 0, 0, 0, 0, 0, 0, 0}, // red everywhere, kept
                new int[]{0, 0, 2, 1, 2, 20, 3, 1, 3},                    // green, transparent; to background
                new int[]{2, 0, 2, 2, 3, 30, -1, 2, 2, 2, 2},             // blue right half; restore previous
                new int[]{3, 1, 1, 1, 1, 0, -1, 3}));                     // white corner
        assertEquals(4, handle.getNumberOfFrames());
        assertEquals(4, handle.getWidth());
        assertEquals(2, handle.getHeight());
        // Delays are in hundredths of a second, so 10 reads as 100 ms and 30 as 300 ms.
        assertEquals(100, handle.getFrameDuration(0));
        assertEquals(300, handle.getFrameDuration(2));
        Bitmap bitmap = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);

        handle.seekToFrame(1, bitmap);
        // Index 3 is transparent, so the second pixel of the top row keeps the red of frame 0,
        // which disposal 1 left in place.
        assertEquals(Arrays.toString(new int[]{GREEN, RED, RED, RED, RED, RED, RED, RED}), Arrays.toString(pixels(bitmap)));
        handle.seekToFrame(2, bitmap);
        // Frame 1's disposal 2 cleared its 2x1 area to transparent 0 before the blue covered the
        // right half.
        assertEquals(Arrays.toString(new int[]{0, 0, BLUE, BLUE, RED, RED, BLUE, BLUE}), Arrays.toString(pixels(bitmap)));
        handle.seekToFrame(3, bitmap);
        // Disposal 3 put the right half back to its state before frame 2, which was red, and then
        // white filled (3, 1).
        assertEquals(Arrays.toString(new int[]{0, 0, RED, RED, RED, RED, RED, WHITE}), Arrays.toString(pixels(bitmap)));
        // going back starts again from the first frame
        handle.seekToFrame(0, bitmap);
        assertEquals(RED, bitmap.getPixel(0, 0));

        handle.recycle();
        assertTrue(handle.isRecycled());
        assertEquals(0, handle.getNumberOfFrames());
    }

    @Test
    public void badFileThrowsGifIOException() {
        // One 1x1 frame of palette index 0; the three bad inputs are built from it.
        byte[] good = gif(1, 1, new int[]{0, 0, 1, 1, 0, 0, -1, 0});
        byte[] huge = good.clone();
        Arrays.fill(huge, 6, 10, (byte) 0xFF); // a 65535x65535 canvas
        for (byte[] bad : new byte[][]{"not a gif".getBytes(), Arrays.copyOf(good, good.length - 6), huge}) {
            GifInfoHandle handle = new GifInfoHandle();
            try {
                handle.openBytes(bad);
                fail("opened a bad GIF");
            } catch (GifIOException expected) {
                // A failed open leaves the handle recycled.
                assertTrue(handle.isRecycled());
            }
        }
    }
}
