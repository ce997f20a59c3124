/*
 * Builds the list of selectable image effects by joining three parallel arrays (icons, filter
 * types and names) index by index into EffectItem objects, each given that index as its position.
 */
package com.bridaria.ringstudio.effect;

import com.bridaria.ringstudio.R;

import bridaria.com.facemaskingsdk.render.ImageFilterType;

import java.util.ArrayList;

public class EffectDtoCollection {

    public static int[] effectIconArrayList = {R.drawable.bleach, R.drawable.gradient,
            R.drawable.grayscale, R.drawable.retro_vignette, R.drawable.sepia};
    private String[] effectNames = {"Bleach", "gradient", "Gray scale", "Retro-Vignette", "Sepia"};
    private ArrayList<EffectItem> effectItemArrayList;

    private ImageFilterType[] imageFilterTypes = {ImageFilterType.BLEACH,
            ImageFilterType.GRADIENT, ImageFilterType.GRAYSCALE, ImageFilterType.RETRO_VIGNETTE,
            ImageFilterType.SEPIA};

    public EffectDtoCollection() {

    }

    public void loadEffecttem() {
        effectItemArrayList = new ArrayList<>();

        // The icon array sets the count, so the name and filter arrays must be at least as long;
        // each of the three arrays now holds five entries.
        for (int i = 0; i < effectIconArrayList.length; i++) {
            effectItemArrayList.add(new EffectItem(effectIconArrayList[i], imageFilterTypes[i],
                    effectNames[i], i));
        }
    }

    /**
     * Returns null until loadEffecttem has run; each call to it builds a new list.
     */
    public ArrayList<EffectItem> getEffectItemArrayList() {
        return effectItemArrayList;
    }
}
