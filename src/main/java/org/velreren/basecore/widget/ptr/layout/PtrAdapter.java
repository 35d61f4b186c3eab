package org.velreren.basecore.widget.ptr.layout;

/**
 * The adapter of a pull-to-refresh widget's content view.
 */
public interface PtrAdapter {
    int getItemCount();
}
