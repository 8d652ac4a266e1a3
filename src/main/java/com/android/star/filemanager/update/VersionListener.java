/*
 * An alternative to VersionCallback, used only when no callback is set; failure arrives through
 * onFailure.
 */
package com.android.star.filemanager.update;

public interface VersionListener
{

    public abstract void onSuccess(VersionInfo versionInfo);

    public abstract void onFailure();
}
