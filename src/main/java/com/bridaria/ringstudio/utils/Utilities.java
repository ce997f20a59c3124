/*
 * Small static helpers: a playable uri for a raw resource, a still frame taken from a video, and a
 * check that a package is installed.
 */
package com.bridaria.ringstudio.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

public class Utilities {

    /**
     * The android.resource://<package>/<id> uri of a raw resource, which MediaPlayer can play.
     */
    public static Uri getResourceUri(Context context, int resId) {
        return Uri.parse("android.resource://" + context.getPackageName() + "/" + resId);
    }

    /**
     * The frame nearest to timeUs (microseconds), or null when the video cannot be read.
     */
    public static Bitmap createFrameFromVideoAtTime(Context context, Uri videoUri, long timeUs) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(context, videoUri);
            // OPTION_CLOSEST_SYNC returns the sync frame nearest timeUs, not necessarily the exact
            // frame; two seconds is 2,000,000.
            return retriever.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        } catch (RuntimeException e) {
            return null;
        } finally {
            // Release runs on every path, including the successful return, and a failure while
            // releasing is ignored.
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    public static boolean isPackageExisted(Context context, String targetPackage) {
        try {
            // Throws NameNotFoundException when the package is not installed; flags 0 asks for no
            // extra package details.
            context.getPackageManager().getPackageInfo(targetPackage, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }
}
