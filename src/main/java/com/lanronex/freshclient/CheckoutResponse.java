/*
 * API call configured as a POST to /cart/checkout/ with payment id, bagging and tote pickup
 * preferences and promo code as arguments, and with order and missingItems fields for the result.
 */
package com.lanronex.freshclient;

import java.util.List;

public class CheckoutResponse extends FreshAPICall {
	private static final long serialVersionUID = 6388669897823811939L;

	Order order;
	List<MissingOrderItem> missingItems;

	public CheckoutResponse(String paymentId, String baggingPref, String totePickupPref, String promoCode) {
		super("/cart/checkout/", "POST");
		APIArgs args = new APIArgs();
		// A null value removes its key, so null preferences are left out of the arguments.
		args.put("paymentId", paymentId);
		args.put("baggingPref", baggingPref);
		args.put("totePickupPref", totePickupPref);
		args.put("promoCode", promoCode);
		this.setArgs(args);
	}

}
