/*
 * A GET call to /customerInfo that sends the requested keys as one argument. It holds a shipped
 * flag, a list item count and a registered device count.
 */
package com.lanronex.freshclient;

public class RioCustomerInfo extends FreshAPICall {

	private static final long serialVersionUID = 1L;
	private boolean isDashShipped;
	private int listItemCount;
	private int registeredDeviceCount;
	
	public RioCustomerInfo(String keys) {
		super("/customerInfo", "GET", true);
		this.setArgs(new APIArgs("keys", keys));
	}

	/**
	 * Getter and setter names differ from the field: this pair reads and writes
	 * registeredDeviceCount.
	 */
	public int getDeviceCount() {
		return registeredDeviceCount;
	}

	public void setDeviceCount(int deviceCount) {
		this.registeredDeviceCount = deviceCount;
	}

	public boolean isDashShipped() {
		return isDashShipped;
	}

	public void setDashShipped(boolean isDashShipped) {
		this.isDashShipped = isDashShipped;
	}

	/**
	 * This pair reads and writes listItemCount.
	 */
	public int getItemCount() {
		return listItemCount;
	}

	public void setItemCount(int itemCount) {
		this.listItemCount = itemCount;
	}
}
