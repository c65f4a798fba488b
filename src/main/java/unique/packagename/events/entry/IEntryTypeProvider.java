/*
 * Declares what an entry type provider supplies: all entries, the entry for a type and subtype,
 * the view type count, a row's position and the view mode in use.
 */
package unique.packagename.events.entry;

import android.database.Cursor;
import android.support.annotation.DimenRes;

import betlic.fortis.yungo.R;

import java.util.Collection;

public interface IEntryTypeProvider {
    Collection<EventEntry> getEntries();

    EventEntry getEntry(Integer eventType, Integer eventSubtype);

    int getViewTypeCount();

    int getPosition(Integer eventType, Integer eventSubtype, Cursor cursor);

    ViewMode getViewMode();

    /**
     * Each mode carries the dimension resource for the photo initial's font size; only STARRED
     * uses the small size.
     */
    public enum ViewMode {
        COMMON(R.dimen.initial_font_size_big),
        IN_THREAD(R.dimen.initial_font_size_big),
        STARRED(R.dimen.initial_font_size_small);

        @DimenRes
        private int photoInitialFontSizeDimen;

        private ViewMode(@DimenRes int photoInitialFontSizedimen) {
            this.photoInitialFontSizeDimen = photoInitialFontSizedimen;
        }

        public final int getPhotoInitialFontSizeDimen() {
            return this.photoInitialFontSizeDimen;
        }
    }
}
