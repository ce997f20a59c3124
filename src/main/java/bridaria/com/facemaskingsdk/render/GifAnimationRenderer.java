/*
 * Adapts GifLoader to ImageResourceRenderer. Construction starts loading on a background thread,
 * and ready mirrors the loader's flag. Each render uploads the current frame to the given texture
 * unit, then lets the loader advance if that frame's time is up.
 */
package bridaria.com.facemaskingsdk.render;

import android.content.Context;
import android.graphics.Bitmap;

import bridaria.com.facemaskingsdk.datamodel.BannerItem;
import bridaria.com.facemaskingsdk.gifloader.GifLoader;

public class GifAnimationRenderer implements ImageResourceRenderer {
    private Context mContext;
    private GifLoader gifLoader;
    private TextureRenderer textureRenderer;

    GifAnimationRenderer(Context context, TextureRenderer textureRenderer, BannerItem animationItem) {
        mContext = context;
        this.textureRenderer = textureRenderer;

        gifLoader = new GifLoader(mContext);
        gifLoader.startAnimation(animationItem);
    }

    @Override
    public int getImageQuantity() {
        return gifLoader.getNumOfFrames();
    }

    @Override
    public boolean ready() {
        return gifLoader.ready;
    }

    @Override
    public void render(int textureUnit) {
        Bitmap mBuffer = gifLoader.getCurrentFrame();
        textureRenderer.render(mBuffer, textureUnit);
        gifLoader.readNextFrame();
    }

    @Override
    public void reset() {
        gifLoader.reset();
    }

    @Override
    public void dispose() {
        // Stops the loader's reader thread, which then recycles its native handle.
        gifLoader.cleanup();
    }
}
