/*
 * Shows the image and video attachments of one conversation in a swipeable pager, and lets the
 * user star, forward, share, save or delete the current one, or use it as an avatar. The EventData
 * in the launch intent chooses the loader: its type is the loader id, and the matching query
 * returns that conversation's attachment rows newest first. When the cursor arrives, the pager
 * opens on the launching event. Each page change refreshes the counter text, the options menu and
 * the toolbar. While the activity is started, it listens on EventBus for progress on the
 * attachment shown and redraws the pager when that progress moves far enough.
 */
package unique.packagename.features.attachment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import betlic.fortis.yungo.R;

import com.android.camera.CropImageActivity;
import com.jalvatra.contacts.Contact;
import com.jalvatra.contacts.Phone;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unique.packagename.BaseActivity;
import unique.packagename.attachement.Progress;
import unique.packagename.contacts.ContactInfoActivity;
import unique.packagename.contacts.ContactResolver;
import unique.packagename.contacts.ContactSourceHolder;
import unique.packagename.contacts.ContactsFragmentActivity;
import unique.packagename.contacts.model.ContactsFilter;
import unique.packagename.contacts.view.ContactPickMode;
import unique.packagename.events.GroupChatContract;
import unique.packagename.events.MessagesContract;
import unique.packagename.events.data.EventData;
import unique.packagename.events.data.ImageAttachmentEventData;
import unique.packagename.events.data.VideoAttachmentEventData;
import unique.packagename.events.factory.EventFactories;
import unique.packagename.events.factory.IEventFactory;
import unique.packagename.features.policies.Policy;
import unique.packagename.features.policies.PolicyDao;
import unique.packagename.features.profile.MyProfileActivity;
import unique.packagename.messages.forward.ForwardMessagesActivity;
import unique.packagename.util.StorageUtils;
import unique.packagename.util.imageloader.AppImageLoader;

public class AttachmentViewerActivity extends BaseActivity implements
		LoaderCallbacks {
	private static final String TAG = AttachmentViewerActivity.class.getSimpleName();
	/**
	 * Intent key under which putImageData stores the EventData that onCreate, onCreateLoader and
	 * onLoadFinished read back.
	 */
	private static final String EXTRA_DATA = "extra_data";
    protected ContactResolver contactManager;
	private TextView statusText;
	ViewPager viewPager;
	
	private AttachmentPagerAdapter pagerAdapter;
	/**
	 * Set by updatePositionText; onProgressChanged only reacts to progress whose event id matches
	 * this event.
	 */
	private EventData currentEvent;

	private Toolbar toolbar;
	
	/**
	 * The contact picker result comes back first, and it starts the crop, whose result comes back
	 * second; onActivityResult handles both in that order.
	 */
	private static final int REQUEST_ADD_AVATAR = 4;
	private static final int REQUEST_CROP_IMAGE_FROM_CAMERA = 5;

	// Menu item ids of the star toggle
	private static final int MENU_STAR = 2;
	private static final int MENU_UNSTAR = 3;

	// Event subtypes of image and video attachments
	private static final int SUBTYPE_IMAGE = 2;
	private static final int SUBTYPE_VIDEO = 3;

	/**
	 * Chosen just before the crop starts and read when the crop result returns, to become the
	 * policy background.
	 */
	private Uri outputUri;

    /**
     * The contact picked in the first step is kept in fields so the second result can find it; the
     * lookup key is tried before the id.
     */
    private String contactLookupKey;
	
	private Long contactId;

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		CursorLoader loader = null;
		switch (id) {
		case 3: {
            EventData eventData = getIntent().getParcelableExtra(EXTRA_DATA);
			loader = new CursorLoader(this, MessagesContract.messagesUri,
					MessagesContract.projection, "type=? AND number=? AND subtype in (2,3)", new String[] {
							"3",
							eventData.number },
					"timestamp DESC");
			break;
		}
		case 4 : {
            EventData eventData = getIntent().getParcelableExtra(EXTRA_DATA);
            // Same filter against the group-chat thread URI, with 4 as the type argument.
            loader = new CursorLoader(this, GroupChatContract.groupChatThreadUri,
                    GroupChatContract.projection,
                    "type=? AND number=? AND subtype in (2,3)",
                    new String[]{"4", eventData.number},
                    "timestamp DESC");
            break;
        }
		}
		return loader;
	}

	@Override
	public void onLoadFinished(Loader loader, Object data) {
		Cursor cursor = (Cursor) data;
		if(cursor.getCount() == 0){
			viewPager.setAdapter(null);
			finish();
		} else {
			if (pagerAdapter == null) {
				pagerAdapter = new AttachmentPagerAdapter(this, cursor);
				viewPager.setAdapter(pagerAdapter);
				// Stays 0, the newest row, when no row's column 0 matches the launching event id;
				// if the match is the third row, the pager opens at position 2.
				int currentPagerPosition = 0;
				cursor.moveToFirst();
				EventData eventData = getIntent().getParcelableExtra(EXTRA_DATA);
				if (eventData != null) {
					long currentEvent = eventData.eventId;
					while (!cursor.isAfterLast()){
						if (cursor.getLong(0) == currentEvent) {
							currentPagerPosition = cursor.getPosition();
							break;
						}
						cursor.moveToNext();
					}
				}
				viewPager.setCurrentItem(currentPagerPosition);
				refreshUi();
			} else {
				pagerAdapter.swapCursor(cursor);
				viewPager.getAdapter().notifyDataSetChanged();
				refreshUi();
			}
		}

	}

	/**
	 * Callers store the event here before starting the activity; onCreate reads its type to choose
	 * the loader, so the extra must be present.
	 */
	public static void putImageData(Intent intent, ImageAttachmentEventData imageEventData) {
		intent.putExtra(EXTRA_DATA, imageEventData);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.attachment_image_viewer);

		statusText = (TextView) findViewById(R.id.viewer_status_text);
		viewPager = (ViewPager) findViewById(R.id.viewpager);

		contactManager = ContactSourceHolder.contactSource;

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Get the ActionBar here to configure the way it behaves.
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
		EventData event = getIntent().getParcelableExtra(EXTRA_DATA);
		// The result arrives in onLoadFinished; the loader id is the event type, which
		// onCreateLoader maps to a query.
		getSupportLoaderManager().initLoader(event.getType(), null, this);

		ImageView next = (ImageView) findViewById(R.id.next);
		// The arrows may be absent from the layout, so each is wired only when found.
		if (next != null) {
			next.setOnClickListener(new View.OnClickListener() {

				@Override
				public final void onClick(View v) {
					viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
					// The menu is rebuilt because the star item and the image-only options depend
					// on which page is shown.
					invalidateOptionsMenu();
				}
			});
		}

		ImageView prev = (ImageView) findViewById(R.id.prev);
		if (prev != null) {
			prev.setOnClickListener(new View.OnClickListener() {

				@Override
				public final void onClick(View v) {
					viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
					invalidateOptionsMenu();
				}
			});
		}
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public final void onPageSelected(int position) {
				updatePositionText();
				invalidateOptionsMenu();
				updateToolbar();
			}

			@Override
			public final void onPageScrolled(int position,
					float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public final void onPageScrollStateChanged(int state) {
			}
		});
	}

	/**
	 * Shows a 1-based position: pager item 2 with 10 rows reads as 3 of 10. The modulo keeps the
	 * number within the row count. Needs pagerAdapter to be set.
	 */
	final void updatePositionText() {
		int cursorCount = pagerAdapter.getCursorCount();
		int current = (viewPager.getCurrentItem() % cursorCount) + 1;
		currentEvent = pagerAdapter.getEventData(viewPager.getCurrentItem());
		statusText.setText(this.getString(R.string.image_viewer_position, String.valueOf(current), String.valueOf(cursorCount)));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.image_viewer_menu, menu);
		if (pagerAdapter != null){
			final EventData eventToShow = pagerAdapter.getEventData(viewPager.getCurrentItem());
			if (eventToShow != null) {
				if (eventToShow.isStarred()) {
					menu.add(Menu.NONE, MENU_UNSTAR,
						Menu.NONE, R.string.viewer_menu_starred);
					menu.findItem(MENU_UNSTAR).setIcon(R.drawable.ic_starred_message).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				} else {
					menu.add(Menu.NONE, MENU_STAR,
						Menu.NONE, R.string.viewer_menu_starred);
					menu.findItem(MENU_STAR).setIcon(R.drawable.ic_starred_message_off).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				}
				menu.setGroupVisible(R.id.image_options_group, SUBTYPE_IMAGE == eventToShow.subType);
			}
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		String path;
		EventData eventToShow;
        // Respond to the action bar's Up/Home button
        if (item.getItemId() == android.R.id.home) {
			this.finish();
        } else {
			switch (item.getItemId()) {
			
			case R.id.viewer_menu_forward:

				ArrayList<EventData> eventDataArray = new ArrayList<EventData>();
				eventDataArray.add(pagerAdapter.getEventData(viewPager.getCurrentItem()));
				startActivity(ForwardMessagesActivity.createIntent(AttachmentViewerActivity.this, eventDataArray));
	
				break;
				
			case R.id.viewer_menu_set_as_avatar:
				// The attachment path becomes a file URI for the profile avatar screen.
				startActivity(MyProfileActivity.getSetAvatarIntent(this,"file://" + getAttachmentPath(pagerAdapter.getEventData(viewPager.getCurrentItem()))));
				break;

			case R.id.viewer_menu_assign:
				// This only opens the contact picker; the crop and the policy update follow in
				// onActivityResult.
				Intent chooseContactIntent = ContactsFragmentActivity.newIntent(this, ContactPickMode.PICK_CONTACT, ContactsFilter.BUDDY);
				startActivityForResult(chooseContactIntent, REQUEST_ADD_AVATAR);
				break;

			case R.id.viewer_menu_delete:
				eventToShow = pagerAdapter.getEventData(viewPager.getCurrentItem());
				// The deleted flag is set before markSynced runs. Each file, full and thumbnail,
				// is dropped from the image cache only if deleting it succeeded.
				eventToShow.isDeleted = 1;
				eventToShow.markSynced(AttachmentViewerActivity.this);

				if (StorageUtils.deleteFile(getAttachmentPath(eventToShow))) {
					AppImageLoader.getInstance().removeCachedAvatar(getAttachmentPath(eventToShow));
				}
				if (StorageUtils.deleteFile(getThumbnailPath(eventToShow))) {
					AppImageLoader.getInstance().removeCachedAvatar(getThumbnailPath(eventToShow));
				}
				break;
				
			case R.id.viewer_menu_save:
				eventToShow = pagerAdapter.getEventData(viewPager.getCurrentItem());
				
				// Skipped when isFlagSet is true or the path is empty. The file is copied under
				// its own name into the public attachments folder; the toast and media scan run
				// only when the copy succeeds.
				if (!eventToShow.isFlagSet()) {
					path = getAttachmentPath(eventToShow);
					if (!TextUtils.isEmpty(path)) {
						File inout = new File(path);
						String outputFileName = StorageUtils.getPath("attachments/", StorageUtils.StorageType.PUBLIC) + inout.getName();
						File outputFie = new File(outputFileName);
						
						if (StorageUtils.copyIfNotExists(inout, outputFie)) {
							Toast.makeText(this, getString(R.string.viewer_save_confirmation), Toast.LENGTH_LONG).show();
							IEventFactory factory = EventFactories.getFactory(eventToShow.getType(), eventToShow.subType);
							// With no factory for this type and subtype, the file is still saved
							// but not scanned.
							if (factory != null) {
								StorageUtils.scanAttachment(this, factory.copyEvent(eventToShow));
							}
						}
					}
				}
				break;
	
			case R.id.viewer_menu_share:
				Intent intent = new Intent(android.content.Intent.ACTION_SEND);
				eventToShow = pagerAdapter.getEventData(viewPager.getCurrentItem());
				// Only image and video subtypes get a URI and MIME type; any other subtype leaves
				// uri null and shows the failure toast instead of the chooser.
				String type = "";
				Uri uri = null;
				if(eventToShow.subType == SUBTYPE_IMAGE) {
					uri = Uri.parse("file://" + getAttachmentPath(eventToShow));
					type = "image/*";
				}
				if(eventToShow.subType == SUBTYPE_VIDEO) {
					uri = Uri.parse("file://" + getAttachmentPath(eventToShow));
					type = "video/mp4";
				}
				
				intent.setType(type);
				intent.putExtra(Intent.EXTRA_STREAM, uri);
				if (uri != null) {
					startActivity(Intent.createChooser(intent, getString(R.string.messages_share_app_chooser_title)));
				} else {
					Toast.makeText(AttachmentViewerActivity.this, getString(R.string.share_document_failed), Toast.LENGTH_SHORT).show();
				}

				break;
			
			// The final menu rebuild swaps the star item to its opposite state.
			case MENU_STAR:
				eventToShow = pagerAdapter.getEventData(viewPager.getCurrentItem());
				if (eventToShow != null) {
					eventToShow.setStarred(true);
					eventToShow.markSynced(this);
				}
				break;
	
			case MENU_UNSTAR:
				eventToShow = pagerAdapter.getEventData(viewPager.getCurrentItem());
				if (eventToShow != null) {
					eventToShow.setStarred(false);
					eventToShow.markSynced(this);
				}
				break;

			default:
				break;
	
			}
        }
		
		invalidateOptionsMenu();
		return true;
	}

	/**
	 * Picks the path by subtype: the image wrapper's first data path for 2, the video path with no
	 * prefix for 3, and otherwise an empty string, which the save action treats as nothing to
	 * copy.
	 */
	private static String getAttachmentPath(EventData event) {
		return event.subType == SUBTYPE_IMAGE ?
                new ImageAttachmentEventData(event).getDataOnePath() :
                event.subType == SUBTYPE_VIDEO ?
                        new VideoAttachmentEventData(event).resolvePath("") :
                        "";
	}

	/**
	 * Same dispatch as getAttachmentPath, but it returns the image thumbnail path or the video
	 * path with the thumb_ prefix.
	 */
	private static String getThumbnailPath(EventData event) {
		return event.subType == SUBTYPE_IMAGE ?
                new ImageAttachmentEventData(event).getDataOneThumbPath() :
                event.subType == SUBTYPE_VIDEO ?
                        new VideoAttachmentEventData(event).resolvePath("thumb_") :
                        "";
	}

    @Override
    public final String getScreenTitle() {
        // The title is set per page by updateToolbar instead.
        return null;
    }

	/**
	 * Runs the three per-page updates after each load; it needs pagerAdapter set.
	 */
	private void refreshUi() {
		updatePositionText();
		invalidateOptionsMenu();
		updateToolbar();
	}

	/**
	 * For type 3, the title is the display name when direction is 1; otherwise it is the "you"
	 * string. For other types with direction 1, the name comes from the contact source. The
	 * subtitle is the timestamp as Date.toString prints it.
	 */
	final void updateToolbar() {
		EventData eventToShow = pagerAdapter.getEventData(viewPager.getCurrentItem());
		if (eventToShow != null) {
			if (eventToShow.getType() == 3) {
				if (eventToShow.direction == 1) {
					toolbar.setTitle(eventToShow.displayName);
				} else {
					toolbar.setTitle(R.string.image_viewer_you);
				}
			} else {
				if (eventToShow.direction == 1) {
					// The sender's name is resolved asynchronously and set on the toolbar
					ToolbarTitleUpdater titleCallback = new ToolbarTitleUpdater(toolbar);
					ContactSourceHolder.contactSource.requestContactForEvent(eventToShow, titleCallback);
				} else {
					toolbar.setTitle(R.string.image_viewer_you);
				}
			}
			toolbar.setSubtitle(String.valueOf(new Date(eventToShow.timestamp)));
		}
	}

    @Override
    public void onLoaderReset(Loader loader) {
		// Lets go of the cursor the loader is resetting.
		pagerAdapter.swapCursor(null);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onProgressChanged(Progress progress) {
		if (currentEvent != null && currentEvent.eventId == progress.getEventId()) {
			boolean refresh = false;

			if (progress.getSequence() == 2
					|| progress.getSequence() == 3) {
				Progress eventProgress = pagerAdapter.progressMap.get(progress.getEventId());

				if (progress.getSizeType().equals(Progress.AttachmentSizeType.FULL)) {
					if (eventProgress != null) {

						if (progress.getState().equals(Progress.State.UPDATE)) {
							int itProgress = (progress.getBytesTransferredKb() - eventProgress.getBytesTransferredKb());

							if (itProgress >= 100) {
								pagerAdapter.progressMap.put(progress.getEventId(), progress);
								refresh = true;
							} else {
								refresh = false;
							}
						} else {
							if (!eventProgress.getState().equals(Progress.State.SUCCESSFUL)) {
								pagerAdapter.progressMap.put(progress.getEventId(), progress);
								refresh = true;
							}
						}
					} else {
						pagerAdapter.progressMap.put(progress.getEventId(), progress);
						refresh = true;
					}
				} else {
					if (eventProgress != null && eventProgress.getState().equals(Progress.State.UNKNOWN)
							&& progress.getState().equals(Progress.State.SUCCESSFUL)) {
						refresh = true;
					}
				}
			}

			if (refresh) {
				pagerAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Paired with the unregister in onStop, so progress events only arrive while the activity
		// is started.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {

			case REQUEST_ADD_AVATAR : {
					// -1 marks a missing id; the crop step uses the id only when no lookup key
					// came back and the id is 0 or more.
					contactId = data.getLongExtra("contact_id", -1);
                    contactLookupKey = data.getStringExtra("contact_lookup_key");
					EventData eventToShow = pagerAdapter.getEventData(viewPager.getCurrentItem());
					
					System.gc();
					Intent intent = new Intent(this, CropImageActivity.class);
					Uri image = Uri.parse("file://" + getAttachmentPath(eventToShow));
					intent.setDataAndType(image, "image/jpeg");

					WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
					Display display = wm.getDefaultDisplay();
					Point size = new Point();
					display.getSize(size);
					int avatarWidth = size.x;
					int avatarHeight = size.y; 
					// Width takes the shorter screen side, so a 1920x1080 landscape screen gives
					// 1080 wide and 1920 high.
					if (size.y < size.x) {
						avatarWidth = size.y;
						avatarHeight = size.x;
					}
					// Leave out the space taken by the toolbar and the bottom bar
					Resources resources = getResources();
					float toolbarHeight = resources.getDimensionPixelSize(R.dimen.toolbar_height);
					float bottomBarHeight = resources.getDimensionPixelSize(R.dimen.bars_height);
					// With a height of 1920, a 56 px toolbar and a 48 px bottom bar leave 1816.
					// Output and aspect use the same pair.
					avatarHeight -= (int) (bottomBarHeight + toolbarHeight);
					intent.putExtra("outputX", avatarWidth);
					intent.putExtra("outputY", avatarHeight);
					intent.putExtra("aspectX", avatarWidth);
					intent.putExtra("aspectY", avatarHeight);
					intent.putExtra("scale", true);

					// Target file for the cropped image
					outputUri = Uri.fromFile(new File(StorageUtils.getHiddenPath("attachments/"), EventData.generateTimestampId() + ".jpg"));
					intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
					startActivityForResult(intent, REQUEST_CROP_IMAGE_FROM_CAMERA);
				}
				break;

			case REQUEST_CROP_IMAGE_FROM_CAMERA:
                Contact contact = null;
                // The lookup key is passed to findContactByNumber as is.
                if (!TextUtils.isEmpty(contactLookupKey)) {
                    contact = ContactSourceHolder.contactSource.findContactByNumber(contactLookupKey);
                } else if (contactId >= 0) {
                    contact = ContactSourceHolder.contactSource.findContactById(contactId);
                }
				// Only a contact with a non-temporary phone gets the background. Its policy is
				// fetched from the first labelled phone, saved with the crop URI, and then the
				// contact screen opens.
				if (contact != null && contact.hasNonTemporaryPhone()) {
					Policy.FetchValues values = getPolicyValues(contact);
					Policy policy = new PolicyDao().fetchPolicy(values);
					policy.setBackgroundImage(outputUri.toString());
					policy.save();
					startActivity(ContactInfoActivity.newIntent(this, contact));
				}
				break;
			}
		}
	}

    /**
     * Builds fetch values from the first phone with a non-empty label, plus 0; returns null when
     * no phone has a label.
     */
    private static Policy.FetchValues getPolicyValues(final Contact contact) {
        for (Phone phone : contact.phones) {
            if (!TextUtils.isEmpty(phone.label)) {
                return new Policy.FetchValues(phone.label, 0);
            }
        }
        return null;
    }
}
