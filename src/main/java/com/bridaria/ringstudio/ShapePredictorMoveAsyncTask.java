/*
 * When executed, calls moveDatFileToExternalStorage on the injected helper from AsyncTask's
 * background thread and returns null; no completion callback is overridden, so callers are not
 * told when or whether the move finished.
 */
package com.bridaria.ringstudio;

import android.os.AsyncTask;

import com.bridaria.ringstudio.utils.ShapePredictorFileLoadHelper;

public class ShapePredictorMoveAsyncTask extends AsyncTask {
    private ShapePredictorFileLoadHelper shapePredictorFileLoadHelper;

    public ShapePredictorMoveAsyncTask(ShapePredictorFileLoadHelper shapePredictorFileLoadHelper) {
        this.shapePredictorFileLoadHelper = shapePredictorFileLoadHelper;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        shapePredictorFileLoadHelper.moveDatFileToExternalStorage();

        return null;
    }
}
