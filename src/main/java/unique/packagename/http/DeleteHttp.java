/*
 * Sends FastPostHttp calls as HTTP DELETE with the account's Basic credentials; form parameters
 * are dropped because DELETE carries no entity.
 */
package unique.packagename.http;

import android.support.annotation.NonNull;

import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpRequestBase;

@Deprecated
public final class DeleteHttp extends BasicAuthHttp {

	@Override
	@NonNull
	protected final HttpRequestBase createRequest(final String url) {
		return new HttpDelete(url);
	}
}
