/*
 * Groups the data for one video view: a list of videos, a list of recommended videos, a list of
 * categories and a toast message. It does not extend the base model. Every field is null until its
 * setter runs.
 */
package com.pelsano.jyt.model;

import java.util.List;

public class VideoViewModel {
	
	/**
	 * The setters store the list reference they are given and the getters return that same
	 * reference. A caller that changes a list changes the list held here.
	 */
	private List<VideoModel> mVedioModels;
	private List<RecommandVideoModel> mRecommangVedioModels;
	private List<CategoryModel> mCategoryModels;
	private String mToastInfo;
	
	public List<CategoryModel> getmCategoryModels() {
		return mCategoryModels;
	}
	public List<RecommandVideoModel> getmRecommangVedioModels() {
		return mRecommangVedioModels;
	}
	/**
	 * The toast message is returned as stored, with no null guard.
	 */
	public String getmToastInfo() {
		return mToastInfo;
	}
	public List<VideoModel> getmVedioModels() {
		return mVedioModels;
	}
	public void setmCategoryModels(List<CategoryModel> mCategoryModels) {
		this.mCategoryModels = mCategoryModels;
	}
	public void setmRecommangVedioModels(
			List<RecommandVideoModel> mRecommangVedioModels) {
		this.mRecommangVedioModels = mRecommangVedioModels;
	}
	public void setmToastInfo(String mToastInfo) {
		this.mToastInfo = mToastInfo;
	}
	public void setmVedioModels(List<VideoModel> mVedioModels) {
		this.mVedioModels = mVedioModels;
	}

}
