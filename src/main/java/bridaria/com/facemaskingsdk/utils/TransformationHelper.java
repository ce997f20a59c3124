package bridaria.com.facemaskingsdk.utils;

import android.graphics.Point;

import bridaria.com.facemaskingsdk.datamodel.Orientation;

public class TransformationHelper {

    /**
     * part is {x, y} in detector coordinates; orientations outside the four handled leave the
     * point at (0,0).
     */
    public static Point transformLandmarkPoint(long [] part, Orientation deviceOrientation, int orientationInvariantSurfaceWidth, int orientationInvariantSurfaceHeight, int imageToOperateOnWidth, int imageToOperateOnHeight){
        Point transformedPart = new Point();
        /**
         * orientationInvariantSurfaceWidth,orientationInvariantSurfaceHeight are the sizes of preview frames for different orientations
         * e.g if a potrait frame is defined by 640 x 480 (wxh)
         * then its corresponding landscape frame is defined by 480 x 640.
         */
        float ratiox = (float) orientationInvariantSurfaceWidth/imageToOperateOnWidth;
        // Ratios scale from the processed image to the surface; e.g. surface 480 wide over a 240
        // wide image gives 2.0.
        float ratioy = (float) orientationInvariantSurfaceHeight/imageToOperateOnHeight;
        if (deviceOrientation == Orientation.PotraitDown) {
            // PotraitDown only swaps axes, with no scaling.
            transformedPart.x = (int) part[1];
            transformedPart.y = (int) part[0];
        }else if(deviceOrientation == Orientation.PotraitUp){
            transformedPart.x = (int) (part[0]*ratiox);
            transformedPart.y = (int) (part[1]*ratioy);
        }else if(deviceOrientation == Orientation.LandscapeDown){
            transformedPart.x = (int) part[0];
            transformedPart.y = (int) (orientationInvariantSurfaceHeight - part[1]);
        }else if(deviceOrientation == Orientation.LandscapeUp) {
            // LandscapeUp mirrors both axes, with x taken from scaled y and y from scaled x.
            transformedPart.x = (int) (orientationInvariantSurfaceHeight - part[1]*ratioy);
            transformedPart.y = (int) (orientationInvariantSurfaceWidth - part[0]*ratiox);
        }

        return transformedPart;
    }

    /**
     * Same mapping as the long[] version but edits part in place, after first making the image
     * size portrait.
     */
    public static void transformLandmarkPoint(Point part, Orientation deviceOrientation, int orientationInvariantSurfaceWidth, int orientationInvariantSurfaceHeight, int imageToOperateOnWidth, int imageToOperateOnHeight){
        /**
         * orientationInvariantSurfaceWidth,orientationInvariantSurfaceHeight are the sizes of preview frames for different orientations
         * e.g if a potrait frame is defined by 640 x 480 (wxh)
         * then its corresponding landscape frame is defined by 480 x 640.
         */

        if(imageToOperateOnWidth>imageToOperateOnHeight){
            //interchange width and height without a temporary variable
            imageToOperateOnHeight += imageToOperateOnWidth;
            // Sum-and-subtract swap; e.g. 640x480 becomes 480x640. Sizes large enough for the sum
            // to overflow int would break it.
            imageToOperateOnWidth = imageToOperateOnHeight - imageToOperateOnWidth;
            imageToOperateOnHeight -= imageToOperateOnWidth;
        }

        float ratiox = (float) orientationInvariantSurfaceWidth/imageToOperateOnWidth;
        float ratioy = (float) orientationInvariantSurfaceHeight/imageToOperateOnHeight;
        // Kept because part.x is overwritten before the old x is needed for y.
        int originalX = part.x;
        if (deviceOrientation == Orientation.PotraitDown) {
            part.x = part.y;
            part.y = originalX;
        }else if(deviceOrientation == Orientation.PotraitUp){
            part.x = (int) (part.x*ratiox);
            part.y = (int) (part.y*ratioy);
        }else if(deviceOrientation == Orientation.LandscapeDown){
            // LandscapeDown keeps x and flips y against the surface height, with no scaling.
            part.y = orientationInvariantSurfaceHeight - part.y;
        }else if(deviceOrientation == Orientation.LandscapeUp) {
            part.x = (int) (orientationInvariantSurfaceHeight - part.y*ratioy);
            part.y = (int) (orientationInvariantSurfaceWidth - originalX*ratiox);
        }
    }
    /**
     * Only PotraitUp is mapped; for every other orientation the result is all zeros. rect holds
     * four coordinates, indices 0 and 2 scaled by ratiox, 1 and 3 by ratioy.
     */
    public static long[] transformRectangle(long [] rect, Orientation deviceOrientation, int orientationInvariantSurfaceWidth, int orientationInvariantSurfaceHeight, int imageToOperateOnWidth, int imageToOperateOnHeight){
        if(imageToOperateOnWidth>imageToOperateOnHeight){
            //interchange
            imageToOperateOnHeight = imageToOperateOnHeight+imageToOperateOnWidth;
            // Same swap as above, so the image size used for the ratios is always portrait.
            imageToOperateOnWidth = imageToOperateOnHeight -imageToOperateOnWidth;
            imageToOperateOnHeight = imageToOperateOnHeight - imageToOperateOnWidth;
        }
        long [] transformedRect = new long[4];

        float ratiox = (float) orientationInvariantSurfaceWidth/imageToOperateOnWidth;
        float ratioy = (float) orientationInvariantSurfaceHeight/imageToOperateOnHeight;
        if(deviceOrientation == Orientation.PotraitUp){
            transformedRect[0] = (long) (rect[0]*ratiox);
            transformedRect[1] = (long) (rect[1]*ratioy);
            transformedRect[2] = (long) (rect[2]*ratiox);
            transformedRect[3] = (long) (rect[3]*ratioy);

        }
        return transformedRect;
    }
}
