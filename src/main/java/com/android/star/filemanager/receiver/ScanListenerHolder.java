/*
 * Lazily created, process-wide holder for one ScanListener. setListener replaces any earlier
 * listener, and getListener returns null until one is set.
 */
package com.android.star.filemanager.receiver;

public final class ScanListenerHolder {

    private static ScanListenerHolder instance;
    private ScanListener listener;

    public static ScanListenerHolder getInstance() {
        if (instance == null) {
            instance = new ScanListenerHolder();
        }
        return instance;
    }

    public final ScanListener getListener() {
        return listener;
    }

    public final void setListener(ScanListener listener) {
        this.listener = listener;
    }
}
