/*
 * Service that, when created, starts watching the external storage root with a FileEventObserver
 * shared through that class's static sharedInstance field, and stops the observer when destroyed.
 * onBind returns null, so clients can start the service but not bind to it.
 */
package com.android.star.filemanager.service;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;

import com.android.star.filemanager.observer.FileEventObserver;

import java.io.File;

/**
 * FileObserverService: Service that watches the external storage directory for file changes.
 */
public class FileObserverService extends Service {

    /* Local members */
    private File mSdCardDir;

    private FileEventObserver observerSdCard;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        mSdCardDir = Environment.getExternalStorageDirectory();

        if (mSdCardDir != null && mSdCardDir.exists()) {
            String path = mSdCardDir.getAbsolutePath();
            // The observer is built at most once and reused on later creations, keeping the path
            // it was first built with.
            if (FileEventObserver.sharedInstance == null) {
                FileEventObserver.sharedInstance = new FileEventObserver(path);
            }
            observerSdCard = FileEventObserver.sharedInstance;
            observerSdCard.startWatching();
        }
    }

    @Override
    public void onDestroy() {
        // observerSdCard stays null if storage was missing at creation, and then nothing is
        // stopped.
        if (observerSdCard != null) {
            observerSdCard.stopWatching();
        }
        super.onDestroy();
    }
}
