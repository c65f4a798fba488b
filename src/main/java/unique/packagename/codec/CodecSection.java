/*
 * Pairs a filtered codec list with a snapshot of its priorities in load order. The adapter reuses
 * these slots by position after each drag.
 */
package unique.packagename.codec;

import java.util.List;

final class CodecSection {
    List<Codec> codecs;
    int[] priorities;

    public CodecSection(List<Codec> codecs) {
        this.codecs = codecs;
        computePriorities();
    }

    private void computePriorities() {
        priorities = new int[codecs.size()];
        for (int i = 0; i < priorities.length; ++i) {
            priorities[i] = codecs.get(i).getPriority();
        }
    }

    @Override
    public final String toString() {
        return String.format("Section codecs:%d", codecs.size());
    }
}
