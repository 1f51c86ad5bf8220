/*
 * Represents the cart or a placed order with its address, chosen delivery window, fees and totals,
 * all filled by loadFromJSON from keys named like the fields. The constructors only choose the
 * call: the cart, viewing an order by id, opening one for editing by POST, or any URL and method
 * the caller gives. The totals are primitives, so a key that is missing or null leaves them at 0,
 * and hasSelectedSlot is false until selectedSlot is loaded.
 */
package com.lanronex.freshclient;

import java.util.List;

public class Order extends FreshAPICall {
	private static final long serialVersionUID = -5106733542930868253L;

	String orderId;
	Address address;
	DeliveryWindow selectedSlot;
	double subtotal;
	double tax;
	List<OrderFee> fees;
	double promotionTotal;
	boolean isTippingEnabled;
	double tip;
	double total;
	boolean canCheckout;
	double minimumOrderThreshold;

	/**
	 * The customer's cart.
	 */
	public Order() {
		super("/cart", "GET");
	}

	public Order(String orderId) {
		this(orderId, false);
	}

	/**
	 * With edit set, the placed order is opened for editing.
	 */
	public Order(String orderId, boolean edit) {
		// For example, id 42 with edit true gives a POST of /order/edit/42, and with edit false a
		// GET of /order/view/42.
		super((edit ? "/order/edit/" : "/order/view/") + orderId, edit ? "POST" : "GET");
	}

	public Order(String url, String method) {
		super(url, method);
	}

	public String getOrderId() {
		return orderId;
	}

	public Address getAddress() {
		return address;
	}

	public boolean hasSelectedSlot() {
		return selectedSlot != null;
	}

	public DeliveryWindow getSelectedSlot() {
		return selectedSlot;
	}

	public double getSubtotal() {
		return subtotal;
	}

	public double getTax() {
		return tax;
	}

	public List<OrderFee> getFees() {
		return fees;
	}

	public double getPromotionTotal() {
		return promotionTotal;
	}

	public boolean isTippingEnabled() {
		return isTippingEnabled;
	}

	public double getTip() {
		return tip;
	}

	public double getTotal() {
		return total;
	}

	public boolean canCheckout() {
		return canCheckout;
	}

	public double getMinimumOrderThreshold() {
		return minimumOrderThreshold;
	}
}
