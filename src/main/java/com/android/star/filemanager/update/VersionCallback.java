/*
 * Receives VersionChecker's result; null covers both a failed request and an unusable reply.
 */
package com.android.star.filemanager.update;

public interface VersionCallback
{

    public abstract void onResult(VersionInfo versionInfo);
}
