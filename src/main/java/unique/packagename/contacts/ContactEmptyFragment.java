package unique.packagename.contacts;

/**
 * A phone-book contact's page, made without arguments: ContactNumbersFragment then takes the
 * contact from the activity's EXTRA_LOOKUP_KEY / EXTRA_CONTACT_ID extras.
 */
public class ContactEmptyFragment extends ContactNumbersFragment {
}
