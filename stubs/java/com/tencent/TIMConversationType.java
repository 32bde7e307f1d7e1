// Stand-in for the Tencent IM SDK (TIM): the kinds of conversation. Only one-to-one (C2C) is used.
package com.tencent;

public enum TIMConversationType {
	C2C
}
