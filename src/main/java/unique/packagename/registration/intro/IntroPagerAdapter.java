/*
 * Supplies the intro ViewPager with pages taken by index from offerFragments, and caps the page
 * count at one. Both fragment arrays are filled with new instances when the adapter is built, so
 * each adapter has its own set.
 */
package unique.packagename.registration.intro;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import unique.packagename.registration.intro.offer.FreeCallFragment;
import unique.packagename.registration.intro.offer.InviteFragment;
import unique.packagename.registration.intro.offer.RatesFragment;
import unique.packagename.registration.intro.pages.FirstPageFragment;
import unique.packagename.registration.intro.pages.SecondPageFragment;
import unique.packagename.registration.intro.pages.ThirdPageFragment;

/**
 * this {@link FragmentPagerAdapter} loads next intro window
 */
public final class IntroPagerAdapter extends FragmentPagerAdapter {

    final IntroActivity activity;
    // Intro Items
    Fragment pageFragments[] = { new FirstPageFragment(), new SecondPageFragment(), new ThirdPageFragment() };
    Fragment offerFragments[] = { new FreeCallFragment(), new InviteFragment(),
        new RatesFragment() };
    
    public IntroPagerAdapter(final IntroActivity activity, final FragmentManager fm) {
        super(fm);
        this.activity = activity;
    }

    @Override
    public final Fragment getItem(final int position) {
        // Position indexes offerFragments directly. It must stay within 0 to 2, or the array
        // access throws.
        return this.offerFragments[position];
    }

    @Override
    public final int getCount() {
        // min(3, 1) gives 1, so the pager holds a single page at position 0, the FreeCallFragment.
        return Math.min(this.offerFragments.length, 1);
    }

}
