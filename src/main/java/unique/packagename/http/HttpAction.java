/*
 * An enum of HTTP actions, one constant per server call. Each constant gives its URL, HTTP method,
 * request body and headers, and turns the reply text into an HttpActionResponse. The JSON replies
 * share a rule through getStatusFromResponse: a "status" of "0" means OK. Parse errors go through
 * getErrorResponse, which logs the error and returns FAIL. Each enum constant exists once, so the
 * two fields of Balance are shared by every use of it. getUrl must run before that constant's
 * getHttpMethod and getRequestBody, because getUrl is what sets those fields.
 */
package unique.packagename.http;

import android.content.Context;

import betlic.fortis.yungo.R;

import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import unique.packagename.VippieApplication;
import unique.packagename.http.HttpActionResponse.Status;
import unique.packagename.settings.AppSettings;
import unique.packagename.util.StringUtils;
import com.jalvatra.logging.Logger;

public enum HttpAction implements IHttpAction {
	/**
	 * Asks the payment server for a nonce with an empty GET. A reply is OK only if its status is
	 * "0" and its "nonce" field is not empty. The nonce is then the only value.
	 */
	GooglePaymentId {

		@Override
		public String getUrl() {
			// The "%s%s" format just joins its arguments: for a setting value S the URL is S +
			// "osand/" + "android.start".
			return String.format("%s%s", VippieApplication.getSettings().getPreferenceStore().getSetting("shop_payment_url").value + "osand/", "android.start");
		}

		@Override
		public HttpMethod getHttpMethod() {
			return HttpMethod.GET;
		}
		
		@Override
		public HttpActionResponse getActionResponse(String response, Map<String, String> headers) {
			HttpActionResponse anvr = null;
			try {
				JSONObject jObject = new JSONObject(response);
				
				anvr = getStatusFromResponse(
						name(),
						jObject, 
						R.string.billing_missing_transaction_id);
				
				// Any other status keeps the FAIL that getStatusFromResponse built, and the nonce
				// is not read.
				if (Status.OK.equals(anvr.getStatus())) {
					String ga = jObject.optString("nonce");
					// optString returns "" rather than null for a missing key, so the empty check
					// is what catches a reply without a nonce.
					if (ga != null & !"".equals(ga)) {
						String[] dataToSave = {ga};
						anvr = new HttpActionResponse(Status.OK, dataToSave);
					} else {
						// A null argument picks the String[] constructor, the most specific match,
						// so values is null.
						anvr = new HttpActionResponse(Status.FAIL, null);
					}
				}
				
			} catch (JSONException ex) {
				// A reply that is not a JSON object ends here, as FAIL with the JSONException
				// attached.
				anvr = getErrorResponse(ex);
			}
			return anvr;
		}

		@Override
		public StringEntity getRequestBody() {
			StringEntity entity = null;

			try {
				// Sends an empty body. StringEntity declares UnsupportedEncodingException, and if
				// that is thrown the method returns null.
				entity = new StringEntity("");
			} catch (UnsupportedEncodingException e) {
				Logger.error(e);
			}
			return entity;
		}

		@Override
		public Map<String, String> getHeaders(Context context) {
			return null;
		}
		
	},
	/**
	 * Posts a JSON object and reads back "status" and "message". Status "0" gives OK with the
	 * message as the only value. Any other status gives AUTH_FAIL carrying the message.
	 */
	AmazonPayment {

		@Override
		public String getUrl() {
			return String.format("%s%s", "https://shop.vendor.example/osand/", "Amazon.finalize");
		}

		@Override
		public HttpMethod getHttpMethod() {
			return HttpMethod.POST;
		}
		
		@Override
		public HttpActionResponse getActionResponse(String response, Map<String, String> headers) {
			HttpActionResponse httpActionResponse = null;
			try {
				JSONObject jsonObject = new JSONObject(response);
				// getString throws when a key is missing, so a reply lacking either "status" or
				// "message" becomes a parse failure, even when its status is "0".
				String status = jsonObject.getString("status");
				String message = jsonObject.getString("message");
				
				if ("0".equals(status)) {
					String[] dataToSave = {message};
					httpActionResponse = new HttpActionResponse(Status.OK, dataToSave);
				} else {
					// A non-zero status maps to AUTH_FAIL, not FAIL, and has no exception
					// attached.
					httpActionResponse = new HttpActionResponse(Status.AUTH_FAIL, message, null);
				}
				
			} catch (JSONException ex) {
				httpActionResponse = getErrorResponse(ex);
			}
			return httpActionResponse;
		}

		@Override
		public StringEntity getRequestBody() {
			JSONObject postData = new JSONObject();
			StringEntity entity = null;

			try {
				String purchaseToken = "";
				String userId = "";
				postData.put("purchaseToken", purchaseToken);
				postData.put("userId", userId);
				entity = new StringEntity(postData.toString());
			} catch (JSONException e) {
				Logger.error("HttpAction.FinalizeTranaction: Problems with creating JSON object", e);
			} catch (UnsupportedEncodingException e) {
				Logger.error(e);
			}
			return entity;
		}

		@Override
		public Map<String, String> getHeaders(Context context) {
			return null;
		}
		
	},
	/**
	 * Fetches the balance from a URL template kept in settings. If the template has a query
	 * string, the request is a GET with the credentials in the URL and no body. Otherwise it is a
	 * POST with a form body. The reply text is returned as it arrives.
	 */
	Balance {
		private String balanceUrl;
		// Until getUrl runs, this stays false, so getHttpMethod reports POST and getRequestBody
		// builds the form.
		private boolean isGet = false;

		@Override
		public String getUrl() {
			AppSettings settings = VippieApplication.getSettings();
			String tmpUser = settings.getUsername();
			String tmpPass = settings.getPassword();
			balanceUrl = settings.getPreferenceStore().getItem("settings_key_balance_url").value;
			// A "?" means the parameters travel in the URL. For example, "…/b?u=@user@" gives GET,
			// while "…/balance" gives POST.
			isGet = balanceUrl.contains("?");
			// Placeholders are replaced with URL-encoded values. For example, "...b?u=@user@&p=@password@" with
			// user 100 and password pw gives "...b?u=100&p=pw".
			balanceUrl = balanceUrl.replace("@user@", encodeParam(tmpUser)).replace("@password@", encodeParam(tmpPass));
			return balanceUrl;
		}

		@Override
		public HttpActionResponse getActionResponse(String response, Map<String, String> headers) {

			// The result is always OK, whatever the reply says; the caller must read the raw text.
			String[] dataToSave = { response };
			return new HttpActionResponse(Status.OK, dataToSave);

		}

		@Override
		public StringEntity getRequestBody() {

			// A GET request carries no body, so null is returned.
			if (!isGet) {
				List<NameValuePair> nvps = new ArrayList<NameValuePair>(2);
				nvps.add(new BasicNameValuePair("pin", VippieApplication.getSettings().getUsername()));
				nvps.add(new BasicNameValuePair("f", "getClientBalance"));

				try {
					// Produces the form body pin=<username>&f=getClientBalance, URL-encoded.
					return new UrlEncodedFormEntity(nvps);
				} catch (UnsupportedEncodingException e) {
					// If encoding fails, the method falls through and returns null.
					Logger.error("Cannot create Entity", e);
				}
			}

			return null;

		}

		@Override
		public HttpMethod getHttpMethod() {
			return isGet ? HttpMethod.GET : HttpMethod.POST;
		}

		@Override
		public Map<String, String> getHeaders(Context context) {

			return null;
		}

	},
	/**
	 * POSTs to "/balance.ashx", as resolved by the storage's buildUrl, with no body or extra
	 * headers. The raw reply is returned as the only value, always with OK.
	 */
	ResellerBalance {

		@Override
		public String getUrl() {
			return VippieApplication.getStorage().buildUrl("/balance.ashx");
		}

		@Override
		public HttpMethod getHttpMethod() {
			return HttpMethod.POST;
		}

		@Override
		public StringEntity getRequestBody() {
			return null;
		}

		@Override
		public Map<String, String> getHeaders(Context context) {
			return null;
		}

		@Override
		public HttpActionResponse getActionResponse(String response, Map<String, String> headers) {
			return new HttpActionResponse(Status.OK, new String[] { response });
		}
	},

	/**
	 * Same shape as ResellerBalance, but aimed at "/rates.ashx".
	 */
	ResellerCheckRate {

		@Override
		public String getUrl() {
			return VippieApplication.getStorage().buildUrl("/rates.ashx");
		}

		@Override
		public HttpMethod getHttpMethod() {
			return HttpMethod.POST;
		}

		@Override
		public StringEntity getRequestBody() {
			return null;
		}

		@Override
		public Map<String, String> getHeaders(Context context) {
			return null;
		}

		@Override
		public HttpActionResponse getActionResponse(String response, Map<String, String> headers) {
			return new HttpActionResponse(Status.OK, new String[] { response });
		}
	},
	/**
	 * Reads the server settings from an XML reply. The elements "address" and "port" are required.
	 * The tunnel-port elements are optional.
	 */
	Login {
		@Override
		public Map<String, String> getHeaders(Context context) {
			return null;
		}

		@Override
		public String getUrl() {
			return "";
		}

		@Override
		public HttpActionResponse getActionResponse(String response, Map<String, String> headers) {
			HttpActionResponse anvr = null;
			try {
				DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
				// refuse DOCTYPE declarations so external entities are never resolved
				try {
					dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				} catch (ParserConfigurationException ignored) {
					// the platform parser does not support this feature
				}
				DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
				InputSource inoutSource = new InputSource();
				inoutSource.setCharacterStream(new StringReader(response));
				// Malformed XML makes parse throw, and the outer catch turns that into FAIL.
				Document doc = dBuilder.parse(inoutSource);

				// getElementsByTagName searches the whole document, so nesting depth does not
				// matter. Only the first match of each name is used.
				NodeList addressElement = doc.getElementsByTagName("address");
				String proxy = null;
				if (addressElement.getLength() > 0)
					proxy = addressElement.item(0).getTextContent();

				NodeList portElement = doc.getElementsByTagName("port");
				String port = null;
				if (portElement.getLength() > 0)
					port = portElement.item(0).getTextContent();

				NodeList newTunnelPortElement = doc.getElementsByTagName("new_tunnel_port");
				String newTunnelPort = null;
				if (newTunnelPortElement.getLength() > 0)
					newTunnelPort = newTunnelPortElement.item(0).getTextContent();

				NodeList sipNewTnnlRemotePortElement = doc.getElementsByTagName("sip_new_tunnel_remote_port");
				String sipNewTnnlRemotePort = null;
				if (sipNewTnnlRemotePortElement.getLength() > 0)
					sipNewTnnlRemotePort = sipNewTnnlRemotePortElement.item(0).getTextContent();

				// The order of the values array is fixed, and callers read it by position. For
				// example, <address>h</address><port>5060</port> gives {h, 5060, null, null}.
				if (proxy != null && port != null) {
					String format = "HttpResponseBodyFromXmlParser: Server address corectly parsed from http response: %s:%s";
					String.format(format, proxy, port);
					Logger.debug();
					String[] dataToSave = { proxy, port, newTunnelPort, sipNewTnnlRemotePort };
					anvr = new HttpActionResponse(Status.OK, dataToSave);
				} else {
					String errorMessage = "HttpResponseBodyFromXmlParser: Parsed Xml from server doesnt contains server address";
					Logger.debug();
					Exception ex = new IllegalArgumentException(errorMessage);
					// A missing address or port gives FAIL. The IllegalArgumentException is
					// attached to the result, not thrown.
					anvr = new HttpActionResponse(Status.FAIL, errorMessage, ex);
				}
			} catch (Exception ex) {
				// Any exception ends here, including the NullPointerException from StringReader
				// when the response is null.
				Logger.error("HttpResponseBodyFromXmlParser: Problems with parsing Xml from http response", ex);
				anvr = new HttpActionResponse(Status.FAIL,
						"HttpResponseBodyFromXmlParser: Problems with parsing Xml from http response", ex);
			}

			return anvr;
		}

		@Override
		public StringEntity getRequestBody() {
			return null;
		}

		@Override
		public HttpMethod getHttpMethod() {
			return HttpMethod.GET;
		}

	},

	/**
	 * A GET whose reply text is passed back as the only value, always with OK.
	 */
	CallThru {

		@Override
		public Map<String, String> getHeaders(Context context) {
			return null;
		}

		@Override
		public String getUrl() {
			return "";
		}

		@Override
		public HttpActionResponse getActionResponse(String response, Map<String, String> headers) {
			String[] values = { response };
			return new HttpActionResponse(Status.OK, values);
		}

		@Override
		public StringEntity getRequestBody() {
			return null;
		}

		@Override
		public HttpMethod getHttpMethod() {
			return HttpMethod.GET;
		}

	};

	/**
	 * Maps the JSON "status" field to a result. "0" gives OK with an empty values array; anything
	 * else gives FAIL with null values. Because optString gives "" for a missing key, a reply with
	 * no status is FAIL.
	 */
	private static HttpActionResponse getStatusFromResponse(String actionName, JSONObject jObject, int fromId) {
		String status = jObject.optString("status");
		String message = jObject.optString("message");
		
		HttpActionResponse result = null;
		
		if ("0".equals(status)) {
			String format = "HttpAction.%s Status: %s, Message: %s";
			String.format(format, actionName, status, message);
			Logger.debug();
			// The values array is empty, not null, so callers on the OK path can read its length
			// safely.
			result = new HttpActionResponse(Status.OK, new String[] {});
		} else {
			String format = "HttpAction.%s Status: %s, Message: %s";
			String.format(format, actionName, status, message);
			Logger.warn();
			result = new HttpActionResponse(Status.FAIL, null);
		}
		
		return result;
	}

	/**
	 * URL-encodes a value for the balance URL. Null becomes "", so a null username gives "u="
	 * rather than "u=null". If encoding fails, the raw value is returned after it is logged.
	 */
	private static String encodeParam(String value) {
		if (value == null) {
			return "";
		}
		try {
			return StringUtils.encode(value);
		} catch (UnsupportedEncodingException e) {
			Logger.error(e);
			return value;
		}
	}

	/**
	 * Logs the parse error and wraps it as FAIL with a fixed message, so every JSON-based action
	 * reports parse errors the same way.
	 */
	private static HttpActionResponse getErrorResponse(JSONException e) {
		HttpActionResponse anvr;
		Logger.error("HTTP: Problem with parsing json reqest", e);
		anvr = new HttpActionResponse(Status.FAIL, "HTTP: Problem with parsing json reqest", e);
		return anvr;
	}

}
