/*
 * Plays a numbered PNG sequence from assets. Each render decodes frame imagePath/N.png, hands it
 * to the texture renderer, and advances N, wrapping to 0 after imageQuantity frames. It always
 * reports ready and keeps no GL resources of its own to free.
 */
package bridaria.com.facemaskingsdk.render;

import android.content.Context;
import android.graphics.Bitmap;

import bridaria.com.facemaskingsdk.utils.AssetReadHelper;

public class PNGAnimationRender implements ImageResourceRenderer {
    private int maskFrameCount;
    private Context context;
    private TextureRenderer textureRenderer;
    private int imageQuantity;
    private String imagePath;

    private AssetReadHelper assetReadHelper = new AssetReadHelper();

    public PNGAnimationRender(Context context, TextureRenderer textureRenderer, String imagePath, int imageQuantity) {

        this.context = context;
        this.textureRenderer = textureRenderer;
        this.imageQuantity = imageQuantity;
        this.imagePath = imagePath;
    }

    @Override
    public int getImageQuantity() {
        return imageQuantity;
    }

    @Override
    public boolean ready() {
        return true;
    }

    @Override
    public void render(int textureUnit) {
        // The post-increment loads the current frame and then advances, so a quantity of 3 plays
        // 0, 1, 2, 0 and so on. A new bitmap is decoded on every frame, and with imageQuantity 0
        // the counter never wraps.
        Bitmap asset = assetReadHelper.createBitampFromAsset(context, imagePath + "/" + maskFrameCount++ + ".png");
        textureRenderer.render(asset, textureUnit);
        if (maskFrameCount == imageQuantity) {
            maskFrameCount = 0;
        }
    }

    @Override
    public void reset() {
        maskFrameCount = 0;
    }

    @Override
    public void dispose() {
    }
}
