package unique.packagename.contacts;

/**
 * A contact's numbers to pick from: ContactNumbersFragment.newInstance(mode, contactId) with a pick
 * mode.
 */
public class ContactPhonesFragment extends ContactNumbersFragment {
}
