/*
 * Supplies the contacts pager with three fixed tabs, All, Favorites and Buddy, each a
 * ContactsListFragment with normal pick mode, and builds the custom tab views for the tab strip.
 * Titles come from string resources loaded once in the constructor. The fragment list is created
 * up front and then updated by instantiateItem, so getItem returns the instances in use.
 */
package unique.packagename.contacts.view;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import betlic.fortis.yungo.R;

import com.astuetz.PagerSlidingTabStrip.CustomTabProvider;

import java.util.ArrayList;

import unique.packagename.TitleProvider;
import unique.packagename.contacts.model.ContactsFilter;

/**
 * Creates the three tab fragments once and hands back the instances the pager shows. Other classes
 * cast them to ContactsListFragment.
 */
final class TabsPagerAdapter
    extends FragmentPagerAdapter
    implements CustomTabProvider
{
    /**
     * Index 0 is the ALL tab, 1 FAVORITE and 2 BUDDY, the same order as tabTitles.
     */
    ArrayList<TitleProvider> tabFragments = new ArrayList<TitleProvider>();
    String[] tabTitles;
    int[] tabCounts;

    final ContactsFragment owner;

    TabsPagerAdapter(ContactsFragment owner, FragmentManager fm)
    {
        super(fm);
        this.owner = owner;
        // getString here requires the owner to be attached, so the adapter can only be created
        // from onCreate or later.
        tabTitles = new String[]{
            owner.getString(R.string.tab_all),
            owner.getString(R.string.tab_favorites),
            owner.getString(R.string.tab_yungo)};
        tabCounts = new int[]{0, 0, 0};
        tabFragments.add(ContactsListFragment.newInstance(ContactsFilter.ALL, ContactPickMode.NORMAL, false));
        tabFragments.add(ContactsListFragment.newInstance(ContactsFilter.FAVORITE, ContactPickMode.NORMAL, false));
        tabFragments.add(ContactsListFragment.newInstance(ContactsFilter.BUDDY, ContactPickMode.NORMAL, false));
    }

    @Override
    public final Fragment getItem(final int position)
    {
        // Returns the stored instance rather than a new one, which lets callers reach the live tab
        // fragments by position.
        return (Fragment) tabFragments.get(position);
    }

    /**
     * Keeps the list in step with the fragment the pager shows, including one restored by the
     * fragment manager.
     */
    @Override
    public Object instantiateItem(final ViewGroup container, final int position)
    {
        final Object fragment = super.instantiateItem(container, position);
        tabFragments.set(position, (TitleProvider) fragment);
        return fragment;
    }

    @Override
    public final int getCount()
    {
        // Fixed at three, matching the three titles and three fragments; a position outside 0 to 2
        // would fail on the arrays and the list.
        return 3;
    }

    @Override
    public final CharSequence getPageTitle(final int position)
    {
        return tabTitles[position];
    }

    @Override
    public final View getCustomTabView(final ViewGroup parent, final int position)
    {
        // Inflating with the owner's context means tab views can only be built while the fragment
        // is attached.
        LayoutInflater inflater = LayoutInflater.from(owner.getContext());
        View layout = inflater.inflate(R.layout.tab_layout, parent, false);
        TextView tab = (TextView) layout.findViewById(R.id.tab_title);
        tab.setText(tabTitles[position]);
        return layout;
    }
}
