package unique.packagename.registration.intro.pages;

import android.content.Context;

import betlic.fortis.yungo.R;

/**
 * Simple slider screen, number 1
 */
public final class FirstPageFragment extends WebPageFragment {
    @Override
    public final int getPageNumber() {
        // Page number 1 gets the intro_next label in WebPageFragment.
        return 1;
    }

    @Override
    public final String getPageUrl() {
        return this.getString(R.string.intro_page1);
    }

    @Override
    public final String getTitle(final Context context) {
        return null;
    }
}
