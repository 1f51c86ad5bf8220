/*
 * An order line that adds a quantity, an extended price and an image URL to a displayable item.
 */
package com.lanronex.freshclient;

public class OrderItem extends DisplayItem {
	private static final long serialVersionUID = -2326092776346069043L;
	int quantity;
	double extendedPrice;
	String tinyImageUrl;

	@Override
	public int getQuantity() {
		return quantity;
	}
}
