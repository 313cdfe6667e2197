package com.paytm.pgsdk;

import java.util.Map;

/** The tests' hold on the Paytm stand-in: its paid switch and the order it was last given. */
public final class ProductsTestPaytm {
	private ProductsTestPaytm() {
	}

	public static void paid(boolean paid) {
		PaytmPGService.paidForTests = paid;
	}

	/** The parameters of the last order the stand-in ran, or null. */
	public static Map<String, String> lastOrder() {
		return PaytmPGService.lastOrder == null ? null : PaytmPGService.lastOrder.params;
	}

	public static void forget() {
		PaytmPGService.lastOrder = null;
	}
}
