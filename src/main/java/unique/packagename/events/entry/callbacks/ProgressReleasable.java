/*
 * Releasable callback that also receives progress updates through onProgress.
 */
package unique.packagename.events.entry.callbacks;

import unique.packagename.attachement.Progress;

public interface ProgressReleasable extends Releasable {
	void onProgress(Progress progress);
}
