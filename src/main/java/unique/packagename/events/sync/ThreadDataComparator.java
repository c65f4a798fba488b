package unique.packagename.events.sync;

import java.util.Comparator;

import unique.packagename.events.data.thread.ThreadData;

final class ThreadDataComparator implements Comparator {

    @Override
    public final int compare(final Object p1, final Object p2) {
        return compareKeys((ThreadData)p1, (ThreadData)p2);
    }

    ThreadDataComparator() { }

	/**
	 * Compares archived only: 0 when equal, otherwise 1, so it defines no ordering.
	 */
	public static int compareKeys(final ThreadData lhs, final ThreadData rhs) {
		int ret = 1;
		if (lhs.archived == rhs.archived) {
			ret = 0;
		}
		return ret;
	}
}
