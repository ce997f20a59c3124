/*
 * Declares one native conversion from an RGBA buffer, with its length and size, to a new byte
 * array.
 */
package bridaria.com.facemaskingsdk.jni_bridge;

public class RGBAToYUV420Converter {
    public native byte[] convert(byte[] rgbaBuf, int bufLength, int width, int height);
}
