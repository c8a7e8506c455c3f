package com.lorsavex.interfaces;

/**
 * The progress value is a plain int; nothing here fixes its range.
 */
public interface LoadingListener {
    /**
     * Called when loading task was started
     */
    void onLoadingStarted();

    /**
     * Called when loading progress was updated
     */
    void onProgressUpdated(int progress);

    /**
     * Called when loading is finished
     */
    void onLoadingFinished();
}
