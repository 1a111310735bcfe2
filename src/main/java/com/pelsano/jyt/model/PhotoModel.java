/*
 * Holds one photo stored through DbModel: id, URL, description and created time. Only getPhotoDesc
 * replaces null with "".
 */
package com.pelsano.jyt.model;

import unnamed.DbModel;

public class PhotoModel extends DbModel{

	/**
	 * This value equals AlbumModel's. serialVersionUID is checked per class, so the two do not
	 * conflict.
	 */
	private static final long serialVersionUID = -3411031470728309266L;
	
	private String photoId;
	private String photoUrl;
	private String photoDesc;
	private String created;
	
	
	public String getCreated() {
		return created;
	}
	public String getPhotoDesc() {
		return null == photoDesc ? "" : photoDesc;
	}
	public String getPhotoId() {
		return photoId;
	}
	/**
	 * photoUrl can be null. Image loading code must check for it.
	 */
	public String getPhotoUrl() {
		return photoUrl;
	}
	public void setCreated(String created) {
		this.created = created;
	}
	public void setPhotoDesc(String photoDesc) {
		this.photoDesc = photoDesc;
	}
	public void setPhotoId(String photoId) {
		this.photoId = photoId;
	}
	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}
	
}
