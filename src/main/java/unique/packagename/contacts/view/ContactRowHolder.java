/*
 * Caches a row's child views, which are looked up once at inflation and reused on every bind;
 * views missing from the layout stay null.
 */
package unique.packagename.contacts.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

final class ContactRowHolder {
	TextView sectionView;
	TextView nameView;
	TextView presenceView;
	ImageView avatarView;
	View actionsView;
	ImageView yungoIcon;

	View actionsRow;
	ImageView freeCallIcon;
	ImageView freeChatIcon;
	ImageView freeVideoIcon;
	ImageView paidCallIcon;

}
