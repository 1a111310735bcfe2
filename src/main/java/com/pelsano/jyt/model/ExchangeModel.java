/*
 * Holds a goods record: id, name, description, point value, stock, thumbnail, add time, and
 * isReal, isHot and isNew int flags. goodsImage may hold several image URLs separated by '|'.
 * getImageDetailUrls splits that string into a list.
 */
package com.pelsano.jyt.model;

import java.util.ArrayList;
import java.util.Arrays;

import unnamed.DbModel;

public class ExchangeModel extends DbModel{

	private static final long serialVersionUID = -5389108643170592029L;
	
	private String goodsId;
	private String goodsName;
	private String goodsDesc;
	private int isReal;
	private int point;
	private String goodsThumb;
	private int goodsStock;
	private String goodsImage;
	private int isHot;
	private int isNew;
	private String addTime;
	
	public String getAddTime() {
		return addTime;
	}
	
	public String getGoodsDesc() {
		return goodsDesc;
	}
	
	public String getGoodsId() {
		return goodsId;
	}
	
	/**
	 * The null guard matters here because getImageDetailUrls calls split on this result.
	 */
	public String getGoodsImage() {
		return null == goodsImage ? "" : goodsImage;
	}
	
	public String getGoodsName() {
		return null == goodsName ? "" : goodsName;
	}
	
	public int getGoodsStock() {
		return goodsStock;
	}
	
	/**
	 * Only goodsImage and goodsName are guarded against null. The thumb, id, description and add
	 * time can be null.
	 */
	public String getGoodsThumb() {
		return goodsThumb;
	}
	
	/**
	 * The pattern "\\|" escapes the pipe because split takes a regular expression. For example,
	 * "a.png|b.png" gives [a.png, b.png], and a trailing pipe adds no empty entry. A null or empty
	 * goodsImage becomes "", which splits into one empty string, so the list has one "" element,
	 * not zero. The ArrayList is a new, changeable list each call.
	 */
	public ArrayList<String> getImageDetailUrls(){
		String[] urls = getGoodsImage().split("\\|");
		return new ArrayList<String>(Arrays.asList(urls));
	}
	
	public int getIsHot() {
		return isHot;
	}
	
	public int getIsNew() {
		return isNew;
	}
	
	public int getIsReal() {
		return isReal;
	}
	
	public int getPoint() {
		return point;
	}
	
	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}
	
	public void setGoodsDesc(String goodsDesc) {
		this.goodsDesc = goodsDesc;
	}
	
	public void setGoodsId(String goodsId) {
		this.goodsId = goodsId;
	}
	
	public void setGoodsImage(String goodsImage) {
		this.goodsImage = goodsImage;
	}
	
	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}
	
	public void setGoodsStock(int goodsStock) {
		this.goodsStock = goodsStock;
	}
	
	public void setGoodsThumb(String goodsThumb) {
		this.goodsThumb = goodsThumb;
	}
	
	public void setIsHot(int isHot) {
		this.isHot = isHot;
	}
	
	public void setIsNew(int isNew) {
		this.isNew = isNew;
	}
	
	public void setIsReal(int isReal) {
		this.isReal = isReal;
	}
	
	public void setPoint(int point) {
		this.point = point;
	}
	
}
