/*
 * Looks up call and SMS rates for a destination number and passes them to listeners. checkRate
 * runs the ResellerCheckRate action through an HttpActionTask that sends a form-encoded POST with
 * the number, login and password. On an OK status the JSON reply's cr and sr objects are read,
 * packed into a RateInfo and given to every registered listener.
 */
package unique.packagename.features.rate;

import android.content.Context;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import com.jalvatra.logging.Logger;

import unique.packagename.VippieApplication;
import unique.packagename.http.HttpAction;
import unique.packagename.http.HttpActionResponse;
import unique.packagename.http.HttpActionTask;
import unique.packagename.http.IHttpAction;
import unique.packagename.http.UserAgent;
import unique.packagename.util.UrlUtils;

public final class ResellerRateChecker implements RateChecker {
    /**
     * A copy-on-write set: notification loops over a snapshot, and a listener added twice is kept
     * once.
     */
    CopyOnWriteArraySet<RateListener> listeners = new CopyOnWriteArraySet<RateListener>();

    public ResellerRateChecker() {
        super();
    }

    @Override
    public void addListener(final RateListener l) {
        if (l != null)
            listeners.add(l);
    }

    @Override
    public void removeListener(final RateListener l) {
        if (l != null)
            listeners.remove(l);
    }

    @Override
    public void checkRate(final Context ctx, final String destination) {
        Logger.trace();

            // This anonymous task supplies both the request builder and the result handler;
            // execute starts it with the ResellerCheckRate action, whose URL buildRequest reads.
            new HttpActionTask(ctx) {

				@Override
				public void onResult(HttpActionResponse actionResponse) {
                    // A field missing from the reply stays an empty string, so listeners still get
                    // a RateInfo when cr or sr is absent.
                    String rate = "";
                    String smsRate = "";
                    String duration = "";

                    if (HttpActionResponse.Status.OK.equals(actionResponse
                            .getStatus()) && actionResponse != null) {
                        try {

                            new StringBuilder("VippieHttpCheckRate: ws response: ")
                                    .append(actionResponse.getValues()[0]);
                            Logger.debug();

                            // Only the first response value is parsed. If it is not a JSON object,
                            // the JSONException branch logs it and no listener is called.
                            JSONObject json = new JSONObject(actionResponse
                                    .getValues()[0]);

                            // cr carries the call rate under r and the duration under d; either
                            // key may be missing.
                            if (json.has("cr")) {
                                final JSONObject obj = json.getJSONObject("cr");

                                if (obj.has("r")) { // rate
                                    rate = obj.getString("r");
                                }

                                if (obj.has("d")) {
                                    duration = obj.getString("d");
                                }
                            }
                            
                            // sr carries the SMS rate under r, which may also be missing.
                            if (json.has("sr")) {
                                final JSONObject obj = json.getJSONObject("sr");

                                if (obj.has("r")) { // rate
                                    smsRate = obj.getString("r");
                                }
                            }

                            final RateInfo info =
                                    new RateInfo(duration, rate, smsRate, destination);

                            for (RateListener l : listeners) {
                                l.onRateInfo(info);
                            }
                        } catch (final JSONException e) {
                            Logger.error("VippieHttpCheckRate: error parsing json from response", e);
                        } catch (final Exception e) {
                            // Any other exception, including one thrown by a listener, is logged
                            // here, and the remaining listeners are skipped.
                            Logger.error("VippieHttpCheckRate: error parsing response", e);
                        }
                    }
                    
                }

				@Override
				public HttpRequestBase buildRequest(IHttpAction httpAction) {
		            // The action URL is normalised first, and the User-Agent header comes from
		            // UserAgent.build().
		            final HttpPost request = new HttpPost(UrlUtils.normalizeUrl(httpAction.getUrl()));
		            final String userAgent = UserAgent.build();
		            request.setHeader("Authorization", "Basic " + Base64.encodeToString("API_USER:API_PASSWORD".getBytes(), Base64.NO_WRAP));

		            request.setHeader("User-Agent", userAgent);

		            final List<NameValuePair> params = new ArrayList<NameValuePair>(1);
		            // n is the destination given to checkRate; l and p are read from the account
		            // settings when the request is built.
		            params.add(new BasicNameValuePair("n", destination));
		            params.add(new BasicNameValuePair("l", VippieApplication.getSettings().getLogin()));
		            params.add(new BasicNameValuePair("p", VippieApplication.getSettings().getPassword()));

		            try {
		                // Had UTF-8 been rejected, the request would go out without a body.
		                request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		            } catch (final UnsupportedEncodingException e) {
		                e.printStackTrace();
		            }

		            return request;

				}
            }.execute(HttpAction.ResellerCheckRate);
      
    }
}
