/*
 * Lets the user pick which phones and emails of a device contact to share, and turns the choice
 * into vCard text. onCreateView loads the contact's exported vCard by lookup key, shows its avatar
 * and a name, and lists its phones followed by its emails; onActivityCreated then checks every
 * row. Choosing Send in the menu decides how the avatar is referenced. sendVcard then writes a new
 * card with the name, the checked rows and the custom X-ID and X-PHOTO properties. The fields
 * vcard, adapter, contact and avatarBitmap are set while the view is built and read when sending.
 */
package unique.packagename.contacts.vcard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import betlic.fortis.yungo.R;

import com.jalvatra.log.Logger;
import com.jalvatra.contacts.Contact;
import com.jalvatra.sip.SipUri;

import ezvcard.Ezvcard;
import ezvcard.VCard;
import ezvcard.io.chain.ChainingTextWriter;
import ezvcard.io.text.VCardReader;
import ezvcard.property.Email;
import ezvcard.property.Photo;
import ezvcard.property.Telephone;
import ezvcard.property.VCardProperty;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import unique.packagename.VippieApplication;
import unique.packagename.VippieListFragment;
import unique.packagename.contacts.ContactSourceHolder;
import unique.packagename.contacts.vcard.AvatarCustomField.AvatarType;
import unique.packagename.events.data.EventData;
import unique.packagename.features.avatarshape.AvatarShape;
import unique.packagename.features.avatarshape.AvatarShapeFactory;
import unique.packagename.util.StorageUtils;

public final class ShareContactFragment extends VippieListFragment {

    private VcardItemAdapter adapter;
    private VCard vcard;
    /**
     * Non-null means the sent card will carry an avatar reference.
     */
    private Bitmap avatarBitmap;
    /**
     * Looked up by the id from the arguments. Its first non-temporary phone decides the X-ID
     * property and the avatar type.
     */
    private Contact contact;

    /**
     * The id and lookup key travel in the arguments bundle, so they survive fragment re-creation.
     */
    public static ShareContactFragment newInstance(long contactId, String lookupKey) {

        Bundle args = new Bundle();
        args.putLong("contact_id", contactId);
        args.putString("contact_lookup_key", lookupKey);

        ShareContactFragment fragment = new ShareContactFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.contact_details_share, container, false);
        setHasOptionsMenu(true);

        String lookupKey = getArguments().getString("contact_lookup_key");
        // Without a lookup key only a toast is shown; vcard and adapter stay unset and the list
        // stays empty.
        if (TextUtils.isEmpty(lookupKey)) {
            Toast.makeText(getActivity(), "Missing contact lookup key", Toast.LENGTH_LONG).show();
        } else {
            String vcardText = loadVcardText(lookupKey);
            if (!TextUtils.isEmpty(vcardText)) {
                VCardReader reader = new VCardReader(vcardText);
                try {
                    // Only the first card in the exported text is used.
                    final VCard vcard = reader.readNext();
                    ImageView photo = (ImageView) result.findViewById(R.id.avatar_image);
                    AvatarShape avatarShape = AvatarShapeFactory.create();
                    long contactId = getArguments().getLong("contact_id", -1);
                    contact = ContactSourceHolder.contactSource.getContact(contactId);
                    // Avatar order: the loaded contact avatar, then the raw bytes of the first Photo
                    // property, then the default drawable. avatarBitmap also decides the avatar
                    // handling on send.
                    avatarBitmap = VippieApplication.getContacts().loadAvatar(contact, null);
                    if (avatarBitmap != null) {
                        avatarShape.apply(photo, avatarBitmap);
                    } else if (vcard.getProperties(Photo.class).size() > 0) {
                        Photo photoCustomField =
                                vcard.getProperties(Photo.class).get(0);
                        byte[] rawPhoto = photoCustomField.getData();
                        avatarBitmap = BitmapFactory.decodeByteArray(rawPhoto, 0, rawPhoto.length);
                        avatarShape.apply(photo, avatarBitmap);
                    } else {
                        photo.setImageResource(R.drawable.profile_avatar);
                    }

                    List<VCardProperty> customFields = new ArrayList<>();
                    // Phones are added before emails. This order fixes the list positions that
                    // sendVcard later maps back to properties.
                    List<Telephone> phones = vcard.getTelephoneNumbers();
                    TextView name = (TextView) result.findViewById(R.id.name);
                    // Name fallback: the formatted name, else the first phone's text, else the
                    // first email. For example, a card with no formatted name and one phone 555
                    // shows 555.
                    if (vcard.getFormattedName() != null) {
                        name.setText(vcard.getFormattedName().getValue());
                    }
                    if (phones != null && phones.size() > 0) {
                        customFields.addAll(phones);
                        if (TextUtils.isEmpty(name.getText())) {
                            name.setText(phones.get(0).getText());
                        }
                    }
                    List<Email> emails = vcard.getEmails();
                    if (emails != null && emails.size() > 0) {
                        customFields.addAll(emails);
                        if (TextUtils.isEmpty(name.getText())) {
                            name.setText(emails.get(0).getValue());
                        }
                    }
                    this.vcard = vcard;
                    adapter = new VcardItemAdapter(this, getActivity(), customFields);
                    setListAdapter(adapter);
                    reader.close();
                } catch (IOException e) {
                    Logger.error(e);
                }
            }
        }

        return result;
    }

    @Override
    public final void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Every row starts checked, so sending without changes shares all listed fields. With no
        // adapter the count is 0 and nothing is checked.
        getListView().setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
        final ListView listView = getListView();
        int count = getListAdapter() != null ? getListAdapter().getCount() : 0;
        for (int i = 0; i < count; i++) {
            listView.setItemChecked(i, true);
        }
    }

    /**
     * Returns the contact's vCard export as text. It returns null when the provider gives no
     * descriptor, has no vCard, or reading fails. The bytes are read in 1 KB chunks and decoded
     * with the platform default charset. Both streams are closed in finally, whatever the outcome.
     */
    private String loadVcardText(String vcardLookupKey) {
        AssetFileDescriptor assetFileDescriptor = null;
        FileInputStream fis = null;

        final Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_VCARD_URI, vcardLookupKey);
        try {
            assetFileDescriptor = getActivity().getContentResolver().openAssetFileDescriptor(uri, "r");

            if (assetFileDescriptor != null) {
                fis = assetFileDescriptor.createInputStream();
                ByteArrayOutputStream bs = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int length = 0;
                while ((length = fis.read(buffer)) != -1) {
                    bs.write(buffer, 0, length);
                }

                byte[] vcardBuffer = bs.toByteArray();
                return new String(vcardBuffer);
            }
        } catch (FileNotFoundException e) {
            Logger.error("Vcard for the contact " + vcardLookupKey + " not found", e);
        } catch (IOException e) {
            Logger.error("Problem creating stream from the assetFileDescriptor.", e);
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
                if (assetFileDescriptor != null) {
                    assetFileDescriptor.close();
                }
            } catch (IOException e) {
                Logger.error(e);
            }
        }

        return null;

    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.share_contact, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.send:
                // Avatar reference: with a bitmap and a non-temporary phone, that phone's user
                // part is sent as LOGIN. With a bitmap but no such phone, the bitmap is saved as
                // <timestamp id>.jpg under the hidden attachments folder and that id is sent as
                // TEMP_ID. Without a bitmap, no avatar property is written.
                if (avatarBitmap != null) {
                    SipUri sipUri = contact.getFirstNonTemporaryPhone();
                    if (sipUri != null) {
                        String login = sipUri.user;
                        sendVcard(AvatarType.LOGIN, login);
                    } else {
                        String avatarTempId = EventData.generateTimestampId();
                        String path = StorageUtils.getHiddenPath("attachments/") + "/" + avatarTempId + ".jpg";
                        StorageUtils.saveBitmap(avatarBitmap, path);
                        sendVcard(AvatarType.TEMP_ID, avatarTempId);
                    }
                } else {
                    sendVcard(null, null);
                }
                break;
        }
        // The superclass result is returned for every item, including Send.
        return super.onOptionsItemSelected(item);
    }


    private void sendVcard(AvatarType avatarType, String avatarValue) {
        VCard newVcard = new VCard();
        newVcard.setFormattedName(vcard.getFormattedName());
        // The array holds every position whose state was set, including ones later unchecked.
        // valueAt keeps only those still checked, and keyAt gives the adapter position.
        SparseBooleanArray checkedPositions = getListView().getCheckedItemPositions();
        for (int i = 0; i < checkedPositions.size(); i++) {
            if (checkedPositions.valueAt(i)) {
                newVcard.addProperty(adapter.getItem(checkedPositions.keyAt(i)));
            }
        }
        // The chaining writer serializes only when go runs, so properties and scribes added below
        // still reach the output. The scribes must be registered, or the custom property classes
        // could not be written.
        ChainingTextWriter raw = Ezvcard.write(newVcard);
        raw.register(new ContactIdScribe());
        SipUri sipUri = contact.getFirstNonTemporaryPhone();
        if (sipUri != null) {
            // X-ID is added only when the contact has a non-temporary phone, and it carries the
            // contact id and that phone's user part.
            newVcard.addProperty(ContactIdCustomField.create(contact.contactId, sipUri.user));
        }
        if (avatarType != null) {
            raw.register(new AvatarCustomFieldScribe());
            newVcard.addProperty(AvatarCustomField.create(avatarType, avatarValue));
        }

        // A host that implements VcardCreatedListener gets the text directly. Any other host
        // receives it as the contact_vcard extra of a RESULT_OK result and is finished.
        if (getActivity() instanceof VcardCreatedListener) {
            ((VcardCreatedListener) getActivity()).onVcardCreated(raw.go());
        } else {
            Intent intent = new Intent();
            intent.putExtra("contact_vcard", raw.go());
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }
    }

    @Override
    public final String getTitle(Context context) {
        return context.getString(R.string.send_contact);
    }
}
