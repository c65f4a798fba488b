/*
 * Single-method interface for callbacks that can be told to release.
 */
package unique.packagename.events.entry.callbacks;

public interface Releasable {
	public void release();
}
