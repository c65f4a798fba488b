/*
 * Looks up an icon and label for a document by the subtype part of its MIME type, such as "pdf" or
 * "msword". The table is filled once in a static block. Older and newer subtypes of the same kind
 * of document share the same drawable and label.
 */
package unique.packagename.util;

import betlic.fortis.yungo.R;

import java.util.HashMap;
import java.util.Map;

public final class DocumentTypes {

	/**
	 * Keys are all lower case, which the lookup depends on.
	 */
	private static final Map<String, DocumentIcon> types = new HashMap<String, DocumentIcon>();

	static {
		types.put("vnd.ms-excel",
				new DocumentIcon(R.drawable.ic_excel, R.string.document_type_excel));
		types.put("vnd.openxmlformats-officedocument.spreadsheetml.sheet",
				new DocumentIcon(R.drawable.ic_excel, R.string.document_type_excel));
		types.put("vnd.ms-powerpoint",
				new DocumentIcon(R.drawable.ic_powerpoint, R.string.document_type_ppt));
		types.put("vnd.openxmlformats-officedocument.presentationml.presentation",
				new DocumentIcon(R.drawable.ic_powerpoint, R.string.document_type_ppt));
		types.put("msword",
				new DocumentIcon(R.drawable.ic_word, R.string.document_type_word));
		types.put("vnd.openxmlformats-officedocument.wordprocessingml.document",
				new DocumentIcon(R.drawable.ic_word, R.string.document_type_word));
		types.put("pdf",
				new DocumentIcon(R.drawable.ic_doc, R.string.document_type_pdf));
	}

	/**
	 * Lower-cases the argument before looking it up, so "PDF" finds the pdf entry. A full type
	 * such as "application/pdf" or an unknown subtype returns null, and a null argument throws
	 * NullPointerException.
	 */
	public static final DocumentIcon forMimeType(String mime) {
		return types.get(mime.toLowerCase());
	}
}
