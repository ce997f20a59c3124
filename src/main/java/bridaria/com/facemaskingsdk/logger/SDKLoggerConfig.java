/*
 * Forwards debug messages to LoggerConfig only while the constant ON, now false, is true.
 */
package bridaria.com.facemaskingsdk.logger;

public class SDKLoggerConfig {

    private static final boolean ON = false;


    public static void logD(String TAG, String message) {
        if (ON)
            LoggerConfig.logD(TAG, message);
    }


}
