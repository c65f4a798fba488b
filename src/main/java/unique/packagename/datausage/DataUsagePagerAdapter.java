package unique.packagename.datausage;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import betlic.fortis.yungo.R;

import com.astuetz.PagerSlidingTabStrip.CustomTabProvider;

import java.util.ArrayList;

import unique.packagename.dialog.CustomTypefaceSpan;

/**
 * This class is an adapter for the Viewpager fragments for data usage counts
 * and data usage size.
 * It populates the content of the view shown by the view pager.
 */
final class DataUsagePagerAdapter extends FragmentPagerAdapter implements
		CustomTabProvider {
	/**
	 * Both fragments are created up front and kept in this list. instantiateItem replaces each entry
	 * with the instance the pager shows, so getFragment reaches the displayed fragments.
	 */
	final DataUsageActivity activity;
	ArrayList<DataUsageFragment> fragments = new ArrayList<DataUsageFragment>();
	String[] titles;

	/**
	 * Constructor called from DataUsageActivity
	 * @param activity
	 * @param fm
	 */
	public DataUsagePagerAdapter(DataUsageActivity activity, FragmentManager fm) {
		super(fm);
		this.activity = activity;
		titles = new String[] {
				this.activity.getString(R.string.data_usage_tab_messages),
				this.activity.getString(R.string.data_usage_tab_size)};
		// List index is the fragment mode: 0 shows counts and 1 shows size. The titles array uses
		// the same order.
		fragments.add(DataUsageFragment.newInstance(0));
		fragments.add(DataUsageFragment.newInstance(1));
	}

	/**
	 * Get the data usage fragment at pos.
	 * @param pos
	 * @return the datausage fragment type
	 */
	@Override
	public final Fragment getItem(int pos) {
		// Returns the prebuilt instance instead of a new one, so refresh calls from the activity
		// hit the displayed fragment.
		return getFragment(pos);
	}

	/**
	 * Get the data usage fragment.
	 * @param pos
	 * @return the fragment at position pos
	 */
	public final DataUsageFragment getFragment(int pos) {
		return fragments.get(pos);
	}

	/**
	 * Keeps the list in step with the fragment the pager actually shows, including one restored
	 * by the fragment manager.
	 * @param container
	 * @param position
	 * @return the fragment at position
	 */
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		DataUsageFragment f = (DataUsageFragment) super.instantiateItem(container, position);
		fragments.set(position, f);
		return f;
	}

	/**
	 * Get count of the fragments.
	 * @return number of fragments to show
	 */
	@Override
	public final int getCount() {
		// Must stay equal to the sizes of fragments and titles. Both getFragment and getPageTitle
		// index them by position.
		return 2;
	}

	/**
	 * Get the title of fragment at pos.
	 * @param pos
	 * @return spannableString with page title
	 */
	@Override
	public final CharSequence getPageTitle(int pos) {
		// The span covers the whole title, 0 to length, so the custom typeface applies to every
		// character.
		SpannableString s = new SpannableString(titles[pos]);
		s.setSpan(new CustomTypefaceSpan(), 0, s.length(),
				Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		return s;
	}

	/**
	 * Creates the view for the sliding tab strip.
	 * @param tabStrip
	 * @param position
	 * @return the view
	 */
	@Override
	public View getCustomTabView(ViewGroup tabStrip, int position) {
		// attachToRoot false uses the strip only for layout parameters and returns the view
		// unattached.
		View v = LayoutInflater.from(activity).inflate(
				R.layout.tab_layout_text, tabStrip, false);
		TextView tv = (TextView) v.findViewById(R.id.tab_title);
		tv.setText(titles[position]);
		return v;
	}
}
