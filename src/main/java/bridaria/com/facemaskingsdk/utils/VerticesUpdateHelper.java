/*
 * Fills an interleaved vertex array for a face-mask mesh from a detected face shape. The first 68
 * vertices copy the landmark positions, with y flipped against the screen height. The next 24 are
 * mask corners placed around landmark 36: their stored offsets are scaled by how the live eye
 * distance and nose length compare with the mask's, then rotated by the eye-angle difference.
 * setFaceMaskProperty must be called before updateShapeVertices.
 */
package bridaria.com.facemaskingsdk.utils;

import android.graphics.Point;

import bridaria.com.facemaskingsdk.datamodel.DetectedFaceShape;
import bridaria.com.facemaskingsdk.datamodel.MaskProperty;
import bridaria.com.facemaskingsdk.datamodel.Orientation;

public class VerticesUpdateHelper {
    private MaskProperty maskProperty;

    public void setFaceMaskProperty(MaskProperty maskProperty) {
        this.maskProperty = maskProperty;
    }


    /**
     * vertices holds three floats per vertex and needs at least 92*3 = 276 entries. Only x and y
     * are written, so the third value of each triple keeps whatever the caller stored.
     */
    public void updateShapeVertices(DetectedFaceShape faceShape, float screenHeight, Orientation orientation, float[] vertices) {
        Point landmarkPoint;
        int verticesIndex = 0;
        for (int i = 0; i < 68; i++) {
            verticesIndex = i * 3;
            landmarkPoint = faceShape.getLandmarkPoint(i);
            vertices[verticesIndex] = landmarkPoint.x;
            vertices[verticesIndex + 1] = screenHeight - landmarkPoint.y;
        }
        //reference points for scaling
        Point rightEye = faceShape.getLandmarkPoint(36);
        Point leftEye = faceShape.getLandmarkPoint(45);
        Point chin = faceShape.getLandmarkPoint(8);
        Point noseTip = faceShape.getLandmarkPoint(33);
        Point noseBridge = faceShape.getLandmarkPoint(27);

        // This is the ratio of live to mask eye spacing: eyes 100 pixels apart against an
        // mEyesDistance of 50 give 2, which doubles every corner offset along x.
        float eyeScaleFactorX = (float) (findDistance(rightEye.x,rightEye.y,leftEye.x,leftEye.y)/maskProperty.mEyesDistance);
        float eyeScaleFactorYforTop5Corners = (float) (findDistance(noseTip.x,noseTip.y,noseBridge.x,noseBridge.y)/maskProperty.mNoseLength);
        //the y axis is reversed for PotraitDown and LandscapeUp
        int orientationDepSign = (orientation == Orientation.PotraitDown || orientation == Orientation.LandscapeUp) ? -1 :1;

        // Math.sin and Math.cos take radians, so this difference is used as an angle in radians.
        double angleFromXaxis = (maskProperty.mEyesAngle - faceShape.getEyeAngle()) * orientationDepSign;

        int verticesIndexStart = 68;
        int verticesIndexEnd = verticesIndexStart+24;
        for (int i = verticesIndexStart; i < verticesIndexEnd; i++) {

            updateCornerVertex(faceShape, i, screenHeight, eyeScaleFactorX, eyeScaleFactorYforTop5Corners, angleFromXaxis, orientationDepSign, vertices);
        }
    }


    private void updateCornerVertex(DetectedFaceShape newShape, int verticesIndex, float screenHeight, float eyeScaleFactorX, float eyeScaleFactorYforTop5Corners,  double angle, int orientationDepSign, float[] mVertices){
        int i = verticesIndex-68;

        float scaledX = eyeScaleFactorX * maskProperty.mCornerPointPositionsFromLeftEye[i].x;
        float scaledY = eyeScaleFactorYforTop5Corners * maskProperty.mCornerPointPositionsFromLeftEye[i].y;

        // The scaled offset is rotated by -angle in standard axes; at angle 0 it is unchanged.
        float rotatedX = (float) (scaledY * Math.sin(angle) + scaledX * Math.cos(angle));
        float rotatedY = (float) (scaledY * Math.cos(angle) - scaledX * Math.sin(angle));

        int actualIndex = (verticesIndex*3);
        Point rightEye = newShape.getLandmarkPoint(36);

        mVertices[actualIndex] = rightEye.x + rotatedX;
        // Subtracting from screenHeight flips y as for the landmarks, and the sign reverses the
        // offset for the orientations whose y axis is reversed.
        mVertices[actualIndex + 1] = screenHeight - rightEye.y - orientationDepSign * rotatedY;
    }

    private double findDistance(float x1, float y1, float x2, float y2){
        // Returns the Euclidean distance between the two points.
        return Math.sqrt(Math.pow((x1-x2),2) + Math.pow(y1-y2,2));
    }
}
