/*
 * Holds the mutable inputs of a contacts query (excluded ids, search text, group state) and turns
 * them into an SQL selection string. buildSelection starts with an optional id exclusion, adds a
 * name condition, requires a phone number, and can append an extra clause. The column arrays are
 * static for the cursor-producing code in this package.
 */
package unique.packagename.contacts.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.content.Loader;

import java.util.List;

import unique.packagename.contacts.groups.ContactGroup;
import unique.packagename.contacts.model.ContactsFilter;
import unique.packagename.util.StringUtils;

public final class ContactsQueryState
{
    @SuppressLint("InlinedApi")
    static final String[] PROJECTION ={
        "_id",
        "display_name",
        "photo_thumb_uri",
        "sort_key",
        "contact_presence",
        "contact_status",
        "lookup"
    };
    static final String[] PHONE_PROJECTION = {
        Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.PHOTO_THUMBNAIL_URI,
        Phone.SORT_KEY_PRIMARY, Phone._ID, Phone.NUMBER,
    };
    /**
     * Left null here; buildSelection puts its values into the string itself rather than using
     * bound arguments.
     */
    static String[] SELECTION_ARGS = null;

    /**
     * -1 marks the pseudo group that stands for no group selection.
     */
    private static int NO_GROUP_ID = -1;

    private static final ContactGroup HOME_GROUP = new ContactGroup(NO_GROUP_ID, "Home");

    private ContactGroup selectedGroup = HOME_GROUP;

    ContactsFilter filter;

    private ContactGroup currentGroup;
    private List<ContactGroup> groups;

    String[] excludedIds = null;
    String query;

    public ContactsQueryState()
    {
    }

    /**
     * Example: excludedIds {"5", " 7", "x"}, selectionPart null, phoneOnlySelection null gives
     * "_id NOT IN (5,7) AND display_name<>'' AND has_phone_number=1". When selectionPart is
     * non-null, the name condition matches display_name containing query, escaped by
     * sqlEscapeString.
     */
    final String buildSelection(String selectionPart,
                                String phoneOnlySelection)
    {
        StringBuffer sb = new StringBuffer();

        if (excludedIds != null && excludedIds.length > 0)
        {
            String ids = joinNumericIds(excludedIds);
            if (ids.length() > 0)
            {
                sb.append("_id NOT IN ("
                    + ids + ")");
            }
        }

        // The joiner is added only after an id clause, so the string never starts with " AND ".
        if (sb.length() > 0)
        {
            sb.append(" AND ");
        }

        if (selectionPart != null)
        {
            sb.append("display_name LIKE "
                + DatabaseUtils.sqlEscapeString("%" + query + "%"));
        }
        else
        {
            sb.append("display_name<>''");
        }

        sb.append(" AND has_phone_number=1");

        if (phoneOnlySelection != null)
        {
            sb.append(" AND " + phoneOnlySelection);
        }

        return sb.toString();
    }

    /**
     * Each id is parsed as a long and written back from that value, so only digits and an optional
     * minus sign reach the SQL. Null and unparsable entries are dropped, and when every entry is
     * dropped the result is empty and buildSelection leaves out the NOT IN clause.
     */
    private static String joinNumericIds(String[] ids)
    {
        StringBuilder sb = new StringBuilder();
        for (String id : ids)
        {
            if (id == null)
            {
                continue;
            }
            try
            {
                long value = Long.parseLong(id.trim());
                if (sb.length() > 0)
                {
                    sb.append(',');
                }
                sb.append(value);
            }
            catch (NumberFormatException e)
            {
                // not a contact id, ignored
            }
        }
        return sb.toString();
    }

    /**
     * Back to no group: the ALL and FAVORITE lists span every group.
     */
    final void applyFilter()
    {
        selectedGroup = HOME_GROUP;
    }

    /**
     * A non-null current group clears both group fields, so that call returns null; otherwise the
     * stored list is returned as is.
     */
    public final List<ContactGroup> getGroups()
    {
        if (currentGroup != null)
        {
            currentGroup = null;
            groups = null;
        }
        return groups;
    }

    public static Loader<Cursor> createLoader(Activity context)
    {
        return ContactQuery.createLoader(context);
    }

}
