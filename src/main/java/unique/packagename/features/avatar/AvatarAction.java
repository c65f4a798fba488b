/*
 * Describes a POST to avatar.ashx for the HTTP layer that consumes IHttpAction. getUrl supplies
 * the address and getHeaders adds a Basic Authorization header. getRequestBody builds a multipart
 * form with the account login and password, the action name, and the avatar id when one was given.
 * The caller must assign type before the body is built, and the server's reply is passed back
 * without being interpreted.
 */
package unique.packagename.features.avatar;

import android.content.Context;
import android.util.Base64;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;

import com.jalvatra.account.Account2;

import unique.packagename.VippieApplication;
import unique.packagename.http.HttpActionResponse;
import unique.packagename.http.IHttpAction;

/**
 * 
 * Action to upload a new avatar
 * 
 * 
 */
public final class AvatarAction implements IHttpAction {
    /** The avatar.ashx action, sent as "a" by its name. */
    public enum TYPE { add, get }

    /**
     * Must be set before getRequestBody runs, because a null type makes type.name() throw
     * NullPointerException.
     */
    public TYPE type;
    private byte[] imageData;
    private String avatarId;
    private Context context;

    public AvatarAction(String _avatarId, Context _ctx) {
        avatarId = _avatarId;
        context = _ctx;
    }

    @Override
    public String getUrl() {
        return  VippieApplication.getStorage().buildUrl("/avatar.ashx");
    }

    @Override
    public HttpActionResponse getActionResponse(final String response,
                                                final Map<String, String> bundle) {
        // Any reply text is reported as OK with the raw body as the only value; the bundle is
        // ignored and callers parse the text themselves.
        return new HttpActionResponse(HttpActionResponse.Status.OK,
                new String[] {
                    response
                });
    }

    @Override
    public HttpEntity getRequestBody() {
        final MultipartEntityBuilder builder = MultipartEntityBuilder.create();
        final Account2 settings = VippieApplication.getSettings();
        builder.addTextBody("l", settings.getLogin());
        builder.addTextBody("p", settings.getPassword());
        builder.addTextBody("a", type.name());
        // The av field is left out of the form entirely when the constructor got a null avatar id.
        if (avatarId != null) {
            builder.addTextBody("av", avatarId);
        }
        if (imageData != null) {
            builder.addBinaryBody("datafile", imageData, ContentType.create("image/jpeg"), "VippieAvatar123.jpg");
        }
        return builder.build();
    }

    @Override
    public HttpMethod getHttpMethod() {
        return HttpMethod.POST;
    }

    @Override
    public Map<String, String> getHeaders(final Context _ctx) {
            final Map<String, String> headers = new HashMap<>();
            headers.put("Authorization", "Basic " + Base64.encodeToString("API_USER:API_PASSWORD".getBytes(), Base64.NO_WRAP));
        return headers;
    }
}
