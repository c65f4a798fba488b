package unique.packagename.messages;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.SpannableString;
import android.text.Spanned;

import unique.packagename.dialog.CustomTypefaceSpan;

/**
 * Pages are read from host.tabs on every call, so position n always maps to the n-th PickerTab.
 * Count, fragments, titles and icons stay in step with that list.
 */
final class TabsPagerAdapter extends FragmentPagerAdapter {
    final PickerActivity host;

    TabsPagerAdapter(final PickerActivity host, final FragmentManager manager) {
        super(manager);
        this.host = host;
    }

    @Override
    public final Fragment getItem(final int n) {
        return (Fragment) (host).tabs.get(n).fragment;
    }

    @Override
    public final int getCount() {
        return (host).tabs.size();
    }

    @Override
    public final CharSequence getPageTitle(final int n) {
        final SpannableString spannableString = new SpannableString(host.getString((host).tabs.get(n).titleRes));
        // The custom typeface covers the whole title, from 0 to its length.
        spannableString.setSpan(new CustomTypefaceSpan(), 0, spannableString.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return spannableString;
    }

    // Icon resource of the tab at the given position. The served tab strip has no icon tabs, so
    // the strip shows the page titles and nothing calls this.
    public final int getPageIconResId(final int n) {
        return (host).tabs.get(n).iconRes;
    }
}
