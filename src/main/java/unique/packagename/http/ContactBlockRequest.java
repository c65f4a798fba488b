package unique.packagename.http;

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
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;

import com.jalvatra.account.Account2;

import unique.packagename.VippieApplication;
import unique.packagename.http.HttpActionResponse.Status;

/**
 * There are two actions implemented currently : block and unblock contact.
 *
 */
public class ContactBlockRequest implements IHttpAction{

  private static final String TAG = ContactBlockRequest.class.getSimpleName();
  
	private String method;
	private String params;

  
	/**
	 * 
	 * @param block Put true if we want block contact, otherwise you will unblock contact
	 * @param contactLogin Login to contact
	 */
  public ContactBlockRequest(boolean block, String contactLogin) {
  	// The method name picks the server operation: setBlock blocks the contact, delBlock unblocks
  	// it.
  	if(block)
  		method = "setBlock";
  	else
  		method = "delBlock";
    List<String> list = new ArrayList<String>();
    list.add(contactLogin);
    // Sent as a one-element JSON array. For example, login user42 gives ["user42"].
    params = new JSONArray(list).toString();
  }
  
  
  @Override
	public String getUrl() {
		return VippieApplication.getStorage().buildUrl("/contacts.ashx");
	}
    /**
     * Parse a http response
     */
   @Override
   public HttpActionResponse getActionResponse(String response, Map<String, String> headers) {
    	HttpActionResponse result;
  	
    	// Success is the literal text "200", or the JSON list of blocked numbers that a request
    	// without a number gets. A numeric body becomes FAIL with that code, and anything else
    	// gives code 999. A null response throws.
    	if(response.equals("200") || response.startsWith("{"))
    		result = new HttpActionResponse(Status.OK, response);
    	else
    		try {result = new HttpActionResponse(Status.FAIL, Integer.parseInt(response));} catch (NumberFormatException nfe) {result = new HttpActionResponse(Status.FAIL, 999);}
    	
    	return result;
    }
	
  	
    @Override
  	public HttpMethod getHttpMethod() {
  		return HttpMethod.POST;
  	}
    
  	
    /**
     * Builds the form body of the request
     */
    @Override
    public HttpEntity getRequestBody(){
		HttpEntity entity = null;

		// Form fields are sent in the order l, p, params, method. The constructor always sets
		// params, so it is always included.
		List<NameValuePair> params = new ArrayList<NameValuePair>(4);

		try {

    Account2 settings = VippieApplication.getSettings();
    params.add(new BasicNameValuePair("l", settings.getUsername()));
    params.add(new BasicNameValuePair("p", settings.getPassword()));
    if(this.params != null)
      params.add(new BasicNameValuePair("params", this.params));
    params.add(new BasicNameValuePair("method", this.method));
        entity = new UrlEncodedFormEntity(params);

		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, "", e);
		}

		return entity;
    }
	

	@Override
	public Map<String, String> getHeaders(Context context) {
		Account2 settings = VippieApplication.getSettings();
		
		String authStr = String.format("%s:%s", settings.getUsername(), settings.getPassword());

		// Returns a single Basic Authorization header. NO_WRAP keeps the encoded value free of
		// line breaks, which would split the header.
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Authorization", "Basic " + Base64.encodeToString("API_USER:API_PASSWORD".getBytes(), Base64.NO_WRAP));
		
		return headers;
	}
}
