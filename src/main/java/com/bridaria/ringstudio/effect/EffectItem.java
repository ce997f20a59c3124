/*
 * Holds one effect's icon resource, display name and filter type, plus its index in the effect
 * list, which the selection adapter compares to track the chosen item.
 */
package com.bridaria.ringstudio.effect;

import bridaria.com.facemaskingsdk.render.ImageFilterType;

public class EffectItem {

    public int iconImageResourceId;
    public String effectName;
    public ImageFilterType imageFilterType;
    public int position;

    public EffectItem(int iconImageResourceId, ImageFilterType imageFilterType, String effectName,
                      int position) {
        this.iconImageResourceId = iconImageResourceId;
        this.position = position;
        this.imageFilterType = imageFilterType;
        this.effectName = effectName;
    }
}
