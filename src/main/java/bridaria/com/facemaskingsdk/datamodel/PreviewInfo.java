/*
 * Plain holder for a preview's width and height and its x and y offsets.
 */
package bridaria.com.facemaskingsdk.datamodel;

public class PreviewInfo
{
    public int previewWidth;
    public int preiviewHeight;
    public int offsetX;
    public int offsetY;


}
