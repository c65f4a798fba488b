/*
 * Abstract list fragment for one chat conversation, meant to be completed by a subclass that
 * supplies the chat type, entry type provider, text sending, background image, contact and
 * encryption flag. It shows message rows from a Cursor delivered by the LoaderManager, and it runs
 * a compose bar with text input, a send button, hold-to-record voice notes and an emoticon picker.
 * It also lets the user select several rows and act on them through an action mode. Attachment
 * pickers and camera intents are started with request codes; onActivityResult turns their results
 * into new EventData objects, which are attached to replyEvent and saved with markDirty.
 * onCreateView must run before onActivityCreated, because it resolves sipUri, creates the recorder
 * and binds the views that later callbacks use.
 */
package unique.packagename.messages;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import betlic.fortis.yungo.R;

import com.android.camera.CropImageActivity;
import com.jalvatra.contacts.Contact;
import com.jalvatra.sip.SipSession;
import com.jalvatra.sip.SipUri;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;

import unique.packagename.VippieApplication;
import unique.packagename.VippieListFragment;
import unique.packagename.attachement.Progress;
import unique.packagename.calling.CallActivity;
import unique.packagename.contacts.ContactsFragmentActivity;
import unique.packagename.contacts.model.ContactsFilter;
import unique.packagename.contacts.vcard.CreateVcardFromContactActivity;
import unique.packagename.contacts.view.ContactPickMode;
import unique.packagename.events.adapter.TimestampEventAdapter;
import unique.packagename.events.data.AudioAttachmentEventData;
import unique.packagename.events.data.EventData;
import unique.packagename.events.data.FileEventData;
import unique.packagename.events.data.ImageAttachmentEventData;
import unique.packagename.events.data.LinkEventData;
import unique.packagename.events.data.LocationEventData;
import unique.packagename.events.entry.EntryClickListener;
import unique.packagename.events.entry.EventEntry;
import unique.packagename.events.entry.IEntryTypeProvider;
import unique.packagename.events.entry.callbacks.ProgressReleasable;
import unique.packagename.events.entry.callbacks.Releasable;
import unique.packagename.events.factory.EventFactories;
import unique.packagename.events.factory.IEventFactory;
import unique.packagename.events.renderers.CancelListener;
import unique.packagename.events.renderers.EventItemRenderer;
import unique.packagename.features.attachment.AudioRecorder;
import unique.packagename.features.attachment.AudioRecorderListener;
import unique.packagename.features.attachment.MultiAttachmentsActivity;
import unique.packagename.features.gallery.MediaPickerActivity;
import unique.packagename.features.geolocation.GeolocationReceiver;
import unique.packagename.features.geolocation.MapActivity;
import unique.packagename.messages.forward.ForwardMessagesActivity;
import unique.packagename.messages.info.EventDetailsActivity;
import unique.packagename.messages.model.MsgThreadsFilter;
import unique.packagename.messages.picker.MessageActionPickerFragment;
import unique.packagename.messages.picker.MessageActionPickerItem;
import unique.packagename.messages.picker.MessageActionPickerListener;
import unique.packagename.messages.picker.MessageActionPickerTypes;
import unique.packagename.messages.widget.EmotIconPickedListener;
import unique.packagename.messages.widget.HorizontalEmotIconsPicker;
import unique.packagename.util.AttachmentInfo;
import unique.packagename.util.JsonUtils;
import unique.packagename.util.StorageUtils;
import unique.packagename.util.imageloader.AppImageLoader;
import unique.packagename.widget.DefocusableEditText;

/**
 * Loader callbacks feed the adapter, and the fragment is the click listener for the compose
 * buttons. It also receives recorder callbacks and emoticon picks. Subclasses fill in the abstract
 * hooks declared below.
 */
public abstract class BaseMessagesFragment extends VippieListFragment implements LoaderManager.LoaderCallbacks,
        View.OnClickListener,
        AudioRecorderListener, EmotIconPickedListener {
    private static final String TAG = BaseMessagesFragment.class.getSimpleName();
    /**
     * Static, so a value written by capturePhoto or handleShareIntent is the one read by
     * onActivityResult case 2, and it is shared by every instance.
     */
    protected static Uri photoUri;
    /**
     * Its label is the search text read by searchUp and searchDown, and the same object is passed
     * to the adapter for highlighting.
     */
    StyleConfig searchHighlight;
    protected EditText messageInput;
    protected ImageButton sendButton;
    protected ImageButton picoCandyButton;
    protected View bottomBar;
    protected SubmitButtonEnabler sendButtonController;
    protected TimestampEventAdapter messageAdapter;
    protected View backgroundView;
    SipUri sipUri;
    /**
     * Tracks the last state applied by setComposeMode, so that only real transitions call
     * setRecordMode.
     */
    protected boolean composeMode;
    /**
     * Event being replied to. Each send path passes it to setReplay on the new event and then
     * calls clearReply, which sets it to null.
     */
    protected EventData replyEvent;
    protected ImageButton voiceButton;
    Uri videoUri;
    /**
     * Set when the emoticon picker is opened with the keyboard hidden. The next tap on
     * picoCandyButton then brings the keyboard back, and showKeyboard clears the flag.
     */
    private boolean keyboardRequested;
    LinearLayout composeProgressContainer;
    private TextView recordTimeView;
    private ProgressBar recordProgressBar;
    private boolean attachmentRequested;
    private HorizontalEmotIconsPicker emotIconsPicker;
    private MessageActionPickerFragment actionPicker;
    private ImageButton attachButton;
    private EventIconRegistry scrollState;
    FrameLayout replyContainer;
    View replyView;
    /**
     * Anchor timestamp for searches. -1 means no anchor, and the search then starts from the
     * visible rows.
     */
    protected long lastSearchTimestamp = -1;

    @Override
    public void onLoadFinished(final Loader loader, final Object o) {
        // The loader result is taken to be a Cursor; setCursor swaps it into the adapter and may
        // start the one-time jump.
        setCursor(loader, (Cursor) o);
    }

    protected abstract void setRecordMode(boolean recordMode);

    protected abstract int getChatType();

    protected abstract void sendTextMessage(String text);

    protected abstract IEntryTypeProvider getEntryTypeProvider();

    protected abstract Uri getBackgroundUri();

    protected abstract Contact getContact();

    protected abstract boolean isEncrypted();

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // Called before super.onCreate so the options menu flag is already set when the fragment
        // is created.
        setHasOptionsMenu(true);

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        // Arguments take priority over the host activity's intent. In both sources the parcelable
        // "EXTRA_URI" is tried first, then a JSON string under "EXTRA_URI_STRING". setupViews
        // dereferences sipUri.isGroup, so one of these must supply it.
        if (getArguments() != null) {
            sipUri = getArguments().getParcelable("EXTRA_URI");
            if (sipUri == null) {
                sipUri = (SipUri) JsonUtils.fromJson(getArguments().getString("EXTRA_URI_STRING"), SipUri.class);
            }
        } else {
            sipUri = getActivity().getIntent().getParcelableExtra("EXTRA_URI");
            if (sipUri == null) {
                sipUri = (SipUri) JsonUtils.fromJson(getActivity().getIntent().getStringExtra("EXTRA_URI_STRING"), SipUri.class);
            }
        }

        scrollState = new EventIconRegistry();
        final View v = inflater.inflate(getLayoutId(), container, false);

        // Lets the conversation window show over the keyguard.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        mainHandler = new Handler();

        // The output file name is built from the current Date's string form, under the hidden
        // attachments folder, with a .3gp extension.
        final Calendar date = Calendar.getInstance();
        final String formattedPath = Uri.fromFile(
                new File(StorageUtils.getHiddenPath("attachments/") + date.getTime() + ".3gp")).
                getPath();
        attachmentRecorder = new AudioRecorder(formattedPath);
        // The fragment receives onError and onStateChanged from the recorder. onPause and
        // hideComposeProgress rely on this recorder existing once the view is created.
        attachmentRecorder.listener = this;

        // Binds every view field; onActivityCreated uses messageInput and the list right after
        // this returns.
        setupViews(v);

        return v;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        // Restores an unsent draft saved under "saved_msg". An empty or missing string leaves the
        // input as it is.
        if (savedInstanceState != null) {
            final String body = savedInstanceState.getString("saved_msg");
            if (!TextUtils.isEmpty(body)) {
                messageInput.setText(body);
            }
        }

        registerForContextMenu(getListView());

        getListView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View view, final MotionEvent event) {
                // Touching the list while the input has focus drops focus, which leaves compose
                // mode through the focus listener. It also hides the keyboard and the emoticon
                // picker. getTabs makes the picker visible again, and hideEmotPicker then hides
                // it.
                if (messageInput.hasFocus() && event.getAction() == MotionEvent.ACTION_DOWN) {
                    messageInput.clearFocus();
                    getTabs();
                    showKeyboard(false);
                    hideEmotPicker();
                    reset();
                }
                // Any touch also pops the top back-stack entry, so an open attachment picker
                // closes.
                dismissPicker();
                // Returning false lets the list still scroll and handle clicks normally.
                return false;
            }
        });

        // Image loading pauses while the list is flung, but not while it is scrolled by touch.
        getListView().setOnScrollListener(
                new com.nostra13.universalimageloader.core.listener.PauseOnScrollListener(AppImageLoader.getInstance(), false, true));

        // Modal multi-choice: a long press starts the action mode defined below, and each check
        // change rebuilds its menu.
        getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        getListView().setSelector(R.drawable.messages_row_bg_selector);
        getListView().setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
            @Override
            public boolean onCreateActionMode(final ActionMode mode, final Menu menu) {
                return true;
            }

            @Override
            public boolean onPrepareActionMode(final ActionMode mode, final Menu menu) {
                // The menu is rebuilt from nothing each time it is invalidated, so it always
                // matches the current selection.
                menu.clear();
                final List<EventData> checkedEvents = getCheckedEvents();
                if (checkedEvents.size() > 0) {
                    mode.setTitle(String.valueOf(checkedEvents.size()));

                    // True only when exactly one row is selected and that row is incoming or has
                    // state 1, 2 or 3. With several rows selected it stays false.
                    boolean allEventsAreFailed = false;
                    if (checkedEvents.size() == 1) {
                        final EventData eventData = checkedEvents.get(0);
                        if (eventData.isIncoming()) {
                            allEventsAreFailed = true;
                        } else {
                            final boolean error = eventData.state == 1;
                            allEventsAreFailed |= error;
                            final boolean encryptError = eventData.state == 2;
                            allEventsAreFailed |= encryptError;
                            final boolean sendingError = eventData.state == 3;
                            allEventsAreFailed |= sendingError;
                        }
                    } else {
                        allEventsAreFailed = false;
                    }
                    final EventData event = checkedEvents.get(0);
                    // Starts with every bit set; ANDing each event's mask leaves only the items
                    // that every selected event allows.
                    int flags = 0xffffffff;
                    for (EventData checkedEvent : checkedEvents) {
                        // Each add*Item call with a null menu adds nothing and only returns that
                        // item's bit, or 0 when the item does not apply. The bits are distinct, so
                        // the sum equals a bitwise OR. Example: a text event (subType 0, not
                        // starred) gives 8+16+4+256 = 284, and an image event gives 64+16+4+256 =
                        // 340. 284 & 340 = 276, so only delete, star and forward survive.
                        int eventFlags = addCopyItem(null, checkedEvent);
                        eventFlags += addResendItem(null, checkedEvent);
                        eventFlags += addShareItem(null, checkedEvent);
                        eventFlags += addStarItem(null, checkedEvent);
                        eventFlags += addDeleteItem(null);
                        eventFlags += addInfoItem(null, checkedEvent);
                        eventFlags += addForwardItem(null);
                        if (allEventsAreFailed) {
                            eventFlags += addRetryItem(null);
                        }
                        // Star gives 16 for an unstarred event and 32 for a starred one. A mixed
                        // selection therefore clears both bits, and no star item is shown.
                        flags &= eventFlags;
                    }

                    // When an add call returns 0 for the first event, hasFlag(flags, 0) is false,
                    // so that item is skipped even if flags has other bits set.
                    if (allEventsAreFailed && hasFlag(flags, addRetryItem(null))) {
                        addRetryItem(menu);
                    }

                    if (hasFlag(flags, addShareItem(null, checkedEvents.get(0)))) {
                        addShareItem(menu, event);
                    }

                    if (hasFlag(flags, addStarItem(null, event))) {
                        addStarItem(menu, event);
                    }
                    if (hasFlag(flags, addDeleteItem(null))) {
                        addDeleteItem(menu);
                    }
                    if (hasFlag(flags, addInfoItem(null, event))) {
                        // addInfoItem calls getCheckedEvents again, so the info item appears only
                        // for a single outgoing event.
                        addInfoItem(menu, event);
                    }
                    if (hasFlag(flags, addForwardItem(null))) {
                        addForwardItem(menu);
                    }
                    if (hasFlag(flags, addCopyItem(null, event))) {
                        addCopyItem(menu, event);
                    }
                    if (hasFlag(flags, addResendItem(null, event))) {
                        addResendItem(menu, event);
                    }
                    return true;
                }

                // Returning false when nothing is checked leaves the action bar without an update.
                return false;
            }

            @Override
            public boolean onActionItemClicked(final ActionMode mode, final MenuItem item) {
                final ArrayList<EventData> checkedEvents = getCheckedEvents();

                // items acting on the whole selection at once
                if ((item.getItemId() & 0x3c8) != 0) {
                    switch (item.getItemId()) {
                        case 1: // call again
                            startCall();
                            break;
                        case 8: // copy to clipboard
                            copyToClipboard(checkedEvents);
                            break;
                        case 128: // event details
                            // Details and share use only the first selected event.
                            final EventData data = checkedEvents.get(0);
                            startActivity(EventDetailsActivity.createIntent(getActivity(), data));
                            break;
                        case 256: // forward
                            startActivity(ForwardMessagesActivity.createIntent(getActivity(), checkedEvents));
                            break;
                        case 64: // share
                            shareEvent(checkedEvents.get(0));
                            break;
                        case 512: // show reply
                            // Removes any earlier reply preview, so only one is shown at a time.
                            if (replyView != null) {
                                replyContainer.removeAllViewsInLayout();
                            }

                            final EventData eventData = checkedEvents.get(0);
                            // The renderer is chosen by subType from the icon registry. It gets a
                            // cancel button wired to clearReply before it binds the preview.
                            final EventItemRenderer renderer = EventIconRegistry.getEventIcon(
                                    eventData.subType);
                            final CancelListener listener = new CancelListener() {
                                @Override
                                public void onCancel() {
                                    clearReply();
                                }
                            };

                            renderer.showCancel = true;
                            renderer.cancelListener = listener;
                            replyView = EventItemRenderer.inflate(LayoutInflater.from(getContext()),
                                    replyContainer);
                            // Outgoing events created after this point take this event through
                            // setReplay, until clearReply runs.
                            replyEvent = eventData;
                            renderer.bind(replyView, eventData);
                            replyContainer.setVisibility(View.VISIBLE);
                            break;
                    }
                } else {
                    for (final EventData checkedEvent : checkedEvents) {
                        switch (item.getItemId()) {
                            case 1: // call again
                                startCall();
                                break;
                            case 4: // delete
                                // Deletion here only flags the row and calls markSynced. No row is
                                // removed directly.
                                checkedEvent.isDeleted = 1;
                                checkedEvent.markSynced(getContext());
                                break;
                            case 64: // share
                                shareEvent(checkedEvent);
                                break;
                            case 8: // copy to clipboard
                                final List<EventData> events = new ArrayList<EventData>();
                                events.add(checkedEvent);
                                copyToClipboard(events);
                                break;
                            case 16: // star
                                checkedEvent.setStarred(true);
                                checkedEvent.markSynced(getContext());
                                break;
                            case 32: // remove star
                                checkedEvent.setStarred(false);
                                checkedEvent.markSynced(getContext());
                                break;
                            case 2: // resend
                                checkedEvent.resetDirty(getActivity());
                                break;
                        }
                    }
                }

                // Every action ends the selection, whether it ran once or for each event.
                mode.finish();
                return true;
            }

            @Override
            public void onDestroyActionMode(final ActionMode mode) {
            }

            @Override
            public void onItemCheckedStateChanged(final ActionMode mode, final int position, final long id,
                                                  final boolean checked) {
                // Invalidating calls onPrepareActionMode again, so the title count and the allowed
                // items follow each check change.
                mode.invalidate();
            }

        });

        super.onActivityCreated(savedInstanceState);

        // Loader 0 loads the conversation; its results arrive through onLoadFinished.
        getLoaderManager().initLoader(0, null, this);

        // Read after the loader starts. setCursor uses it the first time a cursor is delivered
        // with a value above -1.
        jumpToTimestamp = getActivity().getIntent().getLongExtra("EXTRA_JUMP_TO_POSITION_BY_TIMESTAMP", -1);
    }

    private ArrayList<EventData> getCheckedEvents() {
        ArrayList<EventData> checkedEvents = new ArrayList<EventData>();

        // The array is cloned so the loop works on a fixed copy of the checked positions.
        final SparseBooleanArray checklist = getListView().getCheckedItemPositions().clone();
        for (int i = 0; i < checklist.size(); i++) {
            // A SparseBooleanArray can hold unchecked positions with the value false, so those are
            // skipped.
            if (checklist.valueAt(i)) {
                final Cursor cursor = (Cursor) messageAdapter.getItem(checklist.keyAt(i));
                // Columns 6 and 7 of the row pick the event factory. Rows with no factory are
                // dropped, so the list can be shorter than the number of checked rows.
                final IEventFactory factory = EventFactories.getFactory(
                        cursor.getInt(6),
                        cursor.getInt(7));
                if (factory != null) {
                    checkedEvents.add(factory.newEventFromCursor(cursor));
                }
            }
        }
        return checkedEvents;
    }

    private void copyToClipboard(final List<EventData> checkedEvents) {
        ClipboardManager clipboard = (ClipboardManager) getActivity()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        final StringBuilder builder = new StringBuilder();
        // Joins each event's "data1" extra with newlines, with none after the last one. For
        // example, "hi" and "yo" become "hi\nyo".
        for (int i = 0; i < checkedEvents.size(); i++) {
            builder.append(checkedEvents.get(i).getExtra("data1"));
            if (i < checkedEvents.size() - 1) {
                builder.append("\n");
            }
        }
        clipboard.setText(builder.toString());
    }

    private static MenuItem addMenuItem(final Menu menu, final int menuId, final int drawableResourceId) {
        // The item must already be in the menu, because findItem is used on the id just added.
        final MenuItem item = menu.findItem(menuId).setIcon(drawableResourceId);
        // The size includes the item just added. The first five items are always shown as actions;
        // later ones are shown only if there is room.
        if (menu.size() <= 5) {
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        } else {
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        return item;
    }

    @Override
    public void onResume() {
        super.onResume();
        final Uri filepath = getBackgroundUri();
        // With no background URI, the background turns white. If the URI's file does not exist,
        // the current background is left unchanged.
        if (filepath == null) {
            hideBackground();
        } else {
            final File imgFile = new File(filepath.getPath());

            if (imgFile.exists()) {
                try {
                    // The bitmap is read through the content resolver. A read failure is logged
                    // and falls back to the white background.
                    final Bitmap background = MediaStore.Images.Media.getBitmap(
                            getActivity().getContentResolver(), filepath);
                    final BitmapDrawable bgDrawable = new BitmapDrawable(background);
                    if (backgroundView != null) {
                        backgroundView.setBackgroundDrawable(bgDrawable);
                    }

                } catch (final IOException e1) {

                    Log.e(TAG, "setupBackgBackground ", e1);
                    hideBackground();
                }

            }
        }
    }

    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

        // Context item 1 is consumed without action, only when menu info exists and the fragment
        // is visible to the user. All other items go to super.
        if (info != null && getUserVisibleHint()) {
            switch (item.getItemId()) {
                case 1:
                    return true;
            }
        }

        return super.onContextItemSelected(item);
    }

    static boolean hasFlag(int flags, int flag) {
        // A flag of 0 never matches, which is how items that do not apply are kept out of the
        // menu.
        return ((flags & flag) != 0);
    }

    /**
     * Delete applies to any event, so it always returns bit 4.
     */
    static int addDeleteItem(Menu menu) {
        if (menu != null) {
            menu.add(0, 4, 0, R.string.menu_delete);
            addMenuItem(menu, 4, R.drawable.ic_delete);
        }
        return 4;
    }

    final int addInfoItem(Menu menu, EventData event) {
        // Returns 0 for incoming events and whenever the checked-row count is not exactly one. It
        // rebuilds the checked list on each call.
        if (event.isIncoming() || getCheckedEvents().size() != 1) {
            return 0;
        }

        if (menu != null) {
            menu.add(0, 128, 0, R.string.messages_menu_info_label);
            addMenuItem(menu, 128, R.drawable.ic_info);
        }
        return 128;
    }

    static int addForwardItem(Menu menu) {
        if (menu != null) {
            menu.add(0, 256, 0, R.string.menu_forward);
            addMenuItem(menu, 256, R.drawable.ic_forward);
        }
        return 256;
    }

    /**
     * Copy applies only to subType 0, the rows whose text is copied from "data1".
     */
    static int addCopyItem(Menu menu, EventData event) {
        if (event.subType == 0) {
            if (menu != null) {
                menu.add(0, 8, 0, R.string.menu_copy_to_clipboard);
                addMenuItem(menu, 8, R.drawable.ic_copy);
            }
            return 8;
        }
        return 0;
    }

    static int addResendItem(Menu menu, EventData event) {
        // Resend is offered only for outgoing events with an error whose getType() is 3 or 4.
        if (event.hasError() && !event.isIncoming()) {
            switch (event.getType()) {
                case 3:
                case 4:
                    if (menu != null) {
                        menu.add(0, 2, 0, R.string.menu_resend);
                        addMenuItem(menu, 2, R.drawable.ic_action_notification_sms_failed);
                    }
                    return 2;
            }
        }

        return 0;
    }

    /**
     * Adds id 512. In onActionItemClicked that id opens the reply preview for the first selected
     * event.
     */
    static int addRetryItem(Menu menu) {
        if (menu != null) {
            menu.add(0, 512, 0, R.string.menu_resend);
            addMenuItem(menu, 512, R.drawable.ic_replay);
        }
        return 512;
    }

    /**
     * Share is offered for any subType other than 0. shareEvent then accepts only image
     * attachments.
     */
    final int addShareItem(Menu menu, EventData event) {
        if (event.subType != 0) {
            if (menu != null) {
                menu.add(0, 64, 0, getString(R.string.contact_info_share));
                addMenuItem(menu, 64, R.drawable.ic_share);
            }
            return 64;
        }

        return 0;
    }

    /**
     * The flag depends on the current starred state: 32 removes a star and 16 adds one. Both use
     * the same label.
     */
    static int addStarItem(Menu menu, EventData event) {
        if (event.isStarred()) {
            if (menu != null) {
                menu.add(0, 32, 0, R.string.button_start_gc);
                addMenuItem(menu, 32, R.drawable.ic_starred_message_off);
            }
            return 32;
        } else {
            if (menu != null) {
                menu.add(0, 16, 0, R.string.button_start_gc);
                addMenuItem(menu, 16, R.drawable.ic_starred_message);
            }
            return 16;
        }
    }

    /**
     * replyContainer must already be bound by setupViews. Every send path calls this after the
     * event is saved.
     */
    protected final void clearReply() {
        replyEvent = null;
        replyContainer.setVisibility(View.GONE);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        final FragmentActivity activity = getActivity();
        // Columns 6 and 7 select the entry type from the adapter's provider, and that entry
        // handles the click with the activity.
        Cursor cursor = (Cursor) messageAdapter.getItem(position);
        final EventEntry entry = messageAdapter.typeProvider.getEntry(
                cursor.getInt(6),
                cursor.getInt(7));
        messageAdapter.viewBinders.get(entry);
        entry.onEntryClick(v, activity);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops any recording still in progress when the fragment leaves the foreground.
        attachmentRecorder.stopAll();
    }

    /**
     * shares the image attachment of an event.
     */
    private void shareEvent(final EventData eventData) {
        ImageAttachmentEventData image = null;
        // Only ImageAttachmentEventData can be shared. Other types show a toast instead of a
        // chooser.
        if (eventData instanceof ImageAttachmentEventData) {
            image = (ImageAttachmentEventData) eventData;
        }

        if (image != null) {
            final Intent share = new Intent(
                    Intent.ACTION_SEND);
            share.putExtra(Intent.EXTRA_STREAM,
                    Uri.parse("file://" + image.getDataOnePath()));
            share.setType(image.getMimeType());
            startActivity(Intent.createChooser(share, getResources().getText(R.string.menu_quit)));
        } else {
            Toast.makeText(getActivity(), getString(R.string.share_document_failed), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onDestroyView() {
        // The scroll listener is removed and every binder released before super tears down the
        // view. The default binder is released separately because it is not among viewBinders.
        getListView().setOnScrollListener(null);

        for (Releasable binder : messageAdapter.viewBinders.values()) {
            binder.release();
        }
        messageAdapter.defaultBinder.release();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    protected int getLayoutId() {
        return R.layout.messages;
    }

    protected void setupViews(final View view) {
        backgroundView = view.findViewById(R.id.messages_layout);
        bottomBar = view.findViewById(R.id.messages_bottom_bar);

        // The input is cast to DefocusableEditText, so the layout must provide that widget.
        messageInput = (DefocusableEditText) view.findViewById(R.id.edt_message_content);

        replyContainer = (FrameLayout) view.findViewById(R.id.replay_component);
        // The reply area stays hidden until a reply is chosen from the action mode.
        replyContainer.setVisibility(View.GONE);

        sendButton = (ImageButton) view.findViewById(R.id.btn_message_send);
        sendButton.setOnClickListener(this);

        picoCandyButton = (ImageButton) view.findViewById(R.id.btn_messages_pico_candy);
        picoCandyButton.setOnClickListener(this);

        bottomBar = view.findViewById(R.id.main_panel);

        sendButtonController = new SubmitButtonEnabler(sendButton);
        // The enabler watches the input text and controls the send button.
        sendButtonController.registerEditText(messageInput);

        this.searchHighlight = new StyleConfig(null, R.color.yellow);
        this.messageAdapter = new TimestampEventAdapter(getActivity(), getEntryTypeProvider(), searchHighlight);
        messageAdapter.settings = new EntryClickListener() {
            @Override
            public void onEventClick(final EventData eventData) {
                final Bundle loaderArgs = new Bundle();
                loaderArgs.putLong("EXTRA_JUMP_TO_POSITION_BY_TIMESTAMP", eventData.timestamp);
                getLoaderManager().restartLoader(1, loaderArgs, BaseMessagesFragment.this);
            }
        };
        setListAdapter(messageAdapter);

        messageInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View view, final boolean hasFocus) {
                // Focus changes drive compose mode, and setComposeMode ignores repeats of the same
                // value.
                setComposeMode(hasFocus);
            }
        });
        messageInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                showKeyboard(false);
            }
        });

        messageInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
                boolean handled = false;
                // The keyboard's Done and Send actions reuse the send button's click path.
                if ((actionId == EditorInfo.IME_ACTION_DONE
                        || actionId == EditorInfo.IME_ACTION_SEND)) {
                    sendButton.performClick();
                    handled = true;
                }
                return handled;
            }
        });

        voiceButton = (ImageButton) view.findViewById(R.id.btn_message_rec_voice);
        voiceButton.setOnTouchListener(new View.OnTouchListener() {

            private float startX = 0;

            @Override
            public boolean onTouch(final View v, final MotionEvent event) {
                boolean retValue;

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Returning true on ACTION_DOWN keeps the following ACTION_UP on this
                        // button, which is where a recording is finished.
                        retValue = true;
                        startX = event.getX();
                        // Recording starts only when external storage is mounted; otherwise a
                        // toast asks for an SD card. The timer is started right after the
                        // recorder.
                        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                            composeProgressContainer.setVisibility(View.VISIBLE);
                            attachmentRecorder.startRecording(".3gp", getActivity());
                            updateRecordingTimer();
                        } else {
                            composeProgressContainer.setVisibility(View.GONE);
                            Toast.makeText(getActivity(), getResources().getString(R.string.insert_sd_card),
                                    Toast.LENGTH_LONG).show();
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        retValue = true;
                        final float endX = event.getX();
                        float deltaX = endX - startX;
                        // The recorder is stopped and the progress hidden on every release, before
                        // deciding whether to send.
                        hideComposeProgress();
                        // a long swipe to the left cancels the recording
                        if (deltaX > -500) {
                            if (attachmentRecorder.duration > 0) {
                                // Type 4 is passed to sendAttachment for voice notes.
                                sendAttachment(attachmentRecorder.outputFile.getAbsolutePath(), 4);
                            }
                        }
                        break;
                    case MotionEvent.ACTION_OUTSIDE:
                    case MotionEvent.ACTION_CANCEL:
                    default:
                        retValue = false;
                }
                return retValue;
            }
        });

        // In group chats the send button is always shown. In other chats it is shown only while
        // the input has text, and in free chats the voice button takes its place when the input is
        // empty.
        if (sipUri.isGroup) {
            setSendButtonVisible(true);
        } else {
            setSendButtonVisible(false);
            messageInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
                }

                @Override
                public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                }

                @Override
                public void afterTextChanged(final Editable s) {
                    if (s.length() == 0) {
                        setSendButtonVisible(false);
                    } else {
                        setSendButtonVisible(true);
                    }
                }
            });
        }

        composeProgressContainer = (LinearLayout) view.findViewById(
                R.id.msg_compose_progress_container);
        recordTimeView = (TextView) view.findViewById(R.id.msg_compose_rec_time);
        recordProgressBar = (ProgressBar) view.findViewById(R.id.msg_compose_rec_progress_bar);
        // Sets a starting value of 40; updateRecordingTimer overwrites it as soon as a recording
        // starts.
        recordProgressBar.setProgress(40);

        this.emotIconsPicker = (HorizontalEmotIconsPicker) view.findViewById(R.id.emot_icons_picker);
        this.emotIconsPicker.setEmotIconPickedListener(this);
    }

    protected final void hideComposeProgress() {
        // Stopping the recorder first means the container never stays hidden while audio is still
        // being captured.
        attachmentRecorder.stopAll();
        composeProgressContainer.setVisibility(View.GONE);
    }

    @Override
    public void onClick(final View v) {
        if (v.getId() == R.id.btn_message_send) {
            final String textMessage = messageInput.getText().toString();

            //detect weblink
            if (MessageHtmlFormatter.URL_PATTERN.matcher(textMessage).find()) {
                final EventData event = LinkEventData.createLink(sipUri.getFormattedUri(), textMessage);
                event.type = getChatType();
                event.setReplay(replyEvent);

                if (isEncrypted()) {
                    // Encrypted chats mark the new event with state -2 before it is saved, as in
                    // the location and document paths.
                    event.state = -2;
                }

                // markDirty saves the event so it is queued for sending. The reply is cleared only
                // after that.
                event.markDirty(getActivity());
                clearReply();
            } else {
                sendTextMessage(textMessage);
            }
            // The input is cleared on both paths, which also hides the send button in non-group
            // chats through the text watcher.
            messageInput.setText("");

            final SipSession session = VippieApplication.getSipManager().getSession();
            // flush pending messages when messaging is enabled
            if (session != null && VippieApplication.getSettings().isMessagingEnabled()) {
                session.flushPending();
            }

            scrollToBottom();
        } else if (v == attachButton) {
            onAttachClicked();
        } else if (v == picoCandyButton) {
            // picoCandyButton toggles: the first tap shows the emoticon picker and sets
            // keyboardRequested, and the next tap shows the keyboard, which clears the flag.
            if (keyboardRequested) {
                showKeyboard(true);
            } else {
                hideEmotPicker();
                keyboardRequested = true;
                getTabs();
            }
        }
    }

    public static void reset() {
    }

    private void hideEmotPicker() {
        emotIconsPicker.setVisibility(View.GONE);
    }

    /**
     * Opens the emoticon picker in place of the soft keyboard.
     */
    private void getTabs() {
        // The keyboard is hidden first so the picker takes its place on screen.
        hideSoftKeyboard();
        emotIconsPicker.setVisibility(View.VISIBLE);
    }

    /**
     * Clears the keyboard and the emoticon picker before the attachment menu is toggled.
     */
    protected final void hideAttachMenu() {
        hideSoftKeyboard();
        hideEmotPicker();
    }

    private void hideSoftKeyboard() {
        // Hiding uses the input's window token, so it works only while messageInput is attached.
        InputMethodManager m = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (m != null) {
            m.hideSoftInputFromWindow(messageInput.getWindowToken(), 0);
        }
    }

    final void setSendButtonVisible(final boolean value) {
        // Only free chats swap the voice button in and out; in other chats only the send button
        // changes.
        final boolean isFreeChat = isFreeChat();

        if (value) {
            sendButton.setVisibility(View.VISIBLE);
            if (isFreeChat) {
                voiceButton.setVisibility(View.GONE);
            }
        } else {
            sendButton.setVisibility(View.GONE);
            if (isFreeChat) {
                voiceButton.setVisibility(View.VISIBLE);
            }
        }
    }

    protected final boolean isFreeChat() {
        // Reads the fragment arguments, or the activity intent when there are none. A missing chat
        // type counts as MESSAGES_PAY, which is not free.
        final int defaultType = MsgThreadsFilter.MESSAGES_PAY.ordinal();
        final int chatType = getArguments() != null
                ? getArguments().getInt("EXTRA_CHAT_TYPE", defaultType)
                : getActivity().getIntent().getIntExtra("EXTRA_CHAT_TYPE", defaultType);
        return chatType == MsgThreadsFilter.MESSAGES_FREE.ordinal() || chatType == MsgThreadsFilter.FREE.ordinal();
    }

    protected final void handleShareIntent(Intent intent) {
        // intent: share data received
        // retrieve attached data
        final Parcelable parcelable = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        // Only a stream extra starts the crop flow. The text extra below is handled in either
        // case.
        if (parcelable != null) {

            final Uri uri = (Uri) parcelable;
            String path = StorageUtils.getPathFromUri(getActivity(), uri);

            if (!path.startsWith("file://")) {
                path = "file://" + path;
            }

            photoUri = Uri.parse(path);

            if (TextUtils.isEmpty(photoUri.toString())) {
                photoUri = intent.getData();
            }

            new StringBuilder("Messages attachment path: ").append(photoUri.getPath());
            System.gc();

            // The image is cropped to 1280x768 with a 16:9 aspect and scaling on. The output goes
            // to a timestamp-named JPEG in the hidden attachments folder, and the result comes
            // back as request 6.
            final Intent cropIntent = new Intent(getActivity(), CropImageActivity.class);
            cropIntent.setDataAndType(photoUri, "image/jpeg");

            cropIntent.putExtra("outputX", 1280);
            cropIntent.putExtra("outputY", 768);
            cropIntent.putExtra("aspectX", 16);
            cropIntent.putExtra("aspectY", 9);
            cropIntent.putExtra("scale", true);

            final File photoFile = new File(StorageUtils.getHiddenPath("attachments/"),
                    EventData.generateTimestampId() + ".jpg");
            cropIntent.putExtra("output", Uri.fromFile(photoFile));
            startActivityForResult(cropIntent, 6);
        }

        // retrieve attached text
        String plainTextAttachment = intent.getStringExtra("EXTRA_PLAIN_TEXT_ATTACHMENT");
        // Shared plain text replaces whatever is in the input.
        if (plainTextAttachment != null) {
            messageInput.setText(plainTextAttachment);
        }
    }

    protected final void showAttachMenu() {
        // A second call while the picker is showing closes it, so the attach button works as a
        // toggle.
        if (actionPicker != null && actionPicker.isVisible()) {
            dismissPicker();
        } else {
            ArrayList<MessageActionPickerItem> list = new ArrayList<MessageActionPickerItem>();
            list.add(new MessageActionPickerItem(MessageActionPickerTypes.GALLERY));
            list.add(new MessageActionPickerItem(MessageActionPickerTypes.PHOTO));
            list.add(new MessageActionPickerItem(MessageActionPickerTypes.VIDEO));
            list.add(new MessageActionPickerItem(MessageActionPickerTypes.LOCATION));
            list.add(new MessageActionPickerItem(MessageActionPickerTypes.CONTACT));
            list.add(new MessageActionPickerItem(MessageActionPickerTypes.DOCUMENT));

            actionPicker = new MessageActionPickerFragment();

            final Bundle args = new Bundle();
            args.putParcelableArrayList("EXTRA_MENU_LIST", list);
            actionPicker.setArguments(args);

            actionPicker.listener = new MessageActionPickerListener() {
                @Override
                public void onItemPicked(final MessageActionPickerItem item) {
                    switch (item.type) {
                        case VIDEO:
                            // Sets videoUri to VID_yyyyMMdd_HHmmss.mp4 in the hidden attachments
                            // folder, creating the folder when needed. If that fails, videoUri is
                            // null and the camera app picks its own location.
                            if (Environment.getExternalStorageState() != null) {
                                File imgFile = new File(StorageUtils.getHiddenPath("attachments/"));

                                if (imgFile.exists() || imgFile.mkdirs()) {
                                    final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
                                    final String formattedTime = sdf.format(new Date());
                                    videoUri = Uri.fromFile(new File(imgFile.getPath() + File.separator + "VID_" + formattedTime
                                            + ".mp4"));
                                } else {
                                    videoUri = null;
                                }
                            } else {
                                videoUri = null;
                            }

                            final Intent videoCapture = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                            // The capture is limited to 10 seconds. onActivityResult case 5 reads
                            // the videoUri set here.
                            videoCapture.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 10);
                            videoCapture.putExtra(MediaStore.EXTRA_OUTPUT, videoUri);
                            startActivityForResult(videoCapture, 5);
                            break;
                        case PHOTO:
                            capturePhoto();
                            break;
                        case GALLERY:
                            pickMedia();
                            break;
                        case LOCATION:
                            openMap();
                            break;
                        case CONTACT:
                            final Intent contactPicker = ContactsFragmentActivity.newIntent(getContext(),
                                    ContactPickMode.PICK_CONTACT_ID, ContactsFilter.ALL);
                            // Request 31 returns a contact id and lookup key, which are turned
                            // into a vCard.
                            startActivityForResult(contactPicker, 31);
                            break;
                        case DOCUMENT:
                            openDocumentPicker();
                            break;
                    }

                    // Every pick closes the picker after its activity is launched.
                    dismissPicker();
                }

                @Override
                public void onDismiss() {
                    dismissPicker();
                }
            };
            MessageActionPickerFragment fragment = actionPicker;

            // Pops any earlier back-stack entry before the new picker is added, so pickers never
            // pile up.
            dismissPicker();
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.replace(R.id.content_extra_fragment, fragment);
            // The picker lives on the back stack, which is how dismissPicker and the Back key
            // remove it.
            transaction.addToBackStack("BACK_STACK_EXTRA_FRAGMENT");
            transaction.commit();
        }
    }

    protected final void dismissPicker() {
        if (isAdded()) {
            // Pops whatever entry is on top of the back stack, not only the picker. The isAdded
            // guard avoids using the fragment manager after detach.
            getFragmentManager().popBackStack();
        }
    }

    protected final void handleAttachmentIntent(Intent intent) {
        // intent: attachment menu opening
        if (intent != null) {
            attachmentRequested = intent.getBooleanExtra(
                    "EXTRA_ATTACHMENT", false);
            // onAttachClicked is posted to the background view so it runs after the current layout
            // pass.
            if (attachmentRequested) {
                backgroundView.post(new Runnable() {
                    @Override
                    public void run() {
                        onAttachClicked();
                    }
                });
            }
        }
    }

    protected final void handleTextIntent(Intent intent) {
        // intent: text intent
        if (intent != null) {
            String text = intent.getStringExtra("EXTRA_TEXT");
            if (!TextUtils.isEmpty(text)) {
                messageInput.setText(text);
            }
        }
    }

    /**
     * Empty hook that subclasses can override to react to attach requests.
     */
    protected void onAttachClicked() {
    }

    protected final void openDocumentPicker() {
        Intent intent = new Intent();
        try {
            // Any MIME type is accepted. The chooser result comes back as request 32, and a
            // missing handler is only logged.
            intent.setType("*/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(
                    Intent.createChooser(intent, "Complete action using"),
                    32);
        } catch (ActivityNotFoundException anfe) {
            Log.e(TAG, "", anfe);
        }
    }

    @Override
    public final void onEmotPicked(Emoticon emot) {
        new StringBuilder("onEmotIconPicked: ").append(emot);

        final int selectionStart = messageInput.getSelectionStart();
        final int selectionEnd = messageInput.getSelectionEnd();

        String emotText = emot.text + " ";

        // Replaces the selected range with the emoticon text and a space, or inserts it at the
        // cursor when start equals end. min and max handle a reversed selection; for example, a
        // selection from 5 back to 2 replaces 2 to 5.
        messageInput.getText().replace(
                Math.min(selectionStart, selectionEnd),
                Math.max(selectionStart, selectionEnd),
                emotText, 0, emotText.length());
    }

    @Override
    public void onConfigurationChanged(
            final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Only RESULT_OK is handled. Other results skip both the cases and the super call.
        if (resultCode == Activity.RESULT_OK) {
            // Holds a single URI for the camera photo and video cases, which hand it to
            // MultiAttachmentsActivity.
            final ArrayList<Uri> selection = new ArrayList<Uri>();

            switch (requestCode) {
                case 0: // recorded sound
                    String path = data.getStringExtra("path");
                    new StringBuilder("Message activity result code: ").append(requestCode).append(" data: ").
                            append(path);
                    // The recorder's path comes back in the "path" extra and is sent as type 4.
                    sendAttachment(path, 4);
                    break;
                case 6: // cropped image
                    // The crop activity returns the file URI of the cropped JPEG, which is sent
                    // with type 2.
                    final String pathFromUri = data.getData().getPath();
                    sendAttachment(pathFromUri, 2);
                    break;
                case 2: // captured photo
                    // Reads the static photoUri written by capturePhoto before the camera was
                    // started.
                    final Uri imageUri = photoUri;

                    new StringBuilder("picked image uri: ").append(imageUri);
                    selection.add(imageUri);
                    // Photos, picked media and videos all go through MultiAttachmentsActivity with
                    // the current reply. Its own OK result comes back as request 9, which clears
                    // the reply.
                    startActivityForResult(MultiAttachmentsActivity.newIntent(getActivity(),
                            selection, sipUri, getChatType(), replyEvent, getContact()),
                            9);
                    break;
                case 3: // picked media
                    if (data != null) {
                        // MediaPickerActivity returns its selection under "multi_uris"; a null
                        // data intent is ignored.
                        final ArrayList<Uri> uris = data.getParcelableArrayListExtra("multi_uris");
                        startActivityForResult(MultiAttachmentsActivity.newIntent(getActivity(),
                                uris, sipUri, getChatType(), replyEvent, getContact()),
                                9);
                    }
                    break;
                case 5: // captured video
                    selection.add(videoUri);
                    startActivityForResult(MultiAttachmentsActivity.newIntent(getActivity(),
                            selection, sipUri, getChatType(), replyEvent, getContact()),
                            9);
                    break;
                case 9: // attachments sent
                    clearReply();
                    break;
                case 31: // picked contact
                    // The vCard activity receives the reply event and comes back as request 10,
                    // which clears it.
                    final long contactId = data.getLongExtra("contact_id", -1);
                    final String lookUpKey = data.getStringExtra("contact_lookup_key");
                    startActivityForResult(CreateVcardFromContactActivity.createIntent(getActivity(),
                            contactId, lookUpKey, sipUri, getChatType(), replyEvent, getContact()),
                            10);
                    break;
                case 8: // picked location
                    final Bundle b = data.getExtras();
                    // Map results arrive as bundle extras, and GeolocationReceiver turns them into
                    // a JSON array and then into the message text.
                    final List markers = (List) b.get("intent_markers");
                    final float zoom = b.getFloat("intent_zoom");
                    final String placeName = b.getString("intent_place_name");
                    final String placeUrl = b.getString("intent_place_url");
                    final String address = b.getString("intent_place_address");
                    final JSONArray arr = GeolocationReceiver.buildLocationJson(markers, zoom, placeName, placeUrl,
                            address);

                    try {
                        final String locationMessage = GeolocationReceiver.toLocationMessage(arr);
                        final EventData event = LocationEventData.createLocation(sipUri.getFormattedUri(), locationMessage);
                        event.type = getChatType();
                        event.setReplay(replyEvent);

                        if (isEncrypted()) {
                            event.state = -2;
                        }

                        event.markDirty(getActivity());
                        clearReply();
                    } catch (final UnsupportedEncodingException e) {
                        Log.e(TAG, "cannot encode JSON location to base64");
                    }

                    scrollToBottom();
                    break;
                case 10: // vcard created
                    clearReply();
                    break;
                case 32: // picked document
                    // A null AttachmentInfo means the document could not be read, which shows a
                    // failure toast and keeps the reply.
                    final AttachmentInfo info = StorageUtils.getAttachmentInfo(getActivity(),
                            data.getData(), data.getType());

                    if (info != null) {
                        final EventData event = FileEventData.create(sipUri.getFormattedUri(), info);
                        event.type = getChatType();
                        event.setReplay(replyEvent);
                        if (isEncrypted()) {
                            event.state = -2;
                        }

                        event.markDirty(getContext());
                        scrollToBottom();
                        clearReply();
                    } else {
                        Toast.makeText(getActivity(),
                                R.string.share_document_failed,
                                Toast.LENGTH_LONG).show();
                    }
                    break;
            }

            // super is reached only for RESULT_OK, after the request-specific handling.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Timestamp to jump to once the messages are loaded, or -1.
     */
    private long jumpToTimestamp = -1;

    public void setCursor(final Loader<Cursor> loader, final Cursor cursor) {
        // The adapter takes the new cursor. Jumping is then handled by a separate loader.
        messageAdapter.changeCursor(cursor);
        if (jumpToTimestamp > -1) {
            final Bundle loaderArgs = new Bundle();
            loaderArgs.putLong("EXTRA_JUMP_TO_POSITION_BY_TIMESTAMP", jumpToTimestamp);
            // Starts loader 1 with the target timestamp once, then resets the field to -1 so later
            // loads do not jump again.
            getLoaderManager().initLoader(1, loaderArgs, this);
            jumpToTimestamp = -1;
        }
    }

    @Override
    public void onLoaderReset(final Loader loader) {
        // Removes the old cursor from the adapter on reset so the adapter stops reading it.
        messageAdapter.changeCursor(null);
    }

    /**
     * Builds an audio attachment from the path. The type argument is not read here, and subclasses
     * can override this to build other kinds.
     */
    protected EventData createAudioEvent(String path, int type) {
        final EventData event = AudioAttachmentEventData.create(sipUri.getFormattedUri(), path);
        return event;
    }

    private void sendAttachment(final String path, final int type) {
        final EventData event = createAudioEvent(path, type);
        // A null event skips saving and keeps the reply, but the scroll still runs.
        if (event != null) {
            event.type = getChatType();
            event.setReplay(replyEvent);
            event.markDirty(getActivity());
            clearReply();
        }
        scrollToBottom();
    }

    protected Handler mainHandler = new Handler();

    private void scrollToBottom() {
        // Delayed by 500 ms, and checked with isAdded, because the runnable can fire after the
        // fragment is detached. Selecting a position equal to the count moves to the end of the
        // list.
        getListView().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    getListView().setSelection(messageAdapter.getCount());
                }
            }
        }, 500);
    }

    protected final void setComposeMode(boolean composeMode) {
        // Acts only on a change. Entering calls setRecordMode(true) and showKeyboard(false), which
        // only clears keyboardRequested; leaving calls setRecordMode(false).
        if (!this.composeMode && composeMode) {
            this.composeMode = true;
            setRecordMode(true);
            showKeyboard(false);
        } else if (this.composeMode && !composeMode) {
            this.composeMode = false;

            setRecordMode(false);
        }
    }

    protected void startCall() {
        CallActivity.startCall(getActivity(), sipUri.getFormattedUri(), true);
    }

    protected final void capturePhoto() {
        final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The photo always goes to the same tmp_sms_img.jpg at the root of external storage, so
        // each capture overwrites the previous one. A missing camera app is only logged.
        photoUri = Uri.fromFile(new File(
                Environment.getExternalStorageDirectory(), "tmp_sms_img.jpg"));
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        try {
            startActivityForResult(intent, 2);
        } catch (final ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    protected final void openMap() {
        final Intent picker = new Intent(getActivity(), MapActivity.class);
        picker.putExtra("intent_markers", true);
        // The map result comes back as request 8.
        startActivityForResult(picker, 8);
    }

    protected final void pickMedia() {
        Intent intent = new Intent();
        try {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            }
            intent.setType("image/*,video/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);

            // MediaPickerActivity is started for request 3, and onActivityResult reads its
            // "multi_uris".
            final Intent picker = new Intent(getContext(), MediaPickerActivity.class);

            startActivityForResult(picker,
                    3);
        } catch (final ActivityNotFoundException anfe) {
            anfe.printStackTrace();
        }
    }

    @Override
    public final String getTitle(final Context context) {
        return "";
    }

    final void updateRecordingTimer() {
        // Recorder states 1 and 2 count as recording; in any other state the stored duration is
        // shown instead of the live time.
        final boolean recording = (attachmentRecorder.state == 1 || attachmentRecorder.state == 2);
        final long elapsedTime = recording ? attachmentRecorder.getElapsedSeconds() : attachmentRecorder.duration;
        // The cast applies before % 60. Example: 7 s gives "0:07" and progress 7*100/30 = 23; 30 s
        // gives "0:30" and progress 100.
        final int elapsedSeconds = (int) elapsedTime % 60;

        final String time = String.format(
                "%s:%s",
                elapsedTime / 60, (elapsedSeconds < 10) ? "0" + elapsedSeconds : String.valueOf(elapsedSeconds));
        final int progress = (elapsedSeconds * 100 / 30);
        recordProgressBar.setProgress(progress);
        recordTimeView.setText(time);

        // Reschedules itself every second on mainHandler while recording, so the time and the bar
        // keep updating.
        if (recording) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateRecordingTimer();
                }
            }, 1000);
        }

        // Recording is capped at 30 seconds: at that point the recorder is stopped and the
        // progress hidden.
        if (elapsedTime >= 30) {
            hideComposeProgress();
        }
    }

    AudioRecorder attachmentRecorder = null;

    @Override
    public final void onError(final int errorCode) {
        final Resources res = getResources();
        String errorMessage = null;

        // Only codes 1 and 2 have messages. Other codes are ignored without a toast.
        switch (errorCode) {
            case 1:
                errorMessage = res.getString(R.string.error_sdcard_access);
                break;
            case 2:
                errorMessage = res.getString(R.string.error_app_internal);
                break;
        }
        if (errorMessage != null) {
            Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public final void onStateChanged(final int state) {
    }

    protected void showKeyboard(boolean value) {
        // Any call clears keyboardRequested, including calls with false from setComposeMode and
        // the list touch handler.
        keyboardRequested = false;
        if (value) {
            try {
                InputMethodManager m = (InputMethodManager)
                        getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                // Forces the soft keyboard on. A failure is logged and the method goes on to move
                // the focus.
                m.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            } catch (Exception e) {
                Log.e(TAG, "Problem showing keyboard, will not show", e);
            }
            // Clearing and then requesting focus fires the focus listener twice, which leaves
            // compose mode and enters it again.
            messageInput.clearFocus();
            messageInput.requestFocus();
        }
    }

    protected final void searchUp() {
        // When the label is empty a toast is shown, and the loader below is still restarted with
        // that text.
        String textToSearch = searchHighlight.label;
        if (TextUtils.isEmpty(textToSearch)) {
            Toast.makeText(getContext(), getText(R.string.messages_search_highlight_error),
                    Toast.LENGTH_LONG).show();
        }
        final Bundle loaderArgs = new Bundle();
        if (lastSearchTimestamp > -1) {
            loaderArgs.putLong("EXTRA_SEARCH_TIMESTAMP", lastSearchTimestamp);
        } else {
            // Without an anchor, searching up starts from the timestamp in column 8 of the first
            // visible row, and loader 3 runs the search.
            int position = getListView().getFirstVisiblePosition();
            Cursor c = (Cursor) getListAdapter().getItem(position);
            loaderArgs.putLong("EXTRA_SEARCH_TIMESTAMP", c.getLong(8));
        }

        loaderArgs.putString("EXTRA_SEARCH_TEXT", textToSearch);
        getLoaderManager().restartLoader(3, loaderArgs, this);
    }

    protected final void searchDown() {
        String textToSearch = searchHighlight.label;
        if (TextUtils.isEmpty(textToSearch)) {
            Toast.makeText(getContext(), getText(R.string.messages_search_highlight_error),
                    Toast.LENGTH_LONG).show();
        }
        final Bundle loaderArgs = new Bundle();
        if (lastSearchTimestamp > -1) {
            loaderArgs.putLong("EXTRA_SEARCH_TIMESTAMP", lastSearchTimestamp);
        } else {
            // Searching down starts from the last visible row's timestamp in column 8 and uses
            // loader 4.
            int position = getListView().getLastVisiblePosition();
            Cursor c = (Cursor) getListAdapter().getItem(position);
            loaderArgs.putLong("EXTRA_SEARCH_TIMESTAMP", c.getLong(8));
        }
        loaderArgs.putString("EXTRA_SEARCH_TEXT", textToSearch);
        getLoaderManager().restartLoader(4, loaderArgs, this);
    }

    protected android.support.v7.view.ActionMode.Callback multiChoiceCallback = new SearchActionModeCallback(this);

    private void hideBackground() {
        // Does nothing before the background view is bound.
        if (backgroundView != null) {
            backgroundView.setBackgroundDrawable(
                    new ColorDrawable(
                            getResources().getColor(R.color.white)));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProgressChanged(final Progress progress) {
        // Progress events are matched to an entry by sender id and sequence. Only binders that
        // implement ProgressReleasable receive them.
        final EventEntry entry = messageAdapter.typeProvider.getEntry(progress.getSenderId(), progress.getSequence());
        boolean changed = false;
        if (messageAdapter.viewBinders.get(entry) instanceof ProgressReleasable) {
            final ProgressReleasable releasable = (ProgressReleasable) messageAdapter.viewBinders.get(entry);
            releasable.onProgress(progress);
            changed = true;
        }
        if (changed) {
            // Redraws the list only when a binder took the progress update.
            messageAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Progress events are received only between onStart and onStop, and ThreadMode.MAIN
        // delivers them on the UI thread.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        EventBus.getDefault().unregister(this);
    }
}
