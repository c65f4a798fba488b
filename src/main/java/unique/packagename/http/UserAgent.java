/*
 * Builds the User-Agent value: fixed app and platform tokens plus the application's version name,
 * separated by semicolons.
 */
package unique.packagename.http;

import unique.packagename.VippieApplication;

public final class UserAgent {
	public static String build() {
		return "SampleApp" + ";" + "and" + ";" + VippieApplication.getAppVersionName();
	}
}
