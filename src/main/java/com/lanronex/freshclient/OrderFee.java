/*
 * Holds one named fee on an order. Two fees are equal when their labels match and their amounts
 * are exactly equal as doubles.
 */
package com.lanronex.freshclient;

public class OrderFee extends FreshAPICall {

	private static final long serialVersionUID = 2075811634687048364L;
	String label;
	double amount;

	@Override
	public boolean equals(Object o) {
		if (o==null || !(o instanceof OrderFee)) {
			return false;
		}
		
		OrderFee oFee = (OrderFee)o;
		// With a null label, the other fee must also have a null label, so null and "" never
		// match.
		if (this.label == null) {
			return (oFee.label == null && this.amount == oFee.amount);
		} else {
			return (this.label.equals(oFee.label) && this.amount == oFee.amount);
		}
	}
	
	public String getLabel() {
		return label;
	}

	public double getAmount() {
		return amount;
	}

}
