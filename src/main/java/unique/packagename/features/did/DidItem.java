package unique.packagename.features.did;

/**
 * An item of a DID offer, as listed by DidListener.onItemsLoaded.
 */
public class DidItem {
}
