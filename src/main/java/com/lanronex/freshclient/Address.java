/*
 * Holds an address and builds two address requests. The no-argument constructor leaves every field
 * unset. The other two constructors describe a call to create or update an address, passing a
 * path, a method and argument pairs to FreshAPICall. The getters return the fields as stored, and
 * toString gives the postal lines without the address name.
 */
package com.lanronex.freshclient;

import java.util.List;

public class Address extends FreshAPICall {
	/**
	 * A fixed serial id keeps serialized instances readable while the fields stay compatible.
	 */
	private static final long serialVersionUID = 4183759021693845316L;

	/**
	 * Package-private with no setters, so values can only be set by code in this package.
	 */
	String addressId;
	String addressName;
	String address1;
	String address2;
	String city;
	String state;
	String zipcode;
	boolean isDeliverable;
	String buildingType;
	String deliveryNotes;
	List<PaymentInstrument> availablePaymentInstruments;
	boolean isMarketplaceConflict;
	boolean isCustomerMembershipEligible;
	String requiredPrimeMembershipLevel;

	public Address() {
	}

	/**
	 * Creates a new address in the customer's address book.
	 */
	public Address(String addressName, String address1, String address2, String city, String state,
			String zipcode, String phone) {
		// APIArgs takes alternating names and values; phone is sent but has no field in this
		// class.
		super("/customer/newAddress", "POST", new APIArgs("addressName", addressName, "address1", address1,
				"address2", address2, "city", city, "state", state, "zipcode", zipcode, "phone", phone));
	}

	/**
	 * Updates the building type and delivery notes of an existing address.
	 */
	public Address(String addressId, String buildingType, String deliveryNotes) {
		// The id picks the address; only these two values are sent with it.
		super("/customer/updateAddress", "POST", new APIArgs("addressId", addressId,
				"buildingType", buildingType, "deliveryNotes", deliveryNotes));
	}

	public String getAddressId() {
		return addressId;
	}

	public String getAddressName() {
		return addressName;
	}

	public String getAddress1() {
		return address1;
	}

	public String getAddress2() {
		return address2;
	}

	public String getCity() {
		return city;
	}

	public String getState() {
		return state;
	}

	public String getZipcode() {
		return zipcode;
	}

	public boolean isDeliverable() {
		return isDeliverable;
	}

	public String getBuildingType() {
		return buildingType;
	}

	public String getDeliveryNotes() {
		return deliveryNotes;
	}

	public boolean hasPaymentInstrument() {
		// Null and empty both count as having no payment instrument.
		return availablePaymentInstruments != null && !availablePaymentInstruments.isEmpty();
	}

	public List<PaymentInstrument> getAvailablePaymentInstruments() {
		return availablePaymentInstruments;
	}

	public boolean isMarketplaceConflict() {
		return isMarketplaceConflict;
	}

	public boolean isCustomerMembershipEligible() {
		return isCustomerMembershipEligible;
	}

	public String getRequiredPrimeMembershipLevel() {
		return requiredPrimeMembershipLevel;
	}

	/**
	 * The postal lines, e.g. "1 Main St\nApt 2\nSeattle, WA 98101".
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(address1);
		// Null or empty second line is skipped, so no blank line appears.
		if (address2 != null && address2.length() > 0) {
			sb.append('\n').append(address2);
		}
		sb.append('\n').append(city).append(", ").append(state).append(' ').append(zipcode);
		return sb.toString();
	}
}
