/*
 * Returns the label the package manager shows for the running app, as a String.
 */
package bridaria.com.facemaskingsdk.utils;

import android.content.Context;

public class AppUtils {

    public static String getApplicationName(Context context) {
        return context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString();
    }
}
