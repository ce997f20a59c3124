package bridaria.com.facemaskingsdk;

import bridaria.com.facemaskingsdk.render.ImageRenderer;

/**
 * This will observe any new frame rendering and will set it in renderer before the actual rendering
 */
public abstract class FrameRenderObserver {
    protected ImageRenderer imageRenderer;
    /**
     * update {@link ImageRenderer} with new data
     * @param imageBuf
     */
    public abstract void update(byte[] imageBuf);
}
