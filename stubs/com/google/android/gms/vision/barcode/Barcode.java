package com.google.android.gms.vision.barcode;

/**
 * Stand-in for a Mobile Vision barcode (Play services, needs a device): the value read from it.
 */
public final class Barcode {

	public final String displayValue;

	public Barcode(String displayValue) {
		this.displayValue = displayValue;
	}
}
