/*
 * Builds a POST to /order/updateTip/ plus the order ID, carrying the tip amount as its only
 * argument.
 */
package com.lanronex.freshclient;

public class UpdateTip extends FreshAPICall {

	private static final long serialVersionUID = -4183193628802481112L;

	public UpdateTip(String tip, String orderId) {
		super("/order/updateTip/" + orderId, "POST", new APIArgs("tip", tip));
	}

	public static void updateTip(AmazonFreshBase base, String orderId,
			String tipString) {
		UpdateTip tip = new UpdateTip(tipString, orderId);
	}

}
