package bridaria.com.facemaskingsdk.jni_bridge.gif;

import java.io.IOException;

/**
 * Thrown when giflib cannot open or read a GIF; the message is giflib's error text.
 */
public class GifIOException extends IOException {

    /**
     * Comes from openBytesNative, so callers can treat it as an IOException.
     */
    public GifIOException(String message) {
        super(message);
    }
}
