/*
 * Hosts the messages screen, a three-tab ViewPager of thread lists plus a floating action menu for
 * starting a free, paid or group chat conversation. onCreate builds the pager adapter once.
 * onCreateView inflates the layout and wires up the menu, the pager and the tab strip. The click
 * listener and the page listener call back into startNewConversation and collapseFabMenu. The
 * menu's expanded state lives in FabMenu, and collapseFabMenu closes it on pause, on a page
 * change, when the options menu is destroyed and before a new conversation starts.
 */
package unique.packagename.messages;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import betlic.fortis.yungo.R;

import com.astuetz.PagerSlidingTabStrip;

import unique.packagename.TitledFragment;
import unique.packagename.contacts.model.ContactsFilter;
import unique.packagename.dialog.fab.FabMenu;
import unique.packagename.features.archive.ArchivedEventsActivity;
import unique.packagename.messages.groupchat.GroupChatCreateActivity;

/**
 * Fragment holding all messages
 */
public class MessagesTabFragment extends TitledFragment
{
    private final static String TAG = MessagesTabFragment.class.getSimpleName();
    private final static int MENU_ARCHIVED = 1;

    /**
     * Created in onCreateView, so it is null until the first view is built, and collapseFabMenu
     * checks for that.
     */
    protected FabMenu controller;

    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    private MessagesPagerAdapter pagerAdapter;

    //=================================================================================================================
    // CONSTRUCTOR

    public MessagesTabFragment ()
    {
    }

    public static MessagesTabFragment newInstance ()
    {
        MessagesTabFragment fragment = new MessagesTabFragment ();
        return fragment;
    }

    @Override
    public void onCreate (@Nullable Bundle bundle)
    {
        super.onCreate (bundle);
        // Uses the child fragment manager so the thread pages are nested in this fragment and
        // restored along with it.
        pagerAdapter = new MessagesPagerAdapter(this, getChildFragmentManager());
        // Without this flag onCreateOptionsMenu is never called and the archive entry never
        // appears.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu (Menu menu, MenuInflater inflater)
    {
        menu.add (Menu.NONE, MENU_ARCHIVED, Menu.NONE, R.string.archive_chat_tittle);
        super.onCreateOptionsMenu (menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item)
    {
        // The archived chats are listed, and unarchived, on their own screen.
        if (item.getItemId () == MENU_ARCHIVED)
        {
            startActivity (new Intent (getContext (), ArchivedEventsActivity.class));
            return true;
        }
        return super.onOptionsItemSelected (item);
    }

    //=================================================================================================================
    // LIFECYCLE



    @Override
    @Nullable
    public View onCreateView (LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        final View layout = inflater.inflate (R.layout.fragment_messaging, container, false);
        controller = new FabMenu (layout, new FabClickListener(this));
        controller.initMainFab (R.id.messages_new_fab);
        // The last id of each addItem call is the one FabClickListener's switch matches, so
        // renaming it in the layout means changing that switch as well.
        controller.addItem (R.id.messages_new_free_msg, R.id.messages_new_free_msg_text, R.id.messages_new_free);
        controller.addItem (R.id.messages_new_pay_msg, R.id.messages_new_pay_msg_text, R.id.messages_new_pay);
        controller.addItem (R.id.messages_new_gc_msg, R.id.messages_new_gc_text, R.id.messages_new_gc);
        controller.initLayout ();

        // Tabs
        tabStrip = (PagerSlidingTabStrip)layout.findViewById(R.id.tabs);
        viewPager = (ViewPager)layout.findViewById(R.id.viewpager);
        // Two off-screen pages cover all three tabs, so no thread list is torn down when swiping.
        viewPager.setOffscreenPageLimit(2);
        // The adapter is set before tabStrip.setViewPager because the strip builds its tabs from
        // the pager's adapter through getCustomTabView.
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        tabStrip.setViewPager(viewPager);
        // Any swipe or tab change then collapses an open menu.
        viewPager.addOnPageChangeListener(new PageChangeListener(this));

        return layout;
    }

    //=================================================================================================================
    // CUSTOM

    /**
     * Opens the screen for a new conversation: 0 = group chat, 1 = free message, anything else = paid message.
     */
    void startNewConversation (int type)
    {
        // Collapsing first keeps the menu from still being open when the user comes back from the
        // started activity.
        collapseFabMenu ();
        Intent intent;
        switch (type)
        {
            case 0:
                intent = new Intent (getContext (), GroupChatCreateActivity.class);
                break;
            case 1:
                // A free message is offered only the buddy contact filter with the flag set to
                // true, while the default branch offers all contacts with the flag set to false.
                intent = MessageCreateActivity.createIntent (getContext (), ContactsFilter.BUDDY, true);
                break;
            default:
                intent = MessageCreateActivity.createIntent (getContext (), ContactsFilter.ALL, false);
                break;
        }
        startActivity (intent);
    }

    @Override
    public void onPause ()
    {
        super.onPause ();
        collapseFabMenu ();
    }

    final void collapseFabMenu ()
    {
        // Collapsing goes through a simulated click on the main button, the same path a user tap
        // takes. Checking expanded first limits that click to an open menu, so repeated calls,
        // such as those from onPageScrolled, do nothing.
        if ( controller != null && controller.expanded)  controller.mainFab.performClick ();
    }

    @Override
    public void onDestroyOptionsMenu ()
    {
        super.onDestroyOptionsMenu ();
        collapseFabMenu ();
    }

    @Override
    public final String getTitle (Context context)
    {
        return getString (R.string.msg_title);
    }
}
