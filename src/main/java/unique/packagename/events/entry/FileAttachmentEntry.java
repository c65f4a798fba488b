/*
 * Shows one file attachment as a list row and opens it when tapped. newView inflates the row and
 * stores its child views on the holder kept in the view's tag. bindView fills in the file name, a
 * short size string and an icon and label taken from the MIME type. onEntryClick opens a file that
 * is already present, or else flags the event for automatic download. bindView and onEntryClick
 * both read from that holder, so newView must run first.
 */
package unique.packagename.events.entry;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import betlic.fortis.yungo.R;

import com.jalvatra.log.Logger;

import java.io.File;

import unique.packagename.events.data.FileEventData;
import unique.packagename.events.entry.callbacks.Releasable;
import unique.packagename.messages.StyleConfig;
import unique.packagename.util.DocumentIcon;
import unique.packagename.util.DocumentTypes;

public final class FileAttachmentEntry extends EventEntry {

	@Override
    protected final EntryHolder createHolder(Releasable releasable) {
        return new FileAttachmentHolder(releasable);
    }

    @Override
    public final View newView(LayoutInflater inflater, ViewGroup parent, Cursor cursor, IEntryTypeProvider.ViewMode mod, Releasable releasable) {
        View createdView = inflateView(inflater, cursor, R.layout.file_gallery_attachment_item, mod, releasable);
        // The cast works only because createHolder below returns a FileAttachmentHolder, which
        // inflateView stores as the view's tag.
        final FileAttachmentHolder holder = (FileAttachmentHolder) createdView.getTag();
        holder.fileName = (TextView) createdView.findViewById(R.id.file_name);
        holder.type = (TextView) createdView.findViewById(R.id.type);
        holder.image = (ImageView) createdView.findViewById(R.id.image);
        holder.size = (TextView) createdView.findViewById(R.id.size);
        // dateView is inherited from EntryHolder, but this layout supplies the view.
        holder.dateView = (TextView) createdView.findViewById(R.id.date);
        return createdView;
    }

    @Override
    public final void bindView(View view, final Context context, final Cursor cursor, final StyleConfig styleConfig, Releasable releasable) {
        super.bindView(view, context, cursor, styleConfig, releasable);
        final FileAttachmentHolder holder = (FileAttachmentHolder) view.getTag();
        // The cast assumes every event bound to this entry type carries FileEventData.
        final FileEventData fileData = (FileEventData) holder.eventData;

        // bind body
        setHighlightedText(holder.fileName, fileData.getExtra("data5"), styleConfig);

        //bind document size
        long size = fileData.size;
        // A size of zero or less shows nothing rather than a zero-byte label.
        if (size > 0) {
            try {
                holder.size.setText(Formatter.formatShortFileSize(context, size));
            } catch (final NumberFormatException e) {
                Logger.debug();
                // The text is cleared on every path because rows are reused, and a reused row
                // would otherwise keep the previous file's size.
                holder.size.setText("");
            }
        } else {
            holder.size.setText("");
        }

        final ImageView imageView = holder.image;
        final TextView textView = holder.type;
        final String mimeType = fileData.getExtra("data6");
        if (!TextUtils.isEmpty(mimeType)) {
            // For example "application/pdf" splits into "application" and "pdf", and only the
            // subtype "pdf" is looked up.
            final String[] types = mimeType.split("/");
            // A value with no slash, or more than one, falls through to the generic icon and the
            // unknown label; because split drops trailing empty parts, "text/" also gives length
            // 1.
            if (types.length == 2) {
                final DocumentIcon documentIcon = DocumentTypes.forMimeType(types[1]);
                if (documentIcon != null) {
                    imageView.setImageResource(documentIcon.iconRes);
                    textView.setText(documentIcon.labelRes);
                } else {
                    imageView.setImageResource(R.drawable.ic_doc);
                    // An unrecognised subtype is shown uppercased as the label, so "x-foo" becomes
                    // "X-FOO".
                    textView.setText(types[1].toUpperCase());
                }
            } else {
                imageView.setImageResource(R.drawable.ic_doc);
                textView.setText(R.string.document_type_unknown);
            }
        } else {
            imageView.setImageResource(R.drawable.ic_doc);
            textView.setText(R.string.document_type_unknown);
        }
    }

    @Override
    public final void onEntryClick(View view, Activity activity) {
        // Reads the event data through the tag, so the row must already have been bound.
        final FileEventData data = (FileEventData) ((FileAttachmentHolder) view.getTag()).eventData;
        final Uri path = data.getAttachmentUri();
        final String type = data.getExtra("data6");
        try {
            // The attachment URI's string form is used directly as a file path.
            final File handle = new File(path.toString());
            if (handle.exists()) {
                final Intent intent = new Intent(Intent.ACTION_VIEW);
                // The stored MIME type is passed along so the system can pick a viewer for it.
                intent.setDataAndType(Uri.fromFile(handle), type);
                activity.startActivity(intent);
            } else if (!data.isDirty()) {
                data.setAutoDownload(true);
                data.markDirty(activity);
                Toast.makeText(activity, R.string.file_not_ready, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(activity, R.string.file_not_ready, Toast.LENGTH_LONG).show();
            }
        } catch (final ActivityNotFoundException e) {
            Logger.error("File cannot be handled by system path:" + path.toString(), e);
            Toast.makeText(activity, R.string.share_document_cannot_open, Toast.LENGTH_LONG).show();
        }
    }
    
}
