/*
 * Orders Codec objects by ascending priority, so priority 1 sorts before 2. Any other object type
 * fails the cast.
 */
package unique.packagename.codec;

import java.util.Comparator;

final class PriorityComparator implements Comparator {

    @Override
    public final int compare(Object lhs, Object rhs) {
        final Codec lCodec = (Codec) lhs;
        final Codec rCodec = (Codec) rhs;

        return lCodec.getPriority() - rCodec.getPriority();
    }

}
