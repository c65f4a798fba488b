package unique.packagename.util;

import unique.packagename.VippieApplication;

/**
 * Resolves backend paths against the web_server_url setting. For example "/spn.ashx" with the
 * setting "https://host.example/" gives "https://host.example/spn.ashx". Absolute URLs are left
 * as they are.
 */
public final class DefaultUrlResolver implements UrlResolver {

	private String serverUrl = null;

	@Override
	public synchronized String resolve(String url) {
		if (url.contains("://")) {
			return url;
		}
		if (serverUrl == null) {
			reload();
		}
		String base = serverUrl.endsWith("/") ? serverUrl.substring(0, serverUrl.length() - 1) : serverUrl;
		return base + (url.startsWith("/") ? url : "/" + url);
	}

	@Override
	public synchronized void clear() {
		serverUrl = null;
	}

	@Override
	public synchronized void reload() {
		serverUrl = VippieApplication.getSettings().getPreferenceStore().getSetting("web_server_url").value;
	}
}
