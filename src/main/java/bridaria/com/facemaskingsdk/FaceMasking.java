/*
 * Runs camera frames through native face-landmark detection and draws a selected mask, filter,
 * watermark and frame over the preview, then captures stills or video with the same renderer. Call
 * the constructor first, then initFaceMaskingLibrary and then deserializeFaceDetectionXmls.
 * drawFaceMaskForSampleBuffer is then called once per frame. Until the native models are loaded
 * and a mask is set through setMaskInfo, each frame is only previewed. captureVideo and
 * finishVideoCapture drive the encoder. Its result comes back through VideoCaptureListenerImp,
 * which places the file, merges audio if a Uri was set, and tells the VideoSaveListener. Set that
 * listener before capturing, because every failure path calls it.
 */
package bridaria.com.facemaskingsdk;

import android.content.Context;
import android.graphics.Point;
import android.net.Uri;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.ViewGroup;

import bridaria.com.facemaskingsdk.capture.AudioVedioMerger;
import bridaria.com.facemaskingsdk.capture.MaskImageCapture;
import bridaria.com.facemaskingsdk.capture.MaskVideoCapture;
import bridaria.com.facemaskingsdk.datamodel.BannerItem;
import bridaria.com.facemaskingsdk.datamodel.DetectedFaceShape;
import bridaria.com.facemaskingsdk.datamodel.FaceMaskItem;
import bridaria.com.facemaskingsdk.datamodel.Orientation;
import bridaria.com.facemaskingsdk.gesture.GestureDetection;
import bridaria.com.facemaskingsdk.jni_bridge.FaceMasking_JNI;
import bridaria.com.facemaskingsdk.jni_bridge.full_object_detection;
import bridaria.com.facemaskingsdk.logger.SDKLoggerConfig;
import bridaria.com.facemaskingsdk.render.FDRenderer;
import bridaria.com.facemaskingsdk.render.ImageFilterType;
import bridaria.com.facemaskingsdk.utils.AppUtils;
import bridaria.com.facemaskingsdk.utils.Constants;
import bridaria.com.facemaskingsdk.utils.FaceShapeChangeChecker;
import bridaria.com.facemaskingsdk.utils.FileUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Calendar;

import ringid.com.facemaskingsdk.R;

public class FaceMasking {
    private static String TAG = "FaceMasking";
    MaskImageCapture maskImageCapture;
    /**
     * Holds the deserialized flag that gates detection. disposeFaceMaskingJni sets this field to
     * null, so after that no method that reads it may be called.
     */
    private FaceMasking_JNI faceMasking_jni = new FaceMasking_JNI();
    private Context context;
    /**
     * Core count is passed to native detection on every frame.
     */
    private int coreNumber;
    private FDRenderer fdRenderer;
    /**
     * Frame size used to crop each buffer before detection and to size the renderer.
     */
    private int previewWidth, previewHeight;
    /**
     * These two accumulate per-frame processing time and a frame count, and both reset once the
     * total reaches one second.
     */
    private double totalTime = 0;
    private File mCascadeFile;
    private FaceMaskItem faceMaskItem;
    int frameCount = 0;
    private int count = 0;
    /**
     * An empty value means the save callback falls back to an app-named folder under the public
     * DCIM directory.
     */
    private String videoSavePath = "";
    private VideoSaveListener videoSaveListener;
    private ImageSaveListener imageSaveListener;
    private AudioVedioMerger audioVedioMerger;
    private GestureDetection gestureDetection;
    private Uri audioUri;
    /**
     * When true at save time, a finished recording is discarded instead of delivered.
     */
    public boolean isCancelVideo = false;
    private MaskVideoCapture maskVideoCapture;
    private FaceShapeChangeChecker faceShapeChangeChecker;
    /**
     * Blocks a second captureVideo. It is cleared only by the capture listener's callbacks, not by
     * finishVideoCapture.
     */
    private boolean isCaptureSessionOnGoing = false;

    /**
     * No renderer or capture objects exist yet, so initFaceMaskingLibrary must run before drawing,
     * capturing or changing orientation.
     */
    public FaceMasking(Context context) {
        this.context = context;
        coreNumber = FileUtils.getNumberOfCores();
        audioVedioMerger = new AudioVedioMerger(context);
        gestureDetection = new GestureDetection(context);
        faceShapeChangeChecker = new FaceShapeChangeChecker();
    }

    /**
     * This method setup renderer for android rendering for both preview and final capture purpose
     *
     * @param parentView
     * @param previewWidth
     * @param previewHeight
     */
    public void initFaceMaskingLibrary(ViewGroup parentView, int previewWidth, int previewHeight) {

        this.previewHeight = previewHeight;
        this.previewWidth = previewWidth;
        // Both capture objects share the renderer's image renderer, so stills and video record
        // exactly what the preview draws. Calling this again replaces all three.
        fdRenderer = new FDRenderer(context, parentView, previewWidth, previewHeight);
        maskVideoCapture = new MaskVideoCapture(fdRenderer.getImageRenderer(), context);
        maskVideoCapture.setVideoCaptureListener(new VideoCaptureListenerImp());
        maskImageCapture = new MaskImageCapture(fdRenderer.getImageRenderer(), context);
        maskImageCapture.setImageCaptureListener(new ImageCaptureListenerImp());
    }

    /**
     * sets face shape model and face cascade xml in the native library
     */
    public void deserializeFaceDetectionXmls() {
        File faceShapeModelFile = new File(Constants.getFaceShapeModelPath(context));
        // Nothing happens when the shape model file is absent, and the deserialized flag is not
        // set here.
        if (faceShapeModelFile.exists()) {
            // The cascade ships as a raw resource, but native loading takes a file path, so it is
            // first copied into a private app directory.
            InputStream cascadeInputStream = context.getResources().openRawResource(R.raw.haarcascade_frontalface_alt2);
            String faceShapeModelPath = Constants.getFaceShapeModelPath(context);
            FileOutputStream os = null;
            try {
                File cascadeDir = context.getDir("cascade", Context.MODE_PRIVATE);
                mCascadeFile = new File(cascadeDir, "haarcascade_frontalface_alt2.xml");
                os = new FileOutputStream(mCascadeFile);

                byte[] buffer = new byte[4096];
                int bytesRead;
                while ((bytesRead = cascadeInputStream.read(buffer)) != -1) {
                    os.write(buffer, 0, bytesRead);
                }
                // Closed before deserializing so the copy is complete on disk. The finally block
                // repeats the close only to cover the exception path.
                cascadeInputStream.close();
                os.close();
                // The deserialized flag gates all detection in drawFaceMaskForSampleBuffer. If
                // this call is skipped or throws, frames are only previewed.
                faceMasking_jni.deserialized = faceMasking_jni.deserialize(faceShapeModelPath, mCascadeFile.getAbsolutePath());
                // Native loading has already read the cascade file, so the file and then its
                // directory are deleted.
                mCascadeFile.delete();
                cascadeDir.delete();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                closeQuietly(cascadeInputStream);
                closeQuietly(os);
            }
        }
    }

    public boolean isFaceMaskingDeserialized() {
        return faceMasking_jni.deserialized;
    }

    /**
     * this method gets the face landmarks from the native library and draws the mask on screen considering
     * orientation
     *
     * @param imageBuf
     * @param orientation
     */
    public void drawFaceMaskForSampleBuffer(final byte[] imageBuf, Orientation orientation) {
        // Both the loaded models and a selected mask are needed. With either missing, the else
        // branch draws the plain preview.
        if (faceMasking_jni.deserialized && faceMaskItem != null) {
            long startTime = System.nanoTime();
            // Only the first previewWidth*previewHeight bytes go to detection. For a 640x480
            // preview that is 307200 bytes, and a shorter buffer is padded with zeros by
            // copyOfRange.
            byte[] imgData = Arrays.copyOfRange(imageBuf, 0, previewHeight * previewWidth);
            full_object_detection fod = faceMasking_jni.getFullObjectDetection(imgData, previewWidth, previewHeight, orientation.value(), coreNumber);

            // Zero parts means no face was found, so the mask is switched off and only the preview
            // is drawn.
            if (fod.num_parts() > 0) {
                fdRenderer.setMaskDrawOn();
                // Both arrays hold 68 slots, so detection must report at most 68 parts. Slots past
                // num_parts stay null.
                Point landmarkPoints[] = new Point[68];
                // A second set of Point objects, so the shape sent to the renderer does not share
                // points with detectedFaceShape.
                Point landmarkPointsCopy[] = new Point[68];

                for (int i = 0; i < fod.num_parts(); i++) {
                    landmarkPoints[i] = new Point();
                    landmarkPoints[i].x = (int) fod.part(i)[0];
                    landmarkPoints[i].y = (int) fod.part(i)[1];

                    landmarkPointsCopy[i] = new Point();
                    landmarkPointsCopy[i].x = (int) fod.part(i)[0];
                    landmarkPointsCopy[i].y = (int) fod.part(i)[1];
                }
                DetectedFaceShape detectedFaceShape = new DetectedFaceShape(fod.rectangle(), landmarkPoints);
                // The flag turns true only when the mask's expression type matches the gesture
                // seen in this frame's landmarks.
                detectedFaceShape.isOnExpression = false;
                if (faceMaskItem.getExpressionType() == FaceMaskItem.ExpressionType.MOUTH_OPEN) {
                    boolean openMouth = gestureDetection.openMouth(landmarkPoints);
                    if (openMouth) {
                        detectedFaceShape.isOnExpression = true;
                    }
                } else if (faceMaskItem.getExpressionType() == FaceMaskItem.ExpressionType.EYE_BLINK) {
                    boolean eyeBlink = gestureDetection.detectEyeBlink(landmarkPoints);
                    if (eyeBlink) {
                        detectedFaceShape.isOnExpression = true;
                    }
                }
                //drawing pic in GL view
                fdRenderer.drawPreview(imageBuf);

                // When this returns false, no new shape is sent this frame. setMaskInfo
                // invalidates the checker so the first frame after a mask change is compared
                // fresh.
                if (faceShapeChangeChecker.shouldUpdateFaceShape(detectedFaceShape)) {
                    DetectedFaceShape faceShapeCopy = new DetectedFaceShape(detectedFaceShape);
                    faceShapeCopy.setlandmarkPoints(landmarkPointsCopy);
                    faceShapeCopy.setFaceRect(fod.rectangle());
                    fdRenderer.drawMask(faceShapeCopy, orientation);
                }
            } else {
                fdRenderer.setMaskDrawOff();
                fdRenderer.drawPreview(imageBuf);

            }
            // One render request per frame on every branch.
            fdRenderer.requestRender();

            long endTime = System.nanoTime();
            // Nanoseconds to milliseconds, for example 16,500,000 ns becomes 16.5 ms.
            double timeTaken = (endTime - startTime) / 1000000.0;
            totalTime += timeTaken;
            count++;

            // With frames taking 17 ms each, the 59th frame brings the total to 1003 ms and both
            // counters reset.
            if (totalTime >= 1000) {
                totalTime = 0;
                count = 0;
            }

            // Native detection results are released every frame. This is done only here because
            // only this branch creates one.
            fod.dispose();
        } else {
            fdRenderer.setMaskDrawOff();
            fdRenderer.drawPreview(imageBuf);
            fdRenderer.requestRender();
        }
    }

    /**
     * call dispose method of FaceMasking_JNI.class to disposed memory for native methods
     */
    public void disposeFaceMaskingJni() {
        // The cancel flag makes any pending save discard its file. Native memory is freed only if
        // it was loaded.
        isCancelVideo = true;
        if (faceMasking_jni.deserialized) {
            faceMasking_jni.dispose();
        }
        faceMasking_jni = null;
        maskVideoCapture.destroy();

    }

    public void cancelVideoCapture() {
        // If the capture listener's onSuccess then arrives, it skips saving and only deletes the
        // temporary recording.
        isCancelVideo = true;
        maskVideoCapture.stop();
    }

    public void captureImage() {
        // The result reaches imageSaveListener through ImageCaptureListenerImp.
        maskImageCapture.captureImage();
    }

    /**
     * start video encoding session
     */
    public void captureVideo() {
        if (isCaptureSessionOnGoing) {
            SDKLoggerConfig.logD(TAG, "A video session is already on going");
        } else {
            try {
                // Cleared before starting so an earlier cancel does not discard this recording.
                isCancelVideo = false;
                maskVideoCapture.initializeEncoder();
                maskVideoCapture.start();
                // Set only after start succeeds. On an exception the session stays off and the
                // failure goes to videoSaveListener.
                isCaptureSessionOnGoing = true;
            } catch (Exception e) {
                videoSaveListener.onFailure(new Exception(e.getMessage(), e.getCause()));
            }
        }
    }

    /**
     * used to finish video encoding session
     * you have to call this method after calling capture video.
     * onSuccess and onFailure of VideoSaveListener will be called depending on result
     */
    public void finishVideoCapture() {
        // Stop is sent only when a session is running and the encoder is ready. Otherwise the call
        // is just logged and the session stays open.
        if (!isCaptureSessionOnGoing) {
            SDKLoggerConfig.logD(TAG, "No video session is on going");
        } else if (!maskVideoCapture.isReady()) {
            SDKLoggerConfig.logD(TAG, "Video encoder haven't finished initialization");

        } else {
            maskVideoCapture.stop();
        }

    }

    /**
     * internal method for copying captured video to the save location; a failed copy is thrown on
     *
     * @param inputPath
     * @param outputPath
     */
    private void moveFile(String inputPath, String outputPath) throws IOException {

        // Copies rather than moves. The caller's finally block deletes the source.
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(inputPath);
            out = new FileOutputStream(outputPath);

            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            // Streams are nulled after a successful close so closeQuietly in finally skips them.
            in.close();
            in = null;

            // write the output file
            out.flush();
            out.close();
            out = null;

        } catch (FileNotFoundException fnfe1) {
            Log.e("tag", fnfe1.getMessage());
            throw fnfe1;
        } catch (Exception e) {
            Log.e("tag", "" + e.getMessage());
            throw e;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }

    }

    /**
     * Accepts null and swallows close errors after printing them.
     */
    private static void closeQuietly(Closeable stream) {
        try {
            if (stream != null) {
                stream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void setVideoSaveDirectory(String filePath) {
        // The directory is created if missing, and the path is used for later saves.
        File appVideoFolder = new File(filePath);
        if (!appVideoFolder.exists()) {
            appVideoFolder.mkdirs();
        }
        videoSavePath = appVideoFolder.getPath();

    }

    /**
     * Forwarded to video capture only if initFaceMaskingLibrary has run. The stored Uri is still
     * used for merging at save time.
     */
    public void setAudioPath(@NonNull Uri audioPath) {
        audioUri = audioPath;
        if (maskVideoCapture != null) {
            maskVideoCapture.setAudioPath(audioUri);
        }
    }

    /**
     * Setting image filter.
     *
     * @param imageFilterType
     */
    public void setFilter(ImageFilterType imageFilterType) {
        // Before initFaceMaskingLibrary, filter, watermark, mask and frame settings are not passed
        // to the renderer.
        if (fdRenderer != null) {
            fdRenderer.setFilter(imageFilterType);

        }
    }

    public void drawWaterMark(BannerItem bannerItem) {
        if (fdRenderer != null) {
            fdRenderer.setWaterMarkItem(bannerItem);
        }
    }

    public void setMaskInfo(FaceMaskItem faceMaskItem) {
        // Reset first so the checker does not compare the next face with a shape from the previous
        // mask.
        faceShapeChangeChecker.invalidatePreviousShape();
        this.faceMaskItem = faceMaskItem;
        // A null mask is not forwarded to the renderer. It only makes drawFaceMaskForSampleBuffer
        // fall back to preview-only.
        if (faceMaskItem != null && fdRenderer != null) {
            fdRenderer.setMaskInfo(faceMaskItem);

        }
    }

    public void setFrameItem(BannerItem bannerItem) {
        if (fdRenderer != null) {
            // A null bannerItem is passed through, and callers use that to clear the frame.
            fdRenderer.setFrameItem(bannerItem);
        }
    }

    public void setVideoSaveListener(VideoSaveListener videoSaveListener) {
        this.videoSaveListener = videoSaveListener;
    }

    /**
     * Receives the saved video path or any capture or save failure.
     */
    public interface VideoSaveListener {
        void onSuccess(String path);

        void onFailure(Exception exception);
    }

    public void changeCameraOrientation(int orientation) {

        // No null check here, so initFaceMaskingLibrary must have run.
        fdRenderer.changeCameraOrientation(orientation);
    }

    public void setImageSaveListener(ImageSaveListener imageSaveListener) {
        this.imageSaveListener = imageSaveListener;
    }

    public interface ImageSaveListener {
        void onSuccess(String path);

        void onFailure(String error);
    }

    /**
     * Turns the encoder's temporary file into the final saved video.
     */
    private class VideoCaptureListenerImp implements MaskVideoCapture.VideoCaptureListener {

        @Override
        public void onSuccess(String filePath) {

            if (videoSavePath.isEmpty()) {
                String folder_main = AppUtils.getApplicationName(context);
                File f = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), folder_main);
                if (!f.exists()) {
                    f.mkdirs();
                }
                videoSavePath = f.getPath();
            }
            Calendar c = Calendar.getInstance();
            // Calendar.MONTH is zero-based and no fields are padded, so month index 2 and day 7
            // add "27". The millisecond suffix keeps names distinct.
            String fileName = "/VID_" + c.get(Calendar.YEAR) + c.get(Calendar.MONTH) + c.get(Calendar.DATE) + "_" + System.currentTimeMillis() + ".mp4";
            String tempVideoSavePath = videoSavePath + fileName;

            try {
                if (!isCancelVideo) {

                    // With an audio Uri the merger writes the target. Without one, the raw
                    // recording is copied there.
                    if (audioUri != null) {
                        audioVedioMerger.mergeAudioWithCapturedVideo(audioUri, tempVideoSavePath);
                    } else {
                        moveFile(filePath, tempVideoSavePath);
                    }

                    videoSaveListener.onSuccess(tempVideoSavePath);
                }
                // Cleared whether the video was delivered or cancelled, so a new session can
                // begin.
                isCaptureSessionOnGoing = false;
            } catch (IOException e) {
                isCaptureSessionOnGoing = false;
                // A partial output is removed before reporting failure.
                File file = new File(tempVideoSavePath);
                file.delete();
                videoSaveListener.onFailure(new Exception("Unable to save video"));
                e.printStackTrace();
            } finally {
                // The temporary recording is deleted in every case, including cancelled captures.
                File file = new File(filePath);
                file.delete();
            }
        }

        @Override
        public void onFailure(VideoCaptureException e) {
            isCaptureSessionOnGoing = false;
            videoSaveListener.onFailure(new Exception(e.getMessage(), e.getCause()));
        }

    }

    /**
     * Forwards results to imageSaveListener. A failure always reports the fixed text "capture
     * problem" and drops the callback's argument.
     */
    private class ImageCaptureListenerImp implements MaskImageCapture.ImageCaptureListener {

        @Override
        public void onSuccess(String path) {
            imageSaveListener.onSuccess(path);
        }

        @Override
        public void onFailure(String path) {

            imageSaveListener.onFailure("capture problem");
        }
    }
}
