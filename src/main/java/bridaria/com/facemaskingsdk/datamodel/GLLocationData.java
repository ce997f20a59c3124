/*
 * Plain holder for the integer GL locations of the blend, Y and UV textures, plus a resolution
 * value.
 */
package bridaria.com.facemaskingsdk.datamodel;

public class GLLocationData
{
    public  int blendTextureLocation;
    public  int yTextureLocation;
    public  int resolution;
    public  int uvTextureLocation;
}
