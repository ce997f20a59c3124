package bridaria.com.facemaskingsdk.datamodel;

/**
 * How the camera frame lies against the upright picture. value() is the clockwise turn in degrees
 * that native detection gives the frame before it looks for a face; the landmarks come back in
 * the turned frame's coordinates. Names follow the usual front camera (sensor turned 270):
 * device held upright gives PotraitUp.
 */
public enum Orientation {
    /**
     * Only these four turns, each a multiple of 90 degrees.
     */
    PotraitUp(270), PotraitDown(90), LandscapeUp(0), LandscapeDown(180);

    private final int degrees;

    Orientation(int degrees) {
        this.degrees = degrees;
    }

    public int value() {
        return degrees;
    }
}
