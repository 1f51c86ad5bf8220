/*
 * API call configured as a GET on /customer/addressBook; getAddressBook returns the held addresses
 * list.
 */
package com.lanronex.freshclient;

import java.util.List;

public class AddressBook extends FreshAPICall {
	private static final long serialVersionUID = -2562874149314460468L;
	List<Address> addresses;

	public AddressBook() {
		super("/customer/addressBook", "GET");
	}

	public List<Address> getAddressBook() {
		return addresses;
	}
}
