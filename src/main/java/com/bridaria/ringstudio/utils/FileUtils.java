/*
 * Writes a bundled raw resource out to a file path, for code that needs the data as an ordinary
 * file.
 */
package com.bridaria.ringstudio.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    /**
     * Copies the raw resource rawId to the file at path, making its folder if needed.
     */
    public static void copyFileFromRawToOthers(Context context, int rawId, String path) throws IOException {
        File file = new File(path);
        // getParentFile is null for a bare file name; the result of mkdirs is not checked, and
        // opening the stream reports a folder that could not be made.
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        InputStream in = context.getResources().openRawResource(rawId);
        // An existing file is truncated and overwritten.
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[64 * 1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            // Both streams close even when a read or write throws, and the exception still
            // propagates.
            in.close();
            out.close();
        }
    }
}
