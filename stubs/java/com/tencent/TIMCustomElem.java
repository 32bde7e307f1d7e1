// Stand-in for the Tencent IM SDK (TIM): an app-defined element, a description and a byte payload.
package com.tencent;

public class TIMCustomElem extends TIMElem {
	private String desc;
	private byte[] data;

	@Override
	public TIMElemType getType() {
		return TIMElemType.Custom;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}
}
