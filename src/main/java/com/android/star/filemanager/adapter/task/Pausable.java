package com.android.star.filemanager.adapter.task;

public interface Pausable {

    void setPaused(boolean paused);
}
