/*
 * Image formats that a banner or mask layer can use, parsed from text tags.
 */
package bridaria.com.facemaskingsdk.datamodel;

public enum ImageRecourseType
{
    PNG,
    PNGANIMATION,
    GIF;
}
