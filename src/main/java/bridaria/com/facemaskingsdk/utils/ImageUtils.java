/*
 * Pixel-format helpers that move image data between an OpenGL readback, Android bitmaps and a
 * planar YUV buffer. openglRGBAToAndroidARGB and encodeYUV420P both flip the image vertically
 * while converting. byteArrayToInt packs four bytes into an int, and createMaskBitmap decodes a
 * named raw resource. The methods share no state.
 */
package bridaria.com.facemaskingsdk.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public class ImageUtils {
    public static int[] openglRGBAToAndroidARGB(int[] rawIntArray, int w, int h) {

        int convertedPixel;
        int convertedOutputArray[] = new int[w * h];
        int invertedYPixelPosition = 0;

        for (int row = 0; row < h; row++) {
            for (int pixel = 0; pixel < w; pixel++) {
                convertedPixel = rawIntArray[pixel + row * w];
                // Alpha and green are kept, and the byte at bits 16–23 is swapped with the byte at
                // bits 0–7, so 0x11223344 becomes 0x11443322.
                convertedPixel = (convertedPixel & 0xff00ff00) | ((convertedPixel & 0x00ff0000) >> 16) | ((convertedPixel & 0x000000ff) << 16);
                // invertedYPixelPosition always equals row, so input row 0 lands in output row
                // h-1.
                convertedOutputArray[pixel + (h - 1 - invertedYPixelPosition) * w] = convertedPixel;
            }
            invertedYPixelPosition++;
        }
        return convertedOutputArray;
    }

    public static int byteArrayToInt(byte[] bArr) {
        int ret = 0;
        // Only the first four bytes are read, big-endian: {0x01,0x02,0x03,0x04} gives 0x01020304,
        // and a shorter array throws.
        for (int i=0; i<4; i++) {
            ret <<= 8;
            ret |= bArr[i] & 0xFF;
        }
        return ret;
    }

    /**
     * The output holds width*height Y bytes, then a quarter-size U plane at frameSize, then a
     * quarter-size V plane at ufsize. Each input pixel takes four bytes, of which the first three
     * are read as r, g and b.
     */
    public static void encodeYUV420P(byte[] yuv420p, byte [] argb, int width, int height) {
        final int frameSize = width * height;
        int r, g, b, Y, U, V=0;

        int ufsize = frameSize + (frameSize / 4);
        int vfsize = frameSize + (frameSize / 2);

        int index = 0;
        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {

                r= argb[index * 4];
                g= argb[index * 4 + 1];
                b= argb[index * 4 + 2];


                // Masking undoes the sign extension of the bytes, so each channel lies in 0..255.
                r = r & 0xff;
                g = g & 0xff;
                b = b & 0xff;

                // well known RGB to YUV algorithm
                Y = ((66 * r + 129 * g + 25 * b + 128) >> 8) + 16;
                U = ((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128;
                V = ((112 * r - 94 * g - 18 * b + 128) >> 8) + 128;

                // rows are written bottom-up, flipping the image vertically
                int actualYIndex = frameSize - (j + 1) * width + i;

                if (Y < 0) {
                    Y = 0;
                } else if (Y > 255) {
                    Y = 255;
                }

                yuv420p[actualYIndex] = (byte) Y;

                // Chroma is taken once per 2x2 block, from the block's top-left pixel in input
                // order.
                if (j % 2 == 0 && index % 2 == 0) {
                    // Chroma rows are also filled bottom-up: with width 4 and height 2, ufsize is
                    // 10, and input row 0 writes U at 8 and 9, the only U row.
                    int uIndex = ufsize - (width >> 1) * ((j + 2) >> 1) + (i >> 1);
                    int vIndex = vfsize - (width >> 1) * ((j + 2) >> 1) + (i >> 1);

                    if (U < 0) {
                        U = 0;
                    } else if (U > 255) {
                        U = 255;
                    }
                    yuv420p[uIndex] = (byte) U;

                    if (V < 0) {
                        V = 0;
                    } else if (V > 255) {
                        V = 255;
                    }
                    yuv420p[vIndex] = (byte) V;
                }
                index++;
            }
        }
    }

    public static Bitmap createMaskBitmap(String resName, Context context) {
        Bitmap bitmap = null;
        int maskResId = context.getResources().getIdentifier(resName, "raw", context.getPackageName());

        // A name with no matching raw resource makes getIdentifier return 0, and openRawResource
        // rejects that by throwing.
        InputStream maskIS = context.getResources().openRawResource(maskResId);
        try {
            // decodeStream returns null when the data cannot be decoded, and that null is passed
            // back to the caller.
            bitmap = BitmapFactory.decodeStream(maskIS);
        } finally {
            try {
                // A failure to close is ignored, so the decoded bitmap is still returned.
                maskIS.close();
            } catch (IOException e) {
            }
        }

        return bitmap;
    }
}
