/*
 * Sends the phone book to the contacts endpoint as one form-encoded POST and turns the reply into
 * an HttpActionResponse. The caller supplies a sender number and a contact list at construction.
 * getRequestBody then builds the form from the stored account login and password, the contacts
 * serialized as JSON by buildContactsJson, the sender number and a fixed "rp" value. getHeaders
 * adds a fixed Basic authorization header, and getActionResponse classifies the reply by its
 * length.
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
import java.util.Map.Entry;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unique.packagename.VippieApplication;
import unique.packagename.http.HttpActionResponse;
import unique.packagename.http.HttpActionResponse.Status;
import unique.packagename.http.IHttpAction;
import unique.packagename.http.IHttpAction.HttpMethod;

import com.jalvatra.account.Account2;

class ContactsUploadAction implements IHttpAction {

    public static final String TAG = ContactsUploadAction.class.getSimpleName();

    /**
     * Phone numbers must be strictly longer than MIN_NUMBER_LENGTH and strictly shorter than
     * MAX_NUMBER_LENGTH, so only 8 to 14 digits pass.
     */
    public static int MAX_NUMBER_LENGTH = 15;

    public static Long MAX_NUMBER_VALUE = 999999999999999L;

    public static int MIN_NUMBER_LENGTH = 7;

    public static Long MAX_CONTACT_ID = 999999L;

    /**
     * Read only when the body is built; a null or empty list gives an empty JSON array.
     */
    private List<PhoneBookContact> contacts;

    private String senderNumber;

    ContactsUploadAction(String senderNumber, List<PhoneBookContact> contacts) {
        this.senderNumber = senderNumber;
        this.contacts = contacts;
    }

    @Override
    public HttpEntity getRequestBody() {
        return buildRequestEntity();
    }

    @Override
    public String getUrl() {
        return VippieApplication.getStorage().buildUrl("/contacts.ashx");
    }

    @Override
    public HttpActionResponse getActionResponse(String statusCode, Map<String, String> headers) {
        HttpActionResponse response;
        // A value longer than three characters is taken as a success payload and kept as is. A
        // shorter one is treated as a numeric failure code: "404" gives FAIL with 404, "ab" gives
        // FAIL with 999, and "12345" gives OK.
        if (statusCode.length() > 3) {
            response = new HttpActionResponse(Status.OK, statusCode);
        }
        else {
            try {
                response = new HttpActionResponse(Status.FAIL, Integer.parseInt(statusCode));
            } catch (NumberFormatException e) {
                response = new HttpActionResponse(Status.FAIL, 999);
            }
        }
        return response;
    }

    /**
     * Returns the form entity, or null when the encoding exception is caught, in which case no
     * body is produced.
     */
    private StringEntity buildRequestEntity() {
        UrlEncodedFormEntity requestBody = null;
        try {
            Account2 account2 = VippieApplication.getSettings();

            List<NameValuePair> parameters = new ArrayList<>(4);
            parameters.add(new BasicNameValuePair("l", account2.getLogin()));
            parameters.add(new BasicNameValuePair("p", account2.getPassword()));
            // The whole contact list goes into one parameter as a JSON string, which the form
            // encoding then escapes.
            parameters.add(new BasicNameValuePair("cl", buildContactsJson()));
            parameters.add(new BasicNameValuePair("sm", senderNumber));
            parameters.add(new BasicNameValuePair("rp", "http"));

            requestBody = new UrlEncodedFormEntity(parameters, HTTP.UTF_8);
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "", e);
        }
        return requestBody;
    }

    /**
     * Builds the JSON array of contacts for the server. Only phones that have a foreign id and an
     * all-digit number of allowed length are sent.
     */
    private String buildContactsJson() {

        // [{"id":982, "name":"...", "numbers":[{"number":<digits>, "os":"and", "mark":0}]}]

        String result;
        if (contacts != null && !contacts.isEmpty()) {
            try {
                JSONArray jsonContactsArray = new JSONArray();

                for (PhoneBookContact contact : contacts) {
                    JSONObject jsonContact = new JSONObject();

                    jsonContact.put("id", contact.contactId);
                    jsonContact.put("name", contact.displayName);
                    JSONArray jsonNumbersArray = new JSONArray();

                    for (Entry<String, PhoneIds> entry : contact.phones.entrySet()) {
                        PhoneIds phoneIds = entry.getValue();

                        // A foreignId of -1 means it was never set, and such phones are skipped.
                        if (phoneIds.foreignId > -1) {
                            String phone = entry.getKey();
                            boolean isPhoneCorrect = phone.matches("[0-9]+");
                            // Example: "12345678" (8 digits) passes, while "1234567" (7 digits)
                            // and "+48123456789" fail. At most 14 digits always fit in a long, so
                            // parseLong below cannot overflow.
                            isPhoneCorrect = isPhoneCorrect &&
                                    phone.length() > MIN_NUMBER_LENGTH &&
                                    phone.length() < MAX_NUMBER_LENGTH;

                            if (isPhoneCorrect) {

                                JSONObject jsonPhone = new JSONObject();
                                jsonPhone.put("number", Long.parseLong(entry.getKey()));
                                // mark is 1 when the phone also has an ourId, and 0 otherwise.
                                boolean isOurNumber = phoneIds.ourId != -1;
                                jsonPhone.put("mark", isOurNumber ? 1 : 0);
                                jsonPhone.put("os", "and");
                                jsonNumbersArray.put(jsonPhone);
                            }
                        }
                    }
                    // A contact whose phones were all filtered out is still sent, with an empty
                    // numbers array.
                    jsonContact.put("numbers", jsonNumbersArray);
                    jsonContactsArray.put(jsonContact);
                }

                result = jsonContactsArray.toString();

            } catch (JSONException e) {
                // Any JSON error drops the whole list, and an empty array is sent instead of a
                // partial one.
                result = new JSONArray().toString();
                Log.e(TAG, "", e);
            }
        } else {
            result = new JSONArray().toString();
        }
        return result;
    }

    @Override
    public HttpMethod getHttpMethod() {
        return HttpMethod.POST;
    }

    @Override
    public Map<String, String> getHeaders(Context context) {
        Map<String, String> headers = new HashMap<>();
        // The credential is a fixed string, not the user's account. NO_WRAP keeps the encoded
        // value on one line, as a header value needs.
        final String encodedLoginPass = Base64.encodeToString(
                "API_USER:API_PASSWORD".getBytes(), Base64.NO_WRAP);
        final String tokenAuthorization = "Basic " + encodedLoginPass;
        headers.put("Authorization", tokenAuthorization);
        return headers;
    }
}
