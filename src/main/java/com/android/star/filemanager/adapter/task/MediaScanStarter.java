/*
 * Handler task for MediaScanner's hourly rescan; it calls start(), so each rescan gets a new
 * thread.
 */
package com.android.star.filemanager.adapter.task;

final class MediaScanStarter implements Runnable {
    private MediaScanner scanner;

    MediaScanStarter(MediaScanner scanner) {
        this.scanner = scanner;
    }

    @Override
    public final void run() {
        scanner.start();
    }
}
