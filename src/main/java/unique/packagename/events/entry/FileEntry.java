/*
 * Binds file attachment rows with file name, size, download progress and a share button, and opens
 * the file on tap. A tap on a missing file whose event is not dirty sets the auto-download flag
 * and marks the event dirty. A later bind that finds the file present, the event not dirty and the
 * flag set clears the flag, marks the event synced and opens the file. The progress bar shows
 * while the file is missing and the event is dirty.
 */
package unique.packagename.events.entry;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import betlic.fortis.yungo.R;

import com.jalvatra.log.Logger;

import java.io.File;

import unique.packagename.events.data.FileEventData;
import unique.packagename.events.entry.callbacks.Releasable;
import unique.packagename.messages.StyleConfig;

public final class FileEntry extends EventEntry {

	@Override
	protected final EntryHolder createHolder(Releasable entryContext) {
		return new FileEntryHolder(entryContext);
	}

	@Override
	public final View newView(LayoutInflater inflater, ViewGroup parent, Cursor cursor, IEntryTypeProvider.ViewMode viewMode, Releasable entryContext) {
		FileEntryHolder holder = null;
		// inflateView gets a FileEntryHolder through the createHolder override, which is what
		// makes the cast below valid.
		View view = super.inflateView(inflater, cursor, R.layout.messages_file_attachment, viewMode, entryContext);
		holder = (FileEntryHolder) view.getTag();
		holder.fileNameView = (TextView) view.findViewById(R.id.file_name);
		holder.sizeView = (TextView) view.findViewById(R.id.size);
		// Looked up again in the finished row, replacing whatever view inflateView found.
		holder.dateView = (TextView) view.findViewById(R.id.date);
		holder.progressBar = (ProgressBar) view.findViewById(R.id.file_progress_bar);
		// Setting the container enables the reply preview in EventEntry.bindView.
		holder.attachmentContainer = (FrameLayout) view.findViewById(R.id.tiny_component);
		return view;
	}

	@Override
	public final void bindView(View view, Context context, Cursor cursor, StyleConfig searchHighlight, Releasable entryContext) {
		// The base bind runs first, so holder.eventData is this row's event before it is cast.
		super.bindView(view, context, cursor, searchHighlight, entryContext);
		FileEntryHolder holder = (FileEntryHolder) view.getTag();
		FileEventData event = (FileEventData) holder.eventData;
		setHighlightedText(holder.fileNameView, event.getExtra("data5"), searchHighlight);
		long size = event.size;
		try {
			// A size of zero or less leaves the text blank.
			if (size > 0) {
				holder.sizeView.setText(Formatter.formatShortFileSize(context, size));
			} else {
				holder.sizeView.setText("");
			}
		} catch (NumberFormatException nfe) {
			Logger.debug();
			holder.sizeView.setText("");
		}

		Uri uri = event.getAttachmentUri();
		
		File file = new File(uri.toString());

		if(! file.exists() && event.isDirty()) {
			holder.progressBar.setVisibility(View.VISIBLE);
		} else {
			holder.progressBar.setVisibility(View.GONE);
		}

		// a downloaded file that was requested to be opened is shown once
		if (file.exists() && !event.isDirty() && event.isAutoDownload()) {
			// The flag is cleared and the event marked synced before opening, so later rebinds of
			// this row do not open the file again.
			event.setAutoDownload(false);
			event.markSynced(context);
			Intent viewIntent = new Intent(Intent.ACTION_VIEW);
			viewIntent.setDataAndType(Uri.fromFile(file), event.getExtra("data6"));
			try {
				context.startActivity(viewIntent);
			} catch (ActivityNotFoundException e) {
				Logger.error("File cannot be handled by system path:" + uri.toString(), e);
				Toast.makeText(context, R.string.share_document_cannot_open, Toast.LENGTH_LONG).show();
			}
		}

		bindShareButton(holder, context);

		// Outgoing rows get white file name and size text.
		if (!holder.eventData.isIncoming()) {
			holder.fileNameView.setTextColor(context.getResources().getColor(R.color.white));
			holder.sizeView.setTextColor(context.getResources().getColor(R.color.white));
		}
	}

	@Override
	public final void onEntryClick(View view, Activity activity) {
		FileEventData event = (FileEventData) ((FileEntryHolder) view.getTag()).eventData;
		Uri uri = event.getAttachmentUri();
		String mimeType = event.getExtra("data6");
		try {
			File f = new File(uri.toString());
			if (f.exists()) {
				Intent viewIntent = new Intent(Intent.ACTION_VIEW);
				viewIntent.setDataAndType(Uri.fromFile(f), mimeType);
				activity.startActivity(viewIntent);
			} else {
				// A tap while the event is still dirty only shows the not-ready message.
				if (!event.isDirty()) {
					event.setAutoDownload(true);
					event.markDirty(activity);
				} else {
					Toast.makeText(activity, R.string.file_not_ready, Toast.LENGTH_LONG).show();
				}
			}
		} catch (ActivityNotFoundException e) {
			Logger.error("File cannot be handled by system path:" + uri.toString(), e);
			Toast.makeText(activity, R.string.share_document_cannot_open, Toast.LENGTH_LONG).show();
		}

	}
}
