/*
 * Tests one frame's landmark points for closed eyes, a smile and an open mouth, each by comparing
 * a distance ratio with a fixed threshold. The three tests keep no state, so they can be called in
 * any order for each frame. printData instead appends a text dump to landInfo across calls,
 * numbering each entry with rowcount.
 */
package bridaria.com.facemaskingsdk.gesture;

import android.content.Context;
import android.graphics.Point;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

public class GestureDetection {

    private int count_blink_ratio=0;
    private PrintWriter pw;
    private File dir;
    private File root;
    private FileOutputStream f;
    private File file;
    /**
     * Grows with every printData call and is not cleared anywhere in this class.
     */
    private String landInfo="";
    private int rowcount=0;
    private Context mContext;

    /**
     * Only keeps the context; no file is opened here.
     */
    public GestureDetection(Context context)
    {
        mContext=context;

    }
    private void intialize()
    {
        root = Environment.getExternalStorageDirectory();
        dir = new File(root.getAbsolutePath() + "/download");
        dir.mkdirs();
        file = new File(dir, "myData.txt");
        try {
            f = new FileOutputStream(file);
            pw = new PrintWriter(f);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Each eye's aspect ratio is the sum of its two vertical spans divided by twice its width,
     * using points 36 to 41 for one eye and 42 to 47 for the other. Example: spans of 6 and 6 over
     * a width of 30 give 12/60 = 0.2.
     */
    public boolean detectEyeBlink(Point[] landmarks)
    {
        boolean eyeBlink=false;
        double diff_36_39 = Math.sqrt( Math.pow(landmarks[39].x - landmarks[36].x,2) + Math.pow(landmarks[39].y - landmarks[36].y,2)  );
        double diff_37_41 = Math.sqrt( Math.pow(landmarks[41].x - landmarks[37].x,2) + Math.pow(landmarks[41].y - landmarks[37].y,2)  );
        double diff_38_40 = Math.sqrt( Math.pow(landmarks[40].x - landmarks[38].x,2) + Math.pow(landmarks[40].y - landmarks[38].y,2) );
        double right_eye_aspect_ratio = (diff_37_41 + diff_38_40) / (2 * diff_36_39);
        double diff_42_45 = Math.sqrt( Math.pow(landmarks[45].x - landmarks[42].x,2) + Math.pow(landmarks[45].y - landmarks[42].y,2)  );
        double diff_43_47 = Math.sqrt( Math.pow(landmarks[47].x - landmarks[43].x,2) + Math.pow(landmarks[47].y - landmarks[43].y,2)  );
        double diff_44_46 = Math.sqrt( Math.pow(landmarks[46].x - landmarks[44].x,2) + Math.pow(landmarks[46].y - landmarks[44].y,2)  );
        double left_eye_aspect_ratio = (diff_43_47 + diff_44_46) / (2 * diff_42_45);
        // Average eye aspect ratio; a low value means the eyes are closed
        double avg_EAR = (left_eye_aspect_ratio + right_eye_aspect_ratio)/2;

        // The comparison is strict, so the 0.2 from the example is not a blink. A zero eye width
        // makes the ratio infinite or NaN, and both fail this test.
        if(avg_EAR < 0.2 )
        {
            eyeBlink=true;
        }
        return  eyeBlink;
    }

    /**
     * Needs at least 67 points. The top lip point is the one with the smallest y among 48 to 53,
     * and the bottom point has the largest y among 48 and 55 to 59. On ties, the earlier index is
     * kept.
     */
    public boolean smileDetection(Point [] landmarks)
    {
        int topmost= 48;
        int bottommost=48;
        int topmost_y= landmarks[48].y;
        int bottommost_y=landmarks[48].y;
        Log.d("lip", "landmark "+ 48 + " " + landmarks[48].y );
        Log.d("lip", "landmark "+ 54 + " " + landmarks[54].y );

        for (int i=49; i<=53; i++)
        {
            if ( topmost_y > landmarks[i].y)
            {
                topmost_y= landmarks[i].y;
                topmost=i;
            }
            Log.d("lip", "landmark "+ i + " " + landmarks[i].y );
        }

        for (int i=55; i<=59; i++)
        {
            if (bottommost_y < landmarks[i].y)
            {
                bottommost_y=landmarks[i].y;
                bottommost=i;
                Log.d("lip", "landmark "+ i + " " + landmarks[i].y );
            }
            Log.d("lip", "landmark "+ i + " " + landmarks[i].y );
        }

        int mouth_height = bottommost_y - topmost_y;
        // mouth_height / 2 is integer division done before widening to double, so a height of 15
        // gives 7.0.
        double threshold = mouth_height/2;
        Log.d("lip topmost: ", " " + topmost);
        Log.d("lip bottommost: ", " " + bottommost);

        // Example: a top y of 100 and a bottom y of 116 give a threshold of 8. Corners at y 104
        // and 106 measure 4 and 6, so the larger value is 6, which is under 8 and counts as a
        // smile.
        int lip_corner_height_right= landmarks[48].y - landmarks[topmost].y;
        // Both corners are measured the same way. The larger value is compared against half the
        // mouth height.
        int lip_corner_height_left= landmarks[54].y - landmarks[topmost].y;
        int max_lip_corner_height=0;
        // On a tie the right-corner value is taken, which is the same number either way.
        if (lip_corner_height_left > lip_corner_height_right)
        {
            max_lip_corner_height= lip_corner_height_left;
        }
        else {
            max_lip_corner_height= lip_corner_height_right;
        }
        Log.d("max_lip_corner_height: ", " " + max_lip_corner_height);
        Log.d("lip threhold: ", " " + threshold);


        double diff_66_62 = Math.sqrt( Math.pow(landmarks[66].x - landmarks[62].x,2) + Math.pow(landmarks[66].y - landmarks[62].y,2)  );
        Log.d("lip", "landmark "+ 66 + " " + landmarks[66].x + " " + landmarks[66].y );
        Log.d("lip", "landmark "+ 62 + " " + landmarks[62].x + " " + landmarks[62].y );
        Log.d("lip", "diff_66_62 " + diff_66_62);


        // A smile is reported when both corners lie less than half the mouth height below the top
        // lip point.
        if ( max_lip_corner_height < threshold )
        {
            return true;
        }

        return false;
    }

    /**
     * Appends points 30, 27, 36, 45, 63 and 67 together with three differences: y from 27 to 30, x
     * from 36 to 45 and y from 63 to 67. Each entry is prefixed by the current rowcount, which is
     * then incremented.
     */
    public void printData(Point [] landmarks)
    {
        landInfo = landInfo + rowcount++ + "\npoint " + 30 + " " + landmarks[30].x + " " + landmarks[30].y+ "\n" ;
        landInfo = landInfo + "point " + 27 + " " + landmarks[27].x + " " + landmarks[27].y + "\n";
        landInfo = landInfo + "diff 27 & 30 "+ (landmarks[30].y - landmarks[27].y) + "\n";

        landInfo = landInfo + "point " + 36 + " " + landmarks[36].x + " " + landmarks[36].y + "\n";
        landInfo = landInfo + "point " + 45 + " " + landmarks[45].x + " " + landmarks[45].y + "\n";
        landInfo = landInfo + "diff 36 & 45 "+ (landmarks[45].x - landmarks[36].x)+ "\n";

        landInfo = landInfo + "point " + 63 + " " + landmarks[63].x + " " + landmarks[63].y + "\n";
        landInfo = landInfo + "point " + 67 + " " + landmarks[67].x + " " + landmarks[67].y + "\n";
        landInfo = landInfo + "diff 63 & 67 "+ (landmarks[67].y - landmarks[63].y);
    }

    /**
     * Needs at least 68 points. Averages the inner and outer lip points into two upper and two
     * lower midpoints, then measures the two openings between them and compares their mean with
     * the mouth width from point 48 to point 54.
     */
    public boolean openMouth(Point [] landmarks)
    {
        // Midpoints of the outer and inner lip points: x 100 and 80 give 90.
        Point upperP1 = new Point((landmarks[50].x + landmarks[61].x) / 2, (landmarks[50].y + landmarks[61].y) / 2);
        Point upperP2 = new Point((landmarks[52].x + landmarks[63].x) / 2, (landmarks[52].y + landmarks[63].y) / 2);
        Point lowerP1 = new Point((landmarks[58].x + landmarks[67].x) / 2, (landmarks[58].y + landmarks[67].y) / 2);
        Point lowerP2 = new Point((landmarks[56].x + landmarks[65].x) / 2, (landmarks[56].y + landmarks[65].y) / 2);
        Point left  = landmarks[48];
        Point right = landmarks[54];

        boolean mouthOpened = false;

        double diff1 = Math.sqrt(Math.pow(upperP1.x - lowerP1.x, 2) + Math.pow(upperP1.y - lowerP1.y, 2));
        double diff2 = Math.sqrt(Math.pow(upperP2.x - lowerP2.x, 2) + Math.pow(upperP2.y - lowerP2.y, 2));
        double mouthSize = Math.sqrt(Math.pow(left.x - right.x, 2) + Math.pow(left.y - right.y, 2));
        // Example: openings of 30 and 34 with a width of 40 give 64/80 = 0.8, which is above 0.7,
        // so the mouth counts as open. Midpoint coordinates are truncated by integer division.
        if ( ( diff1 + diff2 ) / (2 * mouthSize) > 0.7)
        {
            mouthOpened = true;
        }

        return mouthOpened;

    }

    private void writeToFile(String data,Context context)
    {

        pw.append(data);
        pw.flush();
    }

}
