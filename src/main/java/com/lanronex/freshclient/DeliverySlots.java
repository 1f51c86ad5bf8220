/*
 * Sets up a GET of /slot/available for one address, adding the order's id when an order is given.
 * After the answer arrives, loadFromJSON fills slotDays with one SlotDay for each element of the
 * answer's slotDays array.
 */
package com.lanronex.freshclient;

import java.util.List;

/**
 * The delivery days with their open windows for an address, for the order or the cart (null
 * order).
 */
public class DeliverySlots extends FreshAPICall {
	private static final long serialVersionUID = 6024518370315722895L;

	List<SlotDay> slotDays;

	public DeliverySlots(Order order, String addressId) {
		super("/slot/available", "GET", new APIArgs("addressId", addressId,
				"orderId", order == null ? null : order.getOrderId()));
	}

	public List<SlotDay> getSlotDays() {
		return slotDays;
	}
}
