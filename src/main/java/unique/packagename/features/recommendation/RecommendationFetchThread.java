/*
 * Background thread that posts its parameter list through RecommendationFetcher and sorts the
 * reply by length. A reply longer than three characters is parsed as a JSON object, and a shorter
 * one, such as "200", is parsed as an integer code. Parse failures are logged and the thread then
 * ends. An empty reply, which the fetcher returns when the request fails, takes the integer path
 * and is logged as a parse error.
 */
package unique.packagename.features.recommendation;

import com.jalvatra.log.Logger;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches recommeder set. Expect JSON as a result
 */
public final class RecommendationFetchThread extends Thread {

	final RecommendationFetcher outer;

	final ArrayList list;

	final String label;

	public RecommendationFetchThread(
			RecommendationFetcher recommendationFetcher,
			ArrayList list, String label) {
		super();
		this.outer = recommendationFetcher;
		this.list = list;
		this.label = label;
	}

	/**
	 * fetch reco set for list "list"
	 */
	@Override
	public final void run() {
		String response = RecommendationFetcher
				.fetchRecommendations(list);
		Logger.debug();

		// parse the response - json expected
		if (response.length() > 3) {
			JSONObject jsn;
			try {
				jsn = new JSONObject(response);
			} catch (JSONException e) {
				Logger.error(
						"Problem parsing recomenderSet response: ", e);
			}
		} else {
			int response_code = -1;
			try {
				response_code = Integer.parseInt(response);
			} catch (Exception e) {
				Logger.error("RecomendationProvider: recomender set, p[roblem parsing response", e);
			}
		}
	}
}
