/*
 * Three shared string constants, each value the lowercase spelling of its own field name.
 */
package com.bridaria.ringstudio;

public class IntentExtraKeyConstant {

    public static final String CAPTURE_VIDEO_PATH = "capture_video_path";
    public static final String CAPTURE_VIDEO_URI = "capture_video_uri";
    public static final String CAPTURE_IMAGE = "capture_image";
}
