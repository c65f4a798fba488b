/*
 * Callbacks from the attachment strip: a thumbnail's adapter position, or the add tile.
 */
package unique.packagename.features.attachment;

public interface MultiAttachmentListener {
	void onItemClick(int adapterPosition);

	void onAddClick();
}
