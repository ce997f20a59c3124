package com.bridaria.ringstudio.Frame;

import com.bridaria.ringstudio.R;

import java.util.ArrayList;

public class FrameDtoCollection {

    /**
     * Icons and xml names are parallel arrays: index i in each describes the same frame. One frame
     * of each image type: png, pnganimation, gif.
     */
    public static int[] frameIconArrayList = {
            R.drawable.frame_border,
            R.drawable.frame_confetti,
            R.drawable.frame_sparkle
    };

    private String[] frameXmls = {
            "border",
            "confetti",
            "sparkle"
    };

    private ArrayList<FrameItem> frameItemArrayList;

    /**
     * Rebuilds the list on every call.
     */
    public void loadFrametem() {
        frameItemArrayList = new ArrayList<>();

        for (int i = 0; i < frameXmls.length; i++) {
            // Reads frameIconArrayList at the same index, so it needs at least as many entries as
            // frameXmls; the index becomes the item's position, which starts at 0.
            frameItemArrayList.add(new FrameItem(frameIconArrayList[i], frameXmls[i], i));
        }
    }

    /**
     * Returns null until loadFrametem has run.
     */
    public ArrayList<FrameItem> getFrameItemArrayList() {
        return frameItemArrayList;
    }
}
