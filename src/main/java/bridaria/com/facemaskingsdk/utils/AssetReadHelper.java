package bridaria.com.facemaskingsdk.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads files from the app's assets folder.
 */
public class AssetReadHelper {

    /**
     * Returns the whole asset; an asset that cannot be read gives an empty array, which a decoder
     * then rejects as malformed.
     */
    public byte[] getBytes(AssetManager assetManager, String path) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try {
            InputStream inputStream = assetManager.open(path);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, read);
            }
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            // Partial data is dropped, so the result is either the whole asset or empty.
            outputStream.reset();
        }
        return outputStream.toByteArray();
    }

    /**
     * Decodes an image asset; null when the asset is missing or not an image.
     */
    public Bitmap createBitampFromAsset(Context context, String path) {
        byte[] bytes = getBytes(context.getAssets(), path);
        // The decoder returns null for an empty array or bytes it cannot decode.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
