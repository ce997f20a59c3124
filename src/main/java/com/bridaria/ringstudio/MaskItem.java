/*
 * Public, mutable holder for one mask entry, which MaskDtoCollection fills with a raw resource id,
 * an icon drawable id, a name and its list index.
 */
package com.bridaria.ringstudio;

public class MaskItem {
    public int maskId;
    public int iconImageResourceId;
    public String xmlFileName;
    public int position;

    public MaskItem(int maskId, int iconImageResourceId, String xmlFileName, int position) {
        this.maskId = maskId;
        this.iconImageResourceId = iconImageResourceId;
        this.xmlFileName = xmlFileName;
        this.position = position;
    }

}
