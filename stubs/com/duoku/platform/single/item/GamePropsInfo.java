// 替身: 百度单机 SDK 的道具信息 (外部代码, 此处不可得)。
package com.duoku.platform.single.item;

/**
 * Holds item values only for toString, which joins them with commas.
 */
public class GamePropsInfo {
	private final String propsId;
	private final String price;
	private final String title;
	private final String userData;
	private String thirdPay;

	public GamePropsInfo(String propsId, String price, String title, String userData) {
		this.propsId = propsId;
		this.price = price;
		this.title = title;
		this.userData = userData;
	}

	public void setThirdPay(String thirdPay) {
		this.thirdPay = thirdPay;
	}

	@Override
	public String toString() {
		return propsId + "," + title + "," + price + "," + userData + "," + thirdPay;
	}
}
