/*
 * Hosts the contacts screen: three list tabs in a ViewPager with a tab strip, plus a button that
 * starts adding a contact. While resumed, a Timer fires every ten seconds and posts a message to
 * RefreshHandler, which calls refresh on each tab fragment on the handler's thread. onPause stops
 * that timer. Activity results from the add-contact flow clear the tab highlights and are
 * forwarded to the handler object that the launch returned.
 */
package unique.packagename.contacts.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import betlic.fortis.yungo.R;

import com.astuetz.PagerSlidingTabStrip;

import java.util.Timer;
import java.util.TimerTask;

import unique.packagename.TitledFragment;
import unique.packagename.contacts.add.ActivityResultHandler;
import unique.packagename.contacts.add.AddContactLauncher;

public final class ContactsFragment
    extends TitledFragment
{
    TabsPagerAdapter pagerAdapter;
    RefreshHandler refreshHandler;
    private Timer refreshTimer;

    ActivityResultHandler addContactHelper;

    public static ContactsFragment newInstance()
    {
        return new ContactsFragment();
    }

    @Override
    public final void onCreate(@Nullable final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Both objects are created here, before any view exists, so the timer and the pager can
        // rely on them later.
        refreshHandler = new RefreshHandler(this);
        pagerAdapter = new TabsPagerAdapter(this, getChildFragmentManager());
    }

    @Nullable
    @Override
    public final View onCreateView(final LayoutInflater inflater,
                                   @Nullable final ViewGroup container,
                                   @Nullable final Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_contacts, container, false);
        FloatingActionButton fab = (FloatingActionButton) rootView.findViewById(R.id.contacts_add_fab);
        fab.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public final void onClick(final View view)
            {
                // The launcher's return value is kept so onActivityResult can pass the result back
                // to it; before the first click it stays null.
                addContactHelper = new AddContactLauncher().launch(ContactsFragment.this);
            }
        });
        PagerSlidingTabStrip indicator = (PagerSlidingTabStrip) rootView.findViewById(R.id.tabs);
        ViewPager pager = (ViewPager) rootView.findViewById(R.id.viewpager);
        // With three pages, a limit of 2 keeps all three tab fragments alive from any page, so the
        // periodic refresh and the highlight clearing reach tabs that are not on screen.
        pager.setOffscreenPageLimit(2);
        pager.setAdapter(pagerAdapter);
        pager.setCurrentItem(0);
        indicator.setViewPager(pager);

        return rootView;
    }

    @Override
    public final void onResume()
    {
        super.onResume();

        // The task runs on the Timer's background thread, so it only posts a message and leaves
        // the fragment work to the handler.
        TimerTask timerTask = new TimerTask()
        {
            @Override
            public final void run()
            {
                refreshHandler.sendEmptyMessage(RefreshHandler.MSG_ID);
            }
        };

        // A fresh Timer is made on each resume because the one cancelled in onPause cannot be
        // scheduled again; delay 0 triggers a refresh right away, then every 10000 ms.
        refreshTimer = new Timer();
        refreshTimer.schedule(timerTask, 0, 10000);
    }

    @Override
    public final void onPause()
    {
        super.onPause();
        if (refreshTimer != null)
        {
            refreshTimer.cancel();
            refreshTimer.purge();
            // Clearing the field makes a second onPause without a resume skip the cancel.
            refreshTimer = null;
        }
    }

    @Override
    public final void onActivityResult(final int requestCode, final int responseCode, final Intent data)
    {
        super.onActivityResult(requestCode, responseCode, data);
        // Only a successful result for request code 11 clears the highlight, on every page the
        // adapter reports.
        if (responseCode == Activity.RESULT_OK && requestCode == 11)
        {
            for (int i = 0; i < pagerAdapter.getCount(); ++i)
            {
                ((ContactsListFragment) pagerAdapter.getItem(i)).clearHighlight();
            }
        }

        // Forwarded for every result, whatever the code, once a launch has happened; the helper
        // receives all codes and results.
        if (addContactHelper != null)
        {
            addContactHelper.handleActivityResult(this, requestCode, responseCode, data);
        }
    }

    @Override
    public final String getTitle(final Context context)
    {
        return getString(R.string.contacts_title);
    }
}
