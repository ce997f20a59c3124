/*
 * Wraps one detected face: its rectangle, its landmark points, and the eye distance, eye angle and
 * nose length. These three measures are computed once at construction from landmarks 36, 45, 27
 * and 30.
 */
package bridaria.com.facemaskingsdk.datamodel;

import android.graphics.Point;

public class DetectedFaceShape
{
    public boolean isOnExpression=false;
    private long [] mFaceRect;
    private Point [] mLandmarks;
    private double mDistanceBetweenEyes;
    private double mAngleBetweenEyes;
    private double mDistanceNose;

    /**
     * The landmark array must hold at least 46 points. Example: 36 at (100,200) and 45 at
     * (160,208) give an eye distance of about 60.5 and an angle of atan2(8,60), about 0.133
     * radians.
     */
    public DetectedFaceShape(long [] faceRect, Point [] landmarkPoints)
    {
        mFaceRect = faceRect;
        mLandmarks = landmarkPoints;

        int x_diff = mLandmarks[45].x - mLandmarks[36].x;
        int y_diff = mLandmarks[45].y - mLandmarks[36].y;
        mDistanceBetweenEyes = Math.sqrt( Math.pow(x_diff,2) + Math.pow(y_diff,2) );
        mAngleBetweenEyes=Math.atan2(y_diff,x_diff);

        int x_nose = mLandmarks[30].x - mLandmarks[27].x;
        int y_nose = mLandmarks[30].y - mLandmarks[27].y;
        mDistanceNose = Math.sqrt( Math.pow(x_nose,2) + Math.pow(y_nose,2) );
    }

    /**
     * Passes the source's own arrays rather than copies, so both shapes share the same point
     * objects, and the derived measures are recomputed from them.
     */
    public DetectedFaceShape(DetectedFaceShape detectedFaceShape)
    {
        this(detectedFaceShape.getFaceRect(), detectedFaceShape.getLandmarks());
        this.isOnExpression=detectedFaceShape.isOnExpression;
    }

    public Point getLandmarkPoint(int index)
    {
        return mLandmarks[index];
    }

    /**
     * Replacing the points or the rectangle does not recompute the distances or the angle; they
     * keep their values from construction.
     */
    public void setlandmarkPoints(Point[] landmarkPoints) {
        this.mLandmarks =landmarkPoints;
    }

    public void setFaceRect(long[] faceRect) {
        this.mFaceRect = faceRect;
    }

    public Point[] getLandmarks() {
        return mLandmarks;
    }

    public long[] getFaceRect() {
        return mFaceRect;
    }

    public double getEyeAngle() {
        return mAngleBetweenEyes;
    }

    public double distanceBetweenEyes() {
        return mDistanceBetweenEyes;
    }

    public double distanceNose() {
        return mDistanceNose;
    }


}
