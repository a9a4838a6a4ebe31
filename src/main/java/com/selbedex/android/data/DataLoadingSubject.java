/*
 * Contract for objects that report whether data is loading and notify registered listeners when
 * loading starts and finishes.
 */
package com.selbedex.android.data;

public interface DataLoadingSubject {
    boolean isDataLoading();

    void registerCallback(DataLoadingCallbacks callbacks);

    void unregisterCallback(DataLoadingCallbacks callbacks);

    public interface DataLoadingCallbacks {
        void dataStartedLoading();

        void dataFinishedLoading(boolean success, int code);
    }
}
