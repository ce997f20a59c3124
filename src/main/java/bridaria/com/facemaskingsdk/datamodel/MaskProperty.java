/*
 * Holds one mask layer's settings and its reference landmark layout. Text tags set the blend mode,
 * render type and resource type; each parser ignores case and keeps the current value when a tag
 * is unknown. After landMarks is filled, generateCornerverticesData derives the reference eye
 * distance, face height, nose length, eye angle and 24 corner offsets from those points.
 */
package bridaria.com.facemaskingsdk.datamodel;

import android.graphics.PointF;

import java.util.ArrayList;

public class MaskProperty {
    public double mEyesDistance;
    public double mNoseLength;
    public double mFaceHeight;
    private BlendMode blendMode = BlendMode.NO_BLENDING;
    private ImageRecourseType resourceType=ImageRecourseType.PNG;
    public int width=512;
    public int height=512;
    public int imageQuantity=1;
    public double mEyesAngle;
    public int alphaFactor=255;

    public ArrayList<Short> triagleIndices= new ArrayList<>();
    public String fileName=" ";
    public String blendingImageName = " ";
    public ArrayList<LandMark> landMarks = new ArrayList<>();
    public RenderType renderType= RenderType.RENDER_2D;

    /**
     * Becomes true through setGraduallyVisibleTime with a positive time, and nothing in this class
     * sets it back to false.
     */
    public boolean isGraduallyVisible=false;

    private long graduallyVisibleTime = 0;
    /**
     * Has one slot for each corner landmark from 68 to 91. Each entry stays null until
     * generateCornerverticesData fills it.
     */
    public PointF[] mCornerPointPositionsFromLeftEye = new PointF[24];

    public BlendMode getBlendMode() {
        return blendMode;
    }

    /**
     * "2D" and "3D" are matched ignoring case; any other value keeps the current render type,
     * which starts as RENDER_2D.
     */
    public void setRenderType(String renderType) {
        if (renderType.equalsIgnoreCase("2D"))
        {
            this.renderType = RenderType.RENDER_2D;
        }else if(renderType.equalsIgnoreCase("3D"))
        {
            this.renderType = RenderType.RENDER_3D;
        }

    }

    public RenderType getRenderType() {
        return renderType;
    }

    /**
     * Unrecognized strings leave the mode as it was; it starts at NO_BLENDING.
     */
    public void setBlendMode(String blendModeStrg)
    {
        if(blendModeStrg.equalsIgnoreCase("paint"))
        {
            blendMode =BlendMode.PAINT ;
        }else if(blendModeStrg.equalsIgnoreCase("overlay"))
        {
            blendMode =BlendMode.OVERLAY ;
        }
        else if(blendModeStrg.equalsIgnoreCase("multiply"))
        {
            blendMode =BlendMode.MULTIPLY ;
        }


    }


    public ImageRecourseType getResourceType()
    {
        return resourceType;
    }
    /**
     * Works like the BannerItem parser: matching ignores case, and an unknown tag keeps the
     * current type.
     */
    public void setImageResourceType(String imageResourceTypeStrg)
    {
        if(imageResourceTypeStrg.equalsIgnoreCase("png"))
        {
            resourceType=ImageRecourseType.PNG ;
        }else if(imageResourceTypeStrg.equalsIgnoreCase("pnganimation"))
        {
            resourceType=ImageRecourseType.PNGANIMATION;
        }
        else if(imageResourceTypeStrg.equalsIgnoreCase("gif"))
        {
            resourceType=ImageRecourseType.GIF ;
        }
    }


    /**
     * landMarks must hold at least 92 entries, or get throws IndexOutOfBoundsException.
     * Distances use only the x axis for the eyes and only the y axis for face height and nose
     * length.
     */
    public void generateCornerverticesData()
    {
        // Corner points 68..91 stored relative to landmark 36
        for(int index= 68; index<92; index++)
        {
            // Landmark 68 goes to slot 0 and landmark 91 to slot 23. Example: landmark 70 at
            // (150,90) with landmark 36 at (100,120) stores (50,-30) in slot 2.
            int arrayIndex=index-68;

            mCornerPointPositionsFromLeftEye[arrayIndex] = new PointF(landMarks.get(index).xCord- landMarks.get(36).xCord,
                    landMarks.get(index).yCord- landMarks.get(36).yCord) ;

        }

        mEyesDistance = Math.abs(landMarks.get(45).xCord - landMarks.get(36).xCord);//Distance between eyes
        mFaceHeight = Math.abs(landMarks.get(8).yCord - landMarks.get(27).yCord); // distance between chin and nose bridge

        mNoseLength = Math.abs(landMarks.get(33).yCord - landMarks.get(27).yCord);//Nose length


        // Gives the angle of the line from landmark 36 to landmark 45, in radians; eyes at the
        // same height give 0.
        mEyesAngle = findAngle(landMarks.get(45).xCord, landMarks.get(45).yCord,
                landMarks.get(36).xCord, landMarks.get(36).yCord);

    }


    private double findAngle(float shiftedX, float shiftedY, float centerX, float centerY) {
        return  Math.atan2(shiftedY - centerY, shiftedX - centerX);
    }


    public enum RenderType{
        RENDER_2D,
        RENDER_3D;
    }

    public long getGraduallyVisibleTime() {
        return graduallyVisibleTime;
    }

    /**
     * A positive time turns gradual visibility on. Zero or a negative time stores the value but
     * leaves the flag as it was.
     */
    public void setGraduallyVisibleTime(long graduallyVisibleTime) {
        this.graduallyVisibleTime = graduallyVisibleTime;
        if(graduallyVisibleTime>0)
        {
            this.isGraduallyVisible =true;
        }
    }
}
