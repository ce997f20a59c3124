/*
 * Connects a MainView to FaceMasking. initialize fills the view with mask, frame and effect lists,
 * and the button handlers show or hide view parts. Item selections read an XML asset and push the
 * parsed mask, frame or filter into FaceMasking. setView and setFaceMasking must both be called
 * before initialize or any handler, because neither field is null-checked. The lifecycle hooks do
 * nothing.
 */
package com.bridaria.ringstudio.presenter;

import android.content.Context;
import android.util.Log;

import com.bridaria.ringstudio.Frame.FrameDtoCollection;
import com.bridaria.ringstudio.Frame.FrameItem;
import com.bridaria.ringstudio.MaskDtoCollection;
import com.bridaria.ringstudio.MaskItem;
import com.bridaria.ringstudio.effect.EffectDtoCollection;
import com.bridaria.ringstudio.effect.EffectItem;
import com.bridaria.ringstudio.parser.XmlHandler;

import bridaria.com.facemaskingsdk.FaceMasking;
import bridaria.com.facemaskingsdk.datamodel.BannerItem;
import bridaria.com.facemaskingsdk.datamodel.FaceMaskItem;
import bridaria.com.facemaskingsdk.render.ImageFilterType;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserException;

public class MainActivityPresenter implements Presenter
{

    private MainView mainView;
    private MaskDtoCollection maskDtoCollection = new MaskDtoCollection();
    private FrameDtoCollection frameDtoCollection = new FrameDtoCollection();
    private EffectDtoCollection effectDtoCollection = new EffectDtoCollection();
    private static String TAG = "MainActivityPresenter";
    /**
     * Last parsed mask. It stays unchanged when parsing throws.
     */
    private FaceMaskItem faceMaskItem;
    private FaceMasking faceMasking;

    public void setFaceMasking(FaceMasking faceMasking)
    {
        this.faceMasking = faceMasking;
    }

    @Override
    public void resume()
    {
    }

    @Override
    public void pause()
    {

    }

    @Override
    public void destroy()
    {

    }

    public void setView(MainView mainView)
    {
        this.mainView = mainView;
    }

    /**
     * Each loader fills its collection and then hands its list to the view, in order masks,
     * frames, effects.
     */
    public void initialize()
    {
        loadMaskItemData();
        loadFrameItemData();
        loadEffectItemData();

    }

    private void loadMaskItemData()
    {
        maskDtoCollection.loadMaskitem();
        mainView.addMaskItemsData(maskDtoCollection.getMaskItemArrayList());

    }

    private void loadFrameItemData()
    {
        frameDtoCollection.loadFrametem();
        mainView.addFrameItemsData(frameDtoCollection.getFrameItemArrayList());


    }


    private void loadEffectItemData()
    {
        effectDtoCollection.loadEffecttem();
        mainView.addEffectItemsData(effectDtoCollection.getEffectItemArrayList());


    }

    public void toolbarMaskIconClicked()
    {
        mainView.hideToolbar();
        mainView.showMaskSelectionPanel();

    }

    public void toolbarEffectIconClicked()
    {
        mainView.hideToolbar();
        mainView.showEffectSelectionPanel();

    }

    public void toolbarFrameIconClicked()
    {
        mainView.hideToolbar();
        mainView.showFrameSelectionPanel();
    }

    public void maskSelectionPanelFixedBackIBClick()
    {
        mainView.hideMaskSelectionPanel();
        mainView.showToolbar();
        mainView.hideSpinner();
    }

    /**
     * Hides the capture controls first. An image capture starts at once, while a video shows the
     * record container and starts a session. resetUi restores the controls.
     */
    public void captureButtonClicked(boolean isImageCapture) {
        mainView.setRecorderItem();
        mainView.hideBottomLayout();
        mainView.hideTopBar();
        mainView.hideCaptureButton();
        mainView.hidePresAndHoldText();
        if (isImageCapture) {
            faceMasking.captureImage();
        } else {
            mainView.showRecordContainer();
            faceMasking.captureVideo();
        }
    }

    /**
     * Reverses the view changes made by captureButtonClicked.
     */
    public void resetUi() {
        mainView.refreshRecorderButton();
        mainView.showBottomLayout();
        mainView.showCaptureButton();
        mainView.showTopBar();
        mainView.hideRecordContainer();
        mainView.showPresAndHoldText();
    }

    void showExpressionlabel(String expressionLabel) {
        mainView.showExpressionLabel(expressionLabel);
    }

    public void maskSelectionPanelFixedNoMaskIBClick() {
        // A null mask makes FaceMasking show only the preview.
        faceMasking.setMaskInfo(null);
        mainView.resetMaskSelectionPanelRecyclerItemSelection();
        mainView.hideSpinner();
    }

    public void frameSelectionPanelBackIBClick()
    {
        mainView.showToolbar();
        mainView.hideFrameSelectionPanel();
    }

    public void onMaskItemSelected(final MaskItem maskItem) {
        // The spinner shows only while the models are not loaded. The no-mask and back handlers
        // hide it.
        if (!faceMasking.isFaceMaskingDeserialized()) {
            mainView.showSpinner();
        }
        parseXml("masks/", maskItem.xmlFileName, "mask");
    }

    /**
     * Builds the asset path by concatenation, so "masks/" with "cat" opens "masks/cat.xml". Any
     * category other than "mask", compared case-insensitively, is parsed as frame banners.
     */
    private void parseXml(String categoryName, String xmlFileName, String parseCatagoryName) {
        XmlHandler handler = new XmlHandler();
        InputStream inputStream = null;
        try {
            Context context = mainView.getViewContext();
            inputStream = context.getAssets().open(categoryName + xmlFileName + ".xml");
            if (parseCatagoryName.equalsIgnoreCase("mask")) {
                faceMaskItem = handler.parseFaceMask(inputStream);
                // Called even when parsing returns null, which clears the mask.
                faceMasking.setMaskInfo(faceMaskItem);
                if (faceMaskItem != null) {
                    // expressionLabel must not be null. An empty label hides the label view.
                    if (!faceMaskItem.expressionLabel.equals(""))
                    {
                        showExpressionlabel(faceMaskItem.expressionLabel);
                    }
                    else
                    {
                        mainView.hideExpressionLabel();
                    }
                }
            } else {
                ArrayList<BannerItem> frameItems = handler.parseBannerItems(inputStream);
                // Only the first banner is used. A null or empty list clears the frame.
                if (frameItems != null && frameItems.size() > 0) {
                    faceMasking.setFrameItem(frameItems.get(0));
                } else {
                    faceMasking.setFrameItem(null);
                }
            }
        } catch (XmlPullParserException e) {
            Log.d(TAG, Log.getStackTraceString(e));
        } catch (IOException e) {
            Log.d(TAG, Log.getStackTraceString(e));
        } finally {
            // The handler closes the stream only after a successful parse.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public void onFrameItemSelected(final FrameItem frameItem) {
        parseXml("frames/", frameItem.xmlFileName, "frame");
    }

    public void frameSelectionPanelNoFrameIBClick()
    {
        faceMasking.setFrameItem(null);

    }

    public void onEffectItemSelected(EffectItem effectItem)
    {
        faceMasking.setFilter(effectItem.imageFilterType);
    }

    public void effectSelectionPanelFixedBackIBClick()
    {
        mainView.hideEffectSelectionPanel();
        mainView.showToolbar();
    }

    public void effectSelectionPanelFixedNoEffectIBClick()
    {
        // NORMAL removes any chosen effect.
        faceMasking.setFilter(ImageFilterType.NORMAL);
    }

    /**
     * Operations the presenter calls on the screen, plus getViewContext for opening assets.
     */
    public interface MainView
    {
        void hideToolbar();

        void showToolbar();

        void showMaskSelectionPanel();

        void hideFrameSelectionPanel();

        void showFrameSelectionPanel();

        void addFrameItemsData(ArrayList<FrameItem> frameItemArrayList);

        void resetMaskSelectionPanelRecyclerItemSelection();

        void showEffectSelectionPanel();

        void hideEffectSelectionPanel();

        void addEffectItemsData(ArrayList<EffectItem> effectItemArrayList);

        void hideMaskSelectionPanel();

        void addMaskItemsData(ArrayList<MaskItem> maskItemArrayList);

        Context getViewContext();

        void showSpinner();

        void hideSpinner();

        void refreshRecorderButton();

        void setRecorderItem();

        void hideBottomLayout();

        void hideTopBar();

        void hideCaptureButton();

        void hideRecordContainer();

        void hidePresAndHoldText();

        void showBottomLayout();

        void showCaptureButton();

        void showTopBar();

        void showRecordContainer();

        void showPresAndHoldText();

        void showExpressionLabel(String labelString);

        void hideExpressionLabel();

        void destroyMediaProjection();

        void initRecorder();
    }
}
