/*
 * Holds the data for one recommended app entry as a mutable value, filled through setters and read
 * through getters. It does no validation, parsing or defaulting, so each String field stays null
 * and each int field stays 0 until its setter runs. Every field is a String or an int, so plain
 * Java serialization can write and restore an instance through the Serializable marker.
 */
package com.quararex.sdw.woa.recommend.model;

import java.io.Serializable;

/**
 * The class and all its accessors are final, so no subclass can change how a field is stored or
 * read back.
 */
public final class RecommendItem implements Serializable {
    /**
     * Each String field keeps exactly the text it was given, so values such as size or downloads
     * are never turned into numbers here and callers must parse them themselves.
     */
    private String size;
    private String apkPackage;
    private String screenshotUrls;
    private String downloads;
    private String packageName;
    private String description;
    private String category;
    private String name;
    private String type;
	/**
	 * date is stored as a String, so sorting or comparing entries by date is left to the code that
	 * reads it.
	 */
	private String date;
	private String apkUrl;
	private String language;
	private String versionCode;
	private String appId;
	private String summary;
	private String iconUrl;
	private String version;
	private String detailUrl;
	

	private String author;
	/**
	 * softState is a plain int with no range check, so any value passed to setSoftState is kept
	 * unchanged.
	 */
	private int softState;
	private String extra;
	/**
	 * rotation is stored exactly as passed, with no wrapping or limit applied.
	 */
	private int rotation;
	
	public final int getRotation() {
		return rotation;
	}
	public final void setRotation(int rotation) {
		this.rotation = rotation;
	}
	public final void setAuthor(String author) {
		this.author = author;
	}
	public final int getSoftState() {
		return softState;
	}
	public final void setSoftState(int softState) {
		this.softState = softState;
	}
	public final void setExtra(String extra) {
		this.extra = extra;
	}
	public final String getAuthor() {
		return author;
	}
	public final void setDownloads(String downloads) {
		this.downloads = downloads;
	}
	
	public final String getDownloads() {
		return downloads;
	}
	public final void setType(String type) {
		this.type = type;
	}
	
	public final String getDate() {
		return date;
	}
	public final void setDate(String date) {
		this.date = date;
	}

	public final String getApkUrl() {
		return apkUrl;
	}
	public final void setApkUrl(String apkUrl) {
		this.apkUrl = apkUrl;
	}
	public final String getLanguage() {
		return language;
	}
	public final void setLanguage(String language) {
		this.language = language;
	}
	
	public final String getVersionCode() {
		return versionCode;
	}
	public final void setVersionCode(String versionCode) {
		this.versionCode = versionCode;
	}
	public final String getAppId() {
		return appId;
	}
	public final void setSummary(String summary) {
		this.summary = summary;
	}
	public final String getIconUrl() {
		return iconUrl;
	}
	
	public final void setAppId(String appId) {
		this.appId = appId;
	}
	public final String getSize() {
		return size;
	}
	public final void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}
	public final String getScreenshotUrls() {
		return screenshotUrls;
	}
	public final void setSize(String size) {
		this.size = size;
	}
	
	
	public final String getApkPackage() {
		return apkPackage;
	}
	public final void setPackageName(String packageName) {
		this.packageName = packageName;
	}
	
	public final String getName() {
		return name;
	}
	public final void setScreenshotUrls(String screenshotUrls) {
		this.screenshotUrls = screenshotUrls;
	}
	
	public final String getDescription() {
		return description;
	}
	public final void setCategory(String category) {
		this.category = category;
	}
	public final String getVersion() {
		return version;
	}
	public final void setApkPackage(String apkPackage) {
		this.apkPackage = apkPackage;
	}
	
	
	public final void setName(String name) {
		this.name = name;
	}
	
	public final void setDescription(String description) {
		this.description = description;
	}
	
	public final void setVersion(String version) {
		this.version = version;
	}
	

	public final void setDetailUrl(String detailUrl) {
		this.detailUrl = detailUrl;
	}
}
