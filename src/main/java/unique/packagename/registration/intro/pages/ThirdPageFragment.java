package unique.packagename.registration.intro.pages;

import android.content.Context;

import betlic.fortis.yungo.R;

/**
 * Simple slider screen, number 3
 */
public final class ThirdPageFragment extends WebPageFragment {

    @Override
    public final int getPageNumber() {
        // This page still gets the intro_next label, because only page 1 gets intro_end.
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
