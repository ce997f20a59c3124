/*
 * Holds one banner image's file location, name, placement rectangle, frame count and frame rate.
 * It also holds a resource type that is parsed from a text tag.
 */
package bridaria.com.facemaskingsdk.datamodel;

import android.graphics.RectF;
import android.net.Uri;

public class BannerItem
{
    public Uri filePath=null;
    /**
     * RectF takes left, top, right and bottom, so the default is a 100 by 100 box at the origin.
     */
    public RectF boundingRect=new RectF(0,0,100,100);
    public int imageQuantity;
    public String fileName=null;
    public int framerate;
    public ImageRecourseType imageRecourseType=ImageRecourseType.PNG;

    public ImageRecourseType getResourceType()
    {
        return imageRecourseType;
    }
    /**
     * Matching ignores case. An unrecognized tag keeps the current type, which starts as PNG, and
     * a null tag throws NullPointerException.
     */
    public void setImageResourceType(String imageResourceTypeStrg)
    {
        if(imageResourceTypeStrg.equalsIgnoreCase("png"))
        {
            imageRecourseType =ImageRecourseType.PNG ;
        }else if(imageResourceTypeStrg.equalsIgnoreCase("pnganimation"))
        {
            imageRecourseType =ImageRecourseType.PNGANIMATION;
        }
        else if(imageResourceTypeStrg.equalsIgnoreCase("gif"))
        {
            imageRecourseType =ImageRecourseType.GIF ;
        }
    }

}
