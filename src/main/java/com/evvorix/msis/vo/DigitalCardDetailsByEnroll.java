/*
 * Carries the enrollment-level card fields as public fields, without profileImage, enrollmentIDs
 * or name; toString prints all six.
 */
package com.evvorix.msis.vo;

public class DigitalCardDetailsByEnroll {

	public DigitalCardDetailsByEnroll() {

	}

	public Integer code;
	public String message;
	public String enrollCenter;
	public String enrollProduct;
	public Integer targetExamYear;
	public String serviceExpiry;


	@Override
	public String toString() {
		// Unset fields are printed as null rather than left out.
		return "DigitalCardDetailsByEnroll{" +
				"code=" + code +
				", message='" + message + '\'' +
				", enrollCenter='" + enrollCenter + '\'' +
				", enrollProduct='" + enrollProduct + '\'' +
				", targetExamYear=" + targetExamYear +
				", serviceExpiry='" + serviceExpiry + '\'' +
				'}';
	}
}
