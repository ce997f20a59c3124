/*
 * Makes sure a file exists at the given path and reports the outcome to an optional listener. An
 * existing file is reported as a success at once. Otherwise a raw resource is copied there first,
 * and a failed copy deletes the partial file and reports failure.
 */
package com.bridaria.ringstudio.utils;

import android.content.Context;

import com.bridaria.ringstudio.R;

import java.io.File;
import java.io.IOException;

public class ShapePredictorFileLoadHelper {
    private Context context;
    private String filePath;
    private FileLoadListener fileLoadListener;

    public ShapePredictorFileLoadHelper(Context context,String filePath) {
        this.context = context;
        this.filePath = filePath;
    }

    public boolean isFileExist() {
        File file = new File(filePath);
        return file.exists();
    }

    /**
     * Success is reported with the same path whether the file was already there or just copied.
     */
    public void moveDatFileToExternalStorage() {
        if (isFileExist()) {
            if (fileLoadListener != null) {
                fileLoadListener.onFileLoadSuccess(filePath);
            }
        } else {
            try {
                // Throws IOException on a failed copy, which the catch turns into cleanup and a
                // failure callback.
                FileUtils.copyFileFromRawToOthers(context, R.raw.sp28, filePath );
                if (fileLoadListener != null) {
                    fileLoadListener.onFileLoadSuccess(filePath);
                }
            } catch (IOException e) {
                // A partly written file is removed, so the next call copies it again instead of
                // reporting it as present.
                new File(filePath).delete();
                if (fileLoadListener != null) {
                    fileLoadListener.onFileLoadFail(filePath);
                }
            }
        }
    }

    public void setFileLoadListener(FileLoadListener fileLoadListener) {
        this.fileLoadListener = fileLoadListener;
    }

    public interface FileLoadListener {
        void onFileLoadSuccess(String filePath);

        void onFileLoadFail(String filePath);
    }
}
