/*
 * Describes the HTTP request that polls the server for the result of an uploaded contact list, and
 * turns the reply text into a status. The request is a form POST with a Basic authorization
 * header. It carries the account login and password, the bulk id given to the constructor, and a
 * fixed "check" mode. A JSON reply becomes an OK response holding a list of add and delete deltas,
 * and a short numeric reply becomes a FAIL response carrying that number.
 */
package unique.packagename.contacts.sync.provider;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import com.jalvatra.settings.Settings;
import unique.packagename.VippieApplication;
import unique.packagename.http.HttpActionResponse;
import unique.packagename.http.IHttpAction;

class ContactDeltaAction implements IHttpAction {

    private final static String TAG = ContactDeltaAction.class.getSimpleName();
    /**
     * Bulk id returned by the upload request, sent as the "cl" form field.
     */
    private String payload;
    ContactDeltaAction(String payload) {
        this.payload = payload;
    }

    @Override
    public String getUrl() {
        return VippieApplication.getStorage().buildUrl("/contacts.ashx");
    }

    @Override
    public HttpActionResponse getActionResponse(String responseAsText, Map<String, String> headers) {
        HttpActionResponse response;
        // Replies longer than three characters are parsed as JSON. "{}" has length 2, so it falls
        // to the next branch. Example: "454" has length 3 and is not "{}", so it parses to 454 and
        // gives FAIL with code 454.
        if (responseAsText.length() > 3) {
            try {
                ArrayList<PhoneBookContact.PhoneDelta> deltas = new ArrayList<PhoneBookContact.PhoneDelta>();
                JSONObject json = new JSONObject(responseAsText);
                // Add entries are put in the list before delete entries, so callers apply them in
                // that order.
                JSONObject add = json.optJSONObject("add");
                if (add != null) {
                    deltas.addAll(PhoneBookContact.parseDeltas(PhoneBookContact.PhoneDelta.Type.ADD, add));
                }
                JSONObject del = new JSONObject(responseAsText).optJSONObject("del");
                if (del != null) {
                    deltas.addAll(PhoneBookContact.parseDeltas(PhoneBookContact.PhoneDelta.Type.DEL, del));
                }

                response = new HttpActionResponse(HttpActionResponse.Status.OK, deltas);
            } catch (JSONException e) {
                Log.e(TAG, "", e);
                // Malformed JSON, including a phone entry without "id" or "n", is reported as FAIL
                // with code 996.
                response = new HttpActionResponse(HttpActionResponse.Status.FAIL, 996);
            }
        } else if (responseAsText.equals("{}")) {
            response = new HttpActionResponse(HttpActionResponse.Status.OK, new ArrayList<PhoneBookContact.PhoneDelta>());
        } else {
            try {
                response = new HttpActionResponse(HttpActionResponse.Status.FAIL, Integer.parseInt(responseAsText));
            } catch (NumberFormatException e) {
                // A short reply that is neither "{}" nor an integer becomes FAIL with code 999.
                response = new HttpActionResponse(HttpActionResponse.Status.FAIL, 999);
            }
        }
        return response;
    }

    @Override
    public HttpMethod getHttpMethod() {
        return HttpMethod.POST;
    }

    @Override
    public HttpEntity getRequestBody() {
        return buildFormBody();
    }

    private StringEntity buildFormBody() {
        UrlEncodedFormEntity formEntity = null;
        try {
            Settings settings = VippieApplication.getSettings();

            List<NameValuePair> urlParameters = new ArrayList<NameValuePair>(4);
            urlParameters.add(new BasicNameValuePair("l", settings.getLogin()));
            urlParameters.add(new BasicNameValuePair("p", settings.getPassword()));
            urlParameters.add(new BasicNameValuePair("cl", this.payload));
            urlParameters.add(new BasicNameValuePair("sm", "check"));

            formEntity = new UrlEncodedFormEntity(urlParameters, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // the body stays null
        }
        return formEntity;
    }

    @Override
    public Map<String, String> getHeaders(Context context) {
        HashMap<String, String> headers = new HashMap<String, String>();
        // The value is "Basic " followed by the Base64 of a fixed credential string, encoded with
        // NO_WRAP so no line break ends up inside the header.
        headers.put("Authorization", "Basic " + Base64.encodeToString("API_USER:API_PASSWORD".getBytes(), Base64.NO_WRAP));
        return headers;
    }
}
