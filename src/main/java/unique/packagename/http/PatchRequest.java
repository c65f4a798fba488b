/*
 * HttpPost subclass that reports PATCH as its method while keeping POST's entity support.
 */
package unique.packagename.http;

import org.apache.http.client.methods.HttpPost;

public final class PatchRequest extends HttpPost {

	public PatchRequest(final String url) {
		super(url);
	}

	@Override
	public final String getMethod() {return "PATCH";}
}
