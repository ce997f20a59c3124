/*
 * Blend modes a mask layer can use; MaskProperty parses them from text.
 */
package bridaria.com.facemaskingsdk.datamodel;

public enum BlendMode {
    NO_BLENDING,
    PAINT,
    OVERLAY,
    MULTIPLY;

}
