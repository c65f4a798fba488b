/*
 * Shows the call history as a two-tab pager, with a floating button that opens the dialer. The
 * pager adapter is built once in onCreate and handed to the ViewPager each time the view is
 * inflated. The starting tab comes from the "EXTRA_PAGE" argument, and the tab strip is bound
 * last, after the pager already has its adapter.
 */
package unique.packagename.callslog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;

import betlic.fortis.yungo.R;

import com.astuetz.PagerSlidingTabStrip;

import unique.packagename.VippieFragment;
import unique.packagename.dialer.DialerFragmentActivity;

public final class CallLogFragment extends VippieFragment {
    private CallLogPagerAdapter pagerAdapter;
	private PagerSlidingTabStrip tabStrip;
	private ViewPager viewPager;
	
    /**
     * The fragment is meant to be created here, because onCreateView reads this argument to pick
     * the first tab, which is always page 0.
     */
    public final static CallLogFragment newInstance() {
        Bundle args = new Bundle();
        args.putInt("EXTRA_PAGE", 0);
        final CallLogFragment fragment = new CallLogFragment();
        fragment.setArguments(args);
        return fragment;
    }

	@Override
	public final void onCreate(@Nullable Bundle paramBundle) {
		super.onCreate(paramBundle);
		// Built with the child fragment manager, so the tab fragments are managed as children of
		// this fragment rather than of the activity.
		this.pagerAdapter = new CallLogPagerAdapter(this, getChildFragmentManager());
	}

	@Override
	@Nullable
	public final View onCreateView(final LayoutInflater paramLayoutInflater, @Nullable final ViewGroup paramViewGroup, @Nullable final Bundle paramBundle) {
		View localView = paramLayoutInflater.inflate(R.layout.fragment_calllog, paramViewGroup, false);
        ((FloatingActionButton)localView.findViewById(R.id.dialpad_button_recents)).setOnClickListener(new View.OnClickListener()
        {
          public final void onClick(View paramView)
          {
        	paramView.startAnimation(new AlphaAnimation(1.0F, 1.2F));
        	final Intent localIntent = new Intent(CallLogFragment.this.getActivity(), DialerFragmentActivity.class);
            CallLogFragment.this.startActivity(localIntent);
          }
        });
        this.tabStrip = ((PagerSlidingTabStrip)localView.findViewById(R.id.tabs));
        this.viewPager = ((ViewPager)localView.findViewById(R.id.viewpager));
        // The adapter has two pages, so a limit of 2 keeps both tab fragments in memory while
        // switching.
        this.viewPager.setOffscreenPageLimit(2);
        this.viewPager.setAdapter(this.pagerAdapter);
 
        final int curr = getArguments().getInt("EXTRA_PAGE");
        viewPager.setCurrentItem(curr);

        // PagerSlidingTabStrip reads the pager's adapter when it is bound, so this call must come
        // after setAdapter.
        tabStrip.setViewPager(viewPager);
		return localView;
	}
	
	@Override
	public final String getTitle(Context paramContext) {
		return getString(R.string.calls_log_title);
	}
}
