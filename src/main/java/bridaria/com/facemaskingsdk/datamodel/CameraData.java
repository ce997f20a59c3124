/*
 * Integer constants that select the back camera, the front camera or a device-specific camera.
 */
package bridaria.com.facemaskingsdk.datamodel;

public class CameraData {

   public static final int backCamera=0;
    public static final int frontCamera=1;
    public static final int nexus5XCamera=2;
}
