/*
 * Plain holder pairing a tab's fragment with its title and icon resource ids and the activity that
 * hosts it.
 */
package unique.packagename.messages;

import unique.packagename.TitleProvider;

public final class PickerTab {
    final PickerActivity host;
    TitleProvider fragment;
    int titleRes;
    int iconRes;

    public PickerTab(final PickerActivity host, final TitleProvider fragment,
            final int titleRes, final int iconRes) {
        this.host = host;
        this.fragment = fragment;
        this.titleRes = titleRes;
        this.iconRes = iconRes;
    }
}
