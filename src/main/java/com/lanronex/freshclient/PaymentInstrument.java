/*
 * Describes a card kept for the customer, with string fields read and written through accessors.
 * The six-argument constructor builds a POST call to /customer/newPaymentMethod that carries a new
 * card's address ids, holder name, number and expiry. The no-argument constructor leaves every
 * field null until the setters fill them. Brand, tail, name and expiry feed both the short
 * toString form and the multi-line confirmation text.
 */
package com.lanronex.freshclient;

/**
 * Represents credit cards the customer has onFile
 *
 */
public class PaymentInstrument extends FreshAPICall {
	private static final long serialVersionUID = 4671970313631427986L;
	String brand;
	String expireMonth;
	String expireYear;
	String name;
	String tail;
	String paymentInstrumentId;

	/**
	 * for when creating payment options client side
	 */
	public PaymentInstrument(String billingAddressId, String externalAddressId, String cardholderName, String creditCardNumber, String expMonth, String expYear) {
		super("/customer/newPaymentMethod", "POST");
		
		// The arguments go in as key and value pairs. The card number is sent under the key
		// addCreditCardNumber, not under any stored field's name.
		setArgs(new APIArgs("billingAddressId", billingAddressId, "externalAddressId", externalAddressId, "cardholderName", cardholderName, "addCreditCardNumber", creditCardNumber, "expMonth", expMonth, "expYear", expYear));
	}
	
	/**
	 * Fields start null, so string concatenation in toString prints the word null until they are
	 * set.
	 */
	public PaymentInstrument() {}

	public String getBrand() {
		return brand;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTail() {
		return tail;
	}

	public void setTail(String tail) {
		this.tail = tail;
	}

	public String getPaymentInstrumentId() {
		return paymentInstrumentId;
	}

	@Override
	public String toString() {
		// Shows only brand and tail; for example, brand X and tail 1234 give "X: ****-1234".
		return getBrand() + ": ****-" + getTail();
	}
	
	/**
	 * multi-line string intended for order confirmation window
	 */
	public String paymentConfirmationString() {
		// Builds three lines: the name, then the brand with twelve masks before tail, then
		// expireMonth "/" expireYear.
		return getName() + "\n" + getBrand() + " - ************" + getTail() + "\n" + getExpireMonth() + "/" + getExpYear();
	}

	public String getExpireMonth() {
		return expireMonth;
	}

	public void setExpireMonth(String expireMonth) {
		this.expireMonth = expireMonth;
	}

	public String getExpYear() {
		return expireYear;
	}

	public void setExpYear(String expireYear) {
		this.expireYear = expireYear;
	}
	
}
