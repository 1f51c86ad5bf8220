/*
 * Declares a GET call to /customer/membershipStatus that exposes membership flags and a required
 * level through getters only.
 */
package com.lanronex.freshclient;

public final class PrimeStatus extends FreshAPICall {
	private static final long serialVersionUID = -868354508388230658L;

	private boolean isCustomerMembershipEligible;
	private boolean isFreshMember;
	private boolean isMembershipRequired;
	private boolean isPrime;
	private String requiredPrimeMembershipLevel;

	public PrimeStatus() {
		super("/customer/membershipStatus", "GET");
	}

	public boolean isPrime() {
		return isPrime;
	}

	/**
	 * Reads the isFreshMember field; there is no field named for this getter.
	 */
	public boolean isPrimeFresh() {
		return isFreshMember;
	}

	public boolean isMembershipRequired() {
		return isMembershipRequired;
	}

	public String getRequiredPrimeMembershipLevel() {
		return requiredPrimeMembershipLevel;
	}

	public boolean isCustomerMembershipEligible() {
		return isCustomerMembershipEligible;
	}
}
