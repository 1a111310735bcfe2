/*
 * Holds one downloadable app's address, file name and size, all as plain strings.
 */
package com.pelsano.framework.model;

/**
 * 要下载的应用: 地址、文件名、大小(字节)
 */
public class AppInfo {

	public String AppUrl;

	public String AppName;

	public String AppSize;
}
