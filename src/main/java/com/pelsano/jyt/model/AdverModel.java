/*
 * Holds an advert's image source, link URL and isJump flag. getSrc and getUrl return "" instead of
 * null; isJump is returned exactly as it was set.
 */
package com.pelsano.jyt.model;

public class AdverModel extends JYTBaseModel{

	private static final long serialVersionUID = -3899247759291510590L;
	
	private String src;
	private String url;
	private int isJump;
	
	public int getIsJump() {
		return isJump;
	}

	public String getSrc() {
		return null == src ? "" : src;
	}

	public String getUrl() {
		return null == url ? "" : url;
	}

	public void setIsJump(int isJump) {
		this.isJump = isJump;
	}

	public void setSrc(String src) {
		this.src = src;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
