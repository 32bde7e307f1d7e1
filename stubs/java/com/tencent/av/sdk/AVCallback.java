// Stand-in for the Tencent audio/video SDK (QAVSDK): completion of an asynchronous call (0 = ok).
package com.tencent.av.sdk;

public interface AVCallback {
	void onComplete(int result, String errorInfo);
}
