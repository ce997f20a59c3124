/*
 * Decides whether a newly detected face shape differs enough from the last accepted one to be
 * applied. shouldUpdateFaceShape runs the comparison and stores the new shape as the reference
 * only when the comparison passes. Small jitter is therefore measured against the last accepted
 * shape, not the previous frame, so slow drift is caught once it adds up. invalidatePreviousShape
 * clears the reference, so the next call accepts any shape.
 */
package bridaria.com.facemaskingsdk.utils;

import bridaria.com.facemaskingsdk.datamodel.DetectedFaceShape;

public class FaceShapeChangeChecker {
    private long [] mFaceRect;
    private DetectedFaceShape mFaceShape;
    /**
     * The pixel tolerance is recomputed from each new shape before any landmark is compared, so
     * landmarkMovedSignificantly relies on faceShapeChangedSignificantly setting it first.
     */
    private int mThreshhold= 0;

    public void invalidatePreviousShape(){
        mFaceShape = null;
    }
    public boolean shouldUpdateFaceShape(DetectedFaceShape faceShape){
        boolean faceShapeUpdated = false;

        if(faceShapeChangedSignificantly(faceShape)){
            faceShapeUpdated = true;
            mFaceShape = faceShape;
        }

        return faceShapeUpdated;
    }

    private boolean faceShapeChangedSignificantly(DetectedFaceShape faceShape){
        boolean faceShapeChangedSignificantly= false;
        mFaceRect = faceShape.getFaceRect();
        // The tolerance is 1.5% of the rectangle width, truncated: a 200-pixel-wide face gives 3,
        // and any width under 67 gives 0, so even a one-pixel move counts.
        mThreshhold = (int)(Math.abs(mFaceRect[2] - mFaceRect[0]) * .015);

        // With no reference, the new shape is always accepted; this also keeps
        // landmarkMovedSignificantly from reading a null reference.
        if(mFaceShape == null){
            faceShapeChangedSignificantly = true;
        }
        if(!faceShapeChangedSignificantly){
            // Within each group every listed landmark must move, and any one group moving is
            // enough to report a change.
            faceShapeChangedSignificantly = landmarkMovedSignificantly(faceShape,37) && landmarkMovedSignificantly(faceShape,38) || faceShapeChangedSignificantly;
            faceShapeChangedSignificantly = landmarkMovedSignificantly(faceShape,40) && landmarkMovedSignificantly(faceShape,41) || faceShapeChangedSignificantly;
            faceShapeChangedSignificantly = landmarkMovedSignificantly(faceShape,43) && landmarkMovedSignificantly(faceShape,44) || faceShapeChangedSignificantly;
            faceShapeChangedSignificantly = landmarkMovedSignificantly(faceShape,46) && landmarkMovedSignificantly(faceShape,47) || faceShapeChangedSignificantly;

            faceShapeChangedSignificantly = landmarkMovedSignificantly(faceShape,49) && landmarkMovedSignificantly(faceShape,50) && landmarkMovedSignificantly(faceShape,51)
                    && landmarkMovedSignificantly(faceShape,52) && landmarkMovedSignificantly(faceShape,53) ||
                    faceShapeChangedSignificantly;

            faceShapeChangedSignificantly = landmarkMovedSignificantly(faceShape,55) && landmarkMovedSignificantly(faceShape,56) && landmarkMovedSignificantly(faceShape,57)
                    && landmarkMovedSignificantly(faceShape,58) && landmarkMovedSignificantly(faceShape,59) ||
                    faceShapeChangedSignificantly;

            faceShapeChangedSignificantly = landmarkMovedSignificantly(faceShape,19) && landmarkMovedSignificantly(faceShape,20)  ||
                    faceShapeChangedSignificantly;

            faceShapeChangedSignificantly = landmarkMovedSignificantly(faceShape,23) && landmarkMovedSignificantly(faceShape,24)  ||
                    faceShapeChangedSignificantly;
        }

        return faceShapeChangedSignificantly;
    }

    private boolean landmarkMovedSignificantly(DetectedFaceShape newShape, int landmarkIndex){
        // A landmark has moved when its x or its y shifts by strictly more than the tolerance.
        return Math.abs(mFaceShape.getLandmarkPoint(landmarkIndex).x - newShape.getLandmarkPoint(landmarkIndex).x) > mThreshhold ||
                Math.abs(mFaceShape.getLandmarkPoint(landmarkIndex).y - newShape.getLandmarkPoint(landmarkIndex).y) > mThreshhold;
    }
}
