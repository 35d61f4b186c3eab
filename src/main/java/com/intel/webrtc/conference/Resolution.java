package com.intel.webrtc.conference;

/**
 * Width and height default to 0. No range is checked, so zero or negative values are kept as
 * given.
 */
@SuppressWarnings("javadoc")
public class Resolution {

    /**
     * Constructor of an no argument Resolution.
     */
    public Resolution(){

    }

    /**
     * Constructor of Resolution.
     * @param width the width of the resolution
     * @param height the height of the resolution
     */
    public Resolution(int width, int height) {
        // Note the argument order: width first, then height.
        this.height = height;
        this.width = width;
    }

    /**
     * Get the width of the resolution.
     * @return the width of the resolution
     */
    public int getWidth() {
        return width;
    }

    /**
     * Set the width of this resolution.
     * @param width the width to be set
     */
    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * Get the height of this resolution.
     * @return the height of this resolution
     */
    public int getHeight() {
        return height;
    }

    /**
     * Set the height of this resolution.
     * @param height the height to be set
     */
    public void setHeight(int height) {
        this.height = height;
    }

    private int width = 0;
    private int height = 0;
}
