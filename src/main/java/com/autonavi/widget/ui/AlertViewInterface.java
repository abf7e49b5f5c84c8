package com.autonavi.widget.ui;

/**
 * Callbacks of {@link AlertView}.
 */
public interface AlertViewInterface {
    /**
     * AlertView.Builder only makes a positive button and passes 0.
     */
    interface OnClickListener {
        /** position is the index of the clicked button (0 for the positive one). */
        void onClick(AlertView alertView, int position);
    }
}
