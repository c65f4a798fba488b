/*
 * Remembers the most recent search result as a phone number plus the login found for it, so a
 * later lookup of the same number can reuse it. It also keeps a search-in-progress flag that
 * starts as true. Every public instance method is synchronized on the tracker, so the number and
 * login change together.
 */
package unique.packagename.features.search;

import android.text.TextUtils;

import com.jalvatra.logging.Logger;
import unique.packagename.sip.SipPhoneNumbers;

public final class LastSearchUserTracker {
	private String lastPhoneDigits;
	private String lastSearchedSip;
	private boolean searchInProgress;

	public LastSearchUserTracker() {
		this.lastSearchedSip = "sip_not_found";
		this.searchInProgress = true;
	}

	private void setSipNumber(String newSipNumber) {
		StringBuilder builder = new StringBuilder();
		builder.append("LastSearchUser: sipNumber changed form %s to %s");
		String message = builder.toString();

		String.format(message, lastSearchedSip, newSipNumber);
		Logger.log();
		lastSearchedSip = newSipNumber;

	}

	public final synchronized void setNonVippieNumber(String phoneNumber) {
		this.lastPhoneDigits = digitsOnly(phoneNumber);
		setSipNumber("non_vippie_user");
	}

	/**
	 * A null user or empty login resets the login to sip_not_found but keeps the previous number.
	 * Otherwise the number is stored as given, without stripping non-digits.
	 */
	public final synchronized void updateFromUser(FoundUser foundUser) {
		if (foundUser == null || TextUtils.isEmpty(foundUser.login)) {
			setSipNumber("sip_not_found");
			return;
		}
		setSipNumber(foundUser.login);
		lastPhoneDigits = foundUser.phoneNumber;
	}

	public final synchronized String getSipForNumber(String phoneNumber) {
		phoneNumber = SipPhoneNumbers.normalizeNumber(phoneNumber);
		// Only an exact match with the stored number, after normalizing, returns the remembered
		// login.
		if (!phoneNumber.equals(this.lastPhoneDigits)) {
			return "sip_not_found";
		}
		return this.lastSearchedSip;
	}

	public final synchronized boolean isSearchInProgress() {
		StringBuilder builder = new StringBuilder();
		builder.append("LastSearchUser: search in progress?: ");
		builder.append(this.searchInProgress);

		Logger.log();
		return this.searchInProgress;
	}

	public final synchronized void setSearchInProgress(boolean inProgress) {
		Logger.log();
		this.searchInProgress = inProgress;
	}

	public static String digitsOnly(String phoneNumber) {
		// Removes every non-digit, so "+48 (12) 345" becomes "4812345".
		return phoneNumber.replaceAll("\\D", "");
	}
}
