/*
 * Collapses the floating action menu of the messages screen whenever the user selects or scrolls
 * between thread tabs, by calling MessagesTabFragment.collapseFabMenu.
 */
package unique.packagename.messages;

import android.support.v4.view.ViewPager;

final class PageChangeListener implements ViewPager.OnPageChangeListener
{
    final MessagesTabFragment fragment;

    PageChangeListener(MessagesTabFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final void onPageSelected (int position)
    {
        fragment.collapseFabMenu ();
    }

    @Override
    public final void onPageScrolled (int position, float positionOffset, int positionOffsetPixels)
    {
        // Fires many times during one swipe. After the first call the menu is closed, so the later
        // calls do nothing.
        fragment.collapseFabMenu ();
    }

    @Override
    public final void onPageScrollStateChanged (int stateChanged)
    {
    }
}
