/*
 * Runs the camera side: startCamera picks the first front-facing camera, or camera 0 when none
 * faces front, opens it, records the preview size and frame orientation, and starts a preview
 * whose frames reach the SDK through onPreviewFrame. The SDK is told which camera is in use when
 * it is set or when the camera opens, whichever comes later. onResume and onPause open and release
 * the camera; onDestroy also releases the off-screen texture.
 */
package com.bridaria.ringstudio;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.Surface;
import android.view.WindowManager;

import bridaria.com.facemaskingsdk.FaceMasking;
import bridaria.com.facemaskingsdk.datamodel.CameraData;
import bridaria.com.facemaskingsdk.datamodel.Orientation;

import java.io.IOException;

/**
 * Opens the camera (the front one where there is one) and hands every preview frame to the SDK
 * with the Orientation that turns it upright. The preview goes to an off-screen texture: the SDK
 * draws the frames itself.
 */
public class CameraDataSource implements Camera.PreviewCallback {
    private Context context;
    private Camera camera;
    private int cameraId;
    private Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
    private SurfaceTexture surfaceTexture;
    private FaceMasking faceMasking;
    private Orientation orientation = Orientation.PotraitUp;
    private int previewWidth, previewHeight;

    public CameraDataSource(Context context) {
        this.context = context;
    }

    /**
     * Does nothing without a camera or when one is already open.
     */
    public void startCamera() {
        if (camera != null || Camera.getNumberOfCameras() == 0) {
            return;
        }
        // Used when no camera faces front.
        cameraId = 0;
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                cameraId = i;
                break;
            }
        }
        // Reloads the chosen camera's info, because the loop leaves cameraInfo holding the last
        // camera it looked at.
        Camera.getCameraInfo(cameraId, cameraInfo);
        camera = Camera.open(cameraId);
        Camera.Size size = camera.getParameters().getPreviewSize();
        previewWidth = size.width;
        previewHeight = size.height;
        // Read once per start, so turning the display while the camera is open keeps the old
        // Orientation until the next start.
        orientation = frameOrientation();
        try {
            if (surfaceTexture == null) {
                // With texture name 0 and no updateTexImage call, this texture only gives the
                // preview somewhere to go; frames are read from the callback.
                surfaceTexture = new SurfaceTexture(0);
            }
            camera.setPreviewTexture(surfaceTexture);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Set before startPreview so the first frame already reaches onPreviewFrame.
        camera.setPreviewCallback(this);
        camera.startPreview();
        if (faceMasking != null) {
            faceMasking.changeCameraOrientation(cameraCode());
        }
    }

    /**
     * The clockwise turn the frame needs for the display's rotation, as the camera documents it.
     */
    private Orientation frameOrientation() {
        int rotation = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        int degrees = rotation == Surface.ROTATION_90 ? 90 : rotation == Surface.ROTATION_180 ? 180 : rotation == Surface.ROTATION_270 ? 270 : 0;
        // Front cameras add the display rotation and back cameras subtract it, with 360 added to
        // keep the result non-negative. E.g. front sensor 270 at display 90 gives (270+90)%360 =
        // 0; back sensor 90 at display 270 gives (90-270+360)%360 = 180.
        int turn = cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
                ? (cameraInfo.orientation + degrees) % 360 : (cameraInfo.orientation - degrees + 360) % 360;
        for (Orientation o : Orientation.values()) {
            if (o.value() == turn) {
                return o;
            }
        }
        // Reached only when no Orientation value equals turn.
        return Orientation.PotraitUp;
    }

    /**
     * A back camera mounted upside down (sensor turned 270) is the Nexus 5X case.
     */
    private int cameraCode() {
        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return CameraData.frontCamera;
        }
        // Any other back mounting, 90 included, gives backCamera.
        return cameraInfo.orientation == 270 ? CameraData.nexus5XCamera : CameraData.backCamera;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Runs on the camera's callback thread; data is a preview frame in the camera's default
        // NV21 format.
        if (faceMasking != null && data != null) {
            faceMasking.drawFaceMaskForSampleBuffer(data, orientation);
        }
    }

    public int getPreviewWidth() {
        return previewWidth;
    }

    public int getPreviewHeight() {
        return previewHeight;
    }

    public void setFaceMaskingSdk(FaceMasking faceMasking) {
        this.faceMasking = faceMasking;
        // If the camera is already open the SDK learns the camera now; otherwise startCamera tells
        // it after opening.
        if (camera != null) {
            faceMasking.changeCameraOrientation(cameraCode());
        }
    }

    public void onResume() {
        startCamera();
    }

    public void onPause() {
        releaseCamera();
    }

    public void onDestroy() {
        releaseCamera();
        if (surfaceTexture != null) {
            surfaceTexture.release();
            // Nulled so a later startCamera builds a new texture instead of reusing a released
            // one.
            surfaceTexture = null;
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            // The callback is cleared first so no frame reaches the SDK while the camera is
            // stopping.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
