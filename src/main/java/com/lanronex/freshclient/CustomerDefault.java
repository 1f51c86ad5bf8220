/*
 * API call configured as a POST to /customer/updateDefaultAddress/ with the given id as
 * defaultAddressId; a null id leaves the arguments empty.
 */
package com.lanronex.freshclient;

public class CustomerDefault extends FreshAPICall {
	private static final long serialVersionUID = 6389657045167605571L;

	public CustomerDefault(String defaultAddress) {
		super("/customer/updateDefaultAddress/", "POST");
		APIArgs args = new APIArgs();
		args.put("defaultAddressId", defaultAddress);
		this.setArgs(args);
	}
}
