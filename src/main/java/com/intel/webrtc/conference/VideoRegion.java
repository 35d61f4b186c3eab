package com.intel.webrtc.conference;

/**
 * One region of a mixed stream's layout: which stream shows there, its top-left corner and its
 * size, relative to the whole picture.
 */
public class VideoRegion {
    private final int id;
    private final String streamId;
    private final double left;
    private final double top;
    private final double relativeSize;

    public VideoRegion(int id, String streamId, double left, double top, double relativeSize) {
        this.id = id;
        this.streamId = streamId;
        this.left = left;
        this.top = top;
        this.relativeSize = relativeSize;
    }

    public int getId() { return id; }
    public String getStreamId() { return streamId; }
    public double getLeft() { return left; }
    public double getTop() { return top; }
    public double getRelativeSize() { return relativeSize; }
}
