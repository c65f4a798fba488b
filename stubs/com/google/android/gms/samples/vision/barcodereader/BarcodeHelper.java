package com.google.android.gms.samples.vision.barcodereader;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.google.android.gms.vision.barcode.Barcode;

/**
 * Stand-in for the Mobile Vision barcode reader helper (Play services' Vision detector and a
 * camera, which these machines lack). startBarCodeForResult opens {@link BarcodeCaptureActivity},
 * which can read nothing and returns RESULT_CANCELED; handleResult turns the scanner's result
 * (RESULT_OK with the value under EXTRA_BARCODE, as a test may hand in) into a BarcodeWrapper.
 * The scanner options (auto focus, QR only, info line) have nothing to act on here.
 */
public final class BarcodeHelper {

	public static final int RC_BARCODE_CAPTURE = 9001;
	public static final String EXTRA_BARCODE = "Barcode";

	private final Builder builder;

	BarcodeHelper(Builder builder) {
		this.builder = builder;
	}

	public void startBarCodeForResult() {
		Intent intent = new Intent(builder.fragment.getActivity(), BarcodeCaptureActivity.class);
		builder.fragment.startActivityForResult(intent, RC_BARCODE_CAPTURE);
	}

	public static BarcodeWrapper handleResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != RC_BARCODE_CAPTURE) {
			return new BarcodeWrapper(false, null);
		}
		String value = data == null ? null : data.getStringExtra(EXTRA_BARCODE);
		return new BarcodeWrapper(true,
				resultCode == Activity.RESULT_OK && value != null ? new Barcode(value) : null);
	}

	public static final class Builder {
		final Fragment fragment;

		public Builder(Fragment fragment) {
			this.fragment = fragment;
		}

		public Builder withAutoFocus(boolean autoFocus) {
			return this;
		}

		public Builder withQROnly(boolean qrOnly) {
			return this;
		}

		public Builder withInfo(String info) {
			return this;
		}

		public BarcodeHelper build() {
			return new BarcodeHelper(this);
		}
	}

	public static final class BarcodeWrapper {
		private final boolean handled;
		private final Barcode barcode;

		BarcodeWrapper(boolean handled, Barcode barcode) {
			this.handled = handled;
			this.barcode = barcode;
		}

		public boolean isHandled() {
			return handled;
		}

		public boolean hasBarcode() {
			return barcode != null;
		}

		public Barcode getBarcode() {
			return barcode;
		}
	}
}
