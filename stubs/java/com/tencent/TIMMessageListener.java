// Stand-in for the Tencent IM SDK (TIM): receives incoming messages on the main thread.
package com.tencent;

import java.util.List;

public interface TIMMessageListener {
	boolean onNewMessages(List<TIMMessage> msgs);
}
