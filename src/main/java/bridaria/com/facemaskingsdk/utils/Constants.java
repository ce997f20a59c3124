package bridaria.com.facemaskingsdk.utils;

import android.content.Context;

import java.io.File;

public class Constants {

    /**
     * Where the 68-landmark shape model file is placed, in the app's private files folder.
     */
    public static String getFaceShapeModelPath(Context context) {
        // Only builds the path; whether the file exists there is not checked.
        return new File(context.getFilesDir(), "shape_predictor_68_face_landmarks.dat").getAbsolutePath();
    }
}
