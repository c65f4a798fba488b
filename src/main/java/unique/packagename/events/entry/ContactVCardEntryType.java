/*
 * Renders a shared contact card in the message list and lets the user save it to the address book.
 * newView adds the card's name, phone, avatar, date, state, cover and attachment views to the
 * holder. bindView fills them from the row's event data, shows an avatar either from a stored path
 * or from a contact looked up by key, and sets a click listener. A click builds a vCard, asks
 * which account to save into, attaches the avatar file as a JPEG photo when it exists and inserts
 * the contact.
 */
package unique.packagename.events.entry;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import betlic.fortis.yungo.R;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import com.jalvatra.log.Logger;

import unique.packagename.contacts.ContactSourceHolder;
import unique.packagename.VippieApplication;
import unique.packagename.events.data.ContactVCardEventData;
import unique.packagename.events.entry.callbacks.Releasable;
import unique.packagename.messages.StyleConfig;
import unique.packagename.widget.SendingProgressImageView;

public final class ContactVCardEntryType extends EventEntry {
    /**
     * Replaced on every bind that starts a contact lookup; each listener keeps its own holder and
     * card, so replacing it does not redirect an earlier lookup.
     */
    private ContactLookupListener contactLookupListener;

    @Override
    protected final EntryHolder createHolder(Releasable callback) {
        return new ContactVCardViewHolder(callback);
    }

    @Override
    public final View newView(LayoutInflater inflater, ViewGroup parent, Cursor cursor, IEntryTypeProvider.ViewMode viewMode, Releasable callback) {
        final View view = inflateView(inflater, cursor, R.layout.messages_contact_vcard, viewMode, callback);
        final ContactVCardViewHolder holder = (ContactVCardViewHolder) view.getTag();

        holder.nameView2 = (TextView) view.findViewById(R.id.name_contact_vCard);
        holder.phoneView = (TextView) view.findViewById(R.id.phone);
        holder.avatarView2 = (ImageView) view.findViewById(R.id.contact_avatar_image);
        holder.dateView2 = (TextView) view.findViewById(R.id.date);
        holder.stateView2 = (SendingProgressImageView) view.findViewById(R.id.state);
        holder.coverView = (ImageView) view.findViewById(R.id.cover);
        holder.attachmentContainer = (FrameLayout) view.findViewById(R.id.tiny_component);

        return view;
    }

    @Override
    public final void bindView(View view, final Context context, Cursor cursor, StyleConfig cfg, Releasable callback) {
        // The cast below expects the row's event data to be a ContactVCardEventData.
        super.bindView(view, context, cursor, cfg, callback);
        final ContactVCardViewHolder holder = (ContactVCardViewHolder) view.getTag();
        final ContactVCardEventData data = (ContactVCardEventData) holder.eventData;

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Event data is re-read from the holder at click time, so a reused row saves the
                // card it currently shows; a null vCard means no dialog is offered.
                final ContactVCardEventData data = (ContactVCardEventData) holder.eventData;
                final ezvcard.VCard vcard = data.toContentValues();
                if (vcard == null) {
                    return;
                }
                final AlertDialog.Builder builder = new AlertDialog.Builder(context);

                builder.setCancelable(true);
                builder.setIcon(R.drawable.icon);
                builder.setTitle(R.string.contact_add_choose_account);

                // Google accounts plus a local phone account as the last choice
                final AccountManager accountManager = AccountManager.get(context);
                final Account[] accts = accountManager.getAccountsByType("com.google");
                // The copy is one slot longer than the Google accounts, and that extra last slot
                // receives the local phone account, so with no Google accounts the dialog still
                // offers one choice.
                final Account[] choiceValues = Arrays.copyOf(accts, accts.length + 1);
                choiceValues[choiceValues.length - 1] = new Account(PHONE_ACCOUNT_NAME, PHONE_ACCOUNT_NAME);

                final AccountChoiceAdapter adapter = new AccountChoiceAdapter(ContactVCardEntryType.this, context, choiceValues);
                builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        // which is the tapped row's position in the adapter, so it maps straight
                        // back to choiceValues.
                        final Account account = adapter.getItem(which);
                        final ezvcard.android.ContactOperations saver =
                                new ezvcard.android.ContactOperations(context, account.name, account.type);

                        try {
                            final File file = new File(data.getAvatarPath());
                            if (file.exists()) {
                                vcard.addProperty(new ezvcard.property.Photo(file, ezvcard.parameter.ImageType.JPEG));
                            }

                            // If the insert or the photo read throws, the error is only logged and
                            // no success toast is shown.
                            saver.insertContact(vcard);
                            Toast.makeText(context, R.string.save_contact_success, Toast.LENGTH_SHORT).show();
                        } catch (RemoteException | OperationApplicationException | IOException e) {
                            Logger.error(e);
                        }
                    }
                });

                builder.show();
            }
        });

        holder.phoneView.setText(data.displayName);
        setHighlightedText(holder.nameView2, data.getExtra("data2"), cfg);

        final String attachmentUrl = !TextUtils.isEmpty(data.getExtra("data4")) ? ContactVCardEventData.getAttachmentPath(data.getExtra("data4")) : null;

        // Both views are made visible first because rows are reused and an earlier bind may have
        // hidden them.
        holder.avatarView2.setVisibility(View.VISIBLE);
        holder.coverView.setVisibility(View.VISIBLE);
        // With no data4 value there is no attachment URL, so avatar and cover stay hidden;
        // otherwise an empty data3 shows the stored avatar with data2 as the name, and a non-empty
        // data3 is used as the key for a contact lookup.
        if (TextUtils.isEmpty(attachmentUrl)) {
            holder.avatarView2.setVisibility(View.GONE);
            holder.coverView.setVisibility(View.GONE);
        } else if (TextUtils.isEmpty(data.getExtra("data3"))) {
            holder.imageLoader.displayAvatar(data.getAvatarPath(), holder.avatarView2, data.getExtra("data2"));
        } else {
            final String lookupKey = data.getExtra("data3");
            contactLookupListener = new ContactLookupListener(this, holder);

            if (!TextUtils.isEmpty(lookupKey)) {
                ContactSourceHolder.contactSource.requestContact(lookupKey, contactLookupListener);
            }
        }

        // Only rows that are not incoming get white text and the corner cover drawable.
        if (!holder.eventData.isIncoming()) {
            final int white = context.getResources().getColor(R.color.white);
            holder.dateView2.setTextColor(white);
            holder.nameView2.setTextColor(white);
            holder.phoneView.setTextColor(white);
            holder.coverView.setImageResource(R.drawable.left_top_corner);
        }
    }

    /**
     * Resolved once, when the class is first loaded, from the application context, so that context
     * must already exist by then.
     */
    static final String PHONE_ACCOUNT_NAME = VippieApplication.getAppContext().getString(R.string.account_phone);
}
