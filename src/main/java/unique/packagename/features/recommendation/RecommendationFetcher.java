package unique.packagename.features.recommendation;

import com.jalvatra.log.Logger;

import java.util.List;

import org.apache.http.NameValuePair;

import unique.packagename.VippieApplication;
import unique.packagename.http.BasicAuthHttp;

/**
 * http request implementation to fetch recommendations.
 */
public final class RecommendationFetcher {

	/**
	 * @param nvps request parameters
	 * @return server response, empty if there are no parameters or the request failed
	 */
    static String fetchRecommendations(final List<NameValuePair> nvps) {
        String ret = "";

        // A null list skips the request. Any exception from the post is logged, so callers get the
        // empty string for both cases and never null.
        if (nvps != null) {
            BasicAuthHttp http = new BasicAuthHttp();
            try {
                ret = http.post(nvps, VippieApplication.getStorage().getUrl("/reco.ashx"));
                Logger.debug();
            } catch (Exception ex) {
                Logger.error(ex);
            }
        }

        return ret;
    }
}
