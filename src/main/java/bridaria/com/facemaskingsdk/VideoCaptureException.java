/*
 * Checked exception for video capture failures that carries a message and its underlying cause.
 */
package bridaria.com.facemaskingsdk;

public class VideoCaptureException extends Exception {
    public VideoCaptureException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
