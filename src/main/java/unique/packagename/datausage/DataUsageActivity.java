package unique.packagename.datausage;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import betlic.fortis.yungo.R;

import com.astuetz.PagerSlidingTabStrip;

import unique.packagename.BaseActivity;

/**
 * This class shows the menupoint DataUsage Statistics.
 */
public class DataUsageActivity extends BaseActivity {

	private ViewPager viewPager;
	private PagerSlidingTabStrip tabStrip;
	private DataUsagePagerAdapter adapter;
	
	/**
	 * Override onCreate from BaseActivity.
	 * @param savedInstanceState
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.data_usage);

		// Page 0 shows message counts and page 1 shows transferred size, matching the adapter's
		// fragment order.
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);

		adapter = new DataUsagePagerAdapter(this, getSupportFragmentManager());

		// keep both pages loaded: data usage counts and data usage size
		viewPager.setOffscreenPageLimit(2);
		viewPager.setAdapter(adapter);
		// The tab strip builds its tabs from the pager's adapter, so the adapter must be set
		// first.
		tabStrip.setViewPager(viewPager);
	}
	
	/**
	 * Override getScreenTitle from BaseActivity.
	 * Return title for current activity.
	 */
	@Override
	public final String getScreenTitle() {
		return getString(R.string.data_usage_title);
	}

	/**
	 * Method creates and inflates an option menu for this activity.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		final MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.storage_usage, menu);
		return true;
	}
	
	
	/**
	 * The refresh item reloads only the page now visible. The other page keeps its last data until
	 * it is refreshed itself.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.storage_refresh: {
				adapter.getFragment(viewPager.getCurrentItem()).refreshData();
				break;
			}
		}
		// Falls through to BaseActivity so it can handle items this menu does not define.
		return super.onOptionsItemSelected(item);
	}
}
