package unique.packagename.events.entry;

import android.support.annotation.DimenRes;

import betlic.fortis.yungo.R;

/**
 * Each mode carries the dimension resource for the photo initials font. STARRED uses the small
 * size and the other modes use the big one.
 */
public enum IEntryTypeProvider$ViewMode {
    COMMON(R.dimen.initial_font_size_big),
    IN_THREAD(R.dimen.initial_font_size_big),
    STARRED(R.dimen.initial_font_size_small);

    @DimenRes
    private int photoInitialFontSizeDimen;

    private IEntryTypeProvider$ViewMode(@DimenRes int photoInitialFontSizedimen) {
        this.photoInitialFontSizeDimen = photoInitialFontSizedimen;
    }

    public final int getPhotoInitialFontSizeDimen() {
        return this.photoInitialFontSizeDimen;
    }
}
