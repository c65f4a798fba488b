/*
 * Binds contact rows from a cursor to list items. It highlights the current search text in names
 * and numbers, groups rows under alphabet section headers, and shows action controls for contacts
 * found in entriesById. newView inflates each row once and caches its children in a
 * ContactRowHolder tag, and bindView fills them for each cursor row. Shared fields drive every
 * redraw: selectedPosition picks the row whose action row replaces its name, checkedIds picks rows
 * shown with a checkbox, and dimOthers with selectedContactId fades all rows but one while an
 * actions popup is open. Cursors must be swapped through changeCursor so the section indexer reads
 * the same data.
 */
package unique.packagename.contacts.view;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AlphabetIndexer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import betlic.fortis.yungo.R;

import com.jalvatra.contacts.Contact;
import com.jalvatra.contacts.Phone;
import com.jalvatra.sip.SipUri;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import unique.packagename.calling.CallActivity;
import unique.packagename.contacts.ContactSourceHolder;
import unique.packagename.dialog.DensityUtils;
import unique.packagename.messages.MessagesFragmentActivity;
import unique.packagename.sip.SipNumberFormatter;
import unique.packagename.util.imageloader.AppImageLoader;

public class ContactListAdapter extends ContactCursorAdapter {
	static final String LOG_TAG = ContactListAdapter.class.getSimpleName();
	private Context context;
	private LayoutInflater inflater;
	private AlphabetIndexer indexer;
	private TextAppearanceSpan highlightSpan;
	/**
	 * Ids of checked rows, compared with getItemId for each position. Only rows that have an entry
	 * in entriesById are checked against this set.
	 */
	Set<Long> checkedIds = new HashSet<Long>();
	/**
	 * Cursor position whose inline action row is open, or -1 when none is open. Tapping a row's
	 * marker icon toggles it.
	 */
	int selectedPosition = -1;
	/**
	 * Contact id that stays at full opacity while dimOthers is true.
	 */
	long selectedContactId;
	/**
	 * True while the actions popup is open; bindView then fades every other row.
	 */
	boolean dimOthers;
	/**
	 * Supplies the query text used for highlighting. It is read on every bind, so a changed query
	 * shows on the next redraw.
	 */
	protected ContactsQueryState searchState;
	/**
	 * Row layout used in every mode except multiple choice; -1 selects the default contact row
	 * layout.
	 */
	private int layoutResId;
	private ContactPickMode pickMode;
	private AppImageLoader imageLoader;

	public ContactListAdapter(Context context, ContactsQueryState searchState,
			ContactPickMode actionButtons, int layoutResId) {
		super(context);

		this.context = context;
		// One image loader instance is shared for all avatars, and one highlight span style is
		// built here and reused on every bind.
		this.imageLoader = AppImageLoader.getInstance();
		this.searchState = searchState;
		this.pickMode = actionButtons;
		this.layoutResId = layoutResId;
		inflater = LayoutInflater.from(context);
		String alphabet = context.getString(R.string.alphabet);
		// The indexer starts with no cursor and reads column 3 for section letters. changeCursor
		// hands it each new cursor.
		indexer = new AlphabetIndexer(null, 3, alphabet);
		highlightSpan = new TextAppearanceSpan(this.context, R.style.searchTextHiglight);
	}

	/**
	 * Returns where the query first occurs in text, ignoring case under the default locale. It
	 * returns -1 when the query is empty or not found; for example, query "an" in "Joanna" gives
	 * 2. When a query is set, text must be non-null.
	 */
	private int indexOfSearchText(String text) {
		int i = TextUtils.isEmpty(searchState.query) ? -1 : text.toLowerCase(Locale.getDefault())
				.indexOf(searchState.query.toLowerCase(Locale.getDefault()));
		return i;
	}

	/**
	 * Inflates the multiple-choice row in PICK_MULTIPLE_VIPPIE_NUMBER mode, and otherwise
	 * layoutResId or the default row. It caches the child lookups in a holder tag so bindView does
	 * not repeat findViewById. Views missing from the chosen layout stay null.
	 */
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		final ContactRowHolder tag = new ContactRowHolder();

		View view = null;
		switch (pickMode) {
		case PICK_MULTIPLE_VIPPIE_NUMBER:
			view = inflater.inflate(R.layout.contacts_multiple_choice_row, parent, false);
			break;
		default:
			if (layoutResId != -1) {
				view = inflater.inflate(layoutResId, parent, false);
			} else {
				view = inflater.inflate(R.layout.contacts_list_row, parent, false);
			}
		}

		tag.sectionView = (TextView) view.findViewById(R.id.section_label);
		tag.nameView = (TextView) view.findViewById(R.id.contacts_row_name);
		tag.presenceView = (TextView) view.findViewById(R.id.contacts_row_presence);
		tag.avatarView = (ImageView) view.findViewById(R.id.avatar_image);
		tag.actionsView = view.findViewById(R.id.contacts_actions);
		tag.yungoIcon = (ImageView) view.findViewById(R.id.has_yungo);

		tag.actionsRow = view.findViewById(R.id.actions_row);
		tag.freeCallIcon = (ImageView) view.findViewById(R.id.free_call);
		tag.freeChatIcon = (ImageView) view.findViewById(R.id.free_chat);
		tag.freeVideoIcon = (ImageView) view.findViewById(R.id.free_video);
		tag.paidCallIcon = (ImageView) view.findViewById(R.id.paid_call);
		
		view.setTag(tag);
		return view;
	}

	/**
	 * Column 0 is the contact id and column 1 the display name. Column 2 goes to the image loader
	 * as the avatar source, and column 5 is a number or presence text. Views are recycled, so each
	 * check sets visibility for both outcomes rather than relying on what an earlier row left
	 * behind.
	 */
	@Override
	public void bindView(final View itemView, final Context context, final Cursor cursor) {

		final ContactRowHolder tag = (ContactRowHolder) itemView.getTag();
		String someName = cursor.getString(1);

		if (indexOfSearchText(someName) == -1) {
			tag.nameView.setText(someName);
		} else {
			// The highlight covers exactly the query length from the match. For example, "Joanna"
			// with query "an" highlights characters 2 up to 4.
			SpannableString s = new SpannableString(someName);
			int nameIdx = indexOfSearchText(someName);
			s.setSpan(highlightSpan, nameIdx, nameIdx + searchState.query.length(), 0);
			tag.nameView.setText(s);
		}
		
		if (tag.presenceView != null) {
			// When column 5 is named data1, it is normalized before matching, so the highlight
			// indexes refer to the string actually displayed. Otherwise the column is shown as
			// plain text.
			if ("data1".equals(cursor.getColumnName(5))) {
				String phoneNumber = SipNumberFormatter.normalizeDialNumber(cursor.getString(5));

				int idx = indexOfSearchText(phoneNumber);
				if (idx == -1) {
					tag.presenceView.setText(phoneNumber);
				} else {
					SpannableString s = new SpannableString(phoneNumber);
					s.setSpan(highlightSpan, idx, idx + searchState.query.length(), 0);
					tag.presenceView.setText(s);
				}
			} else if (TextUtils.isEmpty(cursor.getString(5))) {
				// Clearing is needed because a recycled row may still show an earlier row's text.
				tag.presenceView.setText("");
			} else {
				tag.presenceView.setText(cursor.getString(5));
			}
		}

		// Captured as final for the marker click below, which stores this position as the open
		// row.
		final int position = cursor.getPosition();

		final long contactId = cursor.getLong(0);

		// A null entry means the contact id is absent from entriesById. Such rows get no marker
		// icon, no action row and no inline click handlers.
		final ContactEntry contactEntry = entriesById.get(contactId);

		if (contactEntry != null) {
			tag.yungoIcon.setVisibility(View.VISIBLE);

			// Only the selected position swaps its name for the action row. The marker's selected
			// state records which mode the row is in, and the marker click reads it back.
			if (selectedPosition == position) {
				tag.nameView.setVisibility(View.GONE);
				tag.actionsRow.setVisibility(View.VISIBLE);

				tag.yungoIcon.setSelected(true);
			} else {
				tag.nameView.setVisibility(View.VISIBLE);
				tag.actionsRow.setVisibility(View.GONE);

				tag.yungoIcon.setSelected(false);
			}

			// Each inline button looks the contact up again by id at click time and shows a toast
			// if the contact or its first non-temporary phone is missing. The free call and free
			// video buttons differ only in the boolean passed to startCallIfNotBlocked.
			tag.freeCallIcon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Contact c = ContactSourceHolder.contactSource.findContactById(contactId);
					if (c == null) {
						Toast.makeText(context, "Something went wrong", Toast.LENGTH_SHORT).show();
						return;
					}
					SipUri sipNumber = c.getFirstNonTemporaryPhone();
					if (sipNumber == null) {
						Toast.makeText(context, "Something went wrong", Toast.LENGTH_SHORT).show();
						return;
					}
					CallActivity.startCallIfNotBlocked(context, sipNumber.getSipAddress(), c, false);
				}
			});

			tag.freeVideoIcon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Contact c = ContactSourceHolder.contactSource.findContactById(contactId);
					if (c == null) {
						Toast.makeText(context, "Something went wrong", Toast.LENGTH_SHORT).show();
						return;
					}
					SipUri sipNumber = c.getFirstNonTemporaryPhone();
					if (sipNumber == null) {
						Toast.makeText(context, "Something went wrong", Toast.LENGTH_SHORT).show();
						return;
					}
					CallActivity.startCallIfNotBlocked(context, sipNumber.getSipAddress(), c, true);
				}
			});

			tag.freeChatIcon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Contact c = ContactSourceHolder.contactSource.findContactById(contactId);
					if (c == null) {
						Toast.makeText(context, "Something went wrong", Toast.LENGTH_SHORT).show();
						return;
					}
					Phone p = c.getFirstNonTemporaryPhone();
					if (p == null) {
						Toast.makeText(context, "Something went wrong", Toast.LENGTH_SHORT).show();
						return;
					}
					Intent smsApp = MessagesFragmentActivity.createIntent(context, p, c);
					context.startActivity(smsApp);
				}
			});

			// The paid call uses the formatted URI and startCallAllowingBlocked. It returns
			// silently instead of showing a toast.
			tag.paidCallIcon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Contact c = ContactSourceHolder.contactSource.findContactById(contactId);
					if (c == null) {
						return;
					}
					SipUri sipNumber = c.getFirstNonTemporaryPhone();
					if (sipNumber == null) {
						return;
					}
					CallActivity.startCallAllowingBlocked(context, sipNumber.getFormattedUri(), c);
				}
			});

			tag.yungoIcon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Tapping the marker of the open row closes it by setting -1. Tapping any
					// other row's marker makes that row the only open one, because
					// notifyDataSetChanged redraws every row against the new value.
					selectedPosition = tag.yungoIcon.isSelected() ? -1 : position;
					ContactListAdapter.this.notifyDataSetChanged();
				}
			});
		
		// Checked rows show the checkbox image instead of an avatar. Otherwise the entry's photo
		// URI is used when present, with column 2 as the fallback.
		if (checkedIds.contains(getItemId(cursor.getPosition()))) {
			itemView.setSelected(true);
			tag.avatarView.setImageResource(R.drawable.checkbox_on);
		} else {
			itemView.setSelected(false);
			if (contactEntry.photoUri != null) {
				imageLoader.displayAvatar(contactEntry.photoUri, tag.avatarView, someName);
			} else {
				imageLoader.displayAvatar(cursor.getString(2), tag.avatarView, someName);
			}
		}
		} else {
			// Rows without an entry hide the marker and action row, because a recycled view may
			// have shown them for another contact.
			tag.nameView.setVisibility(View.VISIBLE);
			tag.actionsRow.setVisibility(View.GONE);
			tag.yungoIcon.setVisibility(View.GONE);
			
			imageLoader.displayAvatar(cursor.getString(2), tag.avatarView, someName);
		}

		// The actions button shows only for contacts in entriesById, and its popup is attached
		// only in NORMAL mode. Other rows keep the space with INVISIBLE and drop any earlier
		// listener.
		if (tag.actionsView != null) {
			final long rowId = cursor.getLong(0);
			if (entriesById.containsKey(rowId)) {
				if (tag.actionsView.getVisibility() != View.VISIBLE) {
					tag.actionsView.setVisibility(View.VISIBLE);
				}
				if (pickMode == ContactPickMode.NORMAL) {
					
					tag.actionsView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							// A new popup is built on each tap. Setting dimOthers and
							// selectedContactId and then redrawing fades every other row while the
							// popup shows.
							final ContactListAdapter adapter = ContactListAdapter.this;
							final Context context = tag.actionsView.getContext();
							LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

							final View acionsView = inflater.inflate(R.layout.contact_actions, null);

							final PopupWindow pw = new PopupWindow(acionsView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

							dimOthers = true;
							selectedContactId = rowId;
							adapter.notifyDataSetChanged();

							ImageView callImageView = (ImageView) acionsView.findViewById(R.id.contact_actions_call);
							ImageView videoImageView = (ImageView) acionsView.findViewById(R.id.contact_actions_video);
							ImageView smsImageView = (ImageView) acionsView.findViewById(R.id.contact_actions_sms);
							FrameLayout cancelImageView = (FrameLayout) acionsView.findViewById(R.id.contact_actions_cancel);

							// Each action acts on rowId, then dismisses the popup and clears
							// dimOthers so the list redraws at full opacity. Cancel does only the
							// last two steps.
							callImageView.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									Contact c = ContactSourceHolder.contactSource.findContactById(rowId);
									Phone p = c == null ? null : c.getFirstNonTemporaryPhone();
									if (p != null) {
										CallActivity.startCallIfNotBlocked(context, p.getSipAddress(), c, false);
									} else {
										Toast.makeText(context, "Something went wrong", Toast.LENGTH_SHORT).show();
									}
									pw.dismiss();
									dimOthers = false;
									adapter.notifyDataSetChanged();
								}
							});
							videoImageView.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									Contact c = ContactSourceHolder.contactSource.findContactById(rowId);
									Phone p = c == null ? null : c.getFirstNonTemporaryPhone();
									if (p != null) {
										CallActivity.startCallIfNotBlocked(context, p.getSipAddress(), c, true);
									} else {
										Toast.makeText(context, "Something went wrong", Toast.LENGTH_SHORT).show();
									}
									pw.dismiss();
									dimOthers = false;
									adapter.notifyDataSetChanged();
								}
							});
							smsImageView.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									Contact c = ContactSourceHolder.contactSource.findContactById(rowId);
									Phone p = c == null ? null : c.getFirstNonTemporaryPhone();
									if (p != null) {
										Intent smsApp = MessagesFragmentActivity.createIntent(context, p, c);
										context.startActivity(smsApp);
									} else {
										Toast.makeText(context, "Something went wrong", Toast.LENGTH_SHORT).show();
									}
									pw.dismiss();
									dimOthers = false;
									adapter.notifyDataSetChanged();
								}
							});

							cancelImageView.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									pw.dismiss();
									dimOthers = false;
									adapter.notifyDataSetChanged();
								}
							});

							pw.setFocusable(true);
							pw.setTouchable(true);
							pw.setAnimationStyle(R.style.contacts_actions_animation);

							pw.setBackgroundDrawable(new BitmapDrawable());

							pw.setOutsideTouchable(true);

							pw.setFocusable(false);
							// ACTION_OUTSIDE arrives only because outside touches are enabled
							// above. Such a touch ends the dimming and dismisses the popup, and
							// returning false leaves the event to normal handling.
							pw.setTouchInterceptor(new View.OnTouchListener() {

								@Override
								public boolean onTouch(View view, MotionEvent event) {
									if (MotionEvent.ACTION_OUTSIDE == event.getAction()) {
										dimOthers = false;
										adapter.notifyDataSetChanged();
										pw.dismiss();
										return false;
									}
									return false;
								}
							});

							// The popup is placed at the actions button's centre in screen
							// coordinates, raised by 31 dp converted to pixels. For example, if 31
							// dp is 62 px, a centre of (500, 800) puts it at (500, 738).
							Rect anchorRects = new Rect();
							tag.actionsView.getGlobalVisibleRect(anchorRects);
							int x = anchorRects.centerX();
							int y = anchorRects.centerY();

							int widthInPixels = DensityUtils.dipToPixels(context, 85);
							pw.showAtLocation(tag.actionsView, Gravity.NO_GRAVITY, x, y - DensityUtils.dipToPixels(context, 31));

						}
					});
				}
			} else {
				if (tag.actionsView.getVisibility() != View.INVISIBLE) {
					tag.actionsView.setVisibility(View.INVISIBLE);
				}
				tag.actionsView.setOnClickListener(null);
			}
		}

		// The header shows only on the first row of each section, found by mapping the position to
		// its section and back; other rows keep the space with INVISIBLE. For example, if section
		// B starts at position 12, row 12 shows B and the later B rows hide it.
		if (tag.sectionView != null) {
			final int sectionIndex = indexer.getSectionForPosition(cursor.getPosition());
			String sectionLabel = (String) indexer.getSections()[sectionIndex];
			if (cursor.getPosition() == indexer.getPositionForSection(sectionIndex)) {
				tag.sectionView.setText(sectionLabel);
				tag.sectionView.setVisibility(View.VISIBLE);
			} else {
				tag.sectionView.setVisibility(View.INVISIBLE);
			}
		}

		// While dimming, every row except the one with selectedContactId drops to alpha 0.1. When
		// dimming ends, all rows return to full opacity.
		if (dimOthers) {
			if (getItemId(cursor.getPosition()) != this.selectedContactId) {
				itemView.setAlpha(0.1f);
			}
		} else {
			itemView.setAlpha(1.0f);
		}
	}

	/**
	 * Gives the indexer the new cursor before the base class swaps it, so the sections match the
	 * data shown. The base class closes the old cursor.
	 */
	@Override
	public void changeCursor(Cursor cursor) {
		indexer.setCursor(cursor);
		super.changeCursor(cursor);
	}

	@Override
	public int getCount() {
		// Returns 0 while no cursor is set, which holds from construction until changeCursor first
		// receives one.
		return getCursor() == null ? 0 : super.getCount();
	}

	@Override
	public boolean isEmpty() {
		// In PICK_PHONE_NUMBER mode the adapter never reports empty, so a list's empty view stays
		// hidden even with zero rows.
		switch (pickMode) {
		case PICK_PHONE_NUMBER:
			return false;

		default:
			return super.isEmpty();
		}
	}
}
