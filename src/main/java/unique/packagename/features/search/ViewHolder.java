/*
 * Holds the row views that SearchAdapter reuses through view tags.
 */
package unique.packagename.features.search;

import android.widget.ImageView;
import android.widget.TextView;

final class ViewHolder {
	TextView firstRow;
	TextView secondRow;
	ImageView avatar;
}
