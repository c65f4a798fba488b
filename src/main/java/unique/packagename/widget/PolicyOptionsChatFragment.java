/*
 * Shows the options screen for one chat. It reads the contact, login and number from the arguments
 * and loads a Policy keyed by login and chat type. Each row of the inflated layout then opens an
 * activity or dialog, or changes that Policy. Mute, save-media and wallpaper changes are written
 * back through Policy.save(). Blocking first sends a server request on a background thread and
 * updates the local contact only on an OK reply. Three cursor loaders count matching rows in the
 * messages table to fill the media, starred and location counters, and subclasses change the rows
 * and keys by overriding getChatType().
 */
package unique.packagename.widget;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import betlic.fortis.yungo.R;

import com.jalvatra.contacts.Contact;
import com.jalvatra.contacts.Phone;

import java.util.Calendar;
import java.util.Date;

import unique.packagename.contacts.ContactsFragmentActivity;
import unique.packagename.contacts.CustomNotificationsActivity;
import unique.packagename.contacts.PersonalDetailsActivity;
import unique.packagename.contacts.model.ContactsFilter;
import unique.packagename.contacts.provider.ContactOperations;
import unique.packagename.contacts.sync.ContactBatch;
import unique.packagename.contacts.vcard.CreateVcardFromContactActivity;
import unique.packagename.contacts.view.ContactPickMode;
import unique.packagename.events.MessagesContract;
import unique.packagename.features.gallery.GalleryActivity;
import unique.packagename.features.geolocation.MapActivityMultiMarkers;
import unique.packagename.features.policies.Policy;
import unique.packagename.features.policies.PolicyDao;
import unique.packagename.features.starredmessages.StarredMessagesActivity;
import unique.packagename.features.wallpaper.WallpaperChooserDialog;
import unique.packagename.http.ContactBlockRequest;
import unique.packagename.http.HttpActionExecutor;
import unique.packagename.http.HttpActionResponse;
import unique.packagename.messages.ChatShareHelper;
import unique.packagename.util.DateFormatUtil;
import unique.packagename.util.imageloader.AppImageLoader;
import unique.packagename.widget.MuteDialogFragment;
import unique.packagename.widget.MuteOptionListener;

/**
 * The raw LoaderCallbacks type is implemented, so onLoadFinished receives an Object and casts it
 * to Cursor before dispatching by loader id.
 */
public class PolicyOptionsChatFragment extends Fragment implements LoaderManager.LoaderCallbacks {

    /**
     * A single aggregate column, so each loader's cursor has one row whose column 0 is the count
     * read in updateCountFromCursor.
     */
    private static final String[] EVENT_COUNT_PROJECTION = new String[]{
            "count(events._id)"
    };
    private TextView mediaLinksCountText;
    private TextView starredMessagesCountText;
    private TextView recentLocationCountText;
    private RelativeLayout mediaLinksButton;
    private RelativeLayout personalDetailsButton;
    private RelativeLayout starredMessagesButton;
    private RelativeLayout customNotificationsButton;
    private SwitchCompat muteSwitch;
    private TextView muteDateText;
    private View personalInfoLayout;
    private RelativeLayout recentLocationButton;
    private SwitchCompat saveIncomingMediaSwitch;
    private ImageView backgroundImage;
    private LinearLayout backgroundImageButton;
    String login;
    /**
     * Cached Policy for this chat, first loaded in onCreate; the mute and wallpaper handlers
     * change and save this instance, while the save-media handler replaces it.
     */
    Policy policy;
    Contact contact;
    SwitchCompat blockContactSwitch;
    /**
     * Selection argument for all three count loaders, also passed to the gallery, starred and map
     * screens.
     */
    protected String phoneNumber;
    private LinearLayout blockContactLayout;
    private Button clearChatButton, emailChatButton, shareContactButton;
    private TextView statusText;

    public PolicyOptionsChatFragment() {

    }

    /**
     * The argument keys written here must match those read in onCreate and, for status_text, in
     * onViewCreated; onCreate reads getArguments() without a null check, so the fragment needs
     * arguments set this way.
     */
    public static PolicyOptionsChatFragment newInstance(Contact contact, String login, String phoneNumber, String statusText) {
        PolicyOptionsChatFragment fragment = new PolicyOptionsChatFragment();

        Bundle args = new Bundle();
        args.putParcelable("contact", contact);
        args.putString("login", login);
        args.putString("number", phoneNumber);
        args.putString("status_text", statusText);

        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        contact = arguments.getParcelable("contact");
        login = arguments.getString("login");
        phoneNumber = arguments.getString("number");
        // getPolicy builds its key from login and getChatType, so it runs only after login has
        // been read.
        policy = getPolicy();
    }

    /**
     * Default chat type; overriding it changes the Policy key in getFetchValues, the extras sent
     * to other screens and which rows onViewCreated shows.
     */
    protected ChatType getChatType() {
        return ChatType.FREE_CHAT;
    }

    @Override
    public
    @Nullable
    View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.policy_linear_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        mediaLinksButton = (RelativeLayout) view.findViewById(R.id.contact_info_options_media_links_docs_button);
        mediaLinksCountText = (TextView) view.findViewById(R.id.contact_info_options_media_links_docs_number);
        personalInfoLayout = view.findViewById(R.id.personal_info_layout);
        personalDetailsButton = (RelativeLayout) view.findViewById(R.id.contact_info_options_personal_details);
        starredMessagesCountText = (TextView) view.findViewById(R.id.contact_info_options_starred_messages_number);
        starredMessagesButton = (RelativeLayout) view.findViewById(R.id.contact_info_options_starred_messages);
        customNotificationsButton = (RelativeLayout) view.findViewById(R.id.contact_info_options_custom_notifacations);
        muteSwitch = (SwitchCompat) view.findViewById(R.id.contact_info_options_mute_switch);
        muteDateText = (TextView) view.findViewById(R.id.contact_info_options_mute_date);
        backgroundImage = (ImageView) view.findViewById(R.id.contact_info_options_background_image_image);
        backgroundImageButton = (LinearLayout) view.findViewById(R.id.contact_info_options_background_image_button);
        blockContactSwitch = (SwitchCompat) view.findViewById(R.id.contact_info_block_contact_switch);
        saveIncomingMediaSwitch = (SwitchCompat) view.findViewById(R.id.contact_info_options_save_incoming_media_switch);
        recentLocationButton = (RelativeLayout) view.findViewById(R.id.contact_info_recent_location_button);
        recentLocationCountText = (TextView) view.findViewById(R.id.contact_info_recent_location_count);
        blockContactLayout = (LinearLayout) view.findViewById(R.id.contact_info_options_block_contact);

        clearChatButton = (Button) view.findViewById(R.id.clear_chat);
        emailChatButton = (Button) view.findViewById(R.id.email_chat);
        shareContactButton = (Button) view.findViewById(R.id.share_contact);
        statusText = (TextView) view.findViewById(R.id.status);

        // The block switch starts checked only when the contact's first non-temporary phone is
        // blocked (its label's B flag, read as verified).
        if (contact != null) {
            Phone phone = contact.getFirstNonTemporaryPhone();
            if (phone != null && phone.verified) {
                blockContactSwitch.setChecked(true);
            }
        }

        // refreshMuteStatus runs before the mute listener is attached, so setting the switch from
        // the stored Policy does not open the mute dialog.
        refreshMuteStatus();
        loadBackgroundImage();
        mediaLinksButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The gallery, starred and map screens each get the number (under contactnumber or
                // number) and the ChatType enum as extras.
                Intent intent = new Intent(getActivity(), GalleryActivity.class);
                intent.putExtra("contactnumber", phoneNumber);
                intent.putExtra("chattype", getChatType());
                getActivity().startActivity(intent);
            }
        });

        personalDetailsButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), PersonalDetailsActivity.class);
                PersonalDetailsActivity.putLoginExtra(intent, login);
                getActivity().startActivity(intent);
            }
        });

        starredMessagesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), StarredMessagesActivity.class);
                intent.putExtra("number", phoneNumber);
                intent.putExtra("chattype", getChatType());
                getActivity().startActivity(intent);
            }
        });

        customNotificationsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), CustomNotificationsActivity.class);
                // The notifications screen receives the same FetchValues that getPolicy uses for
                // this chat.
                Policy.FetchValues.put(intent, getFetchValues());
                getActivity().startActivity(intent);
            }
        });

        muteSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    final MuteDialogFragment dialog = new MuteDialogFragment();
                    dialog.listener = new MuteOptionListener() {
                        @Override
                        public void onOptionSelected(int option) {

                            // The mute end starts at the current time; selectedIndex 0, 1 or 2
                            // adds the matching DateFormatUtil period, and any other index leaves
                            // it at now.
                            Date muteDate = Calendar.getInstance().getTime();
                            switch (option) {
                                case DialogInterface.BUTTON_POSITIVE: {
                                    switch (dialog.selectedIndex) {
                                        case 0: {
                                            muteDate = DateFormatUtil.addFirstMutePeriod(muteDate);
                                            break;
                                        }
                                        case 1: {
                                            muteDate = DateFormatUtil.addSecondMutePeriod(muteDate);
                                            break;
                                        }
                                        case 2: {
                                            muteDate = DateFormatUtil.addThirdMutePeriod(muteDate);
                                            break;
                                        }
                                    }
                                    // muteDatePeriod stores the raw dialog index, and
                                    // showNotifications takes the dialog's checkbox state.
                                    policy.muteDatePeriod = dialog.selectedIndex;
                                    policy.muteDate = muteDate;
                                    policy.showNotifications = dialog.checked;
                                    policy.save();
                                }
                                // The positive case has no break, so after saving, control falls
                                // into this case and refreshMuteStatus runs for both buttons. On
                                // cancel the Policy is still unmuted, so the switch is unchecked
                                // again. That change fires this listener's else branch, which
                                // saves a reset.
                                case DialogInterface.BUTTON_NEGATIVE: {
                                    refreshMuteStatus();
                                }
                            }

                        }
                    };
                    dialog.show(getChildFragmentManager(), "MUTE_DIALOG_TAG");
                } else {
                    // Unchecking clears the mute fields and saves them before the date text is
                    // hidden.
                    policy.resetMute();
                    policy.save();
                    refreshMuteStatus();
                }
            }
        });

        backgroundImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog gets this chat's FetchValues and targets this fragment with request
                // code 0, which onActivityResult handles.
                WallpaperChooserDialog dialog = new WallpaperChooserDialog();
                Bundle args = new Bundle();
                Policy.FetchValues.put(args, getFetchValues());
                dialog.setArguments(args);
                dialog.setTargetFragment(PolicyOptionsChatFragment.this, 0);
                dialog.show(getActivity().getSupportFragmentManager(), "WallpaperChooserBottomDialog");
            }
        });


        // A click listener, unlike a checked-change one, does not fire on the programmatic
        // setChecked above, so loading the screen never sends a block request.
        blockContactSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Thread blockContactThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The switch has already toggled when the click arrives, so its state is
                        // the wanted blocked flag.
                        Boolean flag = blockContactSwitch.isChecked();
                        ContactBlockRequest request =
                                new ContactBlockRequest(flag, contact.getFirstNonTemporaryPhone().label);
                        HttpActionResponse response = HttpActionExecutor.execute(getContext(), request);
                        // The local phone is marked blocked or unblocked only when the server
                        // answers OK.
                        if (response.getStatus() == HttpActionResponse.Status.OK) {
                            ContactBatch batch = new ContactBatch(getContext(), getContext().getContentResolver());
                            ContactOperations contactOperations =
                                    ContactOperations.forRawContact(contact.lastModified, batch);
                            contactOperations.markPhoneBlocked(contact.getFirstNonTemporaryPhone(), flag, contact);
                            batch.execute();
                        }
                    }
                });
                blockContactThread.start();

            }
        });

        saveIncomingMediaSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Uses a fresh Policy from the DAO, which then replaces the field `policy`, so the
                // mute and wallpaper saves keep this value and update the row just written.
                Policy policy1 = getPolicy();
                policy1.saveIncomingMedia = isChecked;
                policy1.save();
                policy = policy1;
            }
        });

        recentLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MapActivityMultiMarkers.class);
                intent.putExtra("contactnumber", phoneNumber);
                intent.putExtra("chattype", getChatType());
                getActivity().startActivity(intent);
            }
        });

        shareContactButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = ContactsFragmentActivity.newIntent(getContext(),
                        ContactPickMode.PICK_CONTACT_ID, ContactsFilter.ALL);
                // Request code handled in onActivityResult to build the vCard
                startActivityForResult(intent, 31);
            }
        });

        emailChatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The share intent is built from the contact's first phone, not from phoneNumber;
                // the same 3 is passed to the vCard screen in onActivityResult.
                Intent localIntent = ChatShareHelper.createShareIntent(getActivity(), contact.getFirstPhone(), 3);
                startActivity(localIntent);
            }
        });

        clearChatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog alertDialog = (new AlertDialog.Builder(getContext()))
                        .setTitle("Warning")
                        .setMessage("Are you sure you want delete all messages")
                        .setCancelable(true)
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton("Yes I am sure", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Messages are flagged deleted and marked for sync rather than
                                // removed, matching every row whose number equals the contact's
                                // first phone.
                                ContentValues contentValues = new ContentValues();
                                contentValues.put("deleted", 1);
                                contentValues.put("sync", 1);
                                getActivity().getContentResolver().update(MessagesContract.messagesUri,
                                        contentValues, "number=?"
                                        , new String[]{contact.getFirstPhone().number});
                                dialog.dismiss();
                            }
                        })
                        .create();
                alertDialog.show();

            }
        });

        // Group chats hide per-contact actions (personal info, block, share, email, clear chat)
        // and show recent locations instead.
        if (getChatType() == ChatType.GROUP_CHAT) {
            // clearChatButton is only hidden here; the else branch never sets it, so for other
            // chat types it keeps the layout's own visibility.
            clearChatButton.setVisibility(View.GONE);
            personalInfoLayout.setVisibility(View.GONE);
            recentLocationButton.setVisibility(View.VISIBLE);
            shareContactButton.setVisibility(View.GONE);
            blockContactLayout.setVisibility(View.GONE);
            emailChatButton.setVisibility(View.GONE);
        } else {
            personalInfoLayout.setVisibility(View.VISIBLE);
            recentLocationButton.setVisibility(View.GONE);
            shareContactButton.setVisibility(View.VISIBLE);
            blockContactLayout.setVisibility(View.VISIBLE);
            emailChatButton.setVisibility(View.VISIBLE);
        }


        // The save-media listener is already attached, so a stored true value fires it here. It
        // then saves the same value and replaces the policy field with a fresh fetch.
        saveIncomingMediaSwitch.setChecked(getPolicy().saveIncomingMedia);
        statusText.setText(getArguments().getString("status_text"));

        // Ids 1, 2 and 3 must match the cases in onCreateLoader and updateCountFromCursor;
        // initLoader reuses an existing loader with the same id.
        getLoaderManager().initLoader(1, null, this);
        getLoaderManager().initLoader(2, null, this);
        getLoaderManager().initLoader(3, null, this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A wallpaper dialog already showing under its tag is re-targeted to this instance with
        // request code 0, so its result still reaches onActivityResult.
        WallpaperChooserDialog dialog = (WallpaperChooserDialog)
                getFragmentManager().findFragmentByTag("WallpaperChooserBottomDialog");
        if (dialog != null) {
            dialog.setTargetFragment(this, 0);
        }
    }

    /**
     * Mirrors the cached policy: when muted it shows the formatted end date and checks the switch,
     * otherwise it hides the date and unchecks it. Once the mute listener is attached, any change
     * of switch state made here fires that listener.
     */
    final void refreshMuteStatus() {
        if (policy.isMuted()) {
            String str = DateFormatUtil.formatMuteDate(getActivity(), policy.muteDate);
            muteDateText.setText(str);
            muteDateText.setVisibility(View.VISIBLE);
            setMuteChecked(true);
        } else {
            muteDateText.setVisibility(View.GONE);
            setMuteChecked(false);
        }
    }

    private void setMuteChecked(boolean checked) {
        muteSwitch.setChecked(checked);
    }

    /**
     * Each call builds a new DAO and returns a freshly fetched Policy, separate from the cached
     * policy field.
     */
    final Policy getPolicy() {
        Policy.FetchValues values = getFetchValues();
        return new PolicyDao().fetchPolicy(values);
    }

    /**
     * A count of 0 shows the contact_info_none string instead of a digit; for example, 5 shows
     * "5". The two setters below follow the same rule.
     */
    protected final void setMediaLinksCount(int number) {
        if (number == 0) {
            mediaLinksCountText.setText(R.string.contact_info_none);
        } else {
            mediaLinksCountText.setText(String.valueOf(number));
        }
    }

    protected final void setStarredMessagesCount(int number) {
        if (number == 0) {
            starredMessagesCountText.setText(R.string.contact_info_none);
        } else {
            starredMessagesCountText.setText(String.valueOf(number));
        }
    }

    protected final void setRecentLocationCount(int number) {
        if (number == 0) {
            recentLocationCountText.setText(R.string.contact_info_none);
        } else {
            recentLocationCountText.setText(String.valueOf(number));
        }
    }

    /**
     * Free chats fetch with 0 as the second value and every other chat type with 1, each paired
     * with the login.
     */
    final Policy.FetchValues getFetchValues() {
        return getChatType() == ChatType.FREE_CHAT
                ? new Policy.FetchValues(login, 0)
                : new Policy.FetchValues(login, 1);
    }

    /**
     * Reads the image from a fresh fetch rather than the cached field, so it shows whatever was
     * last saved.
     */
    private void loadBackgroundImage() {
        String backgroundImageUrl = getPolicy().getBackgroundImage();
        AppImageLoader.getInstance().displayImage(
                backgroundImageUrl, backgroundImage, AppImageLoader.transparentOptions);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 comes from the wallpaper dialog. Result 0 stores the URI from extra_uri
        // and result 1 sets an empty image; both are saved and redisplayed.
        if (requestCode == 0) {
            switch (resultCode) {
                case 0: {
                    Uri uri = data.getParcelableExtra("extra_uri");
                    policy.setBackgroundImage(uri.toString());
                    policy.save();
                    loadBackgroundImage();
                    break;
                }
                case 1: {
                    policy.setBackgroundImage("");
                    policy.save();
                    loadBackgroundImage();
                    break;
                }
            }
        } else if (requestCode == 31 && resultCode == Activity.RESULT_OK) {
            long contactId = data.getLongExtra("contact_id", -1);
            Intent intent = CreateVcardFromContactActivity.createIntent(getActivity(),
                    contactId, data.getStringExtra("contact_lookup_key"),
                    contact.getFirstPhone(), 3, null, contact);
            startActivityForResult(intent, 10);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // An id other than 1, 2 or 3 returns null.
        Loader<Cursor> loader = null;
        switch (id) {
            case 1: {
                loader = new CursorLoader(getActivity(), MessagesContract.messagesUri,
                        EVENT_COUNT_PROJECTION, "number=? AND subtype in (2,3,6,7,4)", new String[]{phoneNumber}, null);
                break;
            }
            case 2: {
                loader = new CursorLoader(getActivity(), MessagesContract.messagesUri,
                        EVENT_COUNT_PROJECTION, "number=? AND star=1 AND type in (3,4)", new String[]{phoneNumber}, null);
                break;
            }
            case 3: {
                loader = new CursorLoader(getActivity(), MessagesContract.messagesUri,
                        EVENT_COUNT_PROJECTION, "number=? AND subtype in (1)", new String[]{phoneNumber}, null);
                break;
            }
        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        updateCountFromCursor(loader, (Cursor) data);
    }

    /**
     * Dispatches on the loader id; a cursor with no row leaves the current counter text unchanged.
     */
    public void updateCountFromCursor(Loader<Cursor> loader, Cursor data) {
        switch (loader.getId()) {
            case 1: {
                if (data.moveToFirst()) {
                    setMediaLinksCount(data.getInt(0));
                }
                break;
            }
            case 2: {
                if (data.moveToFirst()) {
                    setStarredMessagesCount(data.getInt(0));
                }
                break;
            }

            case 3: {
                if (data.moveToFirst()) {
                    setRecentLocationCount(data.getInt(0));
                }
                break;
            }

        }
    }

    /**
     * No cursor is kept beyond updateCountFromCursor, so nothing needs clearing on reset.
     */
    @Override
    public void onLoaderReset(Loader loader) {

    }

    /**
     * Value returned by getChatType: FREE_CHAT is the default here, and GROUP_CHAT hides the
     * per-contact rows.
     */
    public enum ChatType {
        FREE_CHAT,
        GROUP_CHAT
    }
}
