package bridaria.com.facemaskingsdk.render;

/**
 * One image source (still image, numbered PNGs or GIF) that puts its current frame on a texture
 * unit.
 */
public interface ImageResourceRenderer {
    /**
     * Number of frames the source holds.
     */
    int getImageQuantity();

    /**
     * False while the source is still loading; nothing should be drawn until it is true.
     */
    boolean ready();

    /**
     * Puts the current frame on the given texture unit; call only once ready() is true.
     */
    void render(int textureUnit);

    /**
     * Back to the first frame.
     */
    void reset();

    void dispose();
}
