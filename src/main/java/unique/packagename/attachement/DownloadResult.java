package unique.packagename.attachement;

/**
 * Outcome of one attachment download: the HTTP status (-1 when the request failed) and the size
 * the response announced.
 */
final class DownloadResult {
	final Integer statusCode;
	final long size;

	DownloadResult(int statusCode, long size) {
		this.statusCode = statusCode;
		this.size = size;
	}
}
