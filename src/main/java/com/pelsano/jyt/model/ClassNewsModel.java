/*
 * Holds one class news item stored through DbModel. Every string getter returns "" for null, and
 * getCreated also reformats the time. newsId is an Integer and comes back as it was set, possibly
 * null.
 */
package com.pelsano.jyt.model;

import unnamed.DateUtil;
import unnamed.DbModel;
import unnamed.StringUtil;

public class ClassNewsModel extends DbModel{
	
/**
 * The key string "NEWS_ID" is exposed for callers. The same value is defined in SchoolInfoModel
 * and SchoolNewsModel.
 */
public static final String KYE_NEWS_ID = "NEWS_ID";

	
	private static final long serialVersionUID = -2760549438233058351L;
			
	private Integer newsId; // 新闻ID
	private String title; // 标题
	private String image; // 图片
	private String content; // 内容
	private String author; // 作者
	private String created; // 创建时间
	
	public String getAuthor() {
		return author == null ? "" : author;
	}

	public String getContent() {
		return content == null ? "" : content;
	}

	public String getCreated() {
		// StringUtil.isEmpty catches both null and "" and returns "". Otherwise the value is
		// converted from "yyyy-MM-dd HH:mm:ss" to "yyyy-MM-dd HH:mm", so a time of 08:30:15
		// becomes 08:30.
		return StringUtil.isEmpty(created) 
				? "" : DateUtil.convertFormat(created, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm");
	}

	public String getImage() {
		return image == null ? "" : image;
	}

	/**
	 * There is no default here. An unset id returns null, and unboxing it to int would throw.
	 */
	public Integer getNewsId() {
		return newsId;
	}

	public String getTitle() {
		return title == null ? "" : title;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setCreated(String created) {
		this.created = created;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public void setNewsId(Integer newsId) {
		this.newsId = newsId;
	}

	public void setTitle(String title) {
		this.title = title;
	}

}
