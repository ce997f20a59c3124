/*
 * Passes a debug message to Android's Log.d under the given tag.
 */
package bridaria.com.facemaskingsdk.logger;

import android.util.Log;

public class LoggerConfig {

    public static void logD(String TAG, String message) {
        Log.d(TAG, message);
    }
}
