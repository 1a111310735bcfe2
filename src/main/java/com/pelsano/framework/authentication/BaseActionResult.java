package com.pelsano.framework.authentication;

/**
 * 异步动作的结果: ResultCode 是服务器的 code("1000" 为成功), ResultObject 是数据或消息
 */
public class BaseActionResult {

	public String ResultCode;

	public Object ResultObject;
}
