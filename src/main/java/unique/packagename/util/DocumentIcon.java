/*
 * Immutable pair of a drawable resource and a label string resource for one document type.
 */
package unique.packagename.util;

public final class DocumentIcon {

	public final int iconRes;
	public final int labelRes;

	public DocumentIcon(int iconRes, int labelRes) {
		this.iconRes = iconRes;
		this.labelRes = labelRes;
	}

}
