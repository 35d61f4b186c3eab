/*
 * Holds one pendant's id, sample image URL, zip URL, sequence number and selection flag for the
 * pendant list.
 */
package com.iqiyi.i.b.pendant;

public class PendantItem {
    private String id;
    private String sampleUrl;
    private String zipUrl;
    private int seq;
    /**
     * Read by the adapter to highlight the cell and to record the selected position.
     */
    private boolean selected;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSampleUrl() {
        return sampleUrl;
    }

    public void setSampleUrl(String sampleUrl) {
        this.sampleUrl = sampleUrl;
    }

    public String getZipUrl() {
        return zipUrl;
    }

    public void setZipUrl(String zipUrl) {
        this.zipUrl = zipUrl;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
