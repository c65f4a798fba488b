/*
 * Single-method callback that receives a boxed Boolean result.
 */
package unique.packagename.http;

public interface BooleanCallback {
	public void onResult(Boolean result);
}
