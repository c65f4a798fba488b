package unique.packagename.features.did;

/**
 * A DID offered in a country, as listed by DidListener.onCountriesLoaded.
 */
public class DidInfo {
}
