/*
 * Fetches the balance and bonus list from balance.ashx on a background thread, caches the latest
 * Balance, and notifies listeners. A fetch starts on a REFRESH action, or when getBalance is
 * called with nothing cached. Bonuses and balance are parsed in separate stages, so a bad bonus
 * section does not block the balance. Listener callbacks run on the fetch thread.
 */
package unique.packagename.features.balance;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.jalvatra.account.Account2;
import com.jalvatra.logging.Logger;

import unique.packagename.VippieApplication;
import unique.packagename.features.balance.bonus.BonusList;
import unique.packagename.http.FastPostHttp;

/**
 * Balance manager
 * 
 */
public final class BalanceManager implements IBalanceHandler {
	final Integer lock = Integer.valueOf(0);
	Balance mBalance = null;

	BonusList mBonuses = new BonusList();

	/**
	 * Iteration works on a snapshot, so listeners can be added or removed during a notification;
	 * adding one listener twice keeps a single entry.
	 */
	private CopyOnWriteArraySet<BalanceListener> listeners = new CopyOnWriteArraySet<BalanceListener>();

	public BalanceManager() {
		super();
	}

	@Override
	public void addListener(final BalanceListener l) {
		if (l != null)
			listeners.add(l);
	}

	@Override
	public void removeListener(final BalanceListener l) {
		if (l != null)
			listeners.remove(l);
	}

	@Override
	public void handle(final OnAction action) {
		// Only REFRESH starts a fetch; ON_REGISTRATION is ignored.
		switch (action) {
		case REFRESH:
			fetch();
			break;
		default:
			break;
		}
	}

	private void fetch() {
		new Thread() {
			public void run() {

				String response;
				FastPostHttp fastHttp = new FastPostHttp();

				Account2 settings = VippieApplication.getSettings();
				List<NameValuePair> params = new ArrayList<NameValuePair>(2);

				params.add(new BasicNameValuePair("l", settings.getLogin()));
				params.add(new BasicNameValuePair("p", settings.getPassword()));

				response = fastHttp.post(
						params,
						VippieApplication.getStorage().buildUrl("/balance.ashx"));

				try {
					Logger.trace();

					final JSONObject json = new JSONObject(response);

					// The bn array is optional. onRefresh fires whether or not it is present, but
					// not if it fails to parse.
					try {
						final JSONArray jArray = json.optJSONArray("bn");

						if (jArray != null) {

							mBonuses.parse(jArray);
						}

						notifyUpdated();
					} catch (JSONException e) {
						Logger.error("VippieBalance error parsing bonus info", e);
					}

					try {
						// bt, bv and bc are all required; if one is missing the parse throws, and
						// nothing is stored or delivered.
						final String mBalanceText = json.getString("bt");
						final double mBalanceVal = json.getDouble("bv");
						final String mBalanceCurrencyCode = json
								.getString("bc");

						final Balance balance = new Balance(mBalanceText,
								mBalanceVal, mBalanceCurrencyCode);

						synchronized (lock) {
							mBalance = balance;
						}

						// The Balance constructor has already saved the currency settings, so
						// listeners that format amounts see the new currency.
						notifyBalance(balance);
					} catch (JSONException e) {
						Logger.error("VippieBalance error parsing balance response",
								e);
					}
				} catch (JSONException e) {
					Logger.error(
							"VippieBalance error parsing webapi balance response",
							e);
				}
			}
		}.start();

	}

	void notifyUpdated() {
		for (BalanceListener l : listeners) {
			l.onRefresh();
		}
	}

	void notifyBalance(final Balance balance) {
		for (BalanceListener l : listeners) {
			l.onBalance(balance);
		}
	}

	@Override
	public Balance getBalance() {
		// fetch only starts a thread, so the first call usually returns null and the value arrives
		// later through onBalance.
		if (mBalance == null) {
			fetch();
		}

		synchronized (lock) {
			return mBalance;
		}
	}
}
