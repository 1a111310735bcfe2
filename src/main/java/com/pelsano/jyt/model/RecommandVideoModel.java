/*
 * Holds a recommended video: id, title, duration, play count, image, URL, category and create
 * time. Every string getter except getVideoCategory returns "" for null. It has the same fields as
 * VideoModel but no video type, so it has no Flash check.
 */
package com.pelsano.jyt.model;

public class RecommandVideoModel extends JYTBaseModel {
	
/**
 * This is the same "VIDEO_ID" key that VideoModel exposes.
 */
public static final String KYE_VIDEO_ID = "VIDEO_ID";

	private static final long serialVersionUID = -291993885197379164L;
	private String videoId ; 
	private String videoTitle ; 
	private String videoDuration ; 
	/**
	 * Duration and play count stay as strings. Any sorting or arithmetic must parse them first,
	 * and an unset value reads as "".
	 */
	private String videoPlayCount ; 
    private String videoImg ;
    private String videoUrl ;
    private String videoCategory ;
    private String createtime;
    
	public String getCreatetime() {
		return null == createtime ? "" : createtime;
	}
	/**
	 * This is the one string getter here without a null guard, so it can return null.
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
	public String getVideoUrl() {
		return null == videoUrl ? "" : videoUrl;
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
	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

}
