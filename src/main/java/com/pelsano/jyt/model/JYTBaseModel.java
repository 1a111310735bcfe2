package com.pelsano.jyt.model;

import unnamed.DbModel;

/**
 * 应用模型的公共基类（配置项、广告、视频等）
 */
public class JYTBaseModel extends DbModel {

	private static final long serialVersionUID = -1519496587733716418L;

}
