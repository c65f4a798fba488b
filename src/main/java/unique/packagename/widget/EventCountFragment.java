/*
 * Counts rows in the group chat events content for one number with three cursor loaders and passes
 * each count to its own setter. Loader ids 1, 2 and 3 pick the query in onCreateLoader, and the
 * same id routes the finished cursor in updateCountFromCursor, so both switches must keep matching
 * ids. Each query projects only count(events._id), which gives a one-row, one-column result.
 */
package unique.packagename.widget;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import unique.packagename.events.GroupChatContract;

public final class EventCountFragment extends PolicyOptionsChatFragment {

    /**
     * The count is read back from this single column as column 0.
     */
    private static final String[] COUNT_PROJECTION = {"count(events._id)"};


    @Override
    public final void onLoadFinished(final Loader loader, final Object data) {
        updateCountFromCursor(loader, (Cursor) data);
    }

    /**
     * Stores the same string under both the login and number argument keys.
     */
    public static EventCountFragment newInstance(final String phoneNumber) {
        EventCountFragment chatFragment = new EventCountFragment();
        Bundle args = new Bundle();
        args.putString("login", phoneNumber);
        args.putString("number", phoneNumber);
        chatFragment.setArguments(args);
        return chatFragment;
    }

    @Override
    protected final ChatType getChatType() {
        return ChatType.GROUP_CHAT;
    }

    @Override
    public final Loader<Cursor> onCreateLoader(final int id, final Bundle bundle) {
        // Stays null for an id other than 1, 2 or 3, so no loader is made for that id.
        CursorLoader cursorLoader = null;
        switch (id) {
            case 1:
                cursorLoader = new CursorLoader(getActivity(),
                        GroupChatContract.groupChatUri, COUNT_PROJECTION,
                        "number=? AND subtype in (2,3,6,7,4)",
                        new String[]{String.valueOf(phoneNumber)}, null);
                break;
            case 2:
                cursorLoader = new CursorLoader(getActivity(),
                        GroupChatContract.groupChatUri, COUNT_PROJECTION,
                        "number=? AND star=1 AND type in (4,4)",
                        new String[]{String.valueOf(phoneNumber)}, null);
                break;
            case 3:
                cursorLoader = new CursorLoader(getActivity(),
                        GroupChatContract.groupChatUri, COUNT_PROJECTION,
                        "number=? AND subtype in (1)",
                        new String[]{String.valueOf(phoneNumber)}, null);
                break;
            default:
                break;
        }
        return cursorLoader;
    }

    @Override
    public final void updateCountFromCursor(final Loader<Cursor> loader,
                                                  final Cursor cursor) {
        // The loader id chosen in onCreateLoader decides which setter gets the count.
        switch (loader.getId()) {
            case 1:
                // An empty cursor makes moveToFirst false, so the setter is skipped and the old
                // count stays.
                if(cursor.moveToFirst()) {
                    final int count = cursor.getInt(0);
                    setMediaLinksCount(count);
                }
                break;
            case 2:
                if(cursor.moveToFirst()) {
                    final int count = cursor.getInt(0);
                    setStarredMessagesCount(count);
                }
                break;
            case 3:
                if(cursor.moveToFirst()) {
                    final int count = cursor.getInt(0);
                    setRecentLocationCount(count);
                }
                break;
            default:
                break;
        }
    }
}
