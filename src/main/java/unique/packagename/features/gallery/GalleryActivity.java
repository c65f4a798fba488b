/*
 * Hosts a tabbed pager whose pages come from MediaPagerAdapter and links a sliding tab strip to
 * it. Both views are looked up by id, and each setup step is skipped when its view is missing from
 * the layout.
 */
package unique.packagename.features.gallery;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import betlic.fortis.yungo.R;

import com.astuetz.PagerSlidingTabStrip;

import unique.packagename.BaseActivity;

public class GalleryActivity extends BaseActivity {

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.gallery);

        ViewPager pager = (ViewPager) findViewById(R.id.viewpager);
        PagerSlidingTabStrip tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        MediaPagerAdapter adapter = new MediaPagerAdapter(this, getSupportFragmentManager());

        if (pager != null) {
            // With three pages, an offscreen limit of 2 keeps every tab's fragment attached while
            // swiping, so no tab is rebuilt on return.
            pager.setOffscreenPageLimit(2);
            pager.setAdapter(adapter);
        }
        if (tabStrip != null) {
            tabStrip.setViewPager(pager);
        }

    }

    @Override
    public final String getScreenTitle() {
        return getString(R.string.policy_media_links_docs);
    }
}
