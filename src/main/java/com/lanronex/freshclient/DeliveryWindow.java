/*
 * Describes one delivery window with its times, type and attended flag, and builds the two calls
 * that act on a window: a GET for the window already chosen, and a POST that reserves a window at
 * an external address. The no-argument constructor sets up no call; loadFromJSON uses it to build
 * a window held in a field, such as an Order's selectedSlot.
 */
package com.lanronex.freshclient;

import java.util.Date;

public class DeliveryWindow extends FreshAPICall {
	private static final long serialVersionUID = -2937541836512048216L;

	String slotId;
	String type;
	String externalAddressId;
	Date startTime;
	Date endTime;
	boolean isAttended;

	public DeliveryWindow() {
	}

	/**
	 * The window selected for the order, or for the cart when the order is null.
	 */
	public DeliveryWindow(Order order) {
		super("/slot/selected", "GET", new APIArgs("orderId", order == null ? null : order.getOrderId()));
	}

	/**
	 * Reserves the window for the order, or for the cart when the order is null.
	 */
	public DeliveryWindow(DeliveryWindow window, Order order, String externalAddressId) {
		// Only slotId is read from the window passed in; its times and type are not sent.
		super("/slot/reserve", "POST", new APIArgs("slotId", window.slotId, "externalAddressId", externalAddressId,
				"orderId", order == null ? null : order.getOrderId()));
	}

	public String getType() {
		return type;
	}

	public String getExternalAddressId() {
		return externalAddressId;
	}

	public Date getStartTime() {
		return startTime;
	}

	public Date getEndTime() {
		return endTime;
	}

	public boolean isAttended() {
		return isAttended;
	}
}
