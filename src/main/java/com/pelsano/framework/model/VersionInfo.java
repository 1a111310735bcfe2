package com.pelsano.framework.model;

/**
 * 版本检查的结果, 字段名即服务器 JSON 的键
 */
public class VersionInfo {

	/** 1 表示有新版本 */
	public int hasNew;

	/** 1 表示必须升级 */
	public int forceUpdate;

	public String appVersionNo;

	/** 更新说明 */
	public String appLogs;

	/** 安装包地址 */
	public String appPath;

	/** 安装包文件名 */
	public String appName;

	/** 安装包大小(字节) */
	public String appSize;

	public boolean isForceUpdate() {
		return 1 == forceUpdate;
	}

	public String getAppVersionNo() {
		return appVersionNo;
	}
}
