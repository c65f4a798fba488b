package com.google.android.gms.samples.vision.barcodereader;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the Mobile Vision barcode capture screen (needs Play services' Vision detector and
 * a camera, which these machines lack): it reads no barcode and returns RESULT_CANCELED at once.
 */
public class BarcodeCaptureActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
		finish();
	}
}
