// Stand-in for the Tencent IM SDK (TIM): told when the logged-in account logs in on another device.
package com.tencent;

public interface TIMUserStatusListener {
	void onForceOffline();
}
