// Stand-in for the Tencent IM SDK (TIM): the outcome of an asynchronous call.
package com.tencent;

public interface TIMValueCallBack<T> {
	void onError(int code, String desc);

	void onSuccess(T t);
}
