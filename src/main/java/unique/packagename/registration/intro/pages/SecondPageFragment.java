package unique.packagename.registration.intro.pages;

import android.content.Context;

import betlic.fortis.yungo.R;

/**
 * Simple slider screen, number 2
 */
public final class SecondPageFragment extends WebPageFragment {

    @Override
    public final int getPageNumber() {
        // Any number other than 3 gets the intro_next label in WebPageFragment.
        return 2;
    }

    @Override
    public final String getPageUrl() {
        return this.getString(R.string.intro_page2);
    }

    @Override
    public final String getTitle(final Context context) {
        return null;
    }
}
