/*
 * One landmark point, with its index and integer coordinates.
 */
package bridaria.com.facemaskingsdk.datamodel;

public class LandMark
{
    public int xCord;
    public int yCord;
    public int landMarkIndex;
}
