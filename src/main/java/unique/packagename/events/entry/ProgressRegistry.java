/*
 * Records the latest Progress reported for each event id, and the ids whose completion animation
 * is still running, so rows bound later can show the right ring state. A newer Progress for the
 * same event replaces the older one. release does nothing, so both collections keep their entries.
 */
package unique.packagename.events.entry;

import java.util.HashMap;
import java.util.HashSet;

import unique.packagename.attachement.Progress;
import unique.packagename.events.entry.callbacks.ProgressReleasable;

public final class ProgressRegistry implements ProgressReleasable {
    private HashMap<Long, Progress> progressesById = new HashMap<Long, Progress>();
    private HashSet<Long> animatingIds = new HashSet<Long>();

    @Override
    public final void onProgress(Progress uploadProgress) {
        progressesById.put(uploadProgress.getEventId(), uploadProgress);
    }

    public final Progress getProgress(long id) {
        return progressesById.get(id);
    }

    public final void removeProgress(long id) {
        progressesById.remove(id);
    }

    public final void setAnimating(long id, boolean isAnimating) {
        if (isAnimating) {
            animatingIds.add(id);
        } else {
            animatingIds.remove(id);
        }
    }

    public final boolean isAnimating(long id) {
        return animatingIds.contains(id);
    }

    @Override
    public final void release() {
    }


}
