/*
 * Runs the camera recording screen: it asks for storage and camera permission, starts the camera
 * preview, attaches the face masking library to it, and copies the face shape model in the
 * background before the library deserializes its detection data. MainActivityPresenter drives the
 * visibility of bars, panels, spinner and buttons through the MainView methods. Mask, frame and
 * effect picks from the three horizontal lists and the toolbar clicks are forwarded to the
 * presenter. The capture button takes a photo on a tap and records video on a long press,
 * coordinated by the startCapture, videoCapture, imageCapture and canStopVideoCapture flags and
 * the HoldToLoadLayout ring, whose filling ends the clip. Songs picked in SongListActivity set the
 * audio track and the ring's duration, and saved files are scanned into the media store and handed
 * to ShareActivity.
 */
package com.bridaria.ringstudio.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bridaria.ringstudio.CameraDataSource;
import com.bridaria.ringstudio.Frame.FrameItem;
import com.bridaria.ringstudio.Frame.FrameSelectionAdapter;
import com.bridaria.ringstudio.MaskDtoCollection;
import com.bridaria.ringstudio.MaskItem;
import com.bridaria.ringstudio.R;
import com.bridaria.ringstudio.ShapePredictorMoveAsyncTask;
import com.bridaria.ringstudio.SongsDTOCollection;
import com.bridaria.ringstudio.adapter.MaskSelectionAdapter;
import com.bridaria.ringstudio.customview.HoldToLoadLayout;
import com.bridaria.ringstudio.effect.EffectItem;
import com.bridaria.ringstudio.effect.EffectSelectionAdapter;
import com.bridaria.ringstudio.presenter.MainActivityPresenter;
import com.bridaria.ringstudio.utils.ShapePredictorFileLoadHelper;
import com.bridaria.ringstudio.utils.Utilities;

import bridaria.com.facemaskingsdk.FaceMasking;
import bridaria.com.facemaskingsdk.datamodel.FaceMaskItem;
import bridaria.com.facemaskingsdk.utils.Constants;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends AppCompatActivity implements View.OnClickListener, HoldToLoadLayout.FillListener, MainActivityPresenter.MainView {
    /**
     * Request code sent with the song list intent and matched in onActivityResult to pick out its
     * result.
     */
    private final int RequestCodeForSongSelection = 201;
    /**
     * Starting height only; resetRecorder replaces it after layout with the measured ring height
     * plus 15, rounded up to an even number.
     */
    protected int recorderBtnHeight = 90;
    /**
     * Order matters: onRequestPermissionsResult reads grantResults[0] as storage and
     * grantResults[1] as camera.
     */
    private static String[] PERMISSIONS_REQ = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
    private static final int REQUEST_CODE_PERMISSION = 2;

    @BindView(R.id.frame_selection_panel_back_ib)
    ImageButton frameSelectionPanelBackIB;
    @BindView(R.id.frame_selection_panel_no_frame_ib)
    ImageButton frameSelectionPanelNoFrameIB;
    @BindView(R.id.frame_selection_panel_linear_layout)
    LinearLayout frameSelectionPanelLinearLayout;
    @BindView(R.id.frame_selection_panel_recycler_view)
    RecyclerView frameSelectionRecyclerView;
    @BindView(R.id.toolbar_effect_ib)
    ImageButton toolbarEffectIb;
    @BindView(R.id.toolbar_frame_ib)
    ImageButton toolbarFrameIb;
    @BindView(R.id.toolbar_mask_icon_ib)
    ImageButton toolbarMaskIb;
    @BindView(R.id.bottom_toolbar_frame_layout)
    FrameLayout toolbarFrameLayout;
    @BindView(R.id.bottom_control_panel_frame_layout)
    FrameLayout bottomControlPanelFrameLayout;
    @BindView(R.id.mask_selection_panel_back_ib)
    ImageButton maskSelectionPanelBackIb;
    @BindView(R.id.mask_selection_panel_recycler_view)
    RecyclerView maskSelectionRecyclerView;
    @BindView(R.id.mask_selection_panel_linear)
    LinearLayout maskSelectionPanelLinear;
    @BindView(R.id.effect_selection_panel_recycler_view)
    RecyclerView effectSelectinPanelRecyclerView;
    @BindView(R.id.effect_selection_panel_linear_layout)
    LinearLayout effectSelectionPanelLinearLayout;
    @BindView(R.id.effect_selection_panel_back_ib)
    ImageButton effectSelectionPanelBackIB;
    @BindView(R.id.effect_selection_panel_no_effect_ib)
    ImageButton effectSelectionPanelNoEffectIB;



    /**
     * Audio of the last picked song. It stays null until a song comes back from SongListActivity,
     * and the unmute branch restores audio only when it is set.
     */
    Uri uri = null;
    private static String TAG = "MainActivity";
    private HoldToLoadLayout recorderBtn;

    private RelativeLayout recorderBtn_container_root;
    private RelativeLayout relative_top_header;

    /**
     * Set by the model file load callbacks; it is one of the three conditions
     * deserializeFacemaskData needs.
     */
    private boolean isShapePredictorDatLoaded;
    /**
     * Latches to true on the first deserialization, so the detection data is read at most once per
     * activity.
     */
    private boolean isCameraAndFacemaskPrepeared;
    /**
     * Gates camera start, camera resume and the model copy; it is set in onCreate or after the
     * permission dialog.
     */
    private boolean isPermissionGranted;
    private CameraDataSource cameraDataSource;
    private TextView txtview_music_name;
    private TextView expressionLabel;
    private TextView txt_press_and_hold;
    private ImageButton muteMusic;
    /**
     * True once a running recording may be finished. destroyMediaProjection does nothing while it
     * is false, which is the case for the first 1.5 s after a long press.
     */
    private boolean canStopVideoCapture = false;

    /**
     * True while a recording is running or waiting for the ring to stop it; a long press starts
     * one only when this is false. It starts true, so nothing records until resetUi in onResume
     * clears it.
     */
    private boolean startCapture = true;
    /**
     * Set by a long press and cleared on release or when the ring fills; only a release with this
     * set tries to stop the recording.
     */
    private boolean videoCapture = false;
    /**
     * Set on each touch down and cleared by a long press, so a tap takes a photo but the click
     * that follows a long press does not.
     */
    private boolean imageCapture = false;
    private RelativeLayout spinner;
    /**
     * Mute state of the song audio; while true, the library's audio path is kept null even after a
     * new song is picked.
     */
    private boolean muteMusicActive = false;
    private String songName = "";
    /**
     * Timer that hides the expression label; startTimer and stopTimer replace or cancel it.
     */
    private Timer timer;

    private ShapePredictorFileLoadHelper shapePredictorFileLoadHelper;
    private MaskDtoCollection maskDtoCollection;
    private FaceMaskItem faceMaskItem;
    private VideoSaveListenerImp videoSaveListenerImp;
    private ImageSaveListenerImp imageSaveListenerImp;
    Handler uiHandler;
    FaceMasking faceMasking;
    private FrameLayout previewLayout;

    MaskSelectionAdapter maskSelectionAdapter;
    FrameSelectionAdapter frameSelectionAdapter;
    EffectSelectionAdapter effectSelectionAdapter;

    /**
     * Created with the field so the adapter listeners below can reach it; it receives its view and
     * the face masking library at the end of onCreate.
     */
    private MainActivityPresenter mainActivityPresenter = new MainActivityPresenter();
    private ImageView captureButton;

    /**
     * Forwards a tapped mask to the presenter and ignores null items.
     */
    private MaskSelectionAdapter.OnItemClickListener onMaskItemClickListener = new MaskSelectionAdapter.OnItemClickListener() {
        @Override
        public void onMaskItemClicked(MaskItem maskItem) {
            if (mainActivityPresenter != null && maskItem != null) {
                mainActivityPresenter.onMaskItemSelected(maskItem);
            }
        }
    };

    /**
     * Forwards a tapped frame to the presenter and ignores null items.
     */
    private FrameSelectionAdapter.OnItemClickListener onFrameItemClickListener = new FrameSelectionAdapter.OnItemClickListener() {
        @Override
        public void onFrameItemClicked(FrameItem frameItem) {
            if (mainActivityPresenter != null && frameItem != null) {
                mainActivityPresenter.onFrameItemSelected(frameItem);
            }
        }
    };

    /**
     * Forwards a tapped effect to the presenter and ignores null items.
     */
    private EffectSelectionAdapter.OnItemClickListener onEffectItemClickListener = new EffectSelectionAdapter.OnItemClickListener() {
        @Override
        public void onEffectItemClicked(EffectItem effectItem) {
            if (mainActivityPresenter != null && effectItem != null) {
                mainActivityPresenter.onEffectItemSelected(effectItem);
            }
        }
    };


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, as Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main_view);
        // Binds the annotated views and @OnClick handlers; the RecyclerView setup below uses these
        // bound fields, so this must come first.
        ButterKnife.bind(this);
        // Looks up the remaining views and wires the capture button; it needs the layout set
        // above.
        initUI();

        maskDtoCollection = new MaskDtoCollection();
        maskDtoCollection.loadMaskitem();

        cameraDataSource = new CameraDataSource(this);
        faceMasking = new FaceMasking(this);

        // From Lollipop on, permissions are checked at run time. If either is missing, a request
        // is sent and the camera start waits for onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            isPermissionGranted = verifyPermissions(this);
            if (isPermissionGranted) {
                cameraDataSource.startCamera();
                setFaceMasking();

            }

        } else {
            // Below Lollipop, no run-time check is made and the camera starts at once.
            isPermissionGranted = true;
            cameraDataSource.startCamera();
            setFaceMasking();

        }

        // The save listeners are registered whether or not permission has been granted yet.
        videoSaveListenerImp = new VideoSaveListenerImp();
        faceMasking.setVideoSaveListener(videoSaveListenerImp);

        imageSaveListenerImp = new ImageSaveListenerImp();
        faceMasking.setImageSaveListener(imageSaveListenerImp);



        // Copies the model file only when permission is already granted; otherwise
        // onRequestPermissionsResult calls this after the grant.
        moveAndDeserializeFacemaskData();

        // Main thread handler used by the long press to post the 1.5 s delay that arms
        // canStopVideoCapture. It is created after initUI, but it is only read when the button is
        // long pressed.
        uiHandler = new Handler(Looper.getMainLooper());

        setUpMaskSelectionRecyclerView();
        setUpFrameSelectionRecyclerView();
        setUpEffectSelectionRecyclerView();

        // The presenter is wired last, after the adapters exist, so any lists it pushes through
        // addMaskItemsData, addFrameItemsData or addEffectItemsData land in adapters that are
        // ready.
        mainActivityPresenter.setView(this);
        mainActivityPresenter.setFaceMasking(faceMasking);
        mainActivityPresenter.initialize();
    }


    /**
     * Passes the preview layout and the camera's preview size to the library, then registers the
     * library with the camera data source. Both permission paths call this only after startCamera.
     */
    void setFaceMasking() {
        faceMasking.initFaceMaskingLibrary(previewLayout, cameraDataSource.getPreviewWidth(), cameraDataSource.getPreviewHeight());
        cameraDataSource.setFaceMaskingSdk(faceMasking);
    }

    /**
     * Copies the face shape model to the library's model path on a background AsyncTask;
     * FileLOadListenerImp then marks it loaded and triggers deserialization.
     */
    void moveAndDeserializeFacemaskData() {
        if (isPermissionGranted) {
            shapePredictorFileLoadHelper = new ShapePredictorFileLoadHelper(this, Constants.getFaceShapeModelPath(this));
            shapePredictorFileLoadHelper.setFileLoadListener(new FileLOadListenerImp());
            new ShapePredictorMoveAsyncTask(shapePredictorFileLoadHelper).execute();

        }
    }

    /**
     * The mask list scrolls horizontally, and its taps go to onMaskItemClickListener; its items
     * arrive later through addMaskItemsData.
     */
    void setUpMaskSelectionRecyclerView() {
        maskSelectionAdapter = new MaskSelectionAdapter();
        maskSelectionAdapter.setOnItemClickListener(onMaskItemClickListener);
        LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        maskSelectionRecyclerView.setLayoutManager(horizontalLayoutManager);
        maskSelectionRecyclerView.setAdapter(maskSelectionAdapter);
    }

    /**
     * Same horizontal setup as the mask list, with items from addFrameItemsData.
     */
    void setUpFrameSelectionRecyclerView() {
        frameSelectionAdapter = new FrameSelectionAdapter();
        frameSelectionAdapter.setOnItemClickListener(onFrameItemClickListener);
        LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        frameSelectionRecyclerView.setLayoutManager(horizontalLayoutManager);
        frameSelectionRecyclerView.setAdapter(frameSelectionAdapter);
    }

    /**
     * Same horizontal setup again, with items from addEffectItemsData.
     */
    void setUpEffectSelectionRecyclerView() {
        effectSelectionAdapter = new EffectSelectionAdapter();
        effectSelectionAdapter.setOnItemClickListener(onEffectItemClickListener);
        LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        effectSelectinPanelRecyclerView.setLayoutManager(horizontalLayoutManager);
        effectSelectinPanelRecyclerView.setAdapter(effectSelectionAdapter);
    }

    /**
     * Reapplies immersive full screen each time the window regains focus, for example after a
     * dialog closes. This hides the status and navigation bars while keeping the layout stable.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    /**
     * Starts with the record ring container hidden and the music label showing its prompt, then
     * wires the tap, long press and touch handling of the capture button.
     */
    private void initUI() {

        expressionLabel = findViewById(R.id.expression_label);
        spinner = findViewById(R.id.progressBar_layout);
        previewLayout = findViewById(R.id.preview);
        txt_press_and_hold = findViewById(R.id.txt_press_and_hold);
        relative_top_header = findViewById(R.id.relative_top_header);
        recorderBtn_container_root = findViewById(R.id.recorderBtn_container_root);
        recorderBtn_container_root.setVisibility(View.GONE);
        txtview_music_name = findViewById(R.id.txtview_music_name);
        txtview_music_name.setText("Select Music");
        recorderBtn = findViewById(R.id.recorderBtn);
        muteMusic = findViewById(R.id.muteMusic);
        muteMusic.setOnClickListener(this);
        txtview_music_name.setOnClickListener(this);

        captureButton = findViewById(R.id.captureButton);
        // A tap takes a photo only when the last touch down was not turned into a long press.
        captureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(imageCapture){
                    mainActivityPresenter.captureButtonClicked(true);
                }
            }
        });
        // A long press starts video only if no recording is running, and stopping is allowed 1.5 s
        // later. Returning false lets the normal click still follow, which is why imageCapture is
        // cleared here.
        captureButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                videoCapture = true;
                imageCapture = false;
                if (!startCapture) {
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            canStopVideoCapture = true;
                        }
                    }, 1500);

                    // False asks the presenter for video; the tap handler passes true for a photo.
                    mainActivityPresenter.captureButtonClicked(false);

                    // Marks a recording as running, so a second long press does nothing until the
                    // recording ends.
                    startCapture = true;
                }

                return false;
            }
        });

        // Runs before the view's own touch handling and returns false, so clicks and long presses
        // still fire.
        captureButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {


                // Releasing after a long press tries to stop the recording. For example, a release
                // at 0.8 s finds canStopVideoCapture false, so nothing stops and startCapture
                // stays true.
                if (event.getAction() == MotionEvent.ACTION_UP && videoCapture) {
                    destroyMediaProjection();
                    videoCapture = false;
                    // A release inside the 1.5 s leaves the recording running until the ring
                    // fills, so startCapture stays set and a new long press starts no second one.
                    startCapture = !canStopVideoCapture;
                    // Set here as well, so that onFull, or any later destroyMediaProjection call,
                    // can finish the clip.
                    canStopVideoCapture = true;
                }

                if (event.getAction() == MotionEvent.ACTION_DOWN && videoCapture) {

                }

                // Every touch down arms a photo; the long press handler clears it again.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    imageCapture = true;
                }
                return false;
            }
        });
        // Raises the capture button above its siblings in the layout, so it receives touches
        // first.
        captureButton.bringToFront();


        // Sets up the ring with the default duration.
        resetRecorder(0);
        canStopVideoCapture = false;
    }

    @Override
    public void setRecorderItem() {
        recorderBtn.refreshDrawableState();
        recorderBtn.isFilling = true;
        recorderBtn.update();
    }

    @Override
    public void refreshRecorderButton() {
        recorderBtn.refreshDrawableState();
        recorderBtn.isFilling = false;
        recorderBtn.update();
    }

    @Override
    public void showExpressionLabel(String text) {
        expressionLabel.setText(text);
        expressionLabel.setVisibility(View.VISIBLE);
        startTimer();

    }

    public void startTimer() {
        // A label shown again within 3.5 s replaces the earlier timer, whose thread is stopped.
        stopTimer();
        // A new Timer is needed each time, because a cancelled Timer cannot schedule again.
        timer = new Timer();
        MyTimerTask myTimerTask = new MyTimerTask();
        // One-shot task that runs on the timer's own thread after 3500 ms.
        timer.schedule(myTimerTask, 3500);
    }

    @Override
    public void hideExpressionLabel() {
        expressionLabel.setVisibility(View.GONE);
        stopTimer();
    }

    @Override
    public void hideSpinner() {
        spinner.setVisibility(View.GONE);
    }

    @Override
    public void showSpinner() {
        spinner.setVisibility(View.VISIBLE);
    }

    @Override
    public void showTopBar() {
        relative_top_header.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideTopBar() {
        relative_top_header.setVisibility(View.GONE);
    }

    @Override
    public void showPresAndHoldText() {
        txt_press_and_hold.setVisibility(View.VISIBLE);
    }

    @Override
    public void hidePresAndHoldText() {
        txt_press_and_hold.setVisibility(View.GONE);
    }

    @Override
    public void showBottomLayout() {
        bottomControlPanelFrameLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideBottomLayout() {
        // Uses INVISIBLE rather than GONE, so the bottom panel keeps its space in the layout while
        // hidden.
        bottomControlPanelFrameLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showToolbar() {
        toolbarFrameLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideToolbar() {
        toolbarFrameLayout.setVisibility(View.GONE);
    }

    @Override
    public void showMaskSelectionPanel() {
        maskSelectionPanelLinear.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideMaskSelectionPanel() {
        maskSelectionPanelLinear.setVisibility(View.GONE);
    }

    @Override
    public void showEffectSelectionPanel() {
        effectSelectionPanelLinearLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideEffectSelectionPanel() {
        effectSelectionPanelLinearLayout.setVisibility(View.GONE);
    }

    @Override
    public void showFrameSelectionPanel() {
        frameSelectionPanelLinearLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideFrameSelectionPanel() {
        frameSelectionPanelLinearLayout.setVisibility(View.GONE);
    }

    @Override
    public void addMaskItemsData(ArrayList<MaskItem> maskItemArrayList) {
        maskSelectionAdapter.setMaskItemArrayList(maskItemArrayList);
        maskSelectionAdapter.notifyDataSetChanged();
    }

    @Override
    public Context getViewContext() {
        return this;
    }

    @Override
    public void resetMaskSelectionPanelRecyclerItemSelection() {
        maskSelectionAdapter.resetSelection();
    }

    @Override
    public void addFrameItemsData(ArrayList<FrameItem> frameItemArrayList) {
        frameSelectionAdapter.setFrameItemArrayList(frameItemArrayList);
        frameSelectionAdapter.notifyDataSetChanged();
    }

    @Override
    public void addEffectItemsData(ArrayList<EffectItem> effectItemArrayList) {
        effectSelectionAdapter.setEffectItemArrayList(effectItemArrayList);
        effectSelectionAdapter.notifyDataSetChanged();
    }

    @Override
    public void showCaptureButton(){

        captureButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideCaptureButton(){

        captureButton.setVisibility(View.GONE);
    }

    @Override
    public void showRecordContainer(){
        recorderBtn_container_root.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideRecordContainer(){
        recorderBtn_container_root.setVisibility(View.GONE);
    }

    /**
     * Timer tasks run off the main thread, so hiding the label is posted to the UI thread.
     */
    class MyTimerTask extends TimerTask {

        @Override
        public void run() {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    hideExpressionLabel();

                }
            });

        }
    }

    /**
     * Cancels any pending hide, drops cancelled tasks and clears the field. It does nothing when
     * no timer is set, so repeated calls are harmless.
     */
    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    /**
     * Runs on each resume and after a failed save. It clears startCapture so a long press can
     * record again, disarms stopping, and then asks the presenter to reset.
     */
    private void resetUi() {
        startCapture = false;
        canStopVideoCapture = false;
        mainActivityPresenter.resetUi();
    }

    /**
     * pos is either 0 for the default duration or a song duration. The listener routes onFull,
     * onEmpty and onAngleChanged to this activity.
     */
    private void resetRecorder(int pos) {
        recorderBtn.setFillListener(MainActivity.this);
        initiateHoldToLayout(pos);
        recorderBtn.setVisibility(View.VISIBLE);
        // Posted so the height is read after layout, when it is no longer 0. For example, a height
        // of 75 gives 90, which is already even, while 76 gives 91, rounded up to 92.
        recorderBtn.post(new Runnable() {
            @Override
            public void run() {
                recorderBtnHeight = recorderBtn.getHeight() + 15;
                if (recorderBtnHeight % 2 != 0) {
                    recorderBtnHeight += 1;
                }
            }
        });
    }

    /**
     * Sets a red ring of stroke width 20 at full opacity, starting at 270 degrees, with no reverse
     * animation and no stop when full.
     */
    protected void initiateHoldToLayout(int pos) {
        if (recorderBtn != null) {
            recorderBtn.setStrokeWidth(20);
            recorderBtn.setStrokeAlpha(255);
            recorderBtn.setPlayReverseAnimation(false);

            recorderBtn.setStopWhenFilled(false);
            recorderBtn.setColorAnimator(Color.RED, Color.RED);
            recorderBtn.setStartAngle(270);
            // 0 means no song, so the duration comes from the first entry of
            // songDurationArrayKorean; any other value is used as the duration itself.
            if (pos == 0) {
                int duration = SongsDTOCollection.songDurationArrayKorean[pos];
                recorderBtn.setDuration(duration);
            } else {
                recorderBtn.setDuration(pos);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The camera resumes only with permission, but resetUi runs either way.
        if (cameraDataSource != null && isPermissionGranted) {
            cameraDataSource.onResume();
        }

        resetUi();

    }

    @Override
    protected void onPause() {
        // Stops the camera and any recording in progress. Exceptions from these steps are ignored
        // so the pause goes on; destroyMediaProjection still finishes only if canStopVideoCapture
        // is set.
        super.onPause();
        if (cameraDataSource != null) {
            cameraDataSource.onPause();
        }
        try {
            faceMasking.cancelVideoCapture();
            recorderBtn.myStopper();
            destroyMediaProjection();
        } catch (Exception e) {
        }

    }

    @Override
    public void onClick(View v) {
        // Handles the mute button and the music label, both registered in initUI.
        switch (v.getId()) {
            case R.id.muteMusic:
                // Muting clears the library's audio path. Unmuting restores the picked song and
                // its name, or leaves the audio off if no song was picked.
                if (!muteMusicActive) {
                    muteMusic.setImageResource(R.drawable.mute_music_active);
                    faceMasking.setAudioPath(null);
                    muteMusicActive = true;
                } else {
                    muteMusic.setImageResource(R.drawable.mute_music);
                    muteMusicActive = false;
                    if (uri != null) {
                        txtview_music_name.setText("" + songName);
                        faceMasking.setAudioPath(uri);
                    }
                }
                break;
            case R.id.txtview_music_name:
                // Opens the song list; the pick comes back in onActivityResult under
                // RequestCodeForSongSelection.
                Intent musicListIntent = new Intent(this, SongListActivity.class);
                startActivityForResult(musicListIntent, RequestCodeForSongSelection);
                break;
        }
    }

    @Override
    public void destroyMediaProjection() {

        // Finishes the recording only when canStopVideoCapture is set. It then marks no recording
        // as running, hides the ring container and makes the capture button unclickable.
        if (canStopVideoCapture) {
            faceMasking.finishVideoCapture();

            startCapture = false;
            recorderBtn_container_root.setVisibility(View.GONE);
            captureButton.setClickable(false);

        }

    }

    @Override
    public void initRecorder() {

    }





    @Override
    public void onFull() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                videoCapture = false;
                startCapture = false;
                canStopVideoCapture = true;
                destroyMediaProjection();
            }
        });
    }

    @Override
    public void onEmpty() {

    }

    @Override
    public void onAngleChanged(float angle) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful song pick is handled. SONG_POSITION indexes the list of the category
        // given by SONG_TYPE, which runs from 0 to 3.
        if (requestCode == RequestCodeForSongSelection) {
            if (resultCode == Activity.RESULT_OK) {
                if (data.hasExtra("SONG_POSITION")) {
                    int result = data.getIntExtra("SONG_POSITION", 0);
                    int category = data.getIntExtra("SONG_TYPE", 0);
                    // Stays 0 for a category outside 0 to 3. In that case name and uri also keep
                    // their earlier values, and resetRecorder falls back to the default duration.
                    int duration = 0;
                    if (category == 0) {
                        songName = SongsDTOCollection.songArrayEnglish[result];
                        uri = Utilities.getResourceUri(getApplicationContext(), SongsDTOCollection.songResourceArrayEnglish[result]);
                        duration = SongsDTOCollection.songDurationArrayEnglish[result];
                    } else if (category == 1) {
                        songName = SongsDTOCollection.songArrayHindi[result];
                        uri = Utilities.getResourceUri(getApplicationContext(), SongsDTOCollection.songResourceArrayHindi[result]);
                        duration = SongsDTOCollection.songDurationArrayHindi[result];

                    } else if (category == 2) {
                        songName = SongsDTOCollection.songArrayBangla[result];
                        uri = Utilities.getResourceUri(getApplicationContext(), SongsDTOCollection.songResourceArrayBangla[result]);
                        duration = SongsDTOCollection.songDurationArrayBangla[result];

                    } else if (category == 3) {
                        songName = SongsDTOCollection.songArrayKorean[result];
                        uri = Utilities.getResourceUri(getApplicationContext(), SongsDTOCollection.songResourceArrayKorean[result]);
                        duration = SongsDTOCollection.songDurationArrayKorean[result];
                    }
                    txtview_music_name.setText("" + songName);
                    // The new song is applied only while unmuted; unmuting later restores it from
                    // uri.
                    if (!muteMusicActive) {
                        faceMasking.setAudioPath(uri);
                    } else {
                        faceMasking.setAudioPath(null);
                    }
                    // The ring's duration follows the song: a song of duration d calls
                    // setDuration(d), unless d is 0.
                    resetRecorder(duration);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Releases the library's native resources and the camera, then stops the ring and any
        // recording, ignoring exceptions, before the default back handling.
        try {
            faceMasking.disposeFaceMaskingJni();
            if (cameraDataSource != null) {
                cameraDataSource.onDestroy();
            }
            recorderBtn.myStopper();
            destroyMediaProjection();
        } catch (Exception e) {
        }
        super.onBackPressed();
    }


    /**
     * Returns true only when storage and camera are both already granted. Otherwise it sends one
     * request for both and returns false, and the answer arrives in onRequestPermissionsResult.
     */
    private boolean verifyPermissions(Activity activity) {
        int write_permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int camera_permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA);
        boolean permissionsGranted = false;
        if (write_permission != PackageManager.PERMISSION_GRANTED || camera_permission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, PERMISSIONS_REQ, REQUEST_CODE_PERMISSION);

        } else {
            permissionsGranted = true;
        }
        return permissionsGranted;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            // With both permissions granted, the camera starts, the library is set up on its
            // preview, and the model copy begins, in the same order as in onCreate. A denial
            // leaves the camera off, and onResume does not resume it.
            case REQUEST_CODE_PERMISSION: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted, yay!
                    isPermissionGranted = true;
                    cameraDataSource.startCamera();
                    setFaceMasking();
                    moveAndDeserializeFacemaskData();
                } else {
                    // permission denied, boo!
                    isPermissionGranted = false;
                }
                return;
            }


        }
    }

    /**
     * Reads the face detection data once permission and the model file are both ready and the data
     * has not been read yet. The flag is set first, so a second call skips the read.
     */
    private void deserializeFacemaskData() {
        if (isPermissionGranted && isShapePredictorDatLoaded && !isCameraAndFacemaskPrepeared) {
            isCameraAndFacemaskPrepeared = true;
            faceMasking.deserializeFaceDetectionXmls();
        }
    }

    /**
     * Dispatches the three toolbar buttons; any button that is neither the mask nor the effect
     * button is treated as the frame button.
     */
    @OnClick({R.id.toolbar_mask_icon_ib, R.id.toolbar_effect_ib, R.id.toolbar_frame_ib})
    public void onToolbarIconClick(ImageButton imageButton) {
        if(imageButton == toolbarMaskIb) {
            mainActivityPresenter.toolbarMaskIconClicked();
        } else if(imageButton == toolbarEffectIb) {
            mainActivityPresenter.toolbarEffectIconClicked();
        } else {
            mainActivityPresenter.toolbarFrameIconClicked();
        }
    }

    /**
     * The no-mask button has no bound field, so it is matched by the else branch.
     */
    @OnClick({R.id.mask_selection_panel_back_ib, R.id.mask_selection_panel_no_mask_ib})
    public void onMaskSelectionPanelFixedIconClick(ImageButton imageButton) {
        if(imageButton == maskSelectionPanelBackIb) {
            mainActivityPresenter.maskSelectionPanelFixedBackIBClick();
        } else {
            mainActivityPresenter.maskSelectionPanelFixedNoMaskIBClick();
        }
    }

    /**
     * The no-frame button also clears the frame list's selection.
     */
    @OnClick({R.id.frame_selection_panel_back_ib, R.id.frame_selection_panel_no_frame_ib})
    public void onFrameSelectionPanelBackIBClick(ImageButton imageButton) {
        if(imageButton == frameSelectionPanelBackIB) {
            mainActivityPresenter.frameSelectionPanelBackIBClick();
        } else {
            mainActivityPresenter.frameSelectionPanelNoFrameIBClick();
            frameSelectionAdapter.resetSelection();
        }
    }

    /**
     * The no-effect button also clears the effect list's selection.
     */
    @OnClick({R.id.effect_selection_panel_back_ib, R.id.effect_selection_panel_no_effect_ib})
    public void onEffectSelectionPanelFixedIconClick(ImageButton imageButton) {
        if(imageButton == effectSelectionPanelBackIB) {
            mainActivityPresenter.effectSelectionPanelFixedBackIBClick();
        } else {
            mainActivityPresenter.effectSelectionPanelFixedNoEffectIBClick();
            effectSelectionAdapter.resetSelection();
        }
    }

    /**
     * On success, the video file is scanned into the media store before ShareActivity opens with
     * its path and content uri. On failure, a dialog is shown whose OK button resets the capture
     * state.
     */
    private class VideoSaveListenerImp implements FaceMasking.VideoSaveListener {

        @Override
        public void onSuccess(final String videoFilePath) {
            // The share screen is started from the scan callback, so it opens only after the file
            // has a media uri.
            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{videoFilePath}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, final Uri uri) {

                            Intent intent = new Intent(MainActivity.this, ShareActivity.class);
                            intent.putExtra("capture_video_path", videoFilePath);
                            intent.putExtra("capture_video_uri", uri.toString());
                            intent.putExtra("capture_image", false);
                            startActivity(intent);

                        }
                    });
        }

        @Override
        public void onFailure(Exception exception) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    builder.setMessage("Unable to save video. Please try again");
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            resetUi();
                        }
                    });
                    builder.show();
                }
            });
        }
    }

    /**
     * Image counterpart of the video listener: it uses the same extra keys, told apart by
     * capture_image being true.
     */
    private class ImageSaveListenerImp implements FaceMasking.ImageSaveListener {

        @Override
        public void onSuccess(final String imageFilePath) {
            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{imageFilePath}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, final Uri uri) {

                            Intent intent = new Intent(MainActivity.this, ShareActivity.class);
                            intent.putExtra("capture_video_path", imageFilePath);
                            intent.putExtra("capture_video_uri", uri.toString());
                            intent.putExtra("capture_image", true);
                            startActivity(intent);

                        }
                    });
        }

        @Override
        public void onFailure(String exception) {
            // The dialog is built inside a runnable posted to the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    builder.setMessage("Unable to save video. Please try again");
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            resetUi();
                        }
                    });
                    builder.show();
                }
            });
        }
    }

    /**
     * Receives the result of the model file copy started in moveAndDeserializeFacemaskData.
     */
    private class FileLOadListenerImp implements ShapePredictorFileLoadHelper.FileLoadListener{

        @Override
        public void onFileLoadSuccess(String filePath) {
            // The flag is set before deserializeFacemaskData so its guard passes. runOnUiThread
            // lets the spinner change work from whichever thread calls back.
            isShapePredictorDatLoaded = true;
            deserializeFacemaskData();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    spinner.setVisibility(View.GONE);
                }
            });
        }

        @Override
        public void onFileLoadFail(String filePath) {
            // A failed copy leaves deserialization blocked, because its guard needs this flag.
            isShapePredictorDatLoaded = false;
        }
    }
}
