package unique.packagename.contacts.view;

/**
 * interface to pass search query events
 */
public interface SearchQueryListener
{
    /**
     * callback for when search string has changed
     * @param query the new query string
     */
    void onQueryChanged(String query);
}
