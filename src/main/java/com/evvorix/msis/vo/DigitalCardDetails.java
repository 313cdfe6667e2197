/*
 * Carries card details in public fields that callers assign directly; toString prints each field,
 * quoting the String values but not the two Integer values.
 */
package com.evvorix.msis.vo;

public class DigitalCardDetails {

	public DigitalCardDetails() {

	}

	/**
	 * Boxed Integer, so an unset code stays null and toString prints the text null.
	 */
	public Integer code;
	public String message;
	public String profileImage;
	public String enrollmentIDs;
	public String name;
	public String enrollCenter;
	public String enrollProduct;
	public Integer targetExamYear;
	public String serviceExpiry;


	@Override
	public String toString() {
		return "DigitalCardDetails{" +
				"code=" + code +
				", message='" + message + '\'' +
				", profileImage='" + profileImage + '\'' +
				", enrollmentIDs='" + enrollmentIDs + '\'' +
				", name='" + name + '\'' +
				", enrollCenter='" + enrollCenter + '\'' +
				", enrollProduct='" + enrollProduct + '\'' +
				", targetExamYear=" + targetExamYear +
				", serviceExpiry='" + serviceExpiry + '\'' +
				'}';
	}
}
