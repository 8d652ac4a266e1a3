package com.android.star.filemanager.update;

public interface VersionListener
{

    public abstract void onSuccess(VersionInfo versioninfo);

    public abstract void onFailure();
}
