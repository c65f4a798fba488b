package unique.packagename.features.splash;

import betlic.fortis.yungo.R;

import java.util.Date;

/**
 * Pairs a date with a layout; every entry gets the same splash layout resource.
 */
final class SplashEntry {
	Date date;
	int layout;
	public SplashEntry(Date date) {
		super();
		this.date = date;
		layout = R.layout.splash_02_14_14;
	}
}
