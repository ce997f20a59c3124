package bridaria.com.facemaskingsdk.render;

import android.content.Context;
import android.graphics.Bitmap;

import bridaria.com.facemaskingsdk.utils.AssetReadHelper;

/**
 * One still image, read once from the asset fileName + ".png".
 */
public class PNGRenderer implements ImageResourceRenderer {
    private TextureRenderer textureRenderer;
    private Bitmap bitmap;

    public PNGRenderer(Context context, TextureRenderer textureRenderer, String fileName) {
        this.textureRenderer = textureRenderer;
        // Null when the asset is missing or not an image; ready() then stays false for good.
        bitmap = new AssetReadHelper().createBitampFromAsset(context, fileName + ".png");
    }

    @Override
    public int getImageQuantity() {
        return 1;
    }

    @Override
    public boolean ready() {
        return bitmap != null;
    }

    @Override
    public void render(int textureUnit) {
        // After dispose the bitmap is null; the texture renderer then binds its texture without
        // uploading anything.
        textureRenderer.render(bitmap, textureUnit);
    }

    @Override
    public void reset() {
        // A still image is always on its only frame.
    }

    @Override
    public void dispose() {
        // Dropped rather than recycled: the GL thread may still be uploading it.
        bitmap = null;
    }
}
