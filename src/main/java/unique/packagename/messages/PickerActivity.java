/*
 * Base screen that shows subclass-supplied tabs as swipeable pages under a tab strip. onCreate
 * sets the layout, calls getTabs once, and copies each tab's fragment into the public fragments
 * list in the same order. Only after that list is filled does it build the TabsPagerAdapter with
 * this activity and attach it to the pager and strip.
 */
package unique.packagename.messages;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;

import betlic.fortis.yungo.R;

import com.astuetz.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

import unique.packagename.BaseActivity;
import unique.packagename.TitleProvider;

public abstract class PickerActivity extends BaseActivity {
    public List<TitleProvider> fragments;
    List<PickerTab> tabs;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forward_picker);

        final ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        final PagerSlidingTabStrip tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);

        final ActionBar actionBar = getSupportActionBar();
        // Zero elevation drops the action bar's shadow.
        actionBar.setElevation(0);

        tabs = getTabs();
        // Filled before the adapter is constructed, so the page order matches the order getTabs
        // returned.
        fragments = new ArrayList<TitleProvider>();
        for (final PickerTab tabHelper : tabs) {
            fragments.add(tabHelper.fragment);
        }
        final TabsPagerAdapter pagerAdapter = new TabsPagerAdapter(this,
                getSupportFragmentManager());

        // Allows all pages but the current one to stay alive offscreen: with 3 tabs the limit is
        // 2, so swiping never tears a tab's fragment down.
        viewPager.setOffscreenPageLimit(tabs.size() - 1);
        viewPager.setAdapter(pagerAdapter);
        tabStrip.setViewPager(viewPager);
    }

    @Override
    public final String getScreenTitle() {
        return getString(R.string.forward_contact_pick_title);
    }

    /**
     * Called once from onCreate after the layout is set; the list order becomes the page order.
     */
    public abstract List<PickerTab> getTabs();
}
