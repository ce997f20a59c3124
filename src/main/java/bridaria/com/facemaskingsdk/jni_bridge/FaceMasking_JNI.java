/*
 * Java front for native code in the library loaded as dlib, which is loaded when the class is
 * first used. The constructor runs native initialize; Java never assigns nativeHandle, so only
 * native code can set it. Both detection calls return a full_object_detection that wraps a native
 * result handle and has its own dispose.
 */
package bridaria.com.facemaskingsdk.jni_bridge;

public class FaceMasking_JNI {

    static {
        System.loadLibrary("dlib");
    }
    public boolean deserialized = false;
    private long nativeHandle;

    /**
     * Must return true before detection is used. The deserialized field records the result.
     */
    public native boolean deserialize(String modelPath, String cascadePath);

    public full_object_detection getFullObjectDetection(byte[] imageBuf, long width, long height, int orientation, int cores) {
        long nativeHandle = getFullObjectDetectionNative(imageBuf, width, height, orientation, cores);
        return new full_object_detection(nativeHandle);
    }

    public native long getFullObjectDetectionNative(byte[] imageBuf, long width, long height, int orientation, int cores);

    public FaceMasking_JNI() {
        initialize();
    }

    public native void dispose();

    private native void initialize();

    public void setBenchMarkImage(byte[] imageBuf, long width, long height) {
        setBenchMarkImageNative(imageBuf, width, height);
    }

    private native void setBenchMarkImageNative(byte[] imageBuf, long width, long height);

    /**
     * Takes no image, so it works on whatever setBenchMarkImage last stored on the native side.
     */
    public full_object_detection getBenchMarkFullObjectDetection() {
        long nativeHandle = getBenchMarkFullObjectDetectionNative();
        return new full_object_detection(nativeHandle);
    }

    private native long getBenchMarkFullObjectDetectionNative();

}
