/*
 * Stands in for the device's media scanner (android.media.MediaScannerConnection.scanFile) under
 * Robolectric, whose own shadow never calls back. Each scanned file gets the next media-store id
 * in its collection (content://media/external/images/media/<id> for pictures,
 * .../video/media/<id> for videos, .../file/<id> otherwise), and onScanCompleted(path, uri) is
 * called on the main looper, as the scanner answers asynchronously.
 */
package com.bridaria.ringstudio.stubs;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MediaScannerConnection.class)
public class ShadowMediaScannerConnection {
    private static int nextId = 1;

    @Implementation
    protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                   final MediaScannerConnection.OnScanCompletedListener callback) {
        // The context and mimeTypes arguments are ignored; the real call binds the scanner service
        // through the context.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        for (final String path : paths) {
            String lower = path.toLowerCase();
            String collection = lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".png") ? "images/media"
                    : lower.endsWith(".mp4") ? "video/media" : "file";
            final Uri uri = Uri.parse("content://media/external/" + collection + "/" + nextId++);
            if (callback != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onScanCompleted(path, uri);
                    }
                });
            }
        }
    }
}
