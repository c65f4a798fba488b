/*
 * Supplies the call-log tabs. Two CallsLogFragment pages are created up front with arguments 0 and
 * 3, and each is paired by index with a localized title. That title is used both as the page title
 * and in a custom tab view inflated for the strip.
 */
package unique.packagename.callslog;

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

final class CallLogPagerAdapter extends FragmentPagerAdapter implements CustomTabProvider {
	final CallLogFragment fragment;
	/**
	 * Index-aligned with titles; getItem returns these prebuilt instances instead of creating new
	 * ones.
	 */
	private ArrayList<TitleProvider> items = new ArrayList<TitleProvider>();
	private String[] titles;
	private int[] counts = new int[]{0, 0, 0};

	CallLogPagerAdapter(CallLogFragment callLogFragment, FragmentManager paramFragmentManager) {
		super(paramFragmentManager);
		this.fragment = callLogFragment;
		this.titles = new String[]{callLogFragment.getString(R.string.calllog_view_all), callLogFragment.getString(R.string.calllog_view_missed)};
		this.items.add(CallsLogFragment.newInstance(0));
		this.items.add(CallsLogFragment.newInstance(3));
	}

	@Override
	public final Fragment getItem(int paramInt) {
		return (Fragment) this.items.get(paramInt);
	}

	@Override
	public final int getCount() {
		// Fixed at 2 to match the two entries in items and titles; a larger count would index past
		// both.
		return 2;
	}

	@Override
	public final CharSequence getPageTitle(int paramInt) {
		return this.titles[paramInt];
	}

	@Override
	public final View getCustomTabView(ViewGroup paramViewGroup, int paramInt) {
		// Inflates with the owning fragment's context, so this only works while that fragment is
		// attached.
		View localView = LayoutInflater.from(this.fragment.getContext()).inflate(R.layout.tab_layout, paramViewGroup, false);
		((TextView) localView.findViewById(R.id.tab_title)).setText(this.titles[paramInt]);
		return localView;
	}
}
