/*
 * Builds MaskItem objects from three parallel arrays, pairing a raw resource, an icon drawable and
 * a name by index. loadMaskitem must run before getMaskItemArrayList, which otherwise returns
 * null, and each call replaces the list with a new one.
 */
package com.bridaria.ringstudio;

import java.util.ArrayList;

public class MaskDtoCollection {

    public static int[] maskIconArrayList = {
            R.drawable.butterfly,
            R.drawable.cat_anim,
            R.drawable.lines,
            R.drawable.flowerlive,
            R.drawable.sunglass,
            R.drawable.bunny,
            R.drawable.owlblink,
            R.drawable.mustechnew
    };

    private Integer[] maskIds = {
            R.raw.butterfly_live_anim,
            R.raw.catlive,
            R.raw.lines,
            R.raw.flowerlive,
            R.raw.sunglass,
            R.raw.bunny,
            R.raw.owl,
            R.raw.mustachewithbrow
    };
    private String[] maskxmls = {
            "butterfly_live_anim",
            "catlive",
            "lines",
            "flowerlive",
            "sunglasse",
            "bunny",
            "owlmask",
            "mustachewithbrow"
    };

    private ArrayList<MaskItem> maskItemArrayList;

    public void loadMaskitem() {
        maskItemArrayList = new ArrayList<>();

        // The loop bound comes from maskIds, so the other two arrays need at least as many entries
        // or indexing throws; i also becomes the item's position, so the fourth entry gets
        // position 3.
        for (int i = 0; i < maskIds.length; i++) {
            maskItemArrayList.add(new MaskItem(maskIds[i], maskIconArrayList[i], maskxmls[i], i));
        }
    }

    public ArrayList<MaskItem> getMaskItemArrayList() {
        return maskItemArrayList;
    }
}
