// Stand-in for the Tencent IM SDK (TIM): the kinds of message element. Only custom elements are used.
package com.tencent;

public enum TIMElemType {
	Custom
}
