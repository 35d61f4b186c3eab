package org.velreren.basecore.widget.ptr.widget;

/**
 * A content view that shows which page of the data it holds.
 */
public interface PtrPageInfoView {
    void setPageInfo(String pageInfo);
}
