package com.pelsano.framework.authentication;

/**
 * 异步动作的回调: onAsyncRun 在后台线程执行, 结果为 "1000" 时在主线程调用 onSuccess, 否则调用 onError
 */
public interface IBaseActionListener<T extends BaseActionResult> {

	BaseActionResult onAsyncRun();

	void onSuccess(BaseActionResult result);

	void onError(BaseActionResult result);

	/** 以下为实现者可选的取数据/结果回调, 由 onAsyncRun、onSuccess、onError 自己调用 */
	default T fetchData() {
		return null;
	}

	default void onDataLoaded(T result) {
	}

	default void onDataFailed(T result) {
	}
}
