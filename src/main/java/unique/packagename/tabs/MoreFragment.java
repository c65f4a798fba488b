/*
 * Builds the drawer's content: an avatar that opens a photo chooser, a presence icon, a menu list
 * built from a MenuItemSource, and the user's phone number. onCreateView inflates the views, loads
 * the profile and registers a presence receiver and a presence listener, and onDestroyView
 * unregisters both. The host must be a TabsFragmentActivity, which reads drawerClosed on back
 * presses and selectedMenuItem to restore the menu highlight.
 */
package unique.packagename.tabs;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import betlic.fortis.yungo.R;

import unique.packagename.avatarpicker.PhotoChooserDialog;
import unique.packagename.dialer.PresenceIndicator;
import unique.packagename.menu.MoreMenuItem;
import unique.packagename.menu.MenuItemList;
import unique.packagename.menu.MenuItemSource;
import unique.packagename.features.avatar.AvatarManager;
import unique.packagename.features.profile.ProfileInfo;
import unique.packagename.features.profile.UserProfileManager;
import unique.packagename.util.imageloader.AppImageLoader;

public final class MoreFragment extends Fragment
{
    ProfileInfo profile;
    private StatusReceiver receiver;
    private ImageView avatarImage;
    private PresenceIndicator avatarStatus;
    private TextView contactsInfoNumber;
    /**
     * Written by the activity's drawer callbacks (true on close, false on open) and read by onStop
     * and the activity's onBackPressed; it starts as true.
     */
    boolean drawerClosed = true;
    private Boolean resumed = false;
    TabsFragmentActivity activity;
    /**
     * The one highlighted menu entry; clicking another tab entry clears the old highlight before
     * setting the new one, and the activity re-selects it in its onResume.
     */
    View selectedMenuItem = null;

    @Override
    public void onAttach(Activity activity)
    {
	super.onAttach(activity);
	try
	{
	    // Keeps a typed reference to the host; any other host fails here with a ClassCastException
	    // that names it.
	    this.activity = (TabsFragmentActivity) activity;
	}
	catch (ClassCastException e)
	{
	    throw new ClassCastException(activity.toString() + " must be TabsFragmentActivity");
	}
    }

    public void onStop()
    {
	super.onStop();
	//
	// If we are leaving with the drawer closed, close it for way back.
	//
	if (drawerClosed)
	{
	    activity.closeDrawer();
	}
    }

    MenuItemSource menuItems = new MenuItemList();

    public final void onResume()
    {
	super.onResume();

	// profile was set in onCreateView, which runs before onResume, so the phone lookup below can
	// read it.
	if (this.isAdded())
	{
	    updateAvatar();
	    avatarStatus.updateStatus();
	}

	if (!resumed)
	{
	    resumed = true;
	}

	setContactsInfo(profile.getPhone());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	    Bundle savedInstanceState)
    {

	View result = inflater.inflate(R.layout.more_fragment, container, false);

	avatarImage = (ImageView) result
		.findViewById(R.id.avatar_image);

	avatarImage.setOnClickListener(new View.OnClickListener()
	{
	    public final void onClick(View view)
	    {
		// The flag tells the chooser whether an avatar path is set now; the dialog goes on the
		// hosting activity's fragment manager under the tag photoChange.
		PhotoChooserDialog.newInstance(
			AvatarManager.getInstance().getMyProfileAvatarPath() != null)
			.show(MoreFragment.this.getActivity().getSupportFragmentManager(), "photoChange");
	    }
	});

	updateAvatar();

	ImageView avatarStatusIcon = (ImageView) result.findViewById(R.id.avatar_status_icon);
	avatarStatus = new PresenceIndicator(avatarStatusIcon);
	avatarStatus.registerListener();

	// Create menu items
	ViewGroup menuListLayout = (ViewGroup) result
		.findViewById(R.id.main_menu);

	//
	// Build the menu from the MenuItemSource
	//
	for (int i = 0; i < menuItems.getItems().size(); i++)
	{
	    final MoreMenuItem menuItem = menuItems.getItems().get(i);
	    final String label = menuItem.getTitle(getResources());
	    if (label == null)
	    {
		// If the list entry has a null string for the label then draw in
		// a line and there's nothing else to do here
		View line = inflater.inflate(R.layout.menu_item_line, menuListLayout, false);
		menuListLayout.addView(line, line.getLayoutParams());
	    }
	    else
	    {
		int iconId = menuItem.getIconId();
		View imageLabel = inflater.inflate(R.layout.main_menu_entry, menuListLayout, false);
		ViewGroup menuItemEntry = (ViewGroup) imageLabel.findViewById(R.id.main_menu_entry);
		menuItemEntry.setOnClickListener(new View.OnClickListener()
		{
		    public void onClick(View view)
		    {
			//
			// If it is one of the special tab menu items, select it
			// so it highlights and add it to the
			// menu so that when we resume we can re-apply the
			// highlight (see TabsFragmentActivity.onResume()).
			//
			if (label.equals(getString(R.string.more_calls)) || label.equals(getString(R.string.more_messaging)) || label.equals(getString(R.string.more_contacts)))
			{
			    if (selectedMenuItem != null)
			    {
				selectedMenuItem.setSelected(false);
			    }
			    selectedMenuItem = view;
			    view.setSelected(true);
			}
			// Every entry, tab or not, runs its own action and then closes the drawer if it is
			// open on the start edge.
			menuItem.onSelected(getActivity());
			TabsFragmentActivity tabsActivity = activity;
			if (tabsActivity.drawerLayout.isDrawerOpen(GravityCompat.START))
			{
			    tabsActivity.drawerLayout.closeDrawers();
			}
		    }
		});
		ImageView imageView = (ImageView) imageLabel.findViewById(R.id.main_menu_entry_icon);
		imageView.setImageResource(iconId);
		TextView textView = (TextView) imageLabel.findViewById(R.id.main_menu_entry_label);
		textView.setText(label);
		// The contacts entry starts out selected so the activity's onResume highlights it before
		// any click; this stores the inflated root, while a click stores the clicked entry group.
		if (label.equals(getString(R.string.more_contacts))) selectedMenuItem = imageLabel;
		menuListLayout.addView(imageLabel, imageLabel.getLayoutParams());
	    }
	}

	// The returned profile is used at once for the receiver's filter; MoreProfileListener later
	// pushes the loaded phone number into contactsInfoNumber.
	profile = UserProfileManager.loadProfile(getActivity(), new MoreProfileListener(this), false);

	receiver = new StatusReceiver(this);
	getActivity().registerReceiver(receiver, profile.getPresenceFilterProvider().getIntentFilter());

	contactsInfoNumber = (TextView) result.findViewById(R.id.contacts_info_numbers_number);

	return result;
    }

    @Override
    public void onDestroyView()
    {
	// Each onCreateView registers a new receiver and listener, so both must be released here.
	avatarStatus.unregisterListener();

	getActivity().unregisterReceiver(receiver);

	super.onDestroyView();
    }

    final void updateAvatar()
    {
	// Schedules an avatar check and shows the path known now, possibly null, with the message_me
	// string; the activity calls this again on avatar changes.
	AvatarManager.getInstance().scheduleCheck();
	String myAvatar = AvatarManager.getInstance().getMyProfileAvatarPath();
	AppImageLoader.getInstance().displayAvatar(myAvatar, avatarImage, getString(R.string.message_me));
    }

    final void setContactsInfo(String formatedNumber)
    {
	// Null, empty or whitespace-only input such as "  " leaves the view's visibility and text as
	// they were; " 123 " passes and is shown untrimmed.
	if (formatedNumber != null && formatedNumber.trim().length() > 0)
	{
	    contactsInfoNumber.setVisibility(View.VISIBLE);
	    contactsInfoNumber.setText(formatedNumber);
	}
    }
}
