/*
 * Holds a video record: id, title, duration, play count, image, URL, category, create time and an
 * int type. Most string getters return "" for null, but getVideoCategory does not. isFlash checks
 * the type against the Flash constant.
 */
package com.pelsano.jyt.model;

public class VideoModel extends JYTBaseModel {
	
	/**
	 * This is the same "VIDEO_ID" key that RecommandVideoModel exposes.
	 */
	public static final String KYE_VIDEO_ID = "VIDEO_ID";

	private static final long serialVersionUID = -907327952844412455L;
	/**
	 * Only this one type value is defined here. Any other value of videoType counts as not Flash.
	 */
	private static final int VIDEO_TYPE_FLASH = 1;   // Flash 视频
	
	private String videoId;
	private String videoTitle;
	private String videoDuration;
	private String videoPlayCount;
	private String videoImg;
	private String videoUrl;
	private String videoCategory;
	private String createtime;
	private int videoType;
	public String getCreatetime() {
		return null == createtime ? "" : createtime;
	}
	/**
	 * Like in RecommandVideoModel, the category is the one string getter without a null guard.
	 */
	public String getVideoCategory() {
		return videoCategory;
	}
	public String getVideoDuration() {
		return null == videoDuration ? "" : videoDuration;
	}
	public String getVideoId() {
		return null == videoId ? "" : videoId;
	}
	public String getVideoImg() {
		return null == videoImg ? "" : videoImg;
	}
	public String getVideoPlayCount() {
		return null == videoPlayCount ? "" : videoPlayCount;
	}
	public String getVideoTitle() {
		return null == videoTitle ? "" : videoTitle;
	}
	public int getVideoType() {
		return videoType;
	}
	public String getVideoUrl() {
		return null == videoUrl ? "" : videoUrl;
	}
	/**
	 * 是否为Flash视频
	 */
	public boolean isFlash(){
		// This is true only when videoType is exactly 1. An unset videoType is 0, so isFlash
		// returns false.
		return videoType == VIDEO_TYPE_FLASH;
	}
	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}
	public void setVideoCategory(String videoCategory) {
		this.videoCategory = videoCategory;
	}
	public void setVideoDuration(String videoDuration) {
		this.videoDuration = videoDuration;
	}
	public void setVideoId(String videoId) {
		this.videoId = videoId;
	}
	public void setVideoImg(String videoImg) {
		this.videoImg = videoImg;
	}
	public void setVideoPlayCount(String videoPlayCount) {
		this.videoPlayCount = videoPlayCount;
	}
	public void setVideoTitle(String videoTitle) {
		this.videoTitle = videoTitle;
	}
	public void setVideoType(int videoType) {
		this.videoType = videoType;
	}
	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

}
