package unique.packagename.registration.intro.pages;

import android.content.Context;

import betlic.fortis.yungo.R;

/**
 * Simple slider screen, number 3
 */
public final class ThirdPageFragment extends WebPageFragment {

    @Override
    public final int getPageNumber() {
        // Page number 3 gets the intro_end label in WebPageFragment.
        return 3;
    }
    
    @Override
    public final String getPageUrl() {
        return this.getString(R.string.intro_page3);
    }

    @Override
    public final String getTitle(final Context context) {
        return null;
    }
}
