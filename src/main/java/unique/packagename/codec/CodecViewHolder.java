/*
 * Caches a row's views and checkbox listener so a recycled row can be rebound without looking up
 * its views again.
 */
package unique.packagename.codec;

import android.widget.CheckBox;
import android.widget.TextView;

final class CodecViewHolder {
    TextView name;
    CheckBox enabled;
    CodecCheckListener listener;
}
