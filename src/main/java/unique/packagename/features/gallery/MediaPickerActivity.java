/*
 * Picking screen for media: a tabbed pager from MediaPickerPagerAdapter, set up from intent extras
 * for the item limit and for whether images and video are allowed. When an album is opened,
 * showMediaFragment stacks a MediaPickerFragment over the pager and hides the tabs. Pressing back
 * shows the tabs again before the default back handling runs.
 */
package unique.packagename.features.gallery;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;

import betlic.fortis.yungo.R;

import com.astuetz.PagerSlidingTabStrip;

import java.util.List;

import unique.packagename.BaseActivity;
import unique.packagename.widget.MotorTrackerViewPager;

public class MediaPickerActivity extends BaseActivity {

    private FragmentPagerAdapter pagerAdapter;

    protected MotorTrackerViewPager pager;

    protected PagerSlidingTabStrip tabStrip;

    /**
     * Default of 9, replaced by the "max_items" extra when the intent has extras.
     */
    int maxItems = 9;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery_media_pick);

        if (getIntent().getExtras() != null) {
            maxItems = getIntent().getExtras().getInt("max_items", maxItems);
        }

        pager = (MotorTrackerViewPager) findViewById(R.id.viewpager);
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        Intent intent = getIntent();
        // Both flags default to true, so a launch without these extras allows images and video.
        boolean allowImages = intent.getBooleanExtra("extra_allow_images", true);
        boolean allowVideo = intent.getBooleanExtra("extra_allow_video", true);

        pagerAdapter = new MediaPickerPagerAdapter(this, getSupportFragmentManager(), allowImages, allowVideo);

        pager.setOffscreenPageLimit(2);
        pager.setAdapter(pagerAdapter);
        tabStrip.setViewPager(pager);
    }

    @Override
    public final String getScreenTitle() {
        return getString(R.string.gallery_title);
    }

    protected final void showMediaFragment(final MediaSource source,
            final List<MediaItem> mediaItems) {
        MediaPickerFragment fr = new MediaPickerFragment();
        fr.setSource(source, mediaItems);
        // The fragment is added rather than replaced and put on the back stack, so back removes it
        // and returns to the album tabs underneath.
        this.getSupportFragmentManager().beginTransaction().add(R.id.fragment, fr, "fr").addToBackStack("fr")
                .commit();
        tabStrip.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // The strip is shown on every back press, including one that closes the activity, before
        // the default handling pops the stacked fragment.
        tabStrip.setVisibility(View.VISIBLE);
        super.onBackPressed();
    }

}
