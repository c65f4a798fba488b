package unique.packagename.features.splash;

import betlic.fortis.yungo.R;

import com.jalvatra.log.Logger;

import java.util.Calendar;
import java.util.Date;

import unique.packagename.util.DateFormatUtil;

/**
 * Picks the splash layout to show by comparing today with the dates in checkList using
 * DateFormatUtil.isSameDay. The first entry that falls on the same day wins; with no match, or if
 * anything throws during the check, the default splash layout is returned.
 */
public final class SplashEventManager {
	
	private static int defaultLayout = R.layout.splash;

	
	private static SplashEntry[] checkList = {
		new SplashEntry(new Date(114, 1, 14)),
	};
	
	public static final int getSplashLayout() {
		try {
			Date today = Calendar.getInstance().getTime();
			for (SplashEntry e : checkList) {
				new StringBuilder("SplashEventManager date date").append(e.date.toString()).append(today.toString());
				Logger.debug();
				if (DateFormatUtil.isSameDay(today, e.date)) {
					return e.layout;
				}
			}
		} catch (Throwable e) {
			Logger.error();
		}
		return defaultLayout;
	}
}
