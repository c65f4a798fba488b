package unique.packagename.settings.preference;

import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The views of the voicemail greeting preference row, kept as the row's tag.
 */
final class GreetingViewHolder {
	LinearLayout parent;
	LinearLayout mic;
	TextView textCenter;
	TextView textLeft;
	LinearLayout play;
	LinearLayout delete;
	TextView time;
	LinearLayout record;
}
