/*
 * Holds one delivery day: its date and the list of delivery windows, each returned through a
 * getter.
 */
package com.lanronex.freshclient;

import java.util.Date;
import java.util.List;

public class SlotDay extends FreshAPICall {

	private static final long serialVersionUID = -1486469383639369296L;

	Date date;

	List<DeliveryWindow> deliveryTimeWindows;

	public Date getDate() {
		return date;
	}

	public List<DeliveryWindow> getDeliveryWindows() {
		return deliveryTimeWindows;
	}

}
