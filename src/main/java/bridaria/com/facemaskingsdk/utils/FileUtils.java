/*
 * Reports how many processors the Java runtime can use.
 */
package bridaria.com.facemaskingsdk.utils;

public class FileUtils {

    public static int getNumberOfCores() {
        return Runtime.getRuntime().availableProcessors();
    }
}
