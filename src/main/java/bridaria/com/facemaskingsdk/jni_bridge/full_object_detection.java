/*
 * Holds a native handle from FaceMasking_JNI; its native methods read a rectangle, an indexed part
 * and the part count, and dispose it.
 */
package bridaria.com.facemaskingsdk.jni_bridge;

public class full_object_detection {
    private long nativeHandle;

    static {
        System.loadLibrary("dlib");
    }

    protected full_object_detection(long nativeHandle) {
        this.nativeHandle = nativeHandle;
    }

    public native long[] rectangle();

    public native long[] part(long index);

    public native long num_parts();

    public native void dispose();

}
