/*
 * Supplies three thread-list pages to the messages ViewPager and builds their tabs for
 * PagerSlidingTabStrip. The page at position i is fragments[i] and its tab text is tabTitles[i],
 * so the two lists must keep the same order. MessagesTabFragment creates one adapter in onCreate
 * and reuses it each time its view is rebuilt.
 */
package unique.packagename.messages;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import betlic.fortis.yungo.R;

import java.util.ArrayList;

import unique.packagename.TitleProvider;
import unique.packagename.messages.model.MsgThreadsFilter;

final class MessagesPagerAdapter extends FragmentPagerAdapter implements com.astuetz.PagerSlidingTabStrip.CustomTabProvider
{
    final MessagesTabFragment fragment;

    ArrayList<TitleProvider> fragments = new ArrayList<>();

    /**
     * Filled in the constructor through fragment.getString, so the adapter can be built only once
     * the fragment is attached to a context.
     */
    String[] tabTitles;

    int[] tabIcons = {0, 0, 0};

    MessagesPagerAdapter(MessagesTabFragment fragment, FragmentManager fm)
    {
        super(fm);
        this.fragment = fragment;
        tabTitles = new String[] {fragment.getString (R.string.tab_chat), fragment.getString (R.string.tab_sms),
                fragment.getString (R.string.forward_tab_gc)};

        fragments.add(ThreadsFragment.newInstance(MsgThreadsFilter.MESSAGES_FREE));
        fragments.add(ThreadsFragment.newInstance(MsgThreadsFilter.MESSAGES_PAY));
        fragments.add(ThreadsFragment.newInstance(MsgThreadsFilter.GROUP_CHAT));
    }

    @Override
    public final Fragment getItem (int position)
    {
        // The stored TitleProvider must also be a Fragment, or this cast throws.
        // FragmentPagerAdapter calls this only when the child manager holds no fragment for the
        // position yet.
        return (Fragment) fragments.get(position);
    }

    @Override
    public final int getCount()
    {
        // The count is fixed. fragments and tabTitles both hold exactly three entries, so a new
        // page must be added to both.
        return 3;
    }

    @Override
    public final View getCustomTabView(ViewGroup container, int position)
    {
        View tabLayout = LayoutInflater.from (fragment.getContext () ).inflate(R.layout.tab_layout, container, false);
        TextView title = (TextView) tabLayout.findViewById(R.id.tab_title);
        title.setText (tabTitles[position]);
        return tabLayout;
    }
}
