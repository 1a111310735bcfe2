/*
 * Holds an album stored through DbModel: id, name, description, cover URL, photo count, and
 * created and updated time strings. Only the name and the created date are guarded against null.
 */
package com.pelsano.jyt.model;

import unnamed.DateUtil;
import unnamed.DbModel;

public class AlbumModel extends DbModel{

	private static final long serialVersionUID = -3411031470728309266L;
	
	private String albumId;
	private String albumName;
	private String albumDesc;
	private String created;
	private String faceUrl;
	private String updated;
	private int photoCount;
	
	public String getAlbumDesc() {
		return albumDesc;
	}
	public String getAlbumId() {
		return albumId;
	}
	public String getAlbumName() {
		// albumDesc, albumId, faceUrl and updated have no null guard and can return null.
		return null == albumName ? "" : albumName;
	}
	public String getCreated() {
		// Each call passes the stored created string to DateUtil.formatDateTime with pattern
		// "yyyy-MM-dd", so callers get only the day and never the raw value. If created is null,
		// the result is "" without any formatting.
		return null == created ? "" : DateUtil.formatDateTime(created, "yyyy-MM-dd");
	}
	public String getFaceUrl() {
		return faceUrl;
	}
	public int getPhotoCount() {
		return photoCount;
	}
	public String getUpdated() {
		return updated;
	}
	public void setAlbumDesc(String albumDesc) {
		this.albumDesc = albumDesc;
	}
	public void setAlbumId(String albumId) {
		this.albumId = albumId;
	}
	public void setAlbumName(String albumName) {
		this.albumName = albumName;
	}
	public void setCreated(String created) {
		this.created = created;
	}
	public void setFaceUrl(String faceUrl) {
		this.faceUrl = faceUrl;
	}
	public void setPhotoCount(int photoCount) {
		this.photoCount = photoCount;
	}
	public void setUpdated(String updated) {
		this.updated = updated;
	}
	
}
