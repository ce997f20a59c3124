package com.bridaria.ringstudio.Frame;

/**
 * One frame entry; xmlFileName names assets/frames/<xmlFileName>.xml and position is its index in
 * FrameDtoCollection, which FrameSelectionAdapter uses as its identity.
 */
public class FrameItem {
    public int iconImageResourceId;
    public String xmlFileName;
    /**
     * Must be unique within a list, because the adapter selects by comparing positions, not items.
     */
    public int position;

    public FrameItem(int iconImageResourceId, String xmlFileName, int position) {
        this.iconImageResourceId = iconImageResourceId;
        this.xmlFileName = xmlFileName;
        this.position = position;
    }
}
