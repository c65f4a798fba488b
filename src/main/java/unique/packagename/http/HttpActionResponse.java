/*
 * Holds the outcome of an HTTP action: a status plus whichever payload the chosen constructor sets
 * (values, code, data, message with exception, or headers). Fields that a constructor does not set
 * stay null or 0. Every getter first follows parent, taking the first element at each step, up to
 * a response whose parent is null. The getter then reads that root's field, so a response with a
 * parent reports the root's data, not its own.
 */
package unique.packagename.http;

import java.util.List;
import java.util.Map;

public final class HttpActionResponse {
	private String message;
	private Status status;
	private String[] values;
	/**
	 * When set, the list must not be empty, because the getters call get(0). A chain that loops
	 * back on itself would never end.
	 */
	public List<HttpActionResponse> parent;
	private Object data;
	private Map<String, String> headers;
	private Exception exception;
	private int code;

	public enum Status {
		OK,	FAIL, AUTH_FAIL
	}
	
	public HttpActionResponse(Status status, String[] values) {
		this.status = status;
		this.values = values;
	}
	
	/**
	 * Used for numeric failures; values and data stay null here.
	 */
	public HttpActionResponse(Status status, int code) {
		this.status = status;
		this.code = code;
	}
	
	public HttpActionResponse(Status status, Object passData){
	  this.status = status;
	  this.data = passData;
	}
	
	public HttpActionResponse(Status status, String message, Exception exception) {
		super();
		this.status = status;
		this.message = message;
		this.exception = exception;
	}
	
	public HttpActionResponse(Status status, Map<String, String> headers, String[] values, Object passData) {
		super();
		this.status = status;
		this.headers = headers;
		this.values = values;
		this.data = passData;
	}

	public HttpActionResponse() {
		super();
	}

	public Status getStatus() {
		HttpActionResponse item = this;
		while (item.parent != null) {
			// Only the first element of each parent list is followed; any other elements are never
			// read.
			item = item.parent.get(0); // ugly but will work
		}
		
		return item.status;
	}

	public String[] getValues() {
		HttpActionResponse item = this;
		while (item.parent != null) {
			item = item.parent.get(0); // ugly but will work
		}
		return item.values;
	}

	public Object getData() {
		HttpActionResponse item = this;
		while (item.parent != null) {
			item = item.parent.get(0); // ugly but will work
		}
		return item.data;
	}

	public int getCode() {
		HttpActionResponse item = this;
		while (item.parent != null) {
			item = item.parent.get(0); // ugly but will work
		}
		return item.code;
	}

	public Map<String, String> getHeaders() {
		HttpActionResponse item = this;
		while (item.parent != null) {
			item = item.parent.get(0); // ugly but will work
		}
		return item.headers;
	}
}
