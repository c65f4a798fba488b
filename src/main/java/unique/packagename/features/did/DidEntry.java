package unique.packagename.features.did;

/**
 * One DID number of the user.
 */
public class DidEntry {
    public String number;
}
