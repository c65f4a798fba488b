/*
 * Posts scanned QR text to the server and turns the reply into JSON. sendQrData wraps the text as
 * {"data": text}, sends it with a JSON content-type header to the "/send" URL from storage, and
 * logs any exception. parseResponse then gives back a JSONObject or null.
 */
package unique.packagename.features.qrCode;

import java.util.ArrayList;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

import com.jalvatra.log.Logger;

import unique.packagename.VippieApplication;
import unique.packagename.http.BasicAuthHttp;
import unique.packagename.http.FastPostHttp;
import unique.packagename.http.FullResponse;
import unique.packagename.http.HeaderPair;

final class QrConnector {

    static FullResponse sendQrData(String data) {
        FastPostHttp http = new BasicAuthHttp();
        // If anything throws before execute returns, the caller gets this empty response instead
        // of an exception.
        FullResponse response = FullResponse.empty();
        try {
            ArrayList<HeaderPair> headers = new ArrayList<>(1);
            headers.add(new HeaderPair("content-type", "application/json"));
            JSONObject obj = new JSONObject();
            obj.put("data", data);
            response = http.execute(null, new StringEntity(obj.toString(), "UTF-8"), VippieApplication.getStorage().getUrl("/send"), headers);
        } catch (Exception e) {
            Logger.logException("Vup connector send exception ", e);
        }
        return response;
    }

    static JSONObject parseResponse(String body) {
        JSONObject jsonObject = null;

        // Bodies of three characters or fewer are skipped, so "{}" returns null without parsing.
        // Parse failures also leave the result null.
        if (body.length() > 3) {
            try {
                jsonObject = new JSONObject(body);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return jsonObject;
    }
}
