package com.quararex.sdw.woa.recommend.model;

import java.io.Serializable;

public final class RecommendItem implements Serializable {
    private String title;
    private String description;
    private String iconUrl;
    private String imageUrl;
    private String packageName;
    private String size;
    private String category;
    private String downloadUrl;
    private String type;
	private String subtitle;
	private String author;
	private String rating;
	private String sourceUrl;
	private String label;
	private String summary;
	private String score;
	private String version;
	private String detailUrl;
	

	private String keyword;
	private int count;
	private String extra;
	private int sortIndex;
	
	public final int getSortIndex() {
		return sortIndex;
	}
	public final void setSortIndex(int sortIndex) {
		this.sortIndex = sortIndex;
	}
	public final void setKeyword(String keyword) {
		this.keyword = keyword;
	}
	public final int getCount() {
		return count;
	}
	public final void setCount(int count) {
		this.count = count;
	}
	public final void setExtra(String extra) {
		this.extra = extra;
	}
	public final String getKeyword() {
		return keyword;
	}
	public final void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	
	public final String getImageUrl() {
		return imageUrl;
	}
	public final void setType(String type) {
		this.type = type;
	}
	
	public final String getSubtitle() {
		return subtitle;
	}
	public final void setSubtitle(String subTitle) {
		this.subtitle = subTitle;
	}

	public final String getAuthor() {
		return author;
	}
	public final void setAuthor(String author) {
		this.author = author;
	}
	public final String getRating() {
		return rating;
	}
	public final void setRating(String rating) {
		this.rating = rating;
	}
	
	public final String getSourceUrl() {
		return sourceUrl;
	}
	public final void setSourceUrl(String sourceUrl) {
		this.sourceUrl = sourceUrl;
	}
	public final String getLabel() {
		return label;
	}
	public final void setSummary(String summary) {
		this.summary = summary;
	}
	public final String getScore() {
		return score;
	}
	
	public final void setLabel(String label) {
		this.label = label;
	}
	public final String getTitle() {
		return title;
	}
	public final void setScore(String score) {
		this.score = score;
	}
	public final String getIconUrl() {
		return iconUrl;
	}
	public final void setTitle(String title) {
		this.title = title;
	}
	
	
	public final String getDescription() {
		return description;
	}
	public final void setPackageName(String packageName) {
		this.packageName = packageName;
	}
	
	public final String getDownloadUrl() {
		return downloadUrl;
	}
	public final void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}
	
	public final String getSize() {
		return size;
	}
	public final void setCategory(String category) {
		this.category = category;
	}
	public final String getVersion() {
		return version;
	}
	public final void setDescription(String description) {
		this.description = description;
	}
	
	
	public final void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}
	
	public final void setSize(String size) {
		this.size = size;
	}
	
	public final void setVersion(String version) {
		this.version = version;
	}
	

	public final void setDetailUrl(String detailUrl) {
		this.detailUrl = detailUrl;
	}
}
