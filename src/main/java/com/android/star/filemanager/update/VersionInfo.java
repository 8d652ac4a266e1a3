/*
 * Immutable holder for the version, url and description strings. The constructor sets them once
 * and the getters read them. Nothing is checked, so nulls are kept as given.
 */
package com.android.star.filemanager.update;

public final class VersionInfo
{

    private String version;
    private String url;
    private String description;

    public VersionInfo(String version, String url, String description)
    {
        this.version = version;
        this.url = url;
        this.description = description;
    }

    public final String getVersion()
    {
        return version;
    }

    public final String getUrl()
    {
        return url;
    }

    public final String getDescription()
    {
        return description;
    }
}
