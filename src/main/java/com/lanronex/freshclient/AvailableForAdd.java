/*
 * API call configured as a GET on /cartItem/availableForAdd/ plus the ASIN, with quantity as its
 * argument. Its getters expose availability, a message, the earliest delivery window, a
 * cart-conflict flag and a slot-clearing flag.
 */
package com.lanronex.freshclient;

public class AvailableForAdd extends FreshAPICall {

	private static final long serialVersionUID = -4162461054467926709L;

	boolean available = false;
	String availabilityMessage;

	private int quantity;
	private String asin;

	DeliveryWindow earliestAvailableDelivery;
	boolean isConflictWithItemsInCart;
	boolean canClearSlot;

	@Override
	public boolean equals(Object o) {
		boolean result = false;
		if ((o != null) && (o instanceof AvailableForAdd)) {
			String otherAsin = ((AvailableForAdd) o).asin;
			// Equality uses only the ASIN: both null, or equal strings, count as a match whatever
			// the other fields hold.
			result = (this.asin == otherAsin || (this.asin != null && this.asin.equals(otherAsin)));
		}
		return result;
	}

	public String getAsin() {
		return asin;
	}

	public int getQuantity() {
		return quantity;
	}

	public boolean isAvailable() {
		return available;
	}

	public String getAvailabilityMessage() {
		return availabilityMessage;
	}

	public DeliveryWindow getEarliestDelivery() {
		return earliestAvailableDelivery;
	}

	public boolean isConflictWithItemsInCart() {
		return isConflictWithItemsInCart;
	}

	public boolean canClearSlot() {
		return canClearSlot;
	}

	public AvailableForAdd(String asin, Integer qty) {
		super("/cartItem/availableForAdd/" + asin, "GET");
		// A null qty defaults to 1, so new AvailableForAdd(asin, null) sends quantity as "1".
		this.quantity = qty == null ? 1 : qty;
		this.setArgs(new APIArgs("quantity", quantity));
		this.asin = asin;
	}
}
