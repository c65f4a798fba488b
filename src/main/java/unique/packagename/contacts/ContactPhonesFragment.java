package unique.packagename.contacts;

/**
 * A contact's numbers to pick from: ContactInfoFragment2.newInstance(mode, contactId) with a pick
 * mode.
 */
public class ContactPhonesFragment extends ContactInfoFragment2 {
}
